/*
 * Renders a mixed search-result list in which each Search item carries a good, a member or a
 * share. One inflated adapter_search row holds all three sections, and only the matching one is
 * made visible. The checks run in the order good, member, share, so an item holding more than one
 * shows only the first. Items mark where their run starts and ends through getFirst and getLast.
 * These flags show a section title above the first item and, for goods and members, a "more" link
 * under the last one that calls showIntent on the hosting SearchActivity. Names are highlighted
 * against the key from setKey, and member follows go through FollowClickListener.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.activity.SearchActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Search;
import com.android.pba.entity.Share;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;
import com.android.pba.view.ScrollTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<Search> searchs;
	/**
	 * Logged-in user, read once from the application's object map at construction. Each member row
	 * is compared with it to hide the follow button on the user's own entry.
	 */
	private Mine       mine;

	/**
	 * Search text for highlighting. It must be non-null before any good, member or share with a
	 * name is bound, since getView calls contains and toLowerCase on it.
	 */
	private String key;
	public void setKey(String key) {
		this.key = key;
	}
	public SearchAdapter(Context context, List<Search> searchs) {
		this.context    = context;
		this.searchs    = searchs;
		this.mine       = (Mine) UIApplication.getInstance().getObjMap().get("mine");
	}

	@Override
	public int getCount() {
		// The count is the number of Search items. The section titles and "more" links live inside
		// the item rows, not in separate rows.
		return searchs.size();
	}

	@Override
	public Object getItem(int position) {
		return searchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across changes to the list.
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SearchViewHolder viewHolder = null;
		// A new row inflates the combined layout once and caches the child views of all three
		// sections in the holder. A recycled row can then switch to any section.
		if(convertView == null){
			viewHolder = new SearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search, null);
			viewHolder.goodLayout  = (LinearLayout)convertView.findViewById(R.id.search_good);
			viewHolder.userLayout  = (LinearLayout)convertView.findViewById(R.id.search_user);
			viewHolder.shareLayout = (LinearLayout)convertView.findViewById(R.id.search_share);

			viewHolder.goodTitleLayout  = (LinearLayout)convertView.findViewById(R.id.good_title_layout);  //商品标题
			viewHolder.userTitleLayout  = (LinearLayout)convertView.findViewById(R.id.user_title_layout);  //用户标题
			viewHolder.shareTitleLayout  = (LinearLayout)convertView.findViewById(R.id.share_title_layout); //分享标题

			//商品
			viewHolder.goodListLayout = (LinearLayout)convertView.findViewById(R.id.good_list_layout);
			viewHolder.goodsImage     = (com.android.pba.view.ImageView)convertView.findViewById(R.id.goods_iamge);
			viewHolder.goodsName      = (ScrollTextView)convertView.findViewById(R.id.name);
			viewHolder.goodsUnit      = (TextView)convertView.findViewById(R.id.unit);
			viewHolder.goodsPrice     = (TextView)convertView.findViewById(R.id.money);
			viewHolder.goodLine       = convertView.findViewById(R.id.good_line);
			viewHolder.goodsMoreText  = (TextView)convertView.findViewById(R.id.footer_more_text);  //点击查看更多
			//用户
			viewHolder.userInfoLayout  = convertView.findViewById(R.id.layout_user_info);  //用户信息
			viewHolder.memberHeadImage = (com.android.pba.view.ImageView)convertView.findViewById(R.id.member_head_image); //头像
			viewHolder.memberName      = (TextView)convertView.findViewById(R.id.member_name);
			viewHolder.memberSign      = (TextView)convertView.findViewById(R.id.member_sign);                       //简介
			viewHolder.memberFocus     = (ImageButton)convertView.findViewById(R.id.member_focus);                   //关注

			viewHolder.userLine       = convertView.findViewById(R.id.user_line);
			viewHolder.userMoreText   = (TextView)convertView.findViewById(R.id.user_more_text);  //点击查看更多

			//文章
			viewHolder.userHeader            = (android.widget.ImageView)convertView.findViewById(R.id.user_header);  //分享用户头像
			viewHolder.shareName             = (TextView)convertView.findViewById(R.id.share_name);  //分享名称
			viewHolder.imageGrid        	 = (GridView) convertView.findViewById(R.id.image_layout_);	
			viewHolder.userName		         = (TextView)convertView.findViewById(R.id.user_name);	//用户名称
			viewHolder.commentNums		     = (TextView) convertView.findViewById(R.id.comment_nums);  //评论数
			viewHolder.shareContentLayout    =(LinearLayout)convertView.findViewById(R.id.share_layout_);

			convertView.setTag(viewHolder);
			// The option type is applied to the member avatar only at inflation. Recycled rows
			// keep it.
			viewHolder.memberHeadImage.setOptionType(3);
		} else{
			viewHolder = (SearchViewHolder)convertView.getTag();
		}

		// Only the first non-null of good, member and share is rendered. An item with none of them
		// leaves the recycled row as it was last bound.
		final Search search  = searchs.get(position);
		final GoodsList goods = search.getGood();
		final Member member  = search.getMember();
		final Share share    = search.getShare();

		if(goods != null)
		{
			// All three section visibilities are set on every bind, because a recycled row may
			// last have shown another section.
			viewHolder.goodLayout.setVisibility(View.VISIBLE);
			viewHolder.userLayout.setVisibility(View.GONE);
			viewHolder.shareLayout.setVisibility(View.GONE);
			// The goods header shows only on the item flagged first (getFirst() == 1), so a run of
			// goods gets a single title.
			if(goods.getFirst()==1)
			{
				viewHolder.goodTitleLayout.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.goodTitleLayout.setVisibility(View.GONE);
			}
			// Only the goods item flagged last shows the "more" link. Its click casts the context
			// to SearchActivity, so the adapter must be built with that activity as its context.
			if(goods.getLast()==1)
			{
				viewHolder.goodsMoreText.setVisibility(View.VISIBLE);
				viewHolder.goodsMoreText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((SearchActivity)context).showIntent(2);
					}
				});
			}
			else{
				viewHolder.goodsMoreText.setVisibility(View.GONE);
			}

			//商品图片
			ImageLoader.getInstance().displayImage(context, goods.getList_picture(), viewHolder.goodsImage);
			//商品名称高亮显示
			if (TextUtils.isEmpty(goods.getGoods_name())) {
				viewHolder.goodsName.setText("");
			} else if(key.contains(" ")) {
				// A multi-word key is passed, trimmed and lower-cased, to
				// TextFormatUtils.highlightKeywords together with the trimmed goods name.
				SpannableStringBuilder goodNameStyle = TextFormatUtils.highlightKeywords(context,goods.getGoods_name().trim(),key.trim().toLowerCase());
				viewHolder.goodsName.setText(goodNameStyle);
			} else {
				// For a single-word key, the first case-insensitive match is coloured red.
				// Example: name "Face Cream" and key "cream" give index 5, so the span covers 5 to
				// 10.
				ForegroundColorSpan goodNameSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.pba_color_red));  
	            SpannableStringBuilder goodNameStyle = new SpannableStringBuilder(goods.getGoods_name());  
	            int index = goods.getGoods_name().toLowerCase().indexOf(key.toLowerCase());  
	            if(index != -1){
	            	goodNameStyle.setSpan(goodNameSpan, index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	                viewHolder.goodsName.setText(goodNameStyle);
	            }else{
	            	// With no match, plain text is set, which replaces a styled name left on a
	            	// recycled row.
	            	viewHolder.goodsName.setText(goods.getGoods_name());
	            }

			}
			//商品价格
			viewHolder.goodsPrice.setText(TextUtils.isEmpty(goods.getShop_price()) ? "" : "￥"+ goods.getShop_price());

			//进入商品详情
			viewHolder.goodListLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductInfoActivity.class);
					intent.putExtra("goods_id", goods.getGoods_id());
					context.startActivity(intent);
				}
			});

		} else if(member != null){
			// The member section follows the same visibility rule as goods: only its own layout is
			// visible on this bind.
			viewHolder.goodLayout.setVisibility(View.GONE);
			viewHolder.userLayout.setVisibility(View.VISIBLE);
			viewHolder.shareLayout.setVisibility(View.GONE);

			if(member.getFirst()==1)
			{
				viewHolder.userTitleLayout.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.userTitleLayout.setVisibility(View.GONE);
			}
			// The last member item shows the "more" link. Its click calls showIntent(1) on the
			// hosting SearchActivity, while the goods link uses 2.
			if(member.getLast()==1)
			{
				viewHolder.userMoreText.setVisibility(View.VISIBLE);
				viewHolder.userMoreText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((SearchActivity)context).showIntent(1);
					}
				});
			}
			else{
				viewHolder.userMoreText.setVisibility(View.GONE);
			}

			//头像
			if (TextUtils.isEmpty(member.getAvatar())) {
				// The placeholder is set explicitly so a recycled row does not keep another
				// member's avatar.
				viewHolder.memberHeadImage.setImageResource(R.drawable.no_face_circle);
			} else {
				ImageLoader.getInstance().displayCircleImage(context, member.getAvatar()+ "!appavatar", viewHolder.memberHeadImage);
			}
			//名字高亮显示
			if (TextUtils.isEmpty(member.getMember_nickname())) {
				viewHolder.memberName.setText("");
			} else if(key.contains(" ")) {
				// Multi-word keys are highlighted by the shared utility, as for goods names.
				SpannableStringBuilder memberNameStyle = TextFormatUtils.highlightKeywords(context,member.getMember_nickname().trim(),key.trim().toLowerCase());
				viewHolder.memberName.setText(memberNameStyle);
			} else {
				ForegroundColorSpan memberNameSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.pba_color_red));  
	            SpannableStringBuilder memberNameStyle = new SpannableStringBuilder(member.getMember_nickname());  
	            // Single-word highlight works as for goods. Example: nickname "MiaRose" and key
	            // "rose" match at index 3, so the span covers 3 to 7.
	            int index = member.getMember_nickname().toLowerCase().indexOf(key.toLowerCase());  
	            if(index != -1){
	            	memberNameStyle.setSpan(memberNameSpan, index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	                viewHolder.memberName.setText(memberNameStyle);
	            }else{
	            	viewHolder.memberName.setText(member.getMember_nickname());
	            }
			}
			//个人简介
			viewHolder.memberSign.setText(TextUtils.isEmpty(member.getSignature()) ? "" : member.getSignature());
			//关注
			if(mine != null && mine.getMember_id().equals(member.getMember_id()))
			{
				// Hidden on the user's own entry, so a user cannot follow themself from search.
				viewHolder.memberFocus.setVisibility(View.GONE);
			} else{
				viewHolder.memberFocus.setVisibility(View.VISIBLE);
				if (member.isIs_follow()) {
					viewHolder.memberFocus.setBackgroundResource(R.drawable.city_single_focus);
					// A followed member's button loses its listener, so a recycled row cannot send
					// a follow for the member it showed before.
					viewHolder.memberFocus.setOnClickListener(null);
				} else {
					viewHolder.memberFocus.setBackgroundResource(R.drawable.city_unfocus);
					// A new FollowClickListener is built on each bind and holds this member, so
					// the callback updates the Member object actually shown.
					viewHolder.memberFocus.setOnClickListener(new FollowClickListener(member) );
				}
			}

			//点击用户信息进入用户详情
			viewHolder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The info block and the avatar below open the same profile screen, with
					// search set to 0 and this row's position.
					Intent intent = new Intent(context,UserActivity.class);
					intent.putExtra("member", member.getMember_id());
					intent.putExtra("search",0);
					intent.putExtra("search_position", position);
					context.startActivity(intent);
				}
			});

			//点击头像进入用户详情
			viewHolder.memberHeadImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserActivity.class);
					intent.putExtra("member", member.getMember_id());
					intent.putExtra("search",0);
					intent.putExtra("search_position", position);
					context.startActivity(intent);
				}
			});


		} else if(share != null){
			viewHolder.goodLayout.setVisibility(View.GONE);
			viewHolder.userLayout.setVisibility(View.GONE);
			viewHolder.shareLayout.setVisibility(View.VISIBLE);
			//分享名称
			String shareStrName = "【"+share.getCategory_name()+"】"+share.getShare_title();
			if (TextUtils.isEmpty(shareStrName)){
				viewHolder.shareName.setText("");
			} else if(key.contains(" ")){
				SpannableStringBuilder shareNameStyle = TextFormatUtils.highlightKeywords(context, shareStrName.trim(), key.trim().toLowerCase());
				viewHolder.shareName.setText(shareNameStyle);
			} else {
				// For a single-word key the match is searched in the whole bracketed title.
				// Example: category "Skin" and title "Tips" give "【Skin】Tips". Key "skin" matches
				// at index 1, so the span covers 1 to 5.
				ForegroundColorSpan shareNameSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.pba_color_red));
				SpannableStringBuilder shareNameStyle = new SpannableStringBuilder(shareStrName);
				int index = shareStrName.toLowerCase().indexOf(key.toLowerCase());
				if(index != -1){
					shareNameStyle.setSpan(shareNameSpan, index,index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.shareName.setText(shareNameStyle);
				}else{
					viewHolder.shareName.setText(shareStrName);
				}
			}
			//评论个数
			viewHolder.commentNums.setText(share.getComment_count()); //评论个数

			//用户名称
			viewHolder.userName.setText(share.getMember_nickname());

			// Shares show a section title on the item flagged first. This section has no "more"
			// link.
			if(share.getFirst()==1)
			{
				viewHolder.shareTitleLayout.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.shareTitleLayout.setVisibility(View.GONE);
			}
			//每条分享的图片
			if (share.getShare_pics() != null && !share.getShare_pics().isEmpty() && share.getShare_pics().size()> 1) {
				// The grid shows only when there are two or more pictures. Its horizontal spacing
				// is 7dp on a 1080x1800 screen and 5dp otherwise, converted to pixels with
				// ViewUtil.dpToPx.
				if(UIApplication.ScreenHeight==1800&&UIApplication.ScreenWidth==1080)
				{
					viewHolder.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context, 7));
				}
				else
				{
					viewHolder.imageGrid.setHorizontalSpacing(ViewUtil.dpToPx(context, 5));
				}
				viewHolder.imageGrid.setVisibility(View.VISIBLE); 
				// Each row view creates its grid adapter once and reuses it. On rebinding, the
				// pictures are replaced only when the adapter's getTag() does not equal this
				// share's id, so rebinding the same share skips a reload.
				if(viewHolder.imageGrid.getAdapter()==null)
				{
					ShareImageAdapter mAdapter = new ShareImageAdapter(context, share.getShare_pics(),share);
					viewHolder.imageGrid.setAdapter(mAdapter);
				}
				else{
					ShareImageAdapter mimageAdapter=(ShareImageAdapter) viewHolder.imageGrid.getAdapter();
					if(!share.getShare_id().equals(mimageAdapter.getTag()))
					{
						mimageAdapter.updateData(share.getShare_pics(),share);
						mimageAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// With zero or one picture the grid is hidden. The adapter it already has stays
				// attached for later binds.
				viewHolder.imageGrid.setVisibility(View.GONE); 
			}
			/**
			 * 设置用户头像
			 */
			if(!TextUtils.isEmpty(share.getAvatar())){
				// The avatar URL gets the "!appavatar" suffix appended, as for member avatars.
				// Without an avatar, the placeholder is set explicitly.
				ImageLoader.getInstance().displayCircleImage(context, share.getAvatar() + "!appavatar", viewHolder.userHeader);

			} else{
				viewHolder.userHeader.setImageResource(R.drawable.no_face_circle);
			}
			/**
			 * 设置单个分享点击事件
			 */
			viewHolder.shareContentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The grid's touch handler below starts the details screen with the same
					// extras and action, so a tap on the text and a tap on the pictures open the
					// same screen. A missing share id is sent as an empty string.
					Intent intent = new Intent(context,ShareInfoActivity.class);
					intent.putExtra("share_id", TextUtils.isEmpty(share.getShare_id()) ? "" : share.getShare_id());
					intent.putExtra("is_praise",share.getIs_praise());
					intent.putExtra("first_url",share.getShare_cover());
					intent.putExtra("hot",share.getIs_hot());
					intent.setAction("com.shareInfo_action");
					context.startActivity(intent);
				}
			});

			// Returning true for every event means the grid consumes all touches, and its cells
			// never see them. Each ACTION_UP on the grid opens the share details.
			viewHolder.imageGrid.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					{
						Intent intent = new Intent(context, ShareInfoActivity.class);
						intent.putExtra("share_id", TextUtils.isEmpty(share.getShare_id()) ? "" : share.getShare_id());
						intent.putExtra("is_praise", share.getIs_praise());
						intent.putExtra("first_url", share.getShare_cover());
						intent.putExtra("hot", share.getIs_hot());
						intent.setAction("com.shareInfo_action");
						context.startActivity(intent);

						break;
					}
					default:
					{
						break;
					}
					}
					return true;
				}	
			});
		}
		return convertView;
	}


	/**
	 * Caches the child views of all three sections for one row. Which ones are visible depends on
	 * the item last bound.
	 */
	class SearchViewHolder{

		//商品
		LinearLayout goodLayout;
		LinearLayout goodTitleLayout; //商品标头
		LinearLayout goodListLayout;
		ImageView      goodsImage;
		ScrollTextView goodsName;
		TextView       goodsUnit;
		TextView       goodsPrice;
		View           goodLine;
		TextView       goodsMoreText;

		//用户
		LinearLayout userLayout;
		LinearLayout userTitleLayout; //用户标题
		View         userInfoLayout;
		ImageView  memberHeadImage;
		TextView   memberName;
		TextView   memberSign;
		ImageButton memberFocus;
		View         userLine;
		TextView     userMoreText;

		
		//文章
		LinearLayout shareLayout;
		LinearLayout shareTitleLayout;
		LinearLayout shareContentLayout;
		android.widget.ImageView userHeader;
		TextView  shareName;  //分享名称
		GridView  imageGrid;	
		TextView  userName;	//用户名称
		TextView  commentNums;  //评论数
	}

 /**
  * An inner, non-static listener, so it can call notifyDataSetChanged on this adapter. Compared
  * with the follow handler in SearcUserAdapter, it shows no loading dialog, sends no broadcast and
  * passes null as the error listener.
  */
 class FollowClickListener implements View.OnClickListener {
		private Member member;

		public FollowClickListener(Member member) {
			this.member = member;
		}

		@Override
		public void onClick(View v) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("follow_member_id", member.getMember_id());
			VolleyManager.getInstance().post("http://app.example/api/member/follow/", params,
					new ResponseListener<String>() {
				@Override
				public void onResponse(String arg0) {
					ToastUtils.showShortToast("您成功关注" + member.getMember_nickname());
					// Marking the member followed and redrawing switches its row to the followed
					// background and removes the click listener.
					member.setIs_follow(true);
					notifyDataSetChanged();
					// 更新用户
					Mine mine = (Mine) UIApplication
							.getInstance().getObjMap().get("mine");
					// The stored follow count is a string. It is parsed, incremented and put back
					// under "mine", so "7" becomes "8".
					if (mine != null) {
						mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) + 1));
						UIApplication.getInstance().getObjMap().put("mine", mine);
					}
				}
			}, null, null);
		}

	}
}
