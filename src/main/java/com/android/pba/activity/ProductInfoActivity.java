/*
 * Product detail screen that hosts a ProductDetailFragment for the goods_id extra and shows a cart
 * badge. The cart count is held globally in UIApplication.Car_Num. The badge is refreshed from
 * that count at start and on each MerchantInfoEvent, and setCarNumChanged changes it, writes it
 * back, updates the cached Mine and broadcasts a refresh. The screen registers with EventBus in
 * onCreate and unregisters in onDestroy. UIApplication.MERCHISE is cleared on create, and if it is
 * set while this screen is away, onResume closes it.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.AnimUtils;
import com.android.pba.util.FragmentUtils;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MerchantInfoEvent;
import com.android.pba.fragment.ProductDetailFragment;
import com.android.pba.view.BlankView;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.third.widget.BadgeView;
import com.ypy.eventbus.EventBus;

/**
 * 商品详情页面
 */
public class ProductInfoActivity extends BaseFragmentActivity implements
		OnClickListener {
	public static final String TAG = ProductInfoActivity.class.getSimpleName();
	
	private String goods_id;
	private BadgeView mNumTextView;// 购物车数量显示
	private TextView mCarImageButton;
	private Mine mine;
	/** 购物车的数量 */
	private int carNums = 0;

	private RelativeLayout mLayout;
	private BlankView mBlankView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears a flag left over from earlier, so the first onResume does not close this screen
		// straight away.
		UIApplication.MERCHISE=false;
		setContentView(R.layout.activity_product);

		// May be null or empty, which causes init to show the "removed from sale" blank view.
		goods_id = getIntent().getStringExtra("goods_id");
		getIntent().getStringExtra("desc");
		
		// The cached user object may be absent; setCarNumChanged checks for null before updating
		// it.
		mine=(Mine) UIApplication.getInstance().getObjMap().get("mine");
	
		init();
		
		//注册eventbus
		EventBus.getDefault().register(this);
	}
	
	private void init() {
		
		TextView headTitle = (TextView) findViewById(R.id.header_name);
		headTitle.setText("商品详情");
		findViewById(R.id.sure_text).setVisibility(View.GONE);

		mLayout = (RelativeLayout) findViewById(R.id.car_num_layout);
		mLayout.setVisibility(View.VISIBLE);
		mLayout.setOnClickListener(this);

		mCarImageButton = (TextView) findViewById(R.id.image_btn);
		mCarImageButton.setVisibility(View.VISIBLE);
		mNumTextView = (BadgeView) findViewById(R.id.tip_mine);
		mNumTextView.setVisibility(View.GONE);
		mCarImageButton.setOnClickListener(this);
		mNumTextView.setOnClickListener(this);
		
		//空切图
		final String text = "<font color='#e2e2e2'>别伤心,你还可以 </font>"
				+ "<font color='#ff3881'>去商品区逛逛</font>";
		mBlankView=(BlankView) findViewById(R.id.blank_view);
		mBlankView.setImageResource(R.drawable.down_shop_bg);
		mBlankView.setTipText("您查看的商品暂时下架啦...");
		mBlankView.setActionGone();
		mBlankView.setHtmlText(text);
		mBlankView.setOnBtnClickListener(blankListener);
		mBlankView.setOnActionClickListener(blankListener);
		
		// The fragment is added even when goods_id is empty; the blank view is then shown on top
		// of it.
		initMechandiseInfoFragment();
		if (TextUtils.isEmpty(goods_id)) {
			showBlankView();
		}
		// 设置数量
		if (UIApplication.Car_Num <= 0) {
			mNumTextView.setVisibility(View.GONE);
		} else {
			mNumTextView.setVisibility(View.VISIBLE);
			mNumTextView.setText(UIApplication.Car_Num + "");
		}
	}
	
	/**
	 * 初始化商品详情
	 */
	private void initMechandiseInfoFragment(){
		// After the activity is recreated, the fragment restored into the container is found here,
		// so a second one is not added.
		ProductDetailFragment mMechandiseInfoFragment = (ProductDetailFragment) getSupportFragmentManager()
					.findFragmentById(R.id.merchandise_info_layout);
		if (mMechandiseInfoFragment == null) {
			mMechandiseInfoFragment = ProductDetailFragment.newInstance(goods_id);
			FragmentUtils.addFragment(getSupportFragmentManager(), mMechandiseInfoFragment,
					R.id.merchandise_info_layout);
		}
	}

	public void showBlankView() {
		mBlankView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 标记被置位时关闭页面
		if(UIApplication.MERCHISE){
			UIApplication.MERCHISE=false;
			finish();
		}
	}
	// 接受EventBus返回的信息 更新界面
	public void onEventMainThread(MerchantInfoEvent event) {
		// EventBus calls this on the main thread, so the views can be changed directly; only the
		// global count is read, not the event's contents.
		if (UIApplication.Car_Num <= 0) {
			mNumTextView.setVisibility(View.GONE);
		} else {
			mNumTextView.setVisibility(View.VISIBLE);
			mNumTextView.setText(UIApplication.Car_Num + "");
		}
	}
	
	/**
	 * 改变购物车的数量
	 * 
	 * @param carNums
	 *            购物车数量
	 * @param carType
	 *            为1时直接设置数量, 否则在当前数量上累加
	 */
	public void setCarNumChanged(int carNums, int carType) {
		LogUtil.log(TAG, "---setCarNumChanged---");
		// Type 1 sets an absolute count, where only exactly zero hides the badge. Any other type
		// adds to Car_Num: with Car_Num 3 and carNums -1 the badge shows 2; with carNums -5 the
		// sum -2 is not positive, so the count becomes 0 and the badge is hidden.
		if (carType == 1) {
			this.carNums = carNums;
			if (carNums == 0) {
				mNumTextView.setVisibility(View.GONE);
			} else {
				mNumTextView.setVisibility(View.VISIBLE);
				mNumTextView.setText(carNums + "");
			}
		} else {
			if (UIApplication.Car_Num + carNums > 0) {
				this.carNums = UIApplication.Car_Num;
				mNumTextView.setVisibility(View.VISIBLE);
				this.carNums += carNums;
				mNumTextView.setText(this.carNums + "");
			} else {
				this.carNums = 0;
				mNumTextView.setVisibility(View.GONE);
			}
		}
		// 设置静态参数
		UIApplication.Car_Num = this.carNums;
		// 在内存中更新
		if(null !=mine){
			// Keeps the cached Mine's cart total equal to the new global count, stored as a
			// string.
			mine.setCart_goods_total_num(String.valueOf(UIApplication.Car_Num));
		}
		// 广播通知刷新购物车数量
		Intent intent=new Intent();
		// Screens listening for this action reload their cart counts.
		intent.setAction("com.pab.refreshMineGoodsCounts");
		sendBroadcast(intent);

		// 购物车动效
		if (mLayout != null) {
			// Plays the cart animation after every count change, including when the count goes to
			// zero.
			AnimUtils.createAnimator(mLayout, 1.0f).start();
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cart layout, the icon and the badge all do the same thing: open the payment/cart
		// screen once login is confirmed.
		case R.id.car_num_layout:
		case R.id.image_btn:
		case R.id.tip_mine:
			// Continues only when autoJudgeAndLogin reports the user as logged in.
			if (doIsLogin()) {
				Intent intent = new Intent(ProductInfoActivity.this,
						WXPayEntryActivity.class);
				intent.putExtra("weixinpay", true);
				startActivity(intent);
			}
			break;
		}
	}
	
	private final View.OnClickListener blankListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The blank view's button and action both just close the screen.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIApplication.MERCHISE=false;
		//注销
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 判断用户是否登陆
	 * */
	public boolean doIsLogin() {
		// Returns exactly what autoJudgeAndLogin returns.
		if (this.autoJudgeAndLogin()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		// Gives this screen its own TouristLoginUtil, created with a null second argument.
		setTouristLoginUtil(new TouristLoginUtil(this, null));
	}
	
	private BackPressedListener onBackPressedListener;

	@Override
	public void onBackPressed() {
		// A registered listener takes over Back completely; super is not called, so the listener
		// has to close the screen itself if that is wanted.
		if (onBackPressedListener != null) {
			onBackPressedListener.handleBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Passing null restores the default Back behaviour.
	 */
	public void setBackPressedListener(BackPressedListener backPressedListener) {
		this.onBackPressedListener = backPressedListener;
	}

	public interface BackPressedListener {
		public void handleBackPressed();
	}

}
