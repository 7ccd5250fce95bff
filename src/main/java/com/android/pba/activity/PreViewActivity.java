/*
 * Shows a swipeable preview of photos taken from one of several shared collections on
 * UIApplication. The collection is chosen by which intent string extra is non-empty: fromUpload,
 * then fromApply, fromComment, fromGeneral, and otherwise the selected photos. The user can edit a
 * per-photo match text, mark a cover photo, delete photos, or confirm. Confirming goes back to
 * UpLoadActivity or ApplyServerActivity, or sends a broadcast to the comment screen. The photoes
 * list backs the pager adapter. The current field, updated on page selection, tells the text
 * watcher, coverSet and delete which photo to act on.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PreViewActivity extends PBABaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = PreViewActivity.class.getSimpleName();
	/**
	 * Read from the "choice" extra in onCreate, which defaults to -1 when the extra is absent.
	 */
	private int type = -1;// 初始显示的图片位置，-1 表示未指定
	private ViewPager pager;
	/**
	 * Shared by reference with PhotoPagerAdapter, so delete clears and refills this same list
	 * instead of replacing it.
	 */
	private List<Photo> photoes = new ArrayList<Photo>();
	private PhotoPagerAdapter adapter;
	/**
	 * Set only in onPageSelected; the text watcher, coverSet and the delete header use it as the
	 * index of the shown photo.
	 */
	private int current = 0;
	private EditText mMatchEdit;

	private Button mCoverButton;

	private TextView mHeaderTextView;
	private ImageButton mDeleteBtn;
	/**
	 * Like the other mode strings, holds an intent extra, and only whether it is empty matters,
	 * except uploadPreview, which is compared to "upload".
	 */
	private String fromUpload;

	private String fromApply;
	private String fromCommentBuff;
	/**
	 * Set by coverSet to the photo marked as cover, and passed as the "photo" extra when
	 * confirming in default mode; it stays null if no cover was set.
	 */
	private Photo photo;
	private String uploadPreview;
	private String fromGeneral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		type = getIntent().getIntExtra("choice", -1);
		Log.i(TAG, type + "");
		fromUpload = getIntent().getStringExtra("fromUpload");
		fromApply = getIntent().getStringExtra("fromApply");
		uploadPreview = getIntent().getStringExtra("upload");
		// 用来区分是否从评论区进入预览界面
		fromCommentBuff = getIntent().getStringExtra("fromComment");
		fromGeneral = getIntent().getStringExtra("fromGeneral");
		if (!TextUtils.isEmpty(fromCommentBuff)) {
			// Defaults to true, so the share layout is hidden only when the caller explicitly
			// passes false.
			boolean isCommentEdit = getIntent().getBooleanExtra("isCommentEdit", true);
			if (!isCommentEdit) {
				findViewById(R.id.share_layout).setVisibility(View.GONE);;
			}
			initRecieve();
		}
		// Must run after every mode field above is read, because initView branches on them to pick
		// the photo source.
		initView();
	}

	private void initRecieve() {
		mRecieve = new PreviewBroadcastReceiver();
		Intent intent = new Intent(ACTION_PRE_VIEW_COMMENT_BUFF);
		registerReceiver(mRecieve, new IntentFilter(
				ACTION_PRE_VIEW_COMMENT_BUFF));
	}

	/**
	 * The same action is listened for here and broadcast from onClick, with a "title" extra of
	 * "sure" or "delete".
	 */
	public static final String ACTION_PRE_VIEW_COMMENT_BUFF = "com.action.preview_comment_buff";
	public static final String ACTION_PRE_VIEW_BRIEF_BUFF = "com.action.preview_brief_buff";
	private PreviewBroadcastReceiver mRecieve;

	class PreviewBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * The receiver is registered only in comment mode, and the null check keeps unregisterReceiver
	 * from being called for a receiver that was never registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRecieve != null) {
			unregisterReceiver(mRecieve);
		}
	}

	private LinearLayout mTipLayout;
	private TextView mMatchTextView;

	/**
	 * Fills photoes from the source for the current mode, attaches the adapter, jumps to the
	 * requested page and writes the header.
	 */
	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.sure_text).setOnClickListener(this);
		findViewById(R.id.header).setBackgroundColor(
				getResources().getColor(R.color.pba_color_red));
		pager = (ViewPager) findViewById(R.id.preview_pager);
		mDeleteBtn = (ImageButton) findViewById(R.id.collect_btn);

		mHeaderTextView = (TextView) findViewById(R.id.header_name);
		mHeaderTextView.setText("预览照片");

		mTipLayout = (LinearLayout) findViewById(R.id._title_layout);
		pager.setOnPageChangeListener(this);
		mMatchEdit = (EditText) findViewById(R.id.match_edit);
		mCoverButton = (Button) findViewById(R.id.cover_first_btn);
		mMatchTextView = (TextView) findViewById(R.id._now_sum_textview_);
		// The tip stays hidden until the match text grows longer than AppConfig.thumbnailSize.
		mTipLayout.setVisibility(View.GONE);
		mCoverButton.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		if (!TextUtils.isEmpty(fromUpload)) {// 上传图片预览
			if (!UIApplication.temp.isEmpty()) {
				// The edit text is seeded before the watcher is attached at the end of initView,
				// so this initial value is not written back into any photo.
				setEditText(UIApplication.getTemp().get(0).getMatchStr());
				Set<String> temps = UIApplication.temp.keySet();
				// Pages follow the key iteration order of the temp map.
				for (String key : temps) {
					photoes.add(UIApplication.temp.get(key));
				}
			} else {
				setBottomGone();
			}
		} else {
			if (!TextUtils.isEmpty(fromApply)) {// 申请中图片预览
				if (UIApplication.mApplyPhotoes.size() > 0) {
					photoes.addAll(UIApplication.getApply());
				}

				if (UIApplication.mApplyPhotoes_.size() > 0) {
					photoes.addAll(UIApplication.getApply_());
				}
			} else {
				if (!TextUtils.isEmpty(fromCommentBuff)) {// 评论预览
					if (UIApplication.mCommentPhoto != null) {// 评论添加的单个图片
						photoes.add(UIApplication.mCommentPhoto);
					}
				} else {
					if (!TextUtils.isEmpty(fromGeneral)) {
						if (!UIApplication.generalPhotoBuff.isEmpty()) {
							Set<String> temps = UIApplication.generalPhotoBuff
									.keySet();
							for (String key : temps) {
								photoes.add(UIApplication.generalPhotoBuff
										.get(key));
							}
							
						} else {
							setBottomGone();
						}

					} else {
						if (!UIApplication.mSelectedPhotoes.isEmpty()) {// 默认图片预览
							setEditText(UIApplication.getSelecteds().get(0)
									.getMatchStr());
							photoes.addAll(UIApplication.getSelecteds());
						} else {
							setBottomGone();
						}
					}
				}
			}
		}
		adapter = new PhotoPagerAdapter(photoes);
		pager.setAdapter(adapter);
		// Upload mode always opens on the first page; other modes jump to "choice" when one was
		// given, so choice 2 opens the third photo.
		if (TextUtils.isEmpty(fromUpload)) {// 上传预览不需要定位
			if (type != -1)
				pager.setCurrentItem(type);
		}
		if (!TextUtils.isEmpty(fromApply)) {
			findViewById(R.id.share_layout).setVisibility(View.GONE);
			mCoverButton.setVisibility(View.GONE);
		}
		mMatchEdit.addTextChangedListener(new MatchTextWatcher());
		// For example, type 2 with 5 photos gives "预览照片<3/5>"; upload mode or no choice shows
		// position 1.
		if (type != -1 && TextUtils.isEmpty(fromUpload))
			mHeaderTextView.setText("预览照片<" + String.valueOf(type + 1) + "/"
					+ String.valueOf(photoes.size()) + ">");
		else
			mHeaderTextView.setText("预览照片<" + String.valueOf(1) + "/"
					+ String.valueOf(photoes.size()) + ">");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because getItemPosition returns POSITION_NONE, this rebuilds every page, picking up
		// photos that changed while the activity was paused.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Copies each edit of the match text into the photo at current in whichever collection the
	 * mode uses.
	 */
	class MatchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
			Logger.logInfo(TAG, "---beforeTextChanged--");
		}

		@Override
		public void onTextChanged(CharSequence s,
				int start, int before, int count) {
			Logger.logInfo(TAG, "---onTextChanged--");
			if (s != null) {
				// When the text is over the limit, the tip shows the current length.
				if (s.length() > AppConfig.thumbnailSize) {
					mTipLayout.setVisibility(View.VISIBLE);
					mMatchTextView.setText(String.valueOf(s
							.length()));
				} else {
					mTipLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(fromUpload)) {
					UIApplication.getTemp().get(current)
							.setMatchStr(s.toString());
				} else {
					// In general mode nothing is stored.
					if (!TextUtils.isEmpty(fromGeneral)) {
						return;
					} else {
						if (!TextUtils.isEmpty(fromApply)) {
							photoes.get(current)
									.setMatchStr(s.toString());
						} else if (!TextUtils.isEmpty(fromCommentBuff)) {
							if (UIApplication.mCommentPhoto != null)
								UIApplication.mCommentPhoto
										.setMatchStr(s.toString());
						} else {
							UIApplication.getSelecteds().get(current)
									.setMatchStr(s.toString());
						}
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			Logger.logInfo(TAG, "---afterTextChanged--");
		}

	}

	/**
	 * Null and empty text both clear the field.
	 */
	private void setEditText(String text) {
		if (!TextUtils.isEmpty(text))
			mMatchEdit.setText(text);
		else
			mMatchEdit.setText("");
	}

	/**
	 * Used when the source collection is empty, hiding the match field and cover button.
	 */
	private void setBottomGone() {
		mMatchEdit.setVisibility(View.GONE);
		mCoverButton.setVisibility(View.GONE);
	}

	class PhotoPagerAdapter extends PagerAdapter {

		private List<Photo> photos;

		public PhotoPagerAdapter(List<Photo> photos) {
			super();
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning POSITION_NONE makes ViewPager destroy and recreate all pages on
		 * notifyDataSetChanged, so deleted photos disappear right away.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// With an empty list, no view is inflated and null is returned.
			if (!photos.isEmpty()) {
				view = LayoutInflater.from(PreViewActivity.this).inflate(
						R.layout.adapter_preview_pager, null);
				ImageView image = (ImageView) view
						.findViewById(R.id.preview_image);

				Photo photo = photos.get(position);
				// Loads the image from the photo's file path with a rounding factor of 1.0.
				ImageLoader.getInstance().displayRoundedFile(
						PreViewActivity.this, photo.get_data(), image, 1.0F);
				((ViewPager) container).addView(view);
			}
			return view;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		Logger.logInfo(TAG, "--state-- " + arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		Logger.logInfo(TAG, "--onPageScrolled-- " + arg0 + "/" + arg1 + "/"
				+ arg2);
	}

	@Override
	public void onPageSelected(int index) {
		Logger.logInfo("test", "--onPageSelected-- " + index);
		// current is updated before setText below, because setText fires the watcher, which writes
		// the text into the photo at current; the order keeps that write aimed at the newly shown
		// photo.
		current = index;
		Photo photos;
		String matchStr = "";
		if (!TextUtils.isEmpty(fromUpload)) {
			photos = UIApplication.getTemp().get(index);
			matchStr = photos.getMatchStr();
		} else {
			if (!TextUtils.isEmpty(fromGeneral)) {
				// In general mode the field is hidden, and the watcher returns early, so this text
				// is never stored on a photo.
				matchStr = "fromGeneral";
				mMatchEdit.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(fromApply)) {
					photos = photoes.get(index);
					matchStr = photos.getMatchStr();
					Log.i("test", "match =  " + matchStr);
				} else {
					// All modes other than upload, general and apply read the match text from the
					// selected photos.
					matchStr = UIApplication.getSelecteds().get(index)
							.getMatchStr();
				}
			}
		}

		if (!TextUtils.isEmpty(matchStr))
			mMatchEdit.setText(matchStr);
		else
			mMatchEdit.setText("");
		mHeaderTextView.setText("预览照片<" + String.valueOf(index + 1) + "/"
				+ String.valueOf(photoes.size()) + ">");
	}

	@Override
	public void onClick(View v) {
		int index = pager.getCurrentItem();
		switch (v.getId()) {
		case R.id.back_btn: {
			// Back returns to UpLoadActivity when the "upload" flag is set, otherwise to
			// ApplyServerActivity in apply mode, and otherwise just closes.
			if (!TextUtils.isEmpty(uploadPreview)
					&& uploadPreview.equals("upload")) {
				Intent intent = new Intent(this, UpLoadActivity.class);
				intent.putExtra("fromUpload", "yes");
				startActivity(intent);
				finish();
				return;
			}
			if (!TextUtils.isEmpty(fromApply)) {
				if (!TextUtils.isEmpty(fromApply)) {
					Intent applyServerIntent = new Intent(
							getApplicationContext(), ApplyServerActivity.class);
					applyServerIntent.putExtra("preview", "yes");
					startActivity(applyServerIntent);
					finish();
				}
				return;
			}
			finish();
		}
			break;
		case R.id.sure_text: {
			if (!TextUtils.isEmpty(fromApply)) {

				Intent applyServerIntent = new Intent(getApplicationContext(),
						ApplyServerActivity.class);
				applyServerIntent.putExtra("preview", "yes");
				startActivity(applyServerIntent);
				finish();
				return;
			} else if (!TextUtils.isEmpty(fromCommentBuff)) {
				// In comment mode, confirming only tells the comment screen through the "sure"
				// broadcast.
				Intent intent = new Intent(ACTION_PRE_VIEW_COMMENT_BUFF);
				intent.putExtra("title", "sure");
				sendBroadcast(intent);
				finish();
			} else {
				// In default mode, the chosen cover photo is handed to UpLoadActivity, and the
				// caller gets RESULT_CANCELED with a "result" extra.
				Intent intent = new Intent(this, UpLoadActivity.class);
				intent.putExtra("fromUpload", "yes");
				intent.putExtra("photo", photo);
				startActivity(intent);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", "result");
				setResult(RESULT_CANCELED, resultIntent);
				finish();
			}
		}
			break;
		case R.id.cover_first_btn: {
			coverSet(index);
			ToastUtils.showToast(this, "封面设置成功");
		}
			break;
		case R.id.collect_btn: {
			// 删除的时候需要判断是申请界面吧还是默认的或者是修改的界面
			Log.e(TAG, "PreViewActivity===" + UIApplication.mSelectedPhotoes.size());
			// In comment mode the single comment photo is cleared and the comment screen is told
			// through the "delete" broadcast.
			if (!TextUtils.isEmpty(fromCommentBuff)) {
				UIApplication.mCommentPhoto = null;
				Intent intent = new Intent(ACTION_PRE_VIEW_COMMENT_BUFF);
				intent.putExtra("title", "delete");
				sendBroadcast(intent);
				finish();
				return;
			}
			
			if(!TextUtils.isEmpty(fromGeneral) && !UIApplication.generalPhotoBuff.isEmpty()){
				String temp = UIApplication.getGeneral().get(index)
						.get_data();
				if (!TextUtils.isEmpty(temp)) {
					temp = "file://" + temp;
					UIApplication.generalPhotoBuff.remove(temp);
				}
				photoes.clear();
				photoes.addAll(UIApplication.getGeneral());
			}else if (!TextUtils.isEmpty(fromUpload)
					&& !UIApplication.getTemp().isEmpty()) {
				Log.e(TAG, "PreViewActivity=== delete");
				String temp = UIApplication.getTemp().get(index)
						.get_data();
				
				if (!TextUtils.isEmpty(temp)) {
					temp = "file://" + temp;
					UIApplication.temp.remove(temp);
				}
				photoes.clear();
				photoes.addAll(UIApplication.getTemp());
			} else if (!TextUtils.isEmpty(fromApply)) {
				// In apply mode, an empty list sends the user to UpLoadActivity instead of
				// deleting.
				if (photoes.isEmpty() || photoes.get(index) == null) {
					ToastUtils.showShortToast("无内容可删了");
					Intent intent = new Intent(this, UpLoadActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				String key = photoes.get(index).get_data();
				key = "file://" + key;
				if (UIApplication.mApplyPhotoes.containsKey(key))
					UIApplication.mApplyPhotoes.remove(key);
				
				if (UIApplication.mApplyPhotoes_.containsKey(key)) 
					UIApplication.mApplyPhotoes_.remove(key);
				
				// The list is shortened directly here; an out-of-range index is only logged.
				try {
					photoes.remove(index);
				} catch (Exception e) {
					Logger.logInfo(TAG, "photoes 中不存在");
				}
			} else {
				Log.e(TAG, "PreViewActivity=== delete");
				String temp;
				// With nothing selected, the toast is shown and the branch exits before the
				// adapter refresh and the empty-list navigation below.
				if (UIApplication.getSelecteds() == null
						|| UIApplication.getSelecteds().isEmpty()) {
					ToastUtils.showShortToast("无内容可删了");
					mHeaderTextView.setText("预览照片");
					break;
				}
				temp = UIApplication.getSelecteds().get(index)
						.get_data();
				Log.e(TAG, "PreViewActivity=== key" + temp);
				if (!TextUtils.isEmpty(temp)) {
					temp = "file://" + temp;
					UIApplication.mSelectedPhotoes.remove(temp);
				}
				Log.e(TAG, "PreViewActivity===" + UIApplication.mSelectedPhotoes.size());
				photoes.clear();
				photoes.addAll(UIApplication.getSelecteds());
			}
			// After any deletion the pages are rebuilt; once the list is empty the user leaves, to
			// ApplyServerActivity in apply mode or to UpLoadActivity otherwise.
			adapter.notifyDataSetChanged();
			ToastUtils.showToast(this, "成功删除");
			if (photoes.isEmpty()) {
				mHeaderTextView.setText("预览照片");
				if (!TextUtils.isEmpty(fromApply)) {
					Intent applyServerIntent = new Intent(
							getApplicationContext(), ApplyServerActivity.class);
					applyServerIntent.putExtra("preview", "yes");
					startActivity(applyServerIntent);
					finish();
					return;
				}
				startActivity(new Intent(this, UpLoadActivity.class));
				finish();
				return;
			}
			// The header uses current, so with current 1 and three photos left it reads "<2/3>".
			mHeaderTextView.setText("预览照片<" + String.valueOf(current + 1) + "/"
					+ String.valueOf(photoes.size()) + ">");
		}
			break;
		}
	}

	/**
	 * Loops over the size of the mode's collection, but only the pass where i equals index marks a
	 * photo, and that photo is the one at current; for index 2 and sum 4, only pass 2 sets isFirst
	 * and stores that photo in the photo field. No other photo's flag is cleared here.
	 */
	private void coverSet(int index) {
		int sum = 0;
		if (!TextUtils.isEmpty(fromUpload)) {
			sum = UIApplication.temp.size();
		} else {
			sum = photoes.size();
			Logger.logInfo(TAG, "编辑图片---" + sum);
		}
		for (int i = 0; i < sum; i++) {
			if (!TextUtils.isEmpty(fromUpload)) {
				if (index == i) {
					UIApplication.getTemp().get(current).setFirst(true);
					photo = UIApplication.getTemp().get(current);
				}
				Logger.logInfo(TAG, "----"
						+ UIApplication.getTemp().get(current).isFirst());
			} else {
				if (index == i) {
					photoes.get(current).setFirst(true);
					photo = photoes.get(current);
				}
				Logger.logInfo(TAG, "----"
						+ photoes.get(current).isFirst());
			}

		}
	}

}
