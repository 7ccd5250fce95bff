/*
 * Lists goods for selection in an upload flow; a row is highlighted when its goods id is a key in
 * the shared UIApplication.mSelectGoods map. A tap toggles that membership, with at most ten goods
 * selected, then asks the hosting UploadGoodActivity or UpLoadSearchActivity to refresh its button
 * counts. setTag chooses how names are drawn: type 1 highlights the search key, and any other type
 * shows the plain name.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UpLoadSearchActivity;
import com.android.pba.activity.UploadGoodActivity;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;

import java.util.List;

public class UplodGoodAdapter extends BaseAdapter{

	
	private Context context;
	private List<GoodsList> gls;
	
	/**
	 * 0 by default, giving plain names until setTag sets type 1.
	 */
	private int type = 0;
	private String key;
	
	public UplodGoodAdapter(Context context,List<GoodsList> gls){
		this.context = context;
		this.gls = gls;
	}
	
	
	/**
	 * Type 1 needs a non-null key, since getView lowercases it. This call does not redraw rows; a
	 * notify call is needed for them to pick up the change.
	 */
	public void setTag(int type,String key){
		System.out.println("---设置数据成功---");
		this.type = type;
		this.key = key;
	}
	
	@Override
	public int getCount() {
		return gls.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup arg2) {
		GoodHolder gh = null;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.adapter_upload_good, null);
			gh = new GoodHolder();
			gh.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
			gh.goodsImage = (ImageView) view.findViewById(R.id.iv_goods_img);
			gh.goodsName = (TextView) view.findViewById(R.id.name);
			gh.goodsPrice = (TextView) view.findViewById(R.id.money);
			
			view.setTag(gh);
		}else{
			gh = (GoodHolder) view.getTag();
		}
		
		final GoodsList goods = gls.get(i);
		final String goodsId = goods.getGoods_id();
		
		ImageLoader.getInstance().displayImage(context, goods.getList_picture(), gh.goodsImage);
		if(type==1){
			if(TextUtils.isEmpty(goods.getGoods_name())){
				gh.goodsName.setText("");
			}else{
				// Only the key is lowercased before the keyword highlighting; the name is passed
				// unchanged.
				gh.goodsName.setText(TextFormatUtils.highlightKeywords(context, goods.getGoods_name(),key.toLowerCase()));
			}
		}else{
			gh.goodsName.setText(TextUtils.isEmpty(goods.getGoods_name())?"":goods.getGoods_name());
		}
		
		gh.goodsPrice.setText(TextUtils.isEmpty(goods.getShop_price())?"":""+goods.getShop_price());
		
		// The background is set in both cases, because a recycled row may carry the previous
		// item's highlight.
		if(UIApplication.mSelectGoods.get(goods.getGoods_id())!=null){
			gh.mainLayout.setBackgroundResource(R.drawable.btn_goods_highlighted);
		}else{
			gh.mainLayout.setBackgroundResource(R.color.pba_color_white);
		}
		
		// Captured as a final local so the click listener changes this row's own layout.
		final LinearLayout mainLayout = gh.mainLayout;
		gh.mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The lookup uses goods.getGoods_id() and the removal uses the captured goodsId;
				// both are the same value.
				if(UIApplication.mSelectGoods.get(goods.getGoods_id())!=null){
					mainLayout.setBackgroundResource(R.color.pba_color_white);
					UIApplication.mSelectGoods.remove(goodsId);
				}else{
					// Adding is refused once ten goods are already selected: a toast is shown and
					// the method returns without highlighting or refreshing. With 9 selected the
					// add goes ahead, making 10.
					if(UIApplication.mSelectGoods.size() >=10){
						ToastUtils.showShortToast("");
						return;
					}
					mainLayout.setBackgroundResource(R.drawable.btn_goods_highlighted);
					UIApplication.mSelectGoods.put(goodsId, goods);
				}
				// The cast requires a FragmentActivity context; FragmentActivity hosts other than
				// the two listed get no count refresh.
				if((FragmentActivity)context instanceof UploadGoodActivity){
					((UploadGoodActivity)context).refreshButtonNums();
				}else if((FragmentActivity)context instanceof UpLoadSearchActivity){
					((UpLoadSearchActivity)context).refreshButtonNums();
				}
			}
		});
		
		return view;
	}


	class GoodHolder{
		LinearLayout mainLayout;
		ImageView goodsImage;
		TextView goodsName;
		TextView goodsPrice;
	}
}
