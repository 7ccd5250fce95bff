/*
 * Shows goods for the user to pick exactly one. The selection lives in the static
 * UIApplication.goodsCache map, keyed by goods id, so it outlives this adapter. Each bind
 * recomputes the row background from that map, and each click toggles the good in or out of it.
 * Adding is refused while another good is already held. After setKeyword with type 1 and a
 * non-empty key, names are shown with that key highlighted.
 */
package com.android.pba.adapter;

import android.content.Context;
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
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 肌肤测评选择商品：点选的商品存入 UIApplication.goodsCache，只能选一款。
 * setKeyword(1, key) 时高亮商品名中的搜索词。
 */
public class GoodsAdapter3 extends BaseAdapter {

	private Context context;
	private List<GoodsList> gls;
	private int type = 0;
	private String key;
	/** 显示过商品图的 ImageView，供页面销毁时回收 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	public GoodsAdapter3(Context context, List<GoodsList> gls) {
		this.context = context;
		this.gls = gls;
	}

	/**
	 * The values are read only in getView, so call this before the list binds, or notify the
	 * adapter afterwards.
	 */
	public void setKeyword(int type, String key) {
		this.type = type;
		this.key = key;
	}

	public List<ImageView> getImages() {
		return imageViews;
	}

	/**
	 * Returns the same list object as getImages.
	 */
	public List<ImageView> getImageViews() {
		return imageViews;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return gls == null ? 0 : gls.size();
	}

	@Override
	public Object getItem(int position) {
		return gls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		GoodHolder gh;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_upload_good, null);
			gh = new GoodHolder();
			gh.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
			gh.goodsImage = (ImageView) view.findViewById(R.id.iv_goods_img);
			gh.goodsName = (TextView) view.findViewById(R.id.name);
			gh.goodsPrice = (TextView) view.findViewById(R.id.money);
			// Added once per inflated row view, not once per bind, so the list grows with the
			// number of distinct row views created.
			imageViews.add(gh.goodsImage);
			view.setTag(gh);
		} else {
			gh = (GoodHolder) view.getTag();
		}

		final GoodsList goods = gls.get(i);
		final String goodsId = goods.getGoods_id();
		ImageLoader.getInstance().displayImage(context, goods.getList_picture(), gh.goodsImage);
		if (type == 1 && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(goods.getGoods_name())) {
			// The key is lowercased before highlighting; how case is matched is decided by
			// TextFormatUtils.
			gh.goodsName.setText(TextFormatUtils.highlightKeywords(context, goods.getGoods_name(), key.toLowerCase()));
		} else {
			gh.goodsName.setText(TextUtils.isEmpty(goods.getGoods_name()) ? "" : goods.getGoods_name());
		}
		gh.goodsPrice.setText(TextUtils.isEmpty(goods.getShop_price()) ? "" : goods.getShop_price());

		final LinearLayout mainLayout = gh.mainLayout;
		// A recycled row still carries the previous good's background, so the background is set
		// from the cache on every bind.
		mainLayout.setBackgroundResource(UIApplication.goodsCache.get(goodsId) != null
				? R.drawable.btn_goods_highlighted : R.color.pba_color_white);
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is replaced on each bind and captures this row's id and good.
				// Example: with A selected, tapping B shows a toast and leaves the cache as {A}.
				// Tapping A then empties it, after which B can be selected.
				if (UIApplication.goodsCache.get(goodsId) != null) {
					mainLayout.setBackgroundResource(R.color.pba_color_white);
					UIApplication.goodsCache.remove(goodsId);
				} else {
					if (UIApplication.goodsCache.size() >= 1) {
						ToastUtils.showShortToast("");
						return;
					}
					mainLayout.setBackgroundResource(R.drawable.btn_goods_highlighted);
					UIApplication.goodsCache.put(goodsId, goods);
				}
			}
		});
		return view;
	}

	final class GoodHolder {
		LinearLayout mainLayout;
		ImageView goodsImage;
		TextView goodsName;
		TextView goodsPrice;
	}
}
