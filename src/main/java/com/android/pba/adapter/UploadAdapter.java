/*
 * Fills a ListView with upload entries, each shown as a photo row or a goods row. A photo row
 * shows the image and its description and opens UploadPhotoActivity on tap. A goods row shows
 * picture, name and price, and its delete button removes the goods both from the shared
 * UIApplication.mSelectGoods map and from the uploads list, so the two stay in step. A spacer is
 * shown at the position given by the last index of UIApplication.temp. The photo click casts the
 * context to UpLoadActivity, so the adapter expects to be hosted by that activity.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.activity.UploadPhotoActivity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UploadEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.Logger;
import com.android.pba.view.ScrollTextView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class UploadAdapter extends BaseAdapter{

	private static final String TAG = UploadAdapter.class.getSimpleName();
	private Context context;
	/**
	 * The same list the caller passed in; the delete button removes entries from it in place.
	 */
	private List<UploadEntity> uploads;
	
	public UploadAdapter(Context context,List<UploadEntity> uploads){
		this.context = context;
		this.uploads = uploads;
	}
	
	@Override
	public int getCount() {
		return uploads.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so neither can be used to look up an
		// entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		UploadHolder holder = null;
		// A new row is inflated and its views cached in a holder tag only when no convertView is
		// offered; otherwise the cached holder is reused.
		if(convertView == null){
			holder = new UploadHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_upload, null);
			holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.photo_layout);
			holder.photoImage = (ImageView) convertView.findViewById(R.id.photo_iamge);
			holder.photoDescribe = (EmojiconTextView) convertView.findViewById(R.id.photo_describe);
			holder.photoLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.photo_layout_);
			
			holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.good_layout);
			holder.goodsName = (ScrollTextView) convertView.findViewById(R.id.name);
			holder.goodsMoney = (TextView) convertView.findViewById(R.id.money);
			holder.goodsDelete = (ImageButton) convertView.findViewById(R.id.good_delete);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
			holder.blankLayout = (LinearLayout) convertView.findViewById(R.id.blank_layout);
			convertView.setTag(holder);
		}else{
			holder = (UploadHolder) convertView.getTag();
		}
		
		final UploadEntity upload = uploads.get(position);
		Photo p = upload.getPhoto();
		final GoodsList good = upload.getGood();
		// The photo takes priority, so an entry with both a photo and a goods item shows only the
		// photo row. An entry with neither keeps whatever layout visibility the recycled view had.
		if(p !=null){
			holder.photoLayout.setVisibility(View.VISIBLE);
			holder.goodLayout.setVisibility(View.GONE);
			// An empty description shows a hint and clears the text, which a recycled view might
			// still hold.
			if(TextUtils.isEmpty(p.getMatchStr())){
				holder.photoDescribe.setHint("在这输入图片描述");
				holder.photoDescribe.setText("");
			}else{
				holder.photoDescribe.setText(p.getMatchStr());
			}
			
			// Paths starting with "http" load as remote images; any other path is drawn as a
			// rounded local file. The path must not be null.
			if(p.get_data().startsWith("http")){
				ImageLoader.getInstance().displayImage(context, p.get_data(), holder.photoImage);
			}else{
				ImageLoader.getInstance().displayRoundedFile(context, p.get_data(), holder.photoImage, 1.0f);
			}
			
			holder.photoLayoutRoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the entry as the "uploadEntity" extra, then calls disEmojjLayout on
					// the context cast to UpLoadActivity; a context of any other type throws
					// ClassCastException.
					Intent intent = new Intent(context, UploadPhotoActivity.class);
					intent.putExtra("uploadEntity", upload);
					context.startActivity(intent);
					
					((UpLoadActivity)context).disEmojjLayout();
				}
			});
			
		}else if(good != null){
			holder.photoLayout.setVisibility(View.GONE);
			holder.goodLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(context, good.getList_picture(), holder.goodsImage);
			holder.goodsName.setText(TextUtils.isEmpty(good.getGoods_name())?"":good.getGoods_name());
			holder.goodsMoney.setText(TextUtils.isEmpty(good.getShop_price())?"":""+good.getShop_price());
			holder.goodsDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Logger.logError(TAG, "");
					// The position was captured at bind time. notifyDataSetChanged rebinds the
					// rows, so later rows get delete listeners with their new positions.
					UIApplication.mSelectGoods.remove(good.getGoods_id());
					uploads.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		
		// The spacer shows only when temp and mSelectGoods are both non-empty and the position
		// equals temp's last index. For example, with temp of size 3 it appears on row 2, whatever
		// the size of uploads.
		if(!UIApplication.temp.isEmpty() && !UIApplication.mSelectGoods.isEmpty() && (UIApplication.temp.size()-1) == position){
			holder.blankLayout.setVisibility(View.VISIBLE);
		}else{
			holder.blankLayout.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	
	
	class UploadHolder{
		LinearLayout photoLayout;
		ImageView photoImage;
		EmojiconTextView photoDescribe;
		RelativeLayout photoLayoutRoot;
		
		LinearLayout blankLayout;
		
		LinearLayout goodLayout;
		ScrollTextView goodsName;
		TextView goodsMoney;
		ImageButton goodsDelete;
		ImageView goodsImage;
	}

}
