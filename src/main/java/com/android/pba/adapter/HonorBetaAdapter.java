/*
 * Binds honor beta feedback entries into list rows. Each row shows the author's avatar and badges,
 * device model and version, relative time, text, praise count, an image grid and an embedded
 * comment list. Each inflated row gets an HonorBetaViewHolder, stored as the row's tag, which owns
 * the lists behind its nested image and comment adapters; rebinding refills those lists instead of
 * creating new adapters. An image tap opens PreViewV2Activity with all of the entry's photos.
 * Comment and reply taps go to the registered CommentActionListener. A praise tap updates the
 * entity and the row at once, then posts to the praise endpoint. An avatar tap opens UserActivity.
 * getMoreComment adds further comment pages to a holder, using that holder's page counter and page
 * size.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.PreViewV2Activity;
import com.android.pba.activity.UserActivity;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.entity.HonorBetaListEntity;
import com.android.pba.entity.HonorBetaListEntity.Comment;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.PraiseAnimation;
import com.android.pba.view.ImageView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.pba.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HonorBetaAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Number of comments counted as the first page when getMoreComment decides whether more
	 * remain. For example, after fetching page 2 with pageSize 20, the threshold is 20*1+5 = 25
	 * comments.
	 */
	private static final int Page1_COMMENT_MAX=5;
	private String TAG="HonorBetaAdapter";
	private Context mContext;
	private List<HonorBetaListEntity> mList=new ArrayList<HonorBetaListEntity>();
	private Photo[] mPhotos=new Photo[10];
	
	/**
	 * The given list replaces the field's initial empty list and is kept by reference, so the
	 * caller's later changes to it show once notifyDataSetChanged is called.
	 */
	public HonorBetaAdapter(Context context,List list){
		this.mContext=context;
		this.mList=list;
		
	}
	
	
	
	public CommentActionListener getmListener() {
		return mListener;
	}



	/**
	 * May stay unset. Every call site checks mListener for null before using it, so comment and
	 * reply taps then do nothing.
	 */
	public void setmListener(CommentActionListener mListener) {
		this.mListener = mListener;
	}



	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HonorBetaViewHolder holder;
		// Only a freshly inflated row builds the nested adapters, each over a list owned by the
		// holder. A recycled row keeps them, and the bind code below refills those same lists.
		if(convertView==null){
			holder=new HonorBetaViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_honor_beta, null);
			holder.imageGrid=(UnScrollGridView) convertView.findViewById(R.id.unGridView_image);
			holder.imagePaths=new ArrayList<List<String>>();
			holder.imageAdapter=new SmallImageAdapter(mContext, holder.imagePaths,1);
			holder.imageGrid.setAdapter(holder.imageAdapter);
			
			holder.commentList=(UnScrollListView) convertView.findViewById(R.id.unListview_comemnt);
			// A transparent selector, so embedded comment rows show no pressed highlight.
			holder.commentList.setSelector(new ColorDrawable(0));
			holder.comments=new ArrayList<HonorBetaListEntity.Comment>();
			holder.commentAdapter=new CommentUnsrollAdapter(mContext, holder.comments);
			holder.commentList.setAdapter(holder.commentAdapter);
			// Paging starts at 2 because the entity itself supplies the first set of comments.
			holder.page=2;
			
			holder.icon=(ImageView) convertView.findViewById(R.id.imageView_icon);
			holder.userName=(TextView) convertView.findViewById(R.id.user_name);
			holder.moduleText=(TextView) convertView.findViewById(R.id.txt_module);
			holder.timeText=(TextView) convertView.findViewById(R.id.txt_time);
			holder.supportText=(TextView) convertView.findViewById(R.id.txt_support);
			holder.replyText=(TextView) convertView.findViewById(R.id.txt_reply);
			holder.contentText=(EmojiconTextView) convertView.findViewById(R.id.etxt_target);
			holder.tipText=(TextView) convertView.findViewById(R.id.txt_tip);
			holder.commentLayout=convertView.findViewById(R.id.layout_list);
			holder.platinumBadge = (ImageView) convertView.findViewById(R.id.bai_hunyuan);
			holder.beautyImage=(android.widget.ImageView) convertView.findViewById(R.id.beauty_image);
			holder.adminImage=(android.widget.ImageView) convertView.findViewById(R.id.guanli_image);
			convertView.setTag(holder);
			
		}else{
			holder=(HonorBetaViewHolder) convertView.getTag();
		}
		
		final HonorBetaListEntity entity=mList.get(position);
		
		//铂金象印
		if (entity.getIs_platinum().equals("1")) {
			holder.platinumBadge.setVisibility(View.VISIBLE);
		}else {
			holder.platinumBadge.setVisibility(View.GONE);
		}
		
		//美图
		ViewUtil.setVisibleFlag(holder.beautyImage, entity.getIs_beauty());
		//管理员图
		ViewUtil.setVisibleFlag(holder.adminImage, entity.getIs_honour_admin());
		
		ImageLoader.getInstance().displayCircleImage(mContext, entity.getMember_avatar(), holder.icon);
		holder.userName.setText(entity.getMember_nickname()+" ");
		LevelBadgeUtils.setLevelIconFromString(mContext, holder.userName,entity.getMember_rank());
		holder.moduleText.setText(entity.getMobile_model()+"   "+entity.getSoft_version());
		// The praise count is a String, so setText shows it as text rather than treating it as a
		// resource id.
		holder.supportText.setText(entity.getPraise_count());
		String time=TimeFormatUtil.formatRelativeTime(entity.getAdd_time());
		holder.timeText.setText(time);
		
		String targetContent=entity.getFeedback_test_content();
		//将带有表情的字符转成表情
		if(!TextUtils.isEmpty(targetContent))
			holder.contentText.setText(targetContent);
		else
			holder.contentText.setText("");
		//设置点赞图标是否被点燃
		String isPraise=entity.getIs_praise();
		// Both branches must set an icon, because rows are recycled. setCompoundDrawables draws a
		// drawable within its own bounds, so each drawable is sized to its minimum size first.
		if(!TextUtils.isEmpty(isPraise) && isPraise.equals("1")){
			Drawable ddd=mContext.getResources().getDrawable(R.drawable.btn_support_p);
			ddd.setBounds(0, 0, ddd.getMinimumWidth(), ddd.getMinimumHeight());
			holder.supportText.setCompoundDrawables(ddd, null, null, null);
		}else{
			Drawable ddd=mContext.getResources().getDrawable(R.drawable.btn_support_n);
			ddd.setBounds(0, 0, ddd.getMinimumWidth(), ddd.getMinimumHeight());
			holder.supportText.setCompoundDrawables(ddd, null, null, null);
		}
		
		
		//图片
		holder.page=2;
		final List<List<String>> pics=entity.getFeedback_test_pics();
		// Each inner list holds a picture's URL at index 0, with width and height at indices 2 and
		// 3.
		if(pics!=null && pics.size()>0){
			holder.imageGrid.setVisibility(View.VISIBLE);
			holder.imagePaths.clear();
			// Refills the list the grid's adapter already holds, then notifies it so the grid
			// redraws.
			holder.imagePaths.addAll(pics);	
			holder.imageAdapter.notifyDataSetChanged();
			//设置点击事件
			holder.imageGrid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent=new Intent(mContext,PreViewV2Activity.class);
					intent.putExtra("type", 2);
					//设置点击位置
					intent.putExtra("index", position);
					//设置图片集合
					ArrayList<Photo> photos=new ArrayList<Photo>();
					// Every inner list needs at least four elements, because indices 0, 2 and 3
					// are read. Photo order matches the grid, so the tapped index selects the same
					// picture.
					for(List<String> item:pics){
						String url=item.get(0);
						Photo photo=new Photo();
						photo.set_data(url);
						photo.setPhotoWidth(item.get(2));
						photo.setPhotoHeight(item.get(3));
						photos.add(photo);
					}
					intent.putExtra("serial", new ListPhotoSerialEntity(photos));
					mContext.startActivity(intent);
					
				}
			});
			
		}else{
			holder.imageGrid.setVisibility(View.GONE);
		}
		//评论,无评论则隐藏评论列表图标
		final List<Comment> comments=entity.getComment();
		// With no comments, the count and page are reset and the list, the tip and their container
		// are all hidden.
		if(comments==null || comments.isEmpty()){
			holder.commentCount=0;
			holder.page=2;
			holder.commentList.setVisibility(View.GONE);
			holder.tipText.setVisibility(View.GONE);
			holder.commentLayout.setVisibility(View.GONE);
		}else{
			holder.entityId=entity.getId();
			// The count comes from the entity's comment_count string, not from the size of the
			// comment list.
			holder.commentCount=Integer.valueOf(entity.getComment_count());
			holder.commentLayout.setVisibility(View.VISIBLE);
			holder.commentList.setVisibility(View.VISIBLE);
			holder.comments.clear();
			holder.comments.addAll(comments);
			holder.commentAdapter.notifyDataSetChanged();
			//评论列表点击回复
			final HonorBetaViewHolder finalHolder=holder;
			holder.commentList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long arg3) {
					if(mListener!=null){
						// false marks a tap on an existing comment, with that comment's index. The
						// reply button passes true instead.
						mListener.onCommentAction(entity, finalHolder, false, position);
					}
				}
			});
		}
		
		// Both views share a new listener bound to this entry, which dispatches on the clicked
		// view's id.
		holder.replyText.setOnClickListener(new ActionClickListener(entity));
		holder.supportText.setOnClickListener(new ActionClickListener(entity));
		// The adapter handles avatar taps itself and reads the member id stored under the keyed
		// tag set next.
		holder.icon.setOnClickListener(this);
		// Kept under a key: the plain tag is Glide's request, which a recycled row loads into again.
		holder.icon.setTag(R.id.imageView_icon, entity.getMember_id());
		return convertView;
	}
	
	/**
	 * One instance per bound entry. It edits that entity directly, so later binds show the changed
	 * state.
	 */
	class ActionClickListener implements OnClickListener{
        HonorBetaListEntity entity;
        
		public ActionClickListener(HonorBetaListEntity listEntity) {
			this.entity=listEntity;
		}
		
		private HonorBetaViewHolder holder;
		@Override
		public void onClick(View v) {
			Logger.logDebug("lee", "clicked");
			switch (v.getId()) {
			case R.id.txt_reply:{
				//回复
				if(mListener!=null)mListener.onCommentAction(entity,null, true,0);
				
				break;
			}
			case R.id.txt_support:{
			        String isPraise=entity.getIs_praise();
			        TextView supportText=(TextView) v;
			      // Acts only when is_praise is exactly "0". An already praised or empty flag
			      // leaves the view unchanged, so a second tap does nothing. For example, a count
			      // of "12" shows 13 and is saved as "13" on the entity.
			      if(!TextUtils.isEmpty(isPraise) && isPraise.equals("0")){
			        Drawable ddd=mContext.getResources().getDrawable(R.drawable.btn_support_p);
			        ddd.setBounds(0, 0, ddd.getMinimumWidth(), ddd.getMinimumHeight());
			        supportText.setCompoundDrawables(ddd, null, null, null);
			        PraiseAnimation praiseAnimation =new PraiseAnimation(mContext);
			        praiseAnimation.setTargetView(supportText);
			        praiseAnimation.startAnimation();
			        int newCount=Integer.valueOf(entity.getPraise_count())+1;
			        supportText.setText(String.valueOf(newCount));
			        // Writing the flag and count back to the entity means a later rebind shows the
			        // lit icon and the new count.
			        entity.setIs_praise("1");
	                        entity.setPraise_count(String.valueOf(newCount));
	                        //网络请求
	                        setPraise(entity.getId());
                                    }
				
				break;
			}
			case R.id.txt_tip:
				//点击查看更多时
				holder.tipText.setText("加载...");
				break;

			default:
				break;
			}
			
		}
		
	}
	
	
	/**
	 * 点赞
	 * @param internalTestId
	 */
	protected void setPraise(String internalTestId) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("type","3");
		params.put("source_id", internalTestId);
		VolleyManager.getInstance().post("http://app.example/api/member/praise/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String t) {
				final String response=t;
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
				    try {
				        JSONObject jsonObject=new JSONObject(response);
				        String webview=jsonObject.optString("webview");
				        AppUtils.openWebPage(mContext, webview);
				    } catch (Exception e) {
				        e.printStackTrace();
				    }
				}
			}
		},null, null);
	}

	/**
	 * Fetches comment page holder.page, holding holder.pageSize comments, appends it to the
	 * holder's list, and decides whether the more-replies tip stays visible.
	 */
	protected void getMoreComment(String internalTestId,final HonorBetaViewHolder holder){
		Map<String, String> param=new HashMap<String, String>();
		param.put("internal_test_id", internalTestId);
		param.put("page", String.valueOf(holder.page));
		param.put("count", String.valueOf(holder.pageSize));
		VolleyManager.getInstance().getWithParams("http://app.example/api/internaltest/commentlist/internal_test_id/1/", param, new ResponseListener<String>() {

			@Override
			public void onResponse(String t) {
				final String response=t;
				if(!VolleyManager.getInstance().isEmptyResponse(response)){
					
					//成功
					Gson gson=new Gson();
					List<Comment> cs=gson.fromJson(response, new TypeToken<List<Comment>>(){}.getType());
					holder.comments.addAll(cs);
					holder.commentAdapter.notifyDataSetChanged();
					// The tip hides when fewer comments are held than
					// pageSize*(page-1)+Page1_COMMENT_MAX. For example, on page 2 with 5 comments
					// held, a full page of 20 brings the total to 25, which is not below 25, so
					// the tip stays. A page of 19 gives 24, and the tip hides.
					if(holder.comments.size()<(holder.pageSize*(holder.page-1)+Page1_COMMENT_MAX)){
						holder.tipText.setVisibility(View.GONE);
						
					}else{
						holder.tipText.setText("查看更多回复");
						holder.tipText.setVisibility(View.VISIBLE);
					}
					// The page advances only after a non-empty response, so the next call after an
					// empty one asks for the same page again.
					holder.page++;
					
				}else{
					//失败
					holder.tipText.setVisibility(View.GONE);
				}
			}
		}, null, TAG);
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The member id comes from the keyed tag that getView writes on every bind, so a recycled
		// avatar opens the right user.
		case R.id.imageView_icon:
			//查看作者用户
			Intent intent=new Intent(mContext,UserActivity.class);
			intent.putExtra("member", (String)v.getTag(R.id.imageView_icon));
			mContext.startActivity(intent);
			break;
			
		}
		
	}
	
	/**
	 * Public and static so CommentActionListener implementations can receive it. Its private
	 * fields are still reachable from the enclosing adapter.
	 */
	public static class HonorBetaViewHolder{
		private ImageView icon;
		private UnScrollGridView imageGrid;
		private TextView tipText;
		private TextView userName;
		private TextView moduleText;
		private TextView timeText;
		private TextView supportText;
		private EmojiconTextView contentText;
		private ImageView platinumBadge;
		private TextView replyText;
		private UnScrollListView commentList;
		public List<Comment> getComments() {
			return comments;
		}

		private List<Comment> comments;
	
		private List<List<String>> imagePaths;
		private SmallImageAdapter imageAdapter;
		private CommentUnsrollAdapter commentAdapter;
		private View commentLayout;
		private int commentCount;
		private String entityId;
		private Integer page=2;
		/**
		 * Comments requested per page. It also sets the step of the threshold in getMoreComment.
		 */
		private final Integer pageSize=20;
		private android.widget.ImageView beautyImage;
		private android.widget.ImageView adminImage;
		
	}
	
	public interface CommentActionListener{
		/**
		 * 评论动作
		 * @param entity  
		 * @param holder
		 * @param is true  点击回复按钮
		 * @param idx 点击评论Index
		 */
		public void onCommentAction(HonorBetaListEntity entity,HonorBetaViewHolder holder,boolean is,int idx);
	}
	/**
	 * Null until setmListener is called.
	 */
	private CommentActionListener mListener;
	
	

}
