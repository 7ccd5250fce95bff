/*
 * Shows one product's detail page: it reads the goods id and a special flag from the launching
 * Intent, puts MerchandiseInfoFragment_new into the detail container and keeps a cart-count badge
 * on the header cart button. The badge reads and writes the static UIApplication.memoryCacheSize.
 * It is refreshed on creation, on each MerchantInfoEvent posted through EventBus, and through
 * setCarNumChanged, which also updates the cached Mine and sends a refresh broadcast. The static
 * UIApplication.dataReady flag is cleared on create and destroy; if it is set when the page
 * resumes, the page clears it and finishes. The EventBus registration in onCreate is paired with
 * the unregistration in onDestroy.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MerchantInfoEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.fragment.MerchandiseInfoFragment_new;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.view.BlankView;
import com.android.pba.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面
 */
public class ProductInfoActivity extends BaseFragmentActivity_ implements OnClickListener {
	public final static String TAG = ProductInfoActivity.class.getSimpleName();
	ProductInfoActivity activityInstance;
	private String goodsId;// 商品id
	private String desc;
	private BlankView blankView;
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	// 购物车
	private RelativeLayout carNumLayout;// button container
	private ImageButton cartButton;
	private TextView carNumText;
	private int carNum = 0;
	/**
	 * Cached user profile taken from the application attribute map under "mine"; it may be null,
	 * which setCarNumChanged checks before writing the cart total.
	 */
	private Mine mine;
	/**
	 * 点击事件
	 */
	private final OnClickListener finishClickListener = new OnClickListener() {

		// Shared by the blank view's button and its action text, so either one closes the product
		// page.
		@Override
		public void onClick(View v) {
			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared first so that a value left over from another screen does not make the first
		// onResume close this page at once.
		UIApplication.dataReady = false;
		setContentView(R.layout.activity_product);
		// May be null or empty; initViews then shows the blank "removed" view over the content
		// instead of giving up.
		goodsId = getIntent().getStringExtra("goods_id");
		LogUtil.info("devtag", "goods_id = " + goodsId);
		desc = getIntent().getStringExtra("desc");
		activityInstance = this;
		mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
		initViews();
		// Subscribes onEventMainThread; the unregister in onDestroy must match it, or EventBus
		// keeps a reference to the finished activity.
		EventBus.getDefault().register(this); // 注册EventBus
	}
	
	/**
	 * Binds the shared header, hides its confirm text and shows the cart button, prepares the
	 * off-shelf blank view, loads the detail fragment, then sets the first badge value.
	 */
	private void initViews() {
		TextView titleTextView = (TextView) this.findViewById(R.id.header_name);
		titleTextView.setText("商品详情");

		View sureTextView = this.findViewById(R.id.sure_text);
		sureTextView.setVisibility(View.GONE);
		carNumLayout = (RelativeLayout) findViewById(R.id.car_num_layout);
		cartButton = (ImageButton) findViewById(R.id.image_btn);
		carNumText = (TextView) findViewById(R.id.tip_mine);
		// Hidden by default; the check below shows it only for a positive count.
		carNumText.setVisibility(View.GONE);
		carNumLayout.setVisibility(View.VISIBLE);
		cartButton.setVisibility(View.VISIBLE);
		carNumLayout.setOnClickListener(this);
		cartButton.setOnClickListener(this);
		carNumText.setOnClickListener(this);
		
		// HTML for the blank view's tip: a grey lead-in followed by pink link-style text, given to
		// setHtmlText.
		String sb = new StringBuilder(
				"<font color='#e2e2e2'>别伤心,你还可以 </font>").append("<font color='#ff3881'>去商品区逛逛</font>")
				.toString();
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setImageResource(R.drawable.down_shop_bg);
		blankView.setTipText("您查看的商品暂时下架啦...");
		blankView.initTip();
		blankView.setHtmlText(sb);
		blankView.setOnBtnClickListener(finishClickListener);
		blankView.setOnActionClickListener(finishClickListener);
		// The fragment is loaded before the empty-id check, so with no id the blank view sits over
		// a fragment that already exists.
		loadMerchandiseFragment();
		if(TextUtils.isEmpty(goodsId)){
			showBlankView();
		}
		LogUtil.info(TAG, "---商品数量--- "+UIApplication.memoryCacheSize);
		// Zero or below hides the badge; for example a memoryCacheSize of 3 shows "3".
		// onEventMainThread repeats this same rule.
		if(UIApplication.memoryCacheSize <= 0){
			carNumText.setVisibility(View.GONE);
		}else{
			carNumText.setVisibility(View.VISIBLE);
			carNumText.setText(String.valueOf(UIApplication.memoryCacheSize));
			LogUtil.info(TAG, "---商品数量---------- "+carNumText.getText().toString());
		}
		
	}

	private void loadMerchandiseFragment() {
		boolean specialTag = getIntent().getBooleanExtra("special_flag", false);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container before adding this one, so only
		// one detail fragment is shown.
		transaction.replace(R.id.merchandise_info_layout, MerchandiseInfoFragment_new.newInstance(goodsId,specialTag));
		transaction.commit();
	}

	/**
	 * Only ever makes the blank view visible; nothing in this class hides it again.
	 */
	public void showBlankView() {
		blankView.setVisibility(View.VISIBLE);
	}

	public void onCarNumChanged(int count) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// dataReady, when set while this page was in the background, closes the page on return; it
		// is reset before finishing so it acts only once.
		if(UIApplication.dataReady){
			UIApplication.dataReady = false;
			finish();
		}
	}
	/**
	 * EventBus calls this on the main thread, so the view can be updated directly; the event's
	 * contents are not read and the count is taken from memoryCacheSize again.
	 */
	public void onEventMainThread(MerchantInfoEvent event) {
		LogUtil.info(TAG, "---商品数量--- "+UIApplication.memoryCacheSize);
		if(UIApplication.memoryCacheSize <= 0){
			carNumText.setVisibility(View.GONE);
		}else{
			carNumText.setVisibility(View.VISIBLE);
			carNumText.setText(String.valueOf(UIApplication.memoryCacheSize));
			LogUtil.info(TAG, "---商品数量---------- "+carNumText.getText().toString());
		}
	}
	/**
	 * resetCountTag 1 takes num as the new total; any other value adds num to memoryCacheSize.
	 * Example: memoryCacheSize 2 with num 3 and tag 0 gives 5 and shows "5"; num -2 gives 0 and
	 * hides the badge.
	 */
	public void setCarNumChanged(int num, int resetCountTag) {
		LogUtil.info(TAG, "---setCarNumChanged---");
		if(resetCountTag == 1){
			if(num == 0){
				carNumText.setVisibility(View.GONE);
				carNum = 0;
			}else{
				carNumText.setVisibility(View.VISIBLE);
				carNumText.setText(String.valueOf(num));
				carNum = num;
			}
		}else{
			if(UIApplication.memoryCacheSize + num <= 0){
				carNumText.setVisibility(View.GONE);
				carNum = 0;
			}else{
				carNum = UIApplication.memoryCacheSize;
				carNumText.setVisibility(View.VISIBLE);
				carNum += num;
					carNumText.setText(String.valueOf(carNum));
			}
			
		}
		// Written back to the shared static count so later events and other screens read the same
		// value.
		UIApplication.memoryCacheSize = carNum;
		if(mine != null){
			mine.setCart_goods_total_num(String.valueOf(UIApplication.memoryCacheSize));
		}
		// The broadcast has no extras; receivers of this action are expected to re-read the count
		// themselves.
		Intent intent = new Intent();
		intent.setAction("com.pab.refreshMineGoodsCounts");
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		// All three cart views open the same cart screen, with the weixinpay extra set to true.
		switch (v.getId()) {
		case R.id.tip_mine:
		case R.id.car_num_layout:
		case R.id.image_btn:
			// 启动购物车
			Intent intent = new Intent(this, WXPayEntryActivity.class);
			intent.putExtra("weixinpay", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The id goes out under the key "good_id", not the "goods_id" key that onCreate reads.
	 */
	public void openProductComment() {
		Intent intent = new Intent(this, ProductCommentActivity.class);
		intent.putExtra("good_id", goodsId);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIApplication.dataReady = false;
		EventBus.getDefault().unregister(this); // 取消注册
		System.runFinalization();
		System.gc();
	}

	public boolean checkLogin() {
		return autoJudgeAndLogin();
	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		setTouristLoginUtil(new TouristLoginUtil(this,
				new TouristLoginUtil.TouristLoginListener() {

			@Override
			public void onTouristLogin(boolean isSuccess, TouristLoginEvent event) {
				}
		}));
	}
}
