/*
 * Runs the checkout screen as the view half of a presenter pair. onCreate builds an
 * OrderPayPresenter with this activity, wires the list header and footer and the pay buttons, asks
 * the presenter to load, and then registers on EventBus. The presenter pushes address, goods,
 * freight, red envelope, balance, discount and price data back through the
 * PayContract.PayActivityView callbacks, and reads the toggle states and seller memo through
 * isUserRedEnvelope, isUserBalance and getSeller. Taps, toggle flips and retry hints become
 * presenter calls. Payment outcomes arrive either as presenter callbacks or as EventBus events,
 * and are turned into navigation to a result or order-detail page.
 */
package com.android.pba.module.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AccountAddressActivity;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.CarRedChoiceDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.PassWordDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.PaySaleBean;
import com.android.pba.entity.WalletEntity;
import com.android.pba.entity.event.AddressEvent;
import com.android.pba.entity.event.PayResultEvent;
import com.android.pba.entity.event.PresaleEvent;
import com.android.pba.entity.event.ShopCartEvent;
import com.android.pba.module.address.AddressListActivity;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.module.red.RedPwdChangedActivity;
import com.android.pba.view.ShSwitchView;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @Dsec: 支付
 */

public class PayActivity extends PBABaseActivity implements PayContract.PayActivityView {

	public static final String BEEN_CODE = "been_code";
	public static final String PRE_SALE = "pre_sale";
	//收货人和收货地址布局
	private RelativeLayout addressLayout;
	private TextView consignee;
	private TextView consigneePhone;
	private TextView consigneeAddress;
	private TextView addressErrorHint;
	//商品列表
	private GoodsListAdapter goodsAdapter;
	//红包
	private LinearLayout redEnvelopeLayout;
	private TextView redEnvelopeMoney;
	private ShSwitchView switchRedEnvelope;
	private LinearLayout redEnvelope;
	private View lineRedEnvelope;
	//余额
	private LinearLayout balanceLayout;
	private TextView balanceText;
	private ShSwitchView switchBalance;
	private View lineBalance;
	//运费规则
	private TextView freightRuleText;
	private TextView freightText;
	//商家备注
	private EditText mSellerTextView;
	//商品总数和多少钱
	private TextView goodsCount;
	private TextView totalPriceText;
	private TextView payPriceText;
	//支付按钮
	private LinearLayout payLayout;
	private View wexinPayBtn;
	private View zhifubaoPayBtn;
	private TextView balancePayBtn;
	//Dialog
	private LoadDialog loadDialog;
	private LoadDialog payLoadDialog;
	private TipDialog ruleTipDialog;
	private TextView balancePayText;

	private View mSaleLineView;
	private View mSaleLayout;
	private TextView mSaleTextView;
	private TextView mPromotionTextView;

	/**
	 * Assigned only in onCreate, since setPresenter is empty; every listener reads this field at
	 * click time.
	 */
	private PayContract.PayView mPresenter;

	/**
	 * Created lazily the first time the balance toggle asks for a password, then reused.
	 * onCheckBalancePasswordFail and onCheckBalancePasswordSuccess dereference it, so they rely on
	 * that creation having happened first.
	 */
	private PassWordDialog passWordDialog;
	/**
	 * Built on the first qualifying tap with the wallet list of that moment; later taps reopen the
	 * same dialog without handing it a new list.
	 */
	private CarRedChoiceDialog redChoiceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mPresenter = new OrderPayPresenter(this, this);
		initView();
		setListener();
		// Runs after initView, so any callback the load triggers finds the header, footer and pay
		// views already assigned.
		mPresenter.load(-1);
		// Until onDestroy unregisters, the onEventMainThread handlers below receive PresaleEvent,
		// AddressEvent, GoodsList and PayResultEvent posts on the main thread.
		EventBus.getDefault().register(this);
	}

	private void setListener() {
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the address list with both IS_NEED_FINISH and IS_FROM_CART set to true.
				Navigator.startActivityIfNetworkAvailable(PayActivity.this, AddressListActivity.class,
						AddressListActivity.IS_NEED_FINISH, true, AddressListActivity.IS_FROM_CART, true);
			}
		});

		switchRedEnvelope.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChanged(boolean state) {
				// A flip in either direction refreshes the pay button and then calls onSaleError.
				mPresenter.refreshPayButton();
                mPresenter.onSaleError();
			}
		});
		//余额开关
		switchBalance.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChanged(boolean state) {

				// Only switching on while isBalanceUsed is true asks for a password. Switching
				// off, or switching on while it is false, goes straight to onSaleError.
				if (state && mPresenter.isBalanceUsed()) {
					if (passWordDialog == null) {
						passWordDialog = new PassWordDialog(PayActivity.this);
						passWordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialogInterface) {
								AppUtils.toggleSoftInput2(PayActivity.this);
							}
						});
						passWordDialog.setSureListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String pwd = passWordDialog.getPassword();
								// Null, empty or short input is rejected. For example, "12345"
								// shows the toast and leaves the dialog open, while any input of 6
								// or more characters passes.
								if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
									ToastUtils.showShortToast("请输入完整的6位密码！");
								} else {

									if (passWordDialog.isShowing()) passWordDialog.dismiss();

									// The dialog is dismissed before the password is handed to the
									// presenter's showMessage.
									mPresenter.showMessage(pwd);
								}
							}
						});

						passWordDialog.setCancleListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (passWordDialog.isShowing()) passWordDialog.dismiss();
								// Cancel clears the typed password and sets the toggle back to
								// off, so the next switch-on starts from an empty field.
								passWordDialog.setPasswordNull();
								switchBalance.setOn(false);
							}
						});

						passWordDialog.setHelpListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (passWordDialog.isShowing()) passWordDialog.dismiss();
								// The toggle is reset before leaving for the password change
								// screen.
								switchBalance.setOn(false);
								Navigator.startActivity(PayActivity.this, RedPwdChangedActivity.class);
							}
						});
					}

					// Both setMoney calls run on every show because the dialog is reused: first
					// with the balance amount made into a string, then with no argument.
					passWordDialog.setMoney("" + mPresenter.getBalanceAmount());
					passWordDialog.setMoney();
					passWordDialog.show();
				} else {
					mPresenter.onSaleError();
				}
			}

		});

		//多个红包选择dialog弹出
		redEnvelope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<WalletEntity> wallets = mPresenter.getWalletList();
				// The chooser opens only with at least two wallets and the red envelope toggle on.
				// With a null list, or with zero or one wallet, the tap does nothing.
				if (wallets != null && wallets.size() >= 2 && switchRedEnvelope.isOn()) {
					if (redChoiceDialog == null) {
						redChoiceDialog = new CarRedChoiceDialog(PayActivity.this);
						redChoiceDialog.setWallets(wallets);
						redChoiceDialog.setSelecterListener(new CarRedChoiceDialog.OnWalletSelectListener() {
							@Override
							public void onWalletSelected(WalletEntity wallet) {
								mPresenter.setWallet(wallet);
							}
						});
					}
					redChoiceDialog.show();
				}
			}
		});

		wexinPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The type codes are 61 for this WeChat button, 4 for the Alipay button and 3 for
				// the balance button; showPayTipDialog matches them again.
				showPayTipDialog(61);
			}
		});

		zhifubaoPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPayTipDialog(4);
			}
		});

		balancePayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPayTipDialog(3);
			}
		});
	}

	private void showPayTipDialog(final int payType) {
	   // A fresh TipDialog is built on every pay tap, unlike the cached dialogs held in fields.
	   final TipDialog tipDialog = new TipDialog(PayActivity.this);
		tipDialog.setTip("您确定要下单？");
		tipDialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing reaches the presenter until the confirm tap, which passes the same code
				// to setGoodsCount. A type other than 61, 4 or 3 would only dismiss the dialog.
				if(payType == 61) {//微信支付
					mPresenter.setGoodsCount(61);
				} else if (payType == 4) {//支付宝支付
					mPresenter.setGoodsCount(4);
				} else if(payType == 3){//余额支付
					mPresenter.setGoodsCount(3);
				}

				if (tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
			}
		});
		tipDialog.show();
	}

	private void initView() {
		initToolbar(getString(R.string.pay));

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_pay);
		assert recyclerView != null;
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		goodsAdapter = new GoodsListAdapter(this, 0);
		// The goods adapter is wrapped so that the address header and the price footer scroll
		// together with the goods rows.
		HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(goodsAdapter);
		recyclerView.setAdapter(headerAndFooterAdapter);

		View headerView = this.getLayoutInflater().inflate(R.layout.item_pay_header, null);
		// Header and footer views are looked up on their inflated roots, not on the activity,
		// because they are not part of the activity layout.
		addressLayout = (RelativeLayout) headerView.findViewById(R.id.rl_address);
		consignee = (TextView) headerView.findViewById(R.id.tv_consignee);
		consigneePhone = (TextView) headerView.findViewById(R.id.tv_phone);
		consigneeAddress = (TextView) headerView.findViewById(R.id.tv_address);
		addressErrorHint = (TextView) headerView.findViewById(R.id.tv_address_error);
		headerAndFooterAdapter.addHeaderView(headerView);

		View footerView = this.getLayoutInflater().inflate(R.layout.item_pay_footer, null);
		totalPriceText = (TextView) footerView.findViewById(R.id.tv_total_price);
		switchRedEnvelope = (ShSwitchView) footerView.findViewById(R.id.switch_red_envelope);

		balanceText = (TextView) footerView.findViewById(R.id.tv_balance);
		switchBalance = (ShSwitchView) footerView.findViewById(R.id.switch_balance);
		freightRuleText = (TextView) footerView.findViewById(R.id.tv_freight_rule);
		freightText = (TextView) footerView.findViewById(R.id.tv_freight);
		mSellerTextView = (EditText) footerView.findViewById(R.id.tv_seller_memo);
		goodsCount = (TextView) footerView.findViewById(R.id.tv_goods_total_count);
		payPriceText = (TextView) footerView.findViewById(R.id.tv_pay_price);

		redEnvelopeLayout = (LinearLayout) footerView.findViewById(R.id.ll_red_envelope_layout);
		redEnvelope = (LinearLayout) footerView.findViewById(R.id.ll_red_envelope);
		redEnvelopeMoney = (TextView) footerView.findViewById(R.id.tv_red_envelope_money);
		lineRedEnvelope = footerView.findViewById(R.id.line_red_envelope);

		balanceLayout = (LinearLayout) footerView.findViewById(R.id.ll_balance);
		lineBalance = footerView.findViewById(R.id.line_balance);
		balancePayText = (TextView) footerView.findViewById(R.id.tv_balance_pay);

		mSaleLineView = footerView.findViewById(R.id.id_sale_line);
		mSaleLayout = footerView.findViewById(R.id.id_sale_layout);
		mSaleTextView = (TextView) footerView.findViewById(R.id.tv_sale_price);
		mPromotionTextView = (TextView) footerView.findViewById(R.id.tv_promotion_rule);

		// The pay buttons sit in the activity layout outside the list, so these lookups go through
		// the activity.
		payLayout = (LinearLayout) findViewById(R.id.ll_pay);
		wexinPayBtn = findViewById(R.id.btn_wexin_pay);
		zhifubaoPayBtn = findViewById(R.id.btn_zhifubao_pay);
		balancePayBtn = (TextView) findViewById(R.id.btn_balance_pay);

		headerAndFooterAdapter.addFooterView(footerView);
	}

	@Override
	public void loadDialog(boolean show) {
		// The dialog is created once. Both branches are guarded by isShowing, so repeating a call
		// with the same flag changes nothing.
		if (loadDialog == null) {
			loadDialog = new LoadDialog(this);
		}
		if (show && !loadDialog.isShowing()) {
			loadDialog.show();
		} else if (!show && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	@Override
	public void showPayLoadDialog(boolean show) {
		if (payLoadDialog == null) {
			payLoadDialog = new LoadDialog(this);
			payLoadDialog.setTip("支付环境准备中...");
			// The dialog cannot be cancelled, and only the first back-key down event (repeat count
			// 0) is consumed with a toast. Repeats, key-up events and other keys return false.
			payLoadDialog.setCancelable(false);
			payLoadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0
							&& event.getAction() == KeyEvent.ACTION_DOWN) {

						ToastUtils.showShortToast("正在下单中！请稍等片刻");
						return true;
					}
					return false;
				}
			});
		}
		// Unlike loadDialog, passing true calls show without checking isShowing first.
		if (show) {
			payLoadDialog.show();
		} else if (payLoadDialog.isShowing()) {
			payLoadDialog.dismiss();
		}
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	public void setAddress(AddressList address) {
		// Restores the normal address row in case onAddressError or onAddressEmpty hid it earlier.
		if (addressErrorHint.getVisibility() == View.VISIBLE) {
			addressErrorHint.setVisibility(View.GONE);
		}
		if (addressLayout.getVisibility() == View.GONE) {
			addressLayout.setVisibility(View.VISIBLE);
		}

		consignee.setText(address.getConsignee());
		consigneePhone.setText(address.getMobile());
		// The parts are joined with no separator. For example, province A, city B, district C and
		// street D give "ABCD".
		String str = address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress();
		consigneeAddress.setText(str);
	}

	@Override
	public void setFreight(String freight) {
		freightText.setText(freight);
	}

	@Override
	public void onAddressError() {
		addressLayout.setVisibility(View.GONE);
		addressErrorHint.setVisibility(View.VISIBLE);
		addressErrorHint.setText("地址获取出现异常了，请点击重试！");
		// Each call replaces any listener that onAddressEmpty set on the same hint.
		addressErrorHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.showLoading();
			}
		});
	}

	@Override
	public void onAddressEmpty() {
		addressLayout.setVisibility(View.GONE);
		addressErrorHint.setVisibility(View.VISIBLE);
		addressErrorHint.setText("还没有地址哦，请点击添加！");
		addressErrorHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the add-address screen with "tag" set to 1 and the cart flag set to true.
				Navigator.startActivityIfNetworkAvailable(PayActivity.this, AccountAddressActivity.class,
						"tag", 1, AddressListActivity.IS_FROM_CART, true);
			}
		});
	}

	@Override
	public Intent getActivityIntent() {
		return getIntent();
	}

	@Override
	public void setGoodsList(List<GoodsList> list) {
		goodsAdapter.setGoodsList(list);
	}

	@Override
	public void setFreeFreightAmount(String str) {
		freightRuleText.setText(str);
		freightRuleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trace of a tap: with no rule dialog yet it calls onBalanceError, with a dialog
				// whose tip is non-empty it shows that dialog, and with a dialog whose tip is
				// empty it does nothing.
				if (ruleTipDialog == null || !TextUtils.isEmpty(ruleTipDialog.getTip())) {
					if (ruleTipDialog == null) {
						mPresenter.onBalanceError();
					} else {
						ruleTipDialog.show();
					}
				}
			}
		});
	}

	@Override
	public void onFreeFreightAmountError() {
		freightRuleText.setText("运费规则获取出现异常，请点击刷新！");
		// This retry listener stays in place until setFreeFreightAmount installs its own listener
		// again.
		freightRuleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.hideLoading();
			}
		});
	}

	@Override
	public void setFeeRule(String feeRule) {
		// The first call creates the dialog with its tip, button text, type 4 and dismiss
		// listener. Later calls only pass the new text through setTipShow.
		if (ruleTipDialog == null) {
			ruleTipDialog = new TipDialog(this);
			ruleTipDialog.setTip(feeRule);
			ruleTipDialog.setBtnTip("确定");
			ruleTipDialog.setType(4);
			ruleTipDialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ruleTipDialog.isShowing()) {
						ruleTipDialog.dismiss();
					}
				}
			});
		} else {
			ruleTipDialog.setTipShow(feeRule);
		}
	}

	@Override
	public void onFeeRuleError() {
		ToastUtils.showShortToast("规则获取失败，请重试！");
	}

	@Override
	public void closeBalance() {
		// The row and its divider line are hidden and shown together.
		balanceLayout.setVisibility(View.GONE);
		lineBalance.setVisibility(View.GONE);
	}

	@Override
	public void openBalance(String str) {
		balanceLayout.setVisibility(View.VISIBLE);
		lineBalance.setVisibility(View.VISIBLE);
		balanceText.setText(str);
	}

	@Override
	public void closeRedEnvelope() {
		redEnvelopeLayout.setVisibility(View.GONE);
		lineRedEnvelope.setVisibility(View.GONE);
	}

	@Override
	public void openRedEnvelope(String str) {
		redEnvelopeLayout.setVisibility(View.VISIBLE);
		lineRedEnvelope.setVisibility(View.VISIBLE);
		redEnvelopeMoney.setText(str);
		// Opening the section also forces the toggle on, so isUserRedEnvelope then returns true.
		switchRedEnvelope.setOn(true);
	}

	@Override
	public void setGoodsNumAndPrice(String count, String price) {
		goodsCount.setText(count);
		totalPriceText.setText(price);
		// The second setText replaces the plain price with the styled span; only the styled
		// version stays visible.
		totalPriceText.setText(SpanUtil.styleDecimalPrice(price));
	}

	@Override
	public boolean isUserRedEnvelope() {
		return switchRedEnvelope.isOn();
	}

	@Override
	public boolean isUserBalance() {
		return switchBalance.isOn();
	}

	@Override
	public void setPayPrice(String price) {
		payPriceText.setText(price);
		payPriceText.setText(SpanUtil.styleDecimalPrice(price));
	}

	@Override
	public void setBalanceText(String price) {
		balancePayText.setText(price);
	}

	@Override
	public void showPayButton(boolean show) {
		// true shows only the balance pay button, and false shows only the layout with the other
		// pay buttons.
		if (show) {
			payLayout.setVisibility(View.GONE);
			balancePayBtn.setVisibility(View.VISIBLE);
		} else {
			payLayout.setVisibility(View.VISIBLE);
			balancePayBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckBalancePasswordFail() {
		// Clears the dialog's password and turns the balance toggle back off.
		passWordDialog.setPasswordNull();
		switchBalance.setOn(false);
	}

	@Override
	public void onCheckBalancePasswordSuccess() {
		passWordDialog.setPasswordNull();
		// On success the toggle stays on, the typed password is cleared for the next use, and
		// onSaleError is called.
		mPresenter.onSaleError();
	}

	@Override
	public void onWeiXinPayError(String orderId, String msg) {
		// Posts a ShopCartEvent and opens the order detail, but unlike the other payment outcome
		// paths it does not call finish.
		EventBus.getDefault().post(new ShopCartEvent());
		Navigator.startActivityIfNetworkAvailable(PayActivity.this, OrderDetailActivity.class,
				"order_id", orderId);
		ToastUtils.showShortToast(msg);
	}

	@Override
	public void onFreightError() {
		// Installs only a retry listener. The text changes to the loading hint on the tap, and
		// then clearAddress is called.
		freightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				freightText.setText("获取中...");
				mPresenter.clearAddress();
			}
		});
	}

	public void onEventMainThread(PresaleEvent event) {
		if (event != null) {
			GoodsList goodsList = event.getmGoodsList();
			mPresenter.updateGoods(goodsList);
		}
	}

	public void onEventMainThread(AddressEvent event) {
		if (event != null) {
			// Event types 0, 1 and 2 go to setAddress2 and type 3 goes to setDefaultAddress; any
			// other type is ignored.
			if (0 == event.getEventType()
					|| 1 == event.getEventType()
					|| 2 == event.getEventType()) {
				mPresenter.setAddress2(event.getAddress());
			} else if (3 == event.getEventType()) {
				//设置默认地址
				mPresenter.setDefaultAddress(event.getAddress());
			}
		}
	}

	public void onEventMainThread(GoodsList goodsList) {
		if (goodsList != null) {
			// A posted GoodsList is passed to removeGoods.
			mPresenter.removeGoods(goodsList);
		}
	}

	public void onEventMainThread(PayResultEvent event) {
		if (event != null) {
			//清空地址选中标识
			mPresenter.setSelectedAddressIndex(0);

			// The selected-address index is reset first, and then the goods ids are read for the
			// order_id extra.
			String orderIds = mPresenter.getGoodsIds();
			int eventCode = event.getResultCode();
			Logger.logError("tomqh", "re == " + eventCode);
			// Every non-null event ends in finish. ERR_OK opens the result page, ERR_USER_CANCEL
			// and ERR_COMM open the order detail, and any other code only records analytics.
			if (eventCode == BaseResp.ErrCode.ERR_OK) {
				//支付成功！
				ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_seccess);

				Navigator.startActivityIfNetworkAvailable(this, PayResultActivity.class,
						"result_code", eventCode, "address", mPresenter.getSelectedAddress(),
						"order_id", orderIds);
			} else if (eventCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				//用户取消支付
				ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_cancel);

				Navigator.startActivityIfNetworkAvailable(this, OrderDetailActivity.class,
						"order_id", orderIds);
			} else if (eventCode == BaseResp.ErrCode.ERR_COMM) {
				ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
				Navigator.startActivityIfNetworkAvailable(this, OrderDetailActivity.class,
						"order_id", orderIds);
			} else {
				ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
			}

			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When getSelectedAddressId returns 1, this branch shows the WeChat-cancel toast and opens
		// the order detail. It then calls setSelectedAddressIndex(0) before finishing.
		if (mPresenter.getSelectedAddressId() == 1) {
			ToastUtils.showShortToast("微信支付取消!");
			String orderIds = mPresenter.getGoodsIds();
			ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_cancel);
			Navigator.startActivityIfNetworkAvailable(this, OrderDetailActivity.class,
					"order_id", orderIds);
			//清空地址选中标识
			mPresenter.setSelectedAddressIndex(0);
			this.finish();
		}
	}

	@Override
	public void setZhiFuBaoPayResult(boolean payResult) {
		String orderIds = mPresenter.getGoodsIds();
		if (payResult) {
			//成功
			ZhugeAnalytics.trackEvent(R.string.zhuge_zhifubao_pay_seccess);
			// A success passes result_code 0, the same value the balance-pay path uses.
			Navigator.startActivityIfNetworkAvailable(this, PayResultActivity.class,
					"result_code", 0, "address", mPresenter
					.getSelectedAddress(), "order_id", orderIds);
		} else {
			ToastUtils.showShortToast("支付宝付款失败!");
			ZhugeAnalytics.trackEvent(R.string.zhuge_zhifubao_pay_error);
			Navigator.startActivityIfNetworkAvailable(this, OrderDetailActivity.class,
					"order_id", orderIds);
		}
		this.finish();
	}

	@Override
	public void onBalancePaySuccess(String orderId) {

		// Opens the result page with the orderId it receives instead of the presenter's goods ids,
		// then finishes.
		Navigator.startActivityIfNetworkAvailable(this, PayResultActivity.class, "result_code",
				0, "address", mPresenter.getSelectedAddress(),
				"order_id", orderId);	this.finish();
	}

	@Override
	public String getSeller() {
		// Returns an empty string when the memo view is missing, so callers never receive null
		// from here.
		return mSellerTextView == null ? "" : mSellerTextView.getText().toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter is detached, the activity is unregistered from EventBus, and the goods
		// adapter's countdowns are cancelled.
		mPresenter.detach();
		EventBus.getDefault().unregister(this);
		goodsAdapter.cancelCountdowns();
	}

	@Override
	public void setPresenter(PayContract.PayView presenter) {

	}

	@Override
	public String getActivityTag() {
		return TAG;
	}

	@Override
	public void onSaleSuccess(PaySaleBean bean) {
		Logger.logError("benzo", "=== PaySaleBean === " + (bean == null));
		// Only the exact string "0" hides the discount row. Any other value shows it; for example
		// "5" is shown as "-¥5".
		if (bean.getReduceMoney().equals("0")) {
			mSaleLineView.setVisibility(View.GONE);
			mSaleLayout.setVisibility(View.GONE);
		} else {
			mSaleLineView.setVisibility(View.VISIBLE);
			mSaleLayout.setVisibility(View.VISIBLE);
			mSaleTextView.setText("-¥" + bean.getReduceMoney());
		}
	}

	@Override
	public void onSaleFailed() {
		// On failure the discount row and its divider are hidden, the same as a zero reduction.
		mSaleLineView.setVisibility(View.GONE);
		mSaleLayout.setVisibility(View.GONE);
	}
}
