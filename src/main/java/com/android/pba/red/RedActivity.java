/*
 * Shows the user's wallet: a list of wallet entries, a header with the balance and first-charge
 * text, and a footer text. A RechargeDao does the loading and reports back through the WalletView
 * callbacks. onCreate and pull-to-refresh start the activation check, the wallet load and the
 * exchange-wallet load. doIsActOver stores resultCode before it requests the first-charge ad, so
 * the header text can depend on it. The exchange dialog acts on the wallet captured in
 * doChargeWallet, and a successful exchange deducts the spent points from the shared "mine"
 * object. Results from child screens can change resultCode, the shown balance and the account's
 * recharge total.
 */
package com.android.pba.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.WalletAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtil;
import com.android.pba.dialog.PayDialog;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.Mine;
import com.android.pba.entity.RedEntity;
import com.android.pba.entity.WalletEntity;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.RaiseTextView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包界面
 */
public class RedActivity extends BaseActivity implements View.OnClickListener, WalletView, LoadMoreListView.OnLoadListener {

	final static String TAG = RedActivity.class.getSimpleName();
	
	private RedActivity _this;
	
	private LoadMoreListView mListView;
	private WalletAdapter adapter;
	private List<WalletEntity> wallets = new ArrayList<WalletEntity>();
	private LinearLayout mLoadLayout;

	private View mHeaderView;
	private RaiseTextView mBalanceTextView; //余额	
	private TextView mFirstTextView; // 首次充值
	private LinearLayout mLoadmoreLayout;
	
	private View mFooterView;
	private TextView mTextView; // 底部简介
	
	private int walletTotal;
	private Mine mine;
	private WalletEntity mExchangeWallet; // 用于兑换的红包
	private RedEntity mRed;
	
	// 是否激活钱包
	private int resultCode = -2;
	
	private PayDialog mPayDialog;
	
	private RechargeDao dao;
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_this = this;
		setContentView(R.layout.activity_red);
		
		UIApplication.getInstance();
		mine = (Mine)UIApplication.getInstance().getObjMap().get("mine");
		// The header and footer views must exist before initView, because initView attaches them
		// to the list.
		initHeaderView();
		iniFooterView();
		initView();
		
		dao = new RechargeDao(this);
		dao.setCallback(this);
		dao.checkActivation(false);
		dao.loadWallets(false);
		dao.loadExchangeWallets(false);
	}
	
	private void initView() {
		((TextView)findViewById(R.id.header_name)).setText("我的钱包");
		((TextView)findViewById(R.id.sure_text)).setText("账单");
		mListView = (LoadMoreListView)findViewById(R.id.red_lv);
		mLoadLayout = (LinearLayout)findViewById(R.id.loading_layout);
		
		mListView.addHeaderView(mHeaderView);
		// walletTotal is still 0 at this point, and doGetWalletBance later passes the real total
		// through setTotal.
		adapter = new WalletAdapter(this, wallets, walletTotal);
		mListView.setAdapter(adapter);
		mListView.addFooterView(mFooterView);
		
		mListView.setOnRefreshListener(this);
		
		// 兑换
		mPayDialog = new PayDialog(this);
		mPayDialog.setSureListener(dialogListener);
	}
	
	private void initHeaderView() {
		mHeaderView = LayoutInflater.from(_this).inflate(R.layout.header_red, null);
		mBalanceTextView = (RaiseTextView)mHeaderView.findViewById(R.id.red_right_tv);
		mFirstTextView = (TextView)mHeaderView.findViewById(R.id.first_text_view);
		mLoadmoreLayout = (LinearLayout) mHeaderView.findViewById(R.id.red_load_more_layout);
				
		mHeaderView.findViewById(R.id.pwd_set).setOnClickListener(this);
		// 账单
		findViewById(R.id.sure_text).setOnClickListener(this);
	}
	
	private void iniFooterView() {
		mFooterView = LayoutInflater.from(_this).inflate(R.layout.footer_red, null);
		mTextView = (TextView)mFooterView.findViewById(R.id.introduce_tv);
	}

	/**
	 * The balance rolls up from "0" over 1000 ms only if the view reports SDK support, the balance
	 * is non-empty and isSetPwd is false; otherwise the text is set directly. With no account
	 * object, nothing changes.
	 */
	private void setHeaderData(RedEntity mRed, boolean isSetPwd) {
		if(mRed.getAccount() != null) {
			if(mBalanceTextView.isSDKEnough() && !TextUtils.isEmpty(mRed.getAccount().getBalance()) && !isSetPwd) {
				mBalanceTextView.withMoney("0", mRed.getAccount().getBalance());
				mBalanceTextView.setDuration(1000);
				mBalanceTextView.start();
			}
			else
				mBalanceTextView.setText(mRed.getAccount().getBalance());
		}
	}
	
	@Override
	public void doGetWalletBance(RedEntity mRed, boolean isSetPwd, VolleyError error) {
		// Both indicators are cleared first so they stop on success and on error alike.
		mListView.onRefreshComplete();
		mLoadLayout.setVisibility(View.GONE);
		
		if(error != null) {
			// The load-more layout is shown on error, with no wallet data or with an empty list,
			// and it is hidden only when entries exist.
			mLoadmoreLayout.setVisibility(View.VISIBLE);
		} 
		else {
			if(mRed != null) {
				this.mRed = mRed;
				
				if(mRed.getWallet() != null) {
					// The first-page result replaces the list, while later pages are appended in
					// doGetMoreWallets.
					wallets.clear();
					wallets.addAll(mRed.getWallet().getWallet_list());
					// getTotal must be a numeric string, because Integer.parseInt throws
					// NumberFormatException otherwise.
					adapter.setTotal(Integer.parseInt(mRed.getWallet().getTotal()));
					adapter.notifyDataSetChanged();
					
					setHeaderData(mRed, isSetPwd);
					
					if(mRed.getWallet().getWallet_list().isEmpty()) {
						mLoadmoreLayout.setVisibility(View.VISIBLE);
					}
					else {						
						mLoadmoreLayout.setVisibility(View.GONE);
					}
						
				}
				else {
					mLoadmoreLayout.setVisibility(View.VISIBLE);
				}
			}
			else {
				mLoadmoreLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void doGetFirstCharge(Advertiste mAdvertiste) {
		// first charge
		if(mAdvertiste != null) {
			Logger.log(TAG, "--- first charge ad = " + mAdvertiste.toString());
			// Only resultCode 1 selects the regular recharge text; 0, -2 or any other value
			// selects the first-recharge text.
			mFirstTextView.setText(resultCode == 1 ? mAdvertiste.getRecharge()
					:mAdvertiste.getFirst_recharge());
			// footer 
			mTextView.setText(mAdvertiste.getManual());
		}
	}

	/**
	 * 兑换
	 */
	@Override
	public void doChargeWallet(List<WalletEntity> wallets, VolleyError error) {
		// Only the first entry is offered, and the dialog's confirm button later exchanges exactly
		// this wallet. For example, point 100 and amount 5 give the tip "可用100积分兑换5元红包".
		if(wallets != null && !wallets.isEmpty()) {
			mExchangeWallet = wallets.get(0);
			if(mExchangeWallet != null) {
				mPayDialog.setTip("可用" + mExchangeWallet.getPoint() + "积分兑换"
						+ mExchangeWallet.getAmount() + "元红包");
				mPayDialog.setMoney(mExchangeWallet.getAmount());
				mPayDialog.setTime(mExchangeWallet.getEffective_end_time());
			}
		}
	}

	@Override
	public void doIsActOver(int result_code, boolean isShow) {
		this.resultCode = result_code;
		
		if(isShow) {
			if(resultCode == 1) {
				ToastUtil.show("您已激活ACME钱包");
			}
			else if(resultCode == 0) {
				ToastUtil.show("您还未激活ACME钱包");
			} else {
				ToastUtil.show("网络不给力验证失败");
			}
		}
		
		// This is requested after resultCode is stored, so doGetFirstCharge reads the fresh
		// activation state.
		dao.loadFirstCharge();
	}
	
	@Override
	public void doGetMoreWallets(List<WalletEntity> wallets, VolleyError error) {
		if(error != null) {
			// This undoes the increment made in getMoreWallets, so the next request asks for the
			// same page again.
			page--;
			ToastUtil.show(TextUtils.isEmpty(error.getErrMsg())?"您的网络不给力":error.getErrMsg());
		}
		else {
			if(wallets != null && !wallets.isEmpty()) {
				this.wallets.addAll(wallets);
				adapter.notifyDataSetChanged();
			}
		}
	}

	// update user info & refresh list
	@Override
	public void doExchangeWallet(boolean isExchanged, VolleyError error) {
		if(error != null) {
			ToastUtil.show(TextUtils.isEmpty(error.getErrMsg())?"您的网络不给力":error.getErrMsg());
		}
		else {
			ToastUtil.show("红包兑换成功");
			dao.checkActivation(true);
			
			// refresh user's integral
			if(mExchangeWallet != null && mine != null) {
				// The points are deducted locally and stored back under "mine". For example, an
				// integral of "500" minus a point cost of 100 becomes "400". The integral must
				// parse as an int.
				int exchangePoint = mExchangeWallet.getPoint();

				int integral = Integer.parseInt(mine.getIntegral());
				mine.setIntegral(String.valueOf(integral-exchangePoint));
				UIApplication.getInstance().getObjMap().put("mine", mine);
			}
		}
	}
	
	public void getMoreWallets() {
		// The page is advanced before the request, and doGetMoreWallets steps it back on error.
		page++;
		dao.loadMoreWallets(String.valueOf(page));
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		// 账单
		case R.id.sure_text:
			startActivity(new Intent(this, RedBillActivity.class));
			break;
			
		case R.id.pwd_set:
			// 0 blocks with a prompt. Only 1, together with a loaded mRed, opens the password
			// screen; -2 or other codes do nothing.
			if(resultCode == 0)
				ToastUtil.show("请先激活钱包");
			else {
				if(mRed != null && resultCode == 1) {
					Intent intent = new Intent(this, RedPwdSelectActivity.class);
					// 余额
					intent.putExtra("Intent_BalanceEntity", mRed.getAccount());
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// This resets paging, and the reloaded first page replaces the list in doGetWalletBance.
		page = 1;
		dao.checkActivation(false);
		dao.loadFirstCharge();
		dao.loadWallets(false);
		
		dao.loadExchangeWallets(false);
	}
	
	private View.OnClickListener dialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This depends on mExchangeWallet, which is set only when doChargeWallet received a
			// non-empty list.
			dao.exchangeWallet(mExchangeWallet.getWallet_id());
			
			mPayDialog.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent intent) {
		super.onActivityResult(arg0, arg1, intent);
		if(intent != null) {
			if(intent.hasExtra("result_code")) {
				int tmp = intent.getIntExtra("result_code", -2);
				// -2 is the default for a missing extra, so only a real code overwrites
				// resultCode.
				if(tmp != -2)
					resultCode = tmp;
			}
			
			if(intent.hasExtra("charge_money_num")) {
				String money = intent.getStringExtra("charge_money_num");
				// An empty or "0" amount returns here, which also skips the total_money_now check
				// below.
				if(TextUtils.isEmpty(money) || money.equals("0")) {
					return;
				}
				if(mBalanceTextView.isSDKEnough()) {
					mBalanceTextView.withMoney(mBalanceTextView.getText().toString(), money);
					mBalanceTextView.setDuration(1000);
					mBalanceTextView.start();
				}
				else {
					// The fallback adds the two values as floats, so a shown "10.5" plus "20"
					// displays "30.5". Both strings must parse.
					float newMoney = Float.parseFloat(money);
					float oldMoney = Float.parseFloat(mBalanceTextView.getText().toString());
					mBalanceTextView.setText(String.valueOf(newMoney+oldMoney));
				}
			}
			
			if(intent.hasExtra("total_money_now")) {
				String money = intent.getStringExtra("total_money_now");
				if(!TextUtils.isEmpty(money)) {
					if(mRed != null && mRed.getAccount() != null) {
						// The total is only stored on the account, and the header is not redrawn
						// here.
						mRed.getAccount().setRecharge_total(money);
					}
				}
			}
		}
	}
}
