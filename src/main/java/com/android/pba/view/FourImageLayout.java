/*
 * Shows up to four images as one row of equal squares in a custom ViewGroup. setImagesData trims
 * the list and adds or removes cached ImageView children to match its length. onMeasure shrinks
 * the square side when the row would overflow the width, and onLayout places each child at a fixed
 * stride. The ImageDisplayListener is called when a view is first created and again for each child
 * on every layout pass, which leaves image loading to the caller.
 */
package com.android.pba.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.util.ViewUtil;

import java.util.List;

/**
 * 最多四张图片水平排列，宽度不够时等比例缩小图片
 */
public class FourImageLayout extends ViewGroup {

	private List<String> imageUrls;
	private Context context;
	/**
	 * Views keyed by position 0..n-1, kept even after they are removed from the layout so they can
	 * be added back.
	 */
	private SparseArray<ImageView> imageViews;
	private int imageSize;
	private int imageMargin;
	/**
	 * Side length used for each square in onLayout; only onMeasure sets it.
	 */
	private int itemSize;
	private ImageDisplayListener displayListener;
	private boolean autoSize;
	private int maxImages = 4;

	@TargetApi(11)
	public FourImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		imageViews = new SparseArray<>();
		initAttrs(context, attrs);
	}

	public FourImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageViews = new SparseArray<>();
		initAttrs(context,attrs);
	}

	public FourImageLayout(Context context) {
		super(context);
		imageViews = new SparseArray<>();
		initAttrs(context, null);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FourImageLayout);
		// Index 0 is the size dimension and index 1 the auto-size flag, which defaults to true.
		imageSize = (int) a.getDimension(0, 0.0F);
		autoSize = a.getBoolean(1, true);
		a.recycle();

		this.context = context;
		// With auto size on, the attribute size is ignored and 70dp is used; otherwise 70dp is
		// only the fallback for a missing or zero size.
		if (autoSize)
			imageSize = ViewUtil.dpToPx(context.getApplicationContext(), 70.0F);
		else {
			if (imageSize == 0)
				imageSize = ViewUtil.dpToPx(context.getApplicationContext(), 70.0F);

		}
		imageMargin = ViewUtil.dpToPx(context.getApplicationContext(), 5.0F);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// All three modes share one branch, so the height mode does not change the result.
		switch (heightMode) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
				int imagesCountWidth = width - getPaddingLeft() - getPaddingRight();
				if (imageUrls != null && imageUrls.size() > 0) {
					int imageCount = imageUrls.size();
					// The check compares against room for the images actually shown.
					if (imageSize * imageCount > imagesCountWidth) {
						// Example at density 3: side 210px, margin 15px, four images, 600px free.
						// Since 840 exceeds 600, each side becomes (600 - 45) / 4 = 138 and the
						// row takes 597px plus padding. Because imageSize is overwritten, later
						// passes start from 138.
						itemSize = (imagesCountWidth - imageMargin * (imageCount - 1)) / imageCount;//实际每一张图片的宽
						imageSize = itemSize;
						width = itemSize * imageCount + imageMargin * (imageCount - 1) + getPaddingLeft() + getPaddingRight();
					} else {
						itemSize = imageSize;
						width = itemSize * imageCount + imageMargin * (imageCount - 1) + getPaddingLeft() + getPaddingRight();
					}
				}
				break;
		}
		if (autoSize) {
			// Height is the square side alone, without vertical padding; with no images the width
			// is the spec size unchanged.
			super.setMeasuredDimension(width, imageSize);
		} else {
			super.setMeasuredDimension(width, imageSize);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (imageUrls != null) {
			int l1, t1, r1, b1;
			ImageView image;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				image = (ImageView) getChildAt(i);

				if (displayListener != null)
					displayListener.onImageDisplay(image, i);

				// Child i starts i strides of itemSize + imageMargin from the left padding; with
				// side 138 and margin 15 the third image starts at 306.
				l1 = getPaddingLeft() + i * (itemSize + imageMargin);
				t1 = getPaddingTop();
				r1 = l1 + itemSize;
				b1 = t1 + itemSize;
				image.layout(l1, t1, r1, b1);
			}
		}
	}

	public void setImageDisplayListener(ImageDisplayListener listener) {
		this.displayListener = listener;
	}

	public void setImagesData(List<String> imageUrls) {
		// A null or empty list only hides the view; existing children and the stored list stay as
		// they were.
		if (imageUrls == null || imageUrls.isEmpty()) {
			this.setVisibility(GONE);
		}else {
			setVisibility(VISIBLE);

			if (imageUrls.size() > maxImages)
				imageUrls = imageUrls.subList(0, maxImages);

			if (this.imageUrls == null) {// 还没有添加过图片
				for (int i = 0, j = imageUrls.size(); i < j; i++) {
					ImageView imageView = obtainImageView(i);
					if (imageView == null)
						return;

					LayoutParams params = generateDefaultLayoutParams();
					addView(imageView, params);
				}
			} else {
				int oldSize = this.imageUrls.size();
				int size = imageUrls.size();
				if (oldSize > size) {
					// Surplus children are dropped from the end, keeping the first ones in place.
					removeViews(size, oldSize - size);
				} else if (oldSize < size) { // 添加new
					for (int i = oldSize; i < size; i++) {
						ImageView imageView = obtainImageView(i);
						if (imageView == null)
							return;

						LayoutParams params = generateDefaultLayoutParams();
						addView(imageView, params);
					}
				}
			}
			this.imageUrls = imageUrls;
			requestLayout();// 要求重新布局
		}
	}

	private ImageView obtainImageView(int index) {
		ImageView imageView;
		// Keys are filled in order from 0, so comparing with the cache size tells whether this
		// index already has a view.
		if (index < imageViews.size()) {
			imageView = imageViews.get(index);
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.put(index,imageView);
			if (displayListener != null)
				displayListener.onImageDisplay(imageView, index);
		}
		return imageView;
	}

	public interface ImageDisplayListener {
		void onImageDisplay(ImageView view, int index);
	}
}
