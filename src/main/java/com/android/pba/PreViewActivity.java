/*
 * Shows a swipeable full-screen preview of photos taken from one of several shared collections on
 * UIApplication, picked by whichever intent extra (fromUpload, fromApply, fromCity, fromCityTopic,
 * fromComment, fromGeneral) is non-empty, with photoMapS as the fallback. The local photos list is
 * handed by reference to PhotoPagerAdapter, so clearing and refilling it and then calling
 * notifyDataSetChanged is how deletions reach the screen. onPageSelected keeps currentPosition in
 * step with the pager, and MatchTextWatcher, setCoverPhoto and the header text all index through
 * it. Confirm, back and delete either start the launching screen again or, for comments, send a
 * "com.action.preview_comment_buff" broadcast.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.entity.Photo;
import com.android.pba.util.Constants;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览页面
 */
public class PreViewActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private static final String TAG = PreViewActivity.class.getSimpleName();
	/**
	 * Non-null only after a comment launch registered it, which is what lets onDestroy decide
	 * whether to unregister.
	 */
	private CommentReceiver commentReceiver;
	/**
	 * The source flags below are only tested with TextUtils.isEmpty; their actual text is never
	 * compared.
	 */
	private String fromUpload;
	private String fromApply;
	private String fromCity;
	private String fromCityTopic;
	/**
	 * Page to open first, from the "choice" extra; -1 means none was given, and the pager then
	 * stays on page 0.
	 */
	private int choice = -1;
	private ViewPager viewPager;
	private LinearLayout titleLayout;
	private ImageButton collectButton;
	private TextView headerName;
	private PhotoPagerAdapter adapter;
	/**
	 * The same list object is passed to PhotoPagerAdapter, so any change made here changes what
	 * the adapter counts and inflates.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private EditText matchEdit;
	private Button coverFirstButton;
	private TextView countText;
	private String uploadFlag;
	/**
	 * Set only by setCoverPhoto, so it stays null when the user confirms without ever pressing the
	 * cover button.
	 */
	private Photo coverPhoto;
	// 标示评论页面
	private String fromComment;
	// 二手公共接口标识
	private String fromGeneral;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		choice = getIntent().getIntExtra("choice", -1);
		Log.i(TAG, choice+"");
		fromUpload = getIntent().getStringExtra("fromUpload");
		fromApply = getIntent().getStringExtra("fromApply");
		fromCity = getIntent().getStringExtra("fromCity"); // 城市公共图片
		fromCityTopic = getIntent().getStringExtra("fromCityTopic"); // 城市公共话题
		uploadFlag = getIntent().getStringExtra("upload");
		fromComment = getIntent().getStringExtra("fromComment"); // 评论
		fromGeneral = getIntent().getStringExtra("fromGeneral"); // 二手
		Log.i(TAG, "===Result==="+fromCity+" \\ " + UIApplication.cityPhotos.size());
		Log.i(TAG, "===Result==="+fromCityTopic+" \\ " + UIApplication.cityPhotos.size());
		// A comment launch can hide the share layout, and only comment launches register the
		// receiver.
		if (!TextUtils.isEmpty(fromComment)) {
			boolean iscomment = getIntent().getBooleanExtra("isCommentEdit", true);
			if(!iscomment){
				findViewById(R.id.share_layout).setVisibility(View.GONE);
			}
			registerCommentReceiver();
		}
		initViews();
	}
	
	/**
	 * Listens for the same action this screen broadcasts on confirm and delete; receiving it runs
	 * no code here.
	 */
	class CommentReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * The receiver is registered against the context of this activity, so onDestroy has to
	 * unregister it.
	 */
	private void registerCommentReceiver(){
		commentReceiver = new CommentReceiver();
		Intent filterIntent = new Intent("com.action.preview_comment_buff");
		IntentFilter filter = new IntentFilter("com.action.preview_comment_buff");
		this.registerReceiver(commentReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (commentReceiver != null) {
			this.unregisterReceiver(commentReceiver);
		}
	}
	
	/**
	 * The source branches are tested in a fixed order, and the first non-empty flag wins, so a
	 * launch that sets two flags is treated as the earlier one.
	 */
	private void initViews(){
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.sure_text).setOnClickListener(this);
		findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.deeppink));
		collectButton = (ImageButton)findViewById(R.id.collect_btn);
		headerName = (TextView)findViewById(R.id.header_name);
		headerName.setText("预览照片");
		viewPager = (ViewPager)findViewById(R.id.preview_pager);
		titleLayout = (LinearLayout)findViewById(R.id._title_layout);
		viewPager.setOnPageChangeListener(this);
		matchEdit = (EditText)findViewById(R.id.match_edit);
		coverFirstButton = (Button)findViewById(R.id.cover_first_btn);
		countText = (TextView)findViewById(R.id._now_sum_textview_);
		titleLayout.setVisibility(View.GONE);
		coverFirstButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		// 从上传页面跳转过来
		if (!TextUtils.isEmpty(fromUpload)) {
			if (!UIApplication.sharePhotos.isEmpty()) {
				setMatchText( UIApplication.getSharePhotos().get(0).getMatchStr() );
				for (String key : UIApplication.sharePhotos.keySet()) {
					photos.add( UIApplication.sharePhotos.get(key) );
				}
			}else {
				hideMatchViews();
			}
		}//从申请页面跳转过来 
		else if(!TextUtils.isEmpty(fromApply)){ 
			// Write photos come before draft photos, so in this list every draft page sits after
			// all of the write pages.
			if (UIApplication.writePhotos.size() > 0) {
				photos.addAll( UIApplication.getWritePhotos() );
			}
			if (UIApplication.draftPhotos.size() > 0 ) {
				photos.addAll( UIApplication.getDraftPhotos() );
			}
		} //城市公共图片
		else if(!TextUtils.isEmpty(fromCity)){
			if (UIApplication.cityPhotos.size() > 0) {
				photos.addAll( UIApplication.getCityPhotos() );
			}	
		}//城市公共topic图片 
		else if(!TextUtils.isEmpty(fromCityTopic)){
			if (UIApplication.cityTopicPhotos.size() > 0 ) {
				photos.addAll( UIApplication.getCityTopicPhotos() );
			}
		}
		// from comments 
		else if (!TextUtils.isEmpty(fromComment)) {
			// A comment launch previews at most the one previewPhoto.
			if (UIApplication.previewPhoto != null) {
				photos.add(UIApplication.previewPhoto);
			}
		}//二手
		else if(!TextUtils.isEmpty(fromGeneral)){
			if (!UIApplication.photoMapG.isEmpty()) {
				for (String key : UIApplication.photoMapG.keySet()) {
					photos.add(UIApplication.photoMapG.get(key));
				}
			} else {
				hideMatchViews();
			}
		}
		else {
			if (!UIApplication.photoMapS.isEmpty()) {
				setMatchText( UIApplication.getPhotos().get(0).getMatchStr() );
				photos.addAll( UIApplication.getPhotos() );
			}else {
				hideMatchViews();
			}
		}
		//添加adapter
		adapter = new PhotoPagerAdapter( photos );
		viewPager.setAdapter(adapter);
		// An upload launch ignores choice and opens on page 0.
		if (TextUtils.isEmpty(fromUpload) && choice != -1) {
			viewPager.setCurrentItem(choice);
		}
		if (!TextUtils.isEmpty(fromApply)) { // 从申请服务来
			findViewById(R.id.share_layout).setVisibility(View.GONE);
			coverFirstButton.setVisibility(View.GONE);
		}
		// The watcher is added after setMatchText, so filling the box at startup does not write
		// text back into a photo.
		matchEdit.addTextChangedListener(new MatchTextWatcher());
		//显示图片索引和总数
		if (choice != -1 && TextUtils.isEmpty(fromUpload)) {
			headerName.setText("预览照片<"+String.valueOf(choice+1)+"/"+String.valueOf(photos.size())+">");
		}else {
			headerName.setText("预览照片<"+String.valueOf(1)+"/"+String.valueOf(photos.size())+">");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because getItemPosition returns POSITION_NONE, this rebuilds every page and reloads its
		// image each time the screen comes back.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A null or empty match string both leave the box empty.
	 */
	private void setMatchText(String str){
		if (!TextUtils.isEmpty(str)) {
			matchEdit.setText(str);
		}else {
			matchEdit.setText("");
		}
	}
	
	private void hideMatchViews(){
		matchEdit.setVisibility(View.GONE);
		coverFirstButton.setVisibility(View.GONE);
	}
	
	/**
	 * This marks the photo at currentPosition as the cover and keeps it in coverPhoto. The
	 * sure_text default branch passes coverPhoto to UpLoadActivity as "photo". The loop bound
	 * comes from sharePhotos when fromUpload is set, otherwise from the shown photos.
	 */
	private void setCoverPhoto(int index){
		// The loop bound comes from sharePhotos on an upload launch and from the preview list
		// otherwise.
		int sum = 0; 
		if (!TextUtils.isEmpty(fromUpload)) {
			sum = UIApplication.sharePhotos.size();
		}else {
			sum =  photos.size();
			LogUtil.debug(TAG, "编辑图片---"+sum);
		}
		// With three photos and index 1, photos 0 and 2 get first=false, and the photo at
		// currentPosition gets first=true and becomes coverPhoto.
		for (int i = 0; i < sum; i++) {
			if (!TextUtils.isEmpty(fromUpload)) {
				if (index == i) {
					UIApplication.getSharePhotos().get(currentPosition).setFirst(true);
					coverPhoto = UIApplication.getSharePhotos().get(currentPosition);
				}else {
					UIApplication.getSharePhotos().get(i).setFirst(false);
				}
				LogUtil.debug(TAG, "----"+UIApplication.getSharePhotos().get(currentPosition).isFirst());
			}else {
				if (index == i) {
					photos.get(currentPosition).setFirst(true);
					coverPhoto = photos.get(currentPosition);
				}else {
					photos.get(i).setFirst(false);
				}
				LogUtil.debug(TAG, "----"+photos.get(currentPosition).isFirst());
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Read before the switch; the delete branches use it as an index into the source list, so
		// the pager and that list must share one order.
		int pagerIndex = viewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.back_btn:
			// Only the exact flag "upload" sends the user back to UpLoadActivity; an apply launch
			// reopens ApplyServerActivity, and every other launch simply finishes.
			if (!TextUtils.isEmpty(uploadFlag)&&uploadFlag.equals("upload")) {
				Intent intent1 = new Intent(PreViewActivity.this,UpLoadActivity.class);
				intent1.putExtra("fromUpload","yes");
				startActivity(intent1);
				finish();
			}else if (!TextUtils.isEmpty(fromApply)) {
				if (!TextUtils.isEmpty(fromApply)) {
					Intent intentive = new Intent(getApplicationContext(),
							ApplyServerActivity.class);
					intentive.putExtra("preview", "yes");
					startActivity(intentive);
					finish();
				}
			}
			else {
				finish();
			}
			break;
		case R.id.sure_text: //预览页面 
			// 回到编辑页面
			if (!TextUtils.isEmpty(fromCity)) {
				Intent upload = new Intent(getApplicationContext(), UpLoadCityActivity.class);
				upload.putExtra("preview", "yes");
				startActivity(upload);
				finish();
			}else if(!TextUtils.isEmpty(fromCityTopic)){
				Intent upload = new Intent(getApplicationContext(), UpLoadCityTopicActivity.class);
				upload.putExtra("preview", "yes");
				startActivity(upload);
				finish();
			}else if(!TextUtils.isEmpty(fromApply)){
				Intent back = new Intent(getApplicationContext(), ApplyServerActivity.class);
				back.putExtra("preview", "yes");
				startActivity(back);
				finish();
			}else if (!TextUtils.isEmpty(fromComment)) {
				// The comment screen learns the outcome from the "title" extra, which is "sure"
				// here and "delete" in the delete branch.
				Intent commentIntent = new Intent("com.action.preview_comment_buff");
				commentIntent.putExtra("title", "sure");
				sendBroadcast(commentIntent);
				finish();
			}else {
				// Besides starting UpLoadActivity with the cover photo, this also sets a result
				// carrying "result" for any caller that started this screen for a result.
				Intent back = new Intent(this,UpLoadActivity.class);
				back.putExtra("fromUpload","yes");
				back.putExtra("photo", coverPhoto);
				startActivity(back);
				Intent intent = new Intent();
				intent.putExtra("result", "result");
				setResult(0, intent);
				finish();
			}
			break;
		case R.id.cover_first_btn:
			setCoverPhoto(pagerIndex);
			ToastUtil.show(PreViewActivity.this, "封面设置成功");
			break;
		case R.id.collect_btn: //删除图片
			Log.e(TAG, "PreViewActivity==="+UIApplication.photoMapS.size());
			// A comment launch only ever holds one photo, so deleting it clears previewPhoto,
			// tells the comment screen, and closes.
			if (!TextUtils.isEmpty(fromComment)) {
				UIApplication.previewPhoto = null;
				Intent intent = new Intent(
						"com.action.preview_comment_buff");
				intent.putExtra("title", "delete");
				sendBroadcast(intent);
				finish();
				break;
			}
			// 删除二手term
			else if(!TextUtils.isEmpty(fromGeneral)){
				// The list is rebuilt from photoMapG after the removal, so the pages match the map
				// again.
				if (!UIApplication.photoMapG.isEmpty()) {
					String path = UIApplication.getPhotoMapGList().get(pagerIndex).get_data();
					if (!TextUtils.isEmpty(path)) {
						String key = "file://" + path;
						UIApplication.photoMapG.remove(key);
					}
					photos.clear();
					photos.addAll(UIApplication.getPhotoMapGList());
				}
			}
			// 之前上传页面删除图片
			if (!TextUtils.isEmpty(fromUpload) && !UIApplication.getSharePhotos().isEmpty()) {
				Log.e(TAG, "PreViewActivity=== delete");
				String path = UIApplication.getSharePhotos().get(pagerIndex).get_data();
				if (!TextUtils.isEmpty(path)) {
					String key = "file://" + path;
					UIApplication.sharePhotos.remove(key);
				}
				photos.clear();
				photos.addAll(UIApplication.getSharePhotos());
			}else { // 从申请来
				
				if (!TextUtils.isEmpty(fromApply)) {
					// The isEmpty test runs first, so get is never reached on an empty list.
					if (photos.isEmpty()||photos.get(pagerIndex) == null) {
						ToastUtil.showMessage("无内容可删了");
						startActivity(new Intent(this,UpLoadActivity.class));
						finish();
						return;
					}
					// The key may be in either map because the list merged write and draft photos,
					// so it is removed from whichever map holds it.
					String key = "file://" + photos.get(pagerIndex).get_data();
					if (UIApplication.writePhotos.containsKey(key)) {
						UIApplication.writePhotos.remove(key);
					}
					if (UIApplication.draftPhotos.containsKey(key)) {
						UIApplication.draftPhotos.remove(key);
					}
					// The list is trimmed by index rather than rebuilt, since it was built by
					// joining two maps and rebuilding would mean merging them again.
					try {
						photos.remove(pagerIndex);
					} catch (Exception e) {
						LogUtil.debug(TAG, "photoes 中不存在");
					}
				}else if (TextUtils.isEmpty(fromGeneral) && TextUtils.isEmpty(fromCity) && TextUtils.isEmpty(fromCityTopic)) { // 从一手来
					Log.e(TAG, "PreViewActivity=== delete");
					// break here skips the refresh and the "成功删除" toast.
					if (UIApplication.getPhotos() == null || UIApplication.getPhotos().isEmpty()) {
						ToastUtil.showMessage("无内容可删了");
						headerName.setText("预览照片");
						break;
					}else {
						String path = UIApplication.getPhotos().get(pagerIndex).get_data();
						Log.e(TAG, "PreViewActivity=== key"+path);
						if (!TextUtils.isEmpty(path)) {
							String key = "file://" + path;
							UIApplication.photoMapS.remove(key);
						}
						Log.e(TAG, "PreViewActivity==="+UIApplication.photoMapS.size());
						photos.clear();
						photos.addAll(UIApplication.getPhotos());
					}
					
				}
			}
			//发通知显示
			adapter.notifyDataSetChanged();
			ToastUtil.show(PreViewActivity.this, "成功删除");
			//如果图片删完，返回
			if (photos.isEmpty()) {
				headerName.setText("预览照片");
				if (!TextUtils.isEmpty(fromApply)) {
					Intent intent = new Intent(getApplicationContext(),
							ApplyServerActivity.class);
					intent.putExtra("preview", "yes");
					startActivity(intent);
					finish();
					return;
				}
				Intent intent = new Intent(PreViewActivity.this,UpLoadActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			// Uses currentPosition, which only changes in onPageSelected, together with the new
			// list size.
			headerName.setText("预览照片<"+String.valueOf(currentPosition+1)+"/"+String.valueOf(photos.size())+">");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.debug(TAG, "--state-- "+state);
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		LogUtil.debug(TAG, "--onPageScrolled-- "+arg0+"/"+arg1+"/"+arg2);
	}
	
	/**
	 * Starts at 0 and is updated only when a page is selected; the match editing and cover code
	 * use it as the current index.
	 */
	private int currentPosition = 0;
	@Override
	public void onPageSelected(int position) {
		LogUtil.debug("test", "--onPageSelected-- "+position);
		// This must be set before matchEdit.setText below, because the watcher fired by setText
		// writes into the photo at currentPosition.
		currentPosition = position;
		//修改显示文件
		String match = "";
		// The order here is city topic, city, upload, general, apply, then the default, which
		// reads from getPhotos.
		if (!TextUtils.isEmpty(fromCityTopic)) {
			match = UIApplication.getCityTopicPhotos().get(position).getMatchStr();
		}else if (!TextUtils.isEmpty(fromCity)) {
			match = UIApplication.getCityPhotos().get(position).getMatchStr();
		}else if (!TextUtils.isEmpty(fromUpload)) {
			match = UIApplication.getSharePhotos().get(position).getMatchStr();
		}else if(!TextUtils.isEmpty(fromGeneral)){
			// A non-empty placeholder goes into the hidden box and is also written back by the
			// watcher, whose general branch stores nothing.
			match = "fromGeneral";
			matchEdit.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(fromApply)) {
			match = photos.get(position).getMatchStr();
			Log.i("test", "match =  " + match);
		}else {
			match = UIApplication.getPhotos().get(position).getMatchStr();
		}
		if (!TextUtils.isEmpty(match)) {
			matchEdit.setText(match);
		}else {
			matchEdit.setText("");
		}
		headerName.setText("预览照片<"+String.valueOf(position+1)+"/"+String.valueOf(photos.size())+">");
	}
	
	/**
	 * Limits the image view to the screen size once a bitmap has loaded.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if(loadedImage != null){
				int bmpW = loadedImage.getWidth();
				int bmpH = loadedImage.getHeight();
				
				// The cast assumes that preview_image sits inside a RelativeLayout in
				// adapter_preview_pager.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
				ImageView imageView = (ImageView)view;
				
				// A 2000-pixel-wide bitmap on a 1080-pixel screen gets width 1080 and FIT_XY, and
				// its height is left alone unless it is also taller than the screen.
				if (bmpW > UIApplication.screenWidth) {//图片的宽度大于设备的宽度,设值宽度
					params.width = UIApplication.screenWidth;
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				
				if (bmpH > UIApplication.screenHeight) {//图片的高度大于设备的高度，设置高度
					params.height = UIApplication.screenHeight - DensityUtil.dipToPx(getApplicationContext(), 100.0F);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				imageView.setLayoutParams(params);	//重设图片
			}
			
			// The tag is set even when the bitmap is null.
			view.setTag(imageUri);	//设置View的Tag为图片的URI
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	@Override
	public void refreshViewAfterLogin() {
		
	}
	
	class PhotoPagerAdapter extends PagerAdapter{
		private List<Photo> photos;
		public PhotoPagerAdapter(List<Photo> photos) {
			this.photos = photos;
		}
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough to match a view
			// to its key.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			container.removeView( (View) object );
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With an empty list nothing is added and null is returned.
			View view = null;
			if (!photos.isEmpty()) {
				view = LayoutInflater.from(PreViewActivity.this).inflate(R.layout.adapter_preview_pager, null);
				ImageView imageView = (ImageView)view.findViewById(R.id.preview_image);
				Photo photo = photos.get(position);
				UIApplication.imageLoader.displayImage("file://" + photo.get_data(), imageView,
						UIApplication.defaultDisplayOptions,imageLoadingListener);
				((ViewPager)container).addView(view);
			}
			return view;
		}
		
		/**
		 * Every existing page is treated as stale, so each notifyDataSetChanged destroys and
		 * re-creates the pages.
		 */
		public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
	}
	
	/**
	 * Writes each edit back into the photo under currentPosition, so a caption follows its photo
	 * in the shared collection.
	 */
	class MatchTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			LogUtil.debug(TAG,"---beforeTextChanged--");	
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			LogUtil.debug(TAG,"---onTextChanged--");
			if (s != null) {
				// The counter row only appears once the text is longer than MATCH_TEXT_MAX_LENGTH,
				// and then shows the current length.
				if (s.length() > Constants.MATCH_TEXT_MAX_LENGTH ) {
					titleLayout.setVisibility(View.VISIBLE);
					countText.setText(String.valueOf(s.length()));
				}else {
					titleLayout.setVisibility(View.GONE);
				}
				// The branch order here, unlike onPageSelected, includes a comment branch that
				// writes into previewPhoto; the general branch stores nothing.
				if (!TextUtils.isEmpty(fromCityTopic)) {
					UIApplication.getCityTopicPhotos().get(currentPosition).setMatchStr(s.toString());
				}else if (!TextUtils.isEmpty(fromCity)) {
					UIApplication.getCityPhotos().get(currentPosition).setMatchStr(s.toString());
				}else if (!TextUtils.isEmpty(fromUpload)) {
					UIApplication.getSharePhotos().get(currentPosition).setMatchStr(s.toString());
				}else if(!TextUtils.isEmpty(fromGeneral)){
				}else if(!TextUtils.isEmpty(fromApply)){
					photos.get(currentPosition).setMatchStr(s.toString());
				}else if(!TextUtils.isEmpty(fromComment)){
					if (UIApplication.previewPhoto != null) {
						UIApplication.previewPhoto.setMatchStr(s.toString());
					}
				}else {
					UIApplication.getPhotos().get(currentPosition).setMatchStr(s.toString());	
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			LogUtil.debug(TAG,"---afterTextChanged--");	
		}	
	}
}
