/*
 * Binds a caller-owned list of DailyMakeUpEntity items to rows, and each row shows one of two
 * layouts. The first row shows an upload prompt when its entity's isShareToday flag is 1. Every
 * other row shows a content card: a picture sized to its aspect ratio, a rank badge, author and
 * title, up to three praiser avatars and a praise count. Tapping a card opens the detail screen
 * with the whole list and the position. Tapping praise updates the entity and views at once and
 * then posts the praise. When AppConfig.mode is 1, a long press offers delete, which posts the
 * delete, removes the entity from the shared list and redraws.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.DailyMakeUpInfoHomeActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UploadMakeUpActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.IncludeMakeUpEntity;
import com.android.pba.entity.Mine;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.fragment.DayMakeUpFragment;
import com.android.pba.fragment.DayMakeUpSeachFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.PraiseAnimation;
import com.android.pba.view.ImageView;
import com.android.pba.view.BriefPopup;
import com.android.pba.util.AppUtils;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页每日一妆adapter(首页,最新,关注)
 *
 */
public class HomeDailyMakeUpAdapter extends BaseAdapter {
	/**
	 * Used by the upload and praise clicks for the login check; when it is null those clicks do
	 * nothing.
	 */
	private BaseFragment fragment = null;
	private Context context = null;
	private List<DailyMakeUpEntity> dailyMakeUpList;
	/**
	 * One animation object shared by all rows; each praise click points it at that row's icon
	 * before starting it.
	 */
	private PraiseAnimation mAnimotionPraise;
	public final static int HOT = 1;
	public final static int LATEST = 2;
	public final static int MINE = 3;
   
	/**
	 * Stays 0 until setIsShareToday is called; each card click passes its current value to the
	 * detail screen as "is_share_today".
	 */
	private int isShareToday ;

	/**
	 * Both constructors store the same state and differ only in which fragment type they accept.
	 * The list is kept by reference, so praise edits and deletions made here change the caller's
	 * list.
	 */
	public HomeDailyMakeUpAdapter(Context context,DayMakeUpFragment fragment, List<DailyMakeUpEntity> list) {
		this.context = context;
		this.dailyMakeUpList = list;
		this.mAnimotionPraise = new PraiseAnimation(context);
		this.fragment =fragment;
	}
	
	public HomeDailyMakeUpAdapter(Context context,DayMakeUpSeachFragment fragment, List<DailyMakeUpEntity> list) {
		this.context = context;
		this.dailyMakeUpList = list;
		this.mAnimotionPraise = new PraiseAnimation(context);
		this.fragment =fragment;
	}
	
	public void setIsShareToday(int isShareToday) {
		this.isShareToday = isShareToday;
	}


	@Override
	public int getCount() {

		return dailyMakeUpList.size();
	}

	@Override
	public DailyMakeUpEntity getItem(int position) {

		return dailyMakeUpList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * A single instance reused by every card click; each click sets its list to the adapter's
	 * current list just before putting it in the intent.
	 */
	private IncludeMakeUpEntity includeMakeUpList = new IncludeMakeUpEntity();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		DailyMakeUpViewHolder dailyMakeUpViewHolder = null;
		if (convertView == null) {
			
			// Views are looked up only when a row is first inflated; recycled rows get them from
			// the holder stored in the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_daily_makeup_home, null);
			
			dailyMakeUpViewHolder = new DailyMakeUpViewHolder();
			dailyMakeUpViewHolder.waterItem =(ImageView)convertView.findViewById(R.id.water_item);
			dailyMakeUpViewHolder.orderImage = (android.widget.ImageView)convertView.findViewById(R.id.image_order);
			dailyMakeUpViewHolder.orderNum = (TextView)convertView.findViewById(R.id.order_num);
			dailyMakeUpViewHolder.contentDescription = (EmojiconTextView)convertView.findViewById(R.id.content_description);
			dailyMakeUpViewHolder.supportNum = (TextView)convertView.findViewById(R.id.support_num);
			dailyMakeUpViewHolder.praiseIcon = (android.widget.ImageView)convertView.findViewById(R.id.makeup_is_prise);
			dailyMakeUpViewHolder.avatar1 = (android.widget.ImageView)convertView.findViewById(R.id.user_heard1);
			dailyMakeUpViewHolder.avatar2 = (android.widget.ImageView)convertView.findViewById(R.id.user_heard2);
			dailyMakeUpViewHolder.avatar3 = (android.widget.ImageView)convertView.findViewById(R.id.user_heard3);
			dailyMakeUpViewHolder.praiseLayout =(LinearLayout)convertView.findViewById(R.id.makeup_is_prise_layout);
			dailyMakeUpViewHolder.firstLayout =(LinearLayout)convertView.findViewById(R.id.make_first_layout);
			dailyMakeUpViewHolder.contentLayout =(LinearLayout)convertView.findViewById(R.id.make_content_layout);
			// Option type 2 is set once, when the row is created, so recycled rows keep it without
			// setting it again.
			dailyMakeUpViewHolder.waterItem.setOptionType(2);
			dailyMakeUpViewHolder.mineLayout =(LinearLayout)convertView.findViewById(R.id.make_mine_layout);
			dailyMakeUpViewHolder.mineWaterItem =(ImageView)convertView.findViewById(R.id.mine_water_item);
			dailyMakeUpViewHolder.mineContentDescription =(EmojiconTextView)convertView.findViewById(R.id.mine_content_description);
			dailyMakeUpViewHolder.mineWaterItem.setOptionType(2);
			convertView.setTag(dailyMakeUpViewHolder);
		} else {
			dailyMakeUpViewHolder = (DailyMakeUpViewHolder) convertView.getTag();
		}
		
		final DailyMakeUpEntity dailyMakeUp = getItem(position);
		
		// 显示待发布妆面
		if (position==0&&dailyMakeUp.getIsShareToday()==1) {
			
			// Both layouts live in the same recycled row, so each branch sets all three
			// visibilities. Otherwise a reused view could show the prompt and a card together.
			dailyMakeUpViewHolder.contentLayout.setVisibility(View.GONE);
			dailyMakeUpViewHolder.mineLayout.setVisibility(View.GONE);
			dailyMakeUpViewHolder.firstLayout.setVisibility(View.VISIBLE);
			// The upload screen opens only after autoJudgeAndLogin returns true; if it returns
			// false, the click ends with no further action here.
			dailyMakeUpViewHolder.firstLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (fragment == null) {
						return;
					}
					if (!fragment.autoJudgeAndLogin()) {
						return;
					}
					
					Intent uploadIntent = new Intent(context, UploadMakeUpActivity.class);
					context.startActivity(uploadIntent);
					
				}
			});
		} else {
			dailyMakeUpViewHolder.contentLayout.setVisibility(View.VISIBLE);
			dailyMakeUpViewHolder.firstLayout.setVisibility(View.GONE);
			dailyMakeUpViewHolder.mineLayout.setVisibility(View.GONE);
			
			
			// Empty defaults are used when there is no picture data: the height falls back to
			// WRAP_CONTENT, and the loader gets only the suffix.
			String waterItem="";
			String width = "";
			String height = "";
			
			if (dailyMakeUp.getMakeup_pics() !=null && !dailyMakeUp.getMakeup_pics().isEmpty()) {
				 // In the first picture entry, index 0 holds the address, 2 the width and 3 the
				 // height.
				 waterItem = dailyMakeUp.getMakeup_pics().get(0).get(0);
				 width  = dailyMakeUp.getMakeup_pics().get(0).get(2);
				 height  = dailyMakeUp.getMakeup_pics().get(0).get(3);
			}
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dailyMakeUpViewHolder.waterItem.getLayoutParams();
			// With both sizes present, they must be integer strings and the width must be nonzero,
			// or parseInt or the division throws.
			if (TextUtils.isEmpty(height) || TextUtils.isEmpty(width)) {
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else {
				// The target width is half the screen minus 20dp. For example, a 1080px screen at
				// density 3 gives 540 - 60 = 480. A 600x900 picture then gets a height of 480 *
				// 900 / 600 = 720. Multiplying before dividing keeps integer precision.
				int heigtWidth = UIApplication.ScreenWidth / 2 - ViewUtil.dpToPx(context, 20);
				int heigth = heigtWidth * Integer.parseInt(height) / Integer.parseInt(width);
				layoutParams.height = heigth;
			}
			dailyMakeUpViewHolder.waterItem.setLayoutParams(layoutParams);
			// The suffix is appended to the address exactly as written, even when the address is
			// empty.
			ImageLoader.getInstance().displayImage(context,waterItem+ "!appsharelist", dailyMakeUpViewHolder.waterItem);
			
			// Levels "1", "2" and "3" get a badge image; any other level, for example "7", hides
			// the image and shows the level as text. The level must not be null, since equals is
			// called on it.
			dailyMakeUpViewHolder.orderImage.setVisibility(View.VISIBLE);
			dailyMakeUpViewHolder.orderNum.setVisibility(View.GONE);
			dailyMakeUpViewHolder.orderImage.setVisibility(View.VISIBLE);
			if (dailyMakeUp.getPraise_level().equals("1")) {
				
				dailyMakeUpViewHolder.orderImage.setImageResource(R.drawable.icon_no1);
				
			} else if (dailyMakeUp.getPraise_level().equals("2")) {
				
				dailyMakeUpViewHolder.orderImage.setImageResource(R.drawable.icon_no2);
			} else if (dailyMakeUp.getPraise_level().equals("3")) {
				
				dailyMakeUpViewHolder.orderImage.setImageResource(R.drawable.icon_no3);
				
			} else {
				
				dailyMakeUpViewHolder.orderImage.setVisibility(View.GONE);
				dailyMakeUpViewHolder.orderNum.setVisibility(View.VISIBLE);
				dailyMakeUpViewHolder.orderNum.setText(dailyMakeUp.getPraise_level());
				
			}
			
			String memberName = "";
			// The first row's author is shown as "我" only when that entity's isShowArferSendToday
			// flag is 1; every other row uses the nickname.
			if (position == 0 && dailyMakeUp.getIsShowArferSendToday() == 1) {
				memberName = "我";
			} else {
				memberName = dailyMakeUp.getMember_nickname();
			}
			
			// The nickname and title go into two coloured font spans joined by a full-width colon,
			// and Html.fromHtml turns them into styled text.
			String userName = "<font color='#ff82ab'>"+memberName+"：</font>";
			String title = "<font color='#969696'>"+dailyMakeUp.getMakeup_title()+"</font>";
			dailyMakeUpViewHolder.contentDescription.setText(Html.fromHtml(userName + title));
			
			// Avatars are reset on every bind, so a recycled row never keeps avatars from its
			// previous item.
			setPriseImage(dailyMakeUp.getPraise_member(),dailyMakeUpViewHolder.avatar1,dailyMakeUpViewHolder.avatar2,dailyMakeUpViewHolder.avatar3);

			if (dailyMakeUp.getIs_praise() == 1) {
				dailyMakeUpViewHolder.praiseIcon.setBackgroundResource(R.drawable.day_makeup_parse_p);
			} else {
				dailyMakeUpViewHolder.praiseIcon.setBackgroundResource(R.drawable.day_makeup_parse_n);
			}
			dailyMakeUpViewHolder.supportNum.setText(dailyMakeUp.getPraise_count()+"℃");

			// The position captured here is this bind's position. The result returns to the
			// hosting activity under request code 17, and the cast requires the context to be a
			// FragmentActivity.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent detailIntent = new Intent(context, DailyMakeUpInfoHomeActivity.class);
					detailIntent.putExtra("is_share_today", isShareToday);
					includeMakeUpList.setMakeUpList(dailyMakeUpList);
					detailIntent.putExtra("includeMakeUpList", includeMakeUpList);
					detailIntent.putExtra("position", position);
					((FragmentActivity) context).startActivityForResult(detailIntent,17);
				}
			});
			// These final copies let the anonymous praise listener reach this bind's views.
			final TextView supportNumView = dailyMakeUpViewHolder.supportNum;
			final android.widget.ImageView supportIcon = dailyMakeUpViewHolder.praiseIcon;
			final android.widget.ImageView avatar1=dailyMakeUpViewHolder.avatar1;
			final android.widget.ImageView avatar2=dailyMakeUpViewHolder.avatar2;
			final android.widget.ImageView avatar3=dailyMakeUpViewHolder.avatar3;
			// Praise works only once per item: when is_praise is already 1 the click does nothing.
			// The count string must parse as an integer; for example, "12" becomes "13". The
			// current user, read from the application's object map under "mine", is inserted at
			// index 0 so it shows as the first avatar. All of this happens before the request, and
			// nothing here reverts it.
			dailyMakeUpViewHolder.praiseLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (fragment == null) {
						return;
					}
					if (!fragment.autoJudgeAndLogin()) {
						return;
					}
					
					if(dailyMakeUp.getIs_praise()==0){
						int count = Integer.parseInt(dailyMakeUp.getPraise_count());
						dailyMakeUp.setPraise_count(""+(count+1));
						dailyMakeUp.setIs_praise(1);
						supportNumView.setText(dailyMakeUp.getPraise_count()+"℃");
						supportIcon.setBackgroundResource(R.drawable.day_makeup_parse_p);
						
						 Mine mine = (Mine)UIApplication.getInstance().getObjMap().get("mine");
						 if(mine!=null){
							 DailyMakeUpEntity.PriseUserInfo priseUserInfo=dailyMakeUp.new PriseUserInfo();
							 priseUserInfo.setAvatar(mine.getAvatar());
							 priseUserInfo.setMember_id(mine.getMember_id());
							 priseUserInfo.setMember_nickname(mine.getMember_nickname());
							 dailyMakeUp.getPraise_member().add(0,priseUserInfo);
							 setPriseImage(dailyMakeUp.getPraise_member(),avatar1,avatar2,avatar3); 
						 }
						 mAnimotionPraise.setTargetView(supportIcon);
						 mAnimotionPraise.startAnimation();
						doPraise(dailyMakeUp.getMakeup_id());
					}
				}
			});
		}

		// The delete long-press is attached only in mode 1; it captures the entity bound at this
		// moment.
		if (AppConfig.mode == 1) {
			convertView.setOnLongClickListener(new DeleteLongClickListener(dailyMakeUp));
		}

		
		return convertView;
	}
	
	/**
	 * Holds the row's views so getView can rebind a recycled row without new lookups.
	 */
	class DailyMakeUpViewHolder {
		ImageView waterItem;
		android.widget.ImageView orderImage;
		TextView orderNum;
		EmojiconTextView contentDescription;
		TextView supportNum;
		android.widget.ImageView praiseIcon;
		android.widget.ImageView avatar1;
		android.widget.ImageView avatar2;
		android.widget.ImageView avatar3;
		LinearLayout praiseLayout;
		LinearLayout firstLayout;
		LinearLayout contentLayout;
		
		LinearLayout mineLayout;
		ImageView mineWaterItem;
		EmojiconTextView mineContentDescription;
	}
	/**
	 * Shows at most the first three praisers. For example, a list of five fills all three avatars
	 * with entries 0 to 2, and an empty list hides all three. The list itself must not be null.
	 */
	private void setPriseImage(List<DailyMakeUpEntity.PriseUserInfo> praise_member,android.widget.ImageView avatar1,android.widget.ImageView avatar2,android.widget.ImageView avatar3){
		
		if(!praise_member.isEmpty()){
			if (praise_member.size() == 1){
				
				avatar1.setVisibility(View.VISIBLE);
				avatar2.setVisibility(View.GONE);
				avatar3.setVisibility(View.GONE);
				
				ImageLoader.getInstance().displayCircleImageWithSize(context, praise_member.get(0).getAvatar()+"!appavatar", avatar1, R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
			}
			else if(praise_member.size() == 2){
				
				avatar1.setVisibility(View.VISIBLE);
				avatar2.setVisibility(View.VISIBLE);
				avatar3.setVisibility(View.GONE);
				ImageLoader.getInstance().displayCircleImageWithSize(context, praise_member.get(0).getAvatar()+"!appavatar", avatar1, R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
				ImageLoader.getInstance().displayCircleImageWithSize(context, praise_member.get(1).getAvatar()+"!appavatar", avatar2, R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
			}else{
				
				avatar1.setVisibility(View.VISIBLE);
				avatar2.setVisibility(View.VISIBLE);
				avatar3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayCircleImageWithSize(context, praise_member.get(0).getAvatar()+"!appavatar", avatar1,  R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
				ImageLoader.getInstance().displayCircleImageWithSize(context, praise_member.get(1).getAvatar()+"!appavatar", avatar2, R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
				ImageLoader.getInstance().displayCircleImageWithSize(context, praise_member.get(2).getAvatar()+"!appavatar", avatar3, R.drawable.shape_glide_round_place, R.drawable.no_face_circle);
			}
		}else{
			
			avatar1.setVisibility(View.GONE);
			avatar2.setVisibility(View.GONE);
			avatar3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The request sends type "2" and the item's id as source_id, and no error listener is given. A
	 * response is ignored when the hosting activity is finishing or the response is empty. The
	 * cast requires the context to be an Activity, and parse failures are only printed.
	 */
	private void doPraise(String makeupId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(2));
		params.put("source_id", makeupId);
		VolleyManager.getInstance().post("http://app.beauty.example/api/member/praise/", params,new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (((Activity) context).isFinishing()) {
					return;
				}
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(response);
					// The optional "webview" field of a good response is handed on to
					// AppUtils.openWebPage.
					String btnParam = json.optString("webview");
					// optString returns an empty string when the field is absent.
					AppUtils.openWebPage(context, btnParam);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null,null);
	}
	
	/**
	 * The loading dialog is dismissed on both success and error, and an error also shows its
	 * message as a toast. The response body is not read.
	 */
	private void doDelete(String makeupId){
		final LoadDialog loadDialog = new LoadDialog(context);
		loadDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", makeupId);
		VolleyManager.getInstance().post("http://app.beauty.example/api/makeup/delete/", params,new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				loadDialog.dismiss();
			}
		}, new ErrorListener() {
			
			@Override
			public void onError(VolleyError error) {
				loadDialog.dismiss();
				ToastUtils.showShortToast(error.getErrMsg()+"");
			}
		}, null);
	}
	
	
	/**
	 * Keeps the entity rather than a position, so removal finds it by equals even if rows have
	 * shifted since the bind.
	 */
	class DeleteLongClickListener implements View.OnLongClickListener{
		DailyMakeUpEntity makeUpEntity;
		public DeleteLongClickListener(DailyMakeUpEntity makeUpEntity) {
			this.makeUpEntity = makeUpEntity;
		}

		@Override
		public boolean onLongClick(View v) {
			Logger.logDebug("dev", "-----onLongClick-------");
			final BriefPopup popupMenu = new BriefPopup(context);
			popupMenu.getContentView().findViewById(R.id.txt_delte).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The entity is removed and the list redrawn right after the request is sent,
					// without waiting for the response.
					doDelete(makeUpEntity.getMakeup_id());
					dailyMakeUpList.remove(makeUpEntity);
					notifyDataSetChanged();
					popupMenu.dismiss();
				}
			});
			popupMenu.show(v);
			// Returning true consumes the long press so no click follows it.
			return true;
		}
		
	}
	
}
