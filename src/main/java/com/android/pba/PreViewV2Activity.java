/*
 * Shows a swipeable preview of photos, with the source chosen by the integer "type" extra. Type 1
 * pages through UIApplication.getSelectedPhotoList(), and the collect button drops the current
 * photo from that list and from UIApplication.selectedPhotos. Type 2 pages through the photos of a
 * serialized ListPhotoSerialEntity and hides the collect and confirm controls. onCreate must call
 * initViews before setupAdapter, because setupAdapter uses the pager and header found there.
 * onPageSelected keeps currentPosition and the "<n/total>" header in step, and the adapter
 * rebuilds its pages on each data change.
 */
package com.android.pba;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageOptions;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.b.a.b.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片预览
 */
public class PreViewV2Activity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private static final String TAG = PreViewV2Activity.class.getSimpleName();

	private ImageButton collectButton;
	private ViewPager viewPager;
	private PhotoPagerAdapter adapter;
	private TextView headerName;
	private EditText matchEdit;

	private TextView nowSumTextView;
	private LinearLayout titleLayout;
	private View bottomLayout;
	/**
	 * Mode from the "type" extra: 1 for the selected-photo list, 2 for a serialized list; any
	 * other value logs a warning and leaves photos empty.
	 */
	private int type;
	private int lastIndex = -1;
	/**
	 * Starts empty and is replaced in setupAdapter; the adapter holds this same list object, so
	 * removals in onClick change its getCount.
	 */
	private List<Photo> photos = new ArrayList<Photo>();

	/**
	 * Zero-based index of the page last reported by onPageSelected; the collect button removes the
	 * photo at this index.
	 */
	private int currentPosition = 0;

	/**
	 * 显示图片回调函数
	 */
	private d imageLoadListener = new d() {

		@Override
		public void a(String imageUri, View view) {
		}

		@Override
		public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
		}

		@Override
		public void a(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the resizing, but the URI is still stored as the view's tag
			// below.
			if (loadedImage != null) {
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// Assumes the view is an ImageView inside a RelativeLayout; otherwise these casts
				// throw ClassCastException.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				ImageView imageView = (ImageView) view;
				// 判断加载图片宽度,调整imageView大小
				if (width > UIApplication.screenWidth) {
					layoutParams.width = UIApplication.screenWidth;
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				// 判断加载图片高度,调整imageView大小
				if (height > UIApplication.screenHeight) {
					// Leaves 100 dp, converted by DensityUtil, of the screen height unused; the
					// width and height checks are separate, so a bitmap too large on both sides
					// gets both limits.
					layoutParams.height = UIApplication.screenHeight - DensityUtil.dip2px(getApplicationContext(), 100.0f);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				imageView.setLayoutParams(layoutParams);
			}
			// 记录当前加载的图片的url
			view.setTag(imageUri);
		}

		@Override
		public void b(String imageUri, View view) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_v2);

		// Read before initViews, because both it and setupAdapter branch on type.
		type = getIntent().getIntExtra("type", 0);
		initViews(type);

		// 设置顶部文字
		headerName.setText("预览照片" + "<" + String.valueOf(1) + "/" + String.valueOf(photos.size()) + ">");

		// photos is still the empty initial list when the header above is set, so it reads <1/0>
		// until setupAdapter rewrites it.
		setupAdapter();
	}

	private void setupAdapter() {
		switch (type) {
		case 1:
			photos = UIApplication.getSelectedPhotoList();
			break;
		case 2:
			ListPhotoSerialEntity silSerialEntity = (ListPhotoSerialEntity) getIntent().getSerializableExtra("serial");
			// Requires the "serial" extra; without it the cast yields null and this call throws
			// NullPointerException.
			photos = silSerialEntity.getPhotoes();
			break;
		// For any other type, photos stays the empty list and the pager gets no pages.
		default:
			LogUtil.warn(TAG, "not put extra type");
			break;
		}

		adapter = new PhotoPagerAdapter(photos);
		viewPager.setAdapter(adapter);
		int startIndex = getIntent().getIntExtra("index", 0);
		// The "index" extra defaults to 0; ViewPager clamps an index past the last page to the
		// last page.
		viewPager.setCurrentItem(startIndex);
		LogUtil.verbose("lee", "预览照片<---:  " + (startIndex + 1));
		headerName.setText("预览照片" + "<" + (startIndex + 1) + "/" + String.valueOf(photos.size()) + ">");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews(int type) {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.sure_text).setOnClickListener(this);
		findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.deeppink));

		collectButton = (ImageButton) findViewById(R.id.collect_btn);

		switch (type) {
		case 1:
			collectButton.setOnClickListener(this);
			break;
		case 2:
			// INVISIBLE keeps the button's space in the layout, while the confirm text is set to
			// GONE and takes none.
			collectButton.setVisibility(View.INVISIBLE);
			findViewById(R.id.sure_text).setVisibility(View.GONE);
			break;
		default:
			LogUtil.warn(TAG, "not put extra type");
			break;
		}

		headerName = (TextView) findViewById(R.id.header_name);
		headerName.setText("预览照片");
		viewPager = (ViewPager) findViewById(R.id.preview_pager);
		titleLayout = (LinearLayout) findViewById(R.id._title_layout);
		viewPager.setOnPageChangeListener(this);// 滑动监听
		matchEdit = (EditText) findViewById(R.id.match_edit);

		nowSumTextView = (TextView) findViewById(R.id._now_sum_textview_);
		titleLayout.setVisibility(View.GONE);

		bottomLayout = (View) findViewById(R.id.layout_bottom);
		// The title layout, bottom layout and match box start hidden, and nothing in this class
		// shows them again.
		hideBottomViews();
		matchEdit.addTextChangedListener(new LogTextWatcher());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because getItemPosition returns POSITION_NONE, this refresh re-creates each page and
		// reloads its image.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 隐藏底部View(bottomLayout,matchEdit)
	 */
	private void hideBottomViews() {
		bottomLayout.setVisibility(View.GONE);
		matchEdit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		@SuppressWarnings("unused")
		int index = viewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.sure_text:
			finish();
			break;
		case R.id.collect_btn:
			if (type == 1 && currentPosition < photos.size()) {
				String key = "file://" + photos.get(currentPosition).get_data();
				UIApplication.selectedPhotos.remove(key);
				photos.remove(currentPosition);
				adapter.notifyDataSetChanged();
				// After a removal the header shows the pager's current page of the new count.
				headerName.setText("预览照片" + "<" + String.valueOf(viewPager.getCurrentItem() + 1) + "/" + String.valueOf(photos.size()) + ">");
			}
			break;
		default:
			break;
		}

	}

	class PhotoPagerAdapter extends PagerAdapter {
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
			// instantiateItem returns the inflated page view itself as the key, so comparing
			// identity is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = null;
			// With an empty list, no page is added and null is returned as the key.
			if (!photos.isEmpty()) {
				layout = LayoutInflater.from(PreViewV2Activity.this).inflate(R.layout.adapter_preview_pager_v2, null);
				ImageView imageView = (ImageView) layout.findViewById(R.id.preview_image);
				Photo photo = photos.get(position);
				switch (type) {
				case 1:
					UIApplication.imageLoader.a("file://" + photo.get_data(), imageView,
							UIApplication.cornerDisplayOptions, imageLoadListener);
					break;
				case 2:
					// Type 2 sizes the view from the photo's stored dimensions before loading and
					// passes the data value unchanged; tapping the image closes the activity.
					adjustImageSize(imageView, photo);// 调整设置Image大小
					UIApplication.imageLoader.a(photo.get_data(), imageView, UIApplication.cornerDisplayOptions,
							new ImageOptions());
					imageView.setOnClickListener(finishClickListener);
					break;
				default:
					break;
				}

				((ViewPager) container).addView(layout);

			}
			return layout;
		}

		// 代码控制关闭Activity
		View.OnClickListener finishClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreViewV2Activity.this.finish();
			}
		};

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager destroy and re-instantiate each page on
			// notifyDataSetChanged, which keeps pages in step with the list after a removal.
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		headerName.setText("预览照片" + "<" + String.valueOf(position + 1) + "/" + String.valueOf(photos.size()) + ">");

	}

	@Override
	public void refreshViewAfterLogin() {

	}

	/**
	 * Only logs each text change of matchEdit, which stays hidden.
	 */
	class LogTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			LogUtil.debug(TAG, "---beforeTextChanged--");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtil.debug(TAG, "---onTextChanged--");
		}

		@Override
		public void afterTextChanged(Editable s) {
			LogUtil.debug(TAG, "---afterTextChanged--");
		}

	}

	// 调整图片大小（宽最大不能超过手机宽度）
	public void adjustImageSize(ImageView imageView, Photo photo) {
		// Without both stored dimensions, the view keeps its current layout values and scale type.
		if (photo.getPhotoWidth() == null || photo.getPhotoHeight() == null) {
			return;
		}
		// The dimensions are strings, so a non-numeric value throws NumberFormatException here.
		int image_width = Integer.valueOf(photo.getPhotoWidth());
		int image_height = Integer.valueOf(photo.getPhotoHeight());
		LogUtil.info(TAG, "图片长度 ＝ " + image_width);
		LogUtil.info(TAG, "图片高度 ＝ " + image_height);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// 宽小于手机宽度时，原图尺寸显示
		if (image_width < UIApplication.screenWidth) {
			// Narrow images are sized with their own pixel size; e.g. 600px stays 600.
			params.width = image_width;
			params.height = image_height;
			// -1 is RelativeLayout.TRUE, so the smaller image is centred in its parent.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			imageView.requestLayout();
			LogUtil.verbose("lee", "width:" + params.width + "  height:  " + params.height);

		} else {
			// Images at least as wide as the screen fill its width, and their height follows the
			// aspect ratio.
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// Scales by the image's aspect ratio: 900 * 1080 / 1440 = 675.
			params.height = (int) (image_height * UIApplication.screenWidth * 1.0 / image_width);
			imageView.requestLayout();
		}
	}
}
