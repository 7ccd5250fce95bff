/*
 * Shows a list of ShareInfo_Pic images at full width, giving each image view a height scaled from
 * the picture's own width and height so its aspect ratio is kept. Child views are looked up
 * through ViewFinder.findViewCached on recycled rows, and pictures load through ImageLoader.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.ViewUtil;
import com.android.pba.entity.ShareInfo_Pic;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class QuestionPhotoAdapter extends BaseAdapter {

	private List<ShareInfo_Pic> mPictures = new ArrayList<ShareInfo_Pic>();
	private Context mContext;

	/**
	 * The given list replaces the empty default list, so passing null makes getCount throw.
	 */
	public QuestionPhotoAdapter(Context context,
			List<ShareInfo_Pic> productInfo_ps) {
		this.mContext = context;
		this.mPictures = productInfo_ps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_question_photo_layout, parent, false);
		}
		
		ImageView imageView = (ImageView) ViewFinder.findViewCached(convertView,
				R.id.priduct_img);
		ShareInfo_Pic url = getItem(position);
		// A null entry leaves the row with the size and image it had when last bound.
		if (url != null) {
			// Scale the height to keep the picture's aspect ratio at full width
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Width and height are strings parsed with Integer.valueOf, and the multiplication
			// comes before the integer division; e.g. a 1080px screen with 10dp = 30px and a
			// 600x400 picture gives (1080-30)*400/600 = 700px.
			lp.height = (UIApplication.ScreenWidth - ViewUtil.dpToPx(mContext, 10.0F))
					* Integer.valueOf(url.getHeight()) / Integer.valueOf(url.getWidth());
			imageView.setLayoutParams(lp);
			ImageLoader.getInstance().displayImage(mContext, url.getPic(),
					imageView);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return mPictures.size();
	}

	@Override
	public ShareInfo_Pic getItem(int position) {
		return mPictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position has id 0.
		return 0;
	}

}
