/*
 * Shows a header card for one evaluated product from the "shopinfo" extra: its name, with the
 * price when there is one, the total, and its picture or a default icon. Below the card, a
 * SkinSquarePostFragment is created in "shop" mode with the same entity. Tapping the card opens
 * ProductInfoActivity only for goods whose type is "1".
 */
package com.android.pba.skinsteward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.BaseFragmentActivity_;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.SkinSquareShopEntity;
import com.android.pba.image.ImageOptions;

/**
 * 评测商品的帖子页面
 *
 */
public class SkinShopPostActivity extends BaseFragmentActivity_{
	
	
	private SkinSquareShopEntity shopEntity;
	
	private ImageView shopImage;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_shop_post);
		// Required, because initViews reads its fields directly and throws without it.
		shopEntity = (SkinSquareShopEntity) getIntent().getSerializableExtra("shopinfo");
		initViews();
		// On recreation the fragment manager restores the earlier fragment, so adding one only on
		// a fresh start avoids a second copy in test_layout.
		if(savedInstanceState == null){
			showPostFragment();
		}
	}



	private void initViews() {
		View sureTextView = findViewById(R.id.sure_text);
		sureTextView.setVisibility(View.GONE);
		TextView headerTextView = (TextView) findViewById(R.id.header_name);
		headerTextView.setText("评测广场");
		TextView shopTitle = (TextView) findViewById(R.id.shop_title);
		TextView penseonNum = (TextView) findViewById(R.id.penseon_num);
		shopImage = (ImageView) findViewById(R.id.shop_image);
		// The price is appended after two spaces and a yuan sign only when it is non-empty.
		if(shopEntity.getShop_price() != null && !shopEntity.getShop_price().equals("")){
			shopTitle.setText(shopEntity.getEvaluate_goods_name()+"  ￥"+shopEntity.getShop_price());
		}else{
			shopTitle.setText(shopEntity.getEvaluate_goods_name());
		}
		penseonNum.setText(shopEntity.getTotal());
		if(shopEntity.getList_picture() != null && !shopEntity.getList_picture().equals("")){
			ImageLoader.getInstance().displayImage(SkinShopPostActivity.this, shopEntity.getList_picture(), shopImage);
		}else{
			// Without a picture URL, the default icon is set as the background and not as the
			// image content.
			shopImage.setBackgroundResource(R.drawable.icon_skin_moren);
		}
		
		RelativeLayout shopLayout = (RelativeLayout) findViewById(R.id.shop_layout);
		shopLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on goods of other types do nothing. The type must be non-null here, and the
				// goods id is sent as the goods_id extra.
				if(shopEntity.getEvaluate_goods_type().equals("1")){
					Intent intent = new Intent(SkinShopPostActivity.this,ProductInfoActivity.class);
					intent.putExtra("goods_id", shopEntity.getEvaluate_goods());
					startActivity(intent);
				}
			}
		});
	}



	private void showPostFragment(){
		SkinSquarePostFragment fragment = SkinSquarePostFragment.newInstance("shop",shopEntity);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(R.id.test_layout, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
