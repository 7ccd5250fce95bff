/*
 * Shows the user's bean codes and redeems one that is typed or picked from the list. onCreate
 * builds the views, then starts two independent requests: one for the list of codes and one for
 * the usage note shown under it; both pull-to-refresh controls rerun the same pair. Submitting
 * asks for confirmation, then sends the code to the exchange endpoint and branches on the returned
 * "type". Type 1 opens the cart and drops the code from the local list; type 2 loads the presale
 * item and opens payment. mExchangeCode, beanCodes and the loading dialog are shared across these
 * callbacks.
 */
package com.android.pba.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.BeanCodeAdapter;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.ChoiceDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.BeanCode;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.PreSellEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.pay.PayActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.BlankView;
import android.widget.ScrollView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的豆码
 */
public class MineBeanCodeActivity extends PBABaseActivity implements
		OnClickListener, LoadMoreListView.OnRefreshListener, PullToRefreshBase.OnRefreshListener<ScrollView>
{
	private static final String TAG = MineBeanCodeActivity.class
			.getSimpleName();

	/**
	 * Holds the code to redeem; tapping a list row copies that row's code in here.
	 */
	private EditText mEditText;
	private Button mButton;
	private BlankView mBlankView;
	private LinearLayout mNoBeanCode;
	private TextView mNumTipTextView,mUseTips;
	private LoadMoreListView mListView;
	private LinearLayout mLoadLayout;
	/**
	 * Inflated once in initView and attached to the list only after a non-empty result, so the
	 * usage text in the footer exists before it is shown.
	 */
	private View beanCodeHeader, beanCodeFooter;
	private BeanCodeAdapter adapter;
	/**
	 * Replaced with a fresh list on every successful load; changedByNormal removes redeemed codes
	 * from it and onDestroy clears it and sets it to null.
	 */
	private List<BeanCode> beanCodes = new ArrayList<BeanCode>();
	/**
	 * Shown when redemption is confirmed and dismissed on each path that ends it: empty response,
	 * unknown type, JSON failure, normal success, and presale response or error.
	 */
	private LoadDialog mLoadingDialog;
	/**
	 * Index into beanCodes of the row last tapped, derived from the list position.
	 */
	private int removePosition;
	/**
	 * Trimmed text captured when submit is pressed; later callbacks compare against it and pass it
	 * to payment, so it must be set before the exchange request is sent.
	 */
	private String mExchangeCode;
	String successMsg = "";
	private PullToRefreshScrollView mMainScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_bean_code);
		// initView must run first because initData and both requests use the views it looks up.
		initView();
		initData();
		// initData hides the loading layout, so it is shown again here just before the first load
		// starts.
		mLoadLayout.setVisibility(View.VISIBLE);
		getBeanCodeInfo();

		// 获取豆码使用说明
		getBeanCodeConfigInfo();
	}


	/**
	 * 获取豆码使用说明
	 *
	 */
	private void getBeanCodeConfigInfo()
	{
		String uri = "http://service.example/api/config/read/config_id/100040/";

		VolleyManager.getInstance().getSimple(uri, new ResponseListener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				// Callbacks can arrive after the activity starts finishing; returning early keeps
				// them from touching its views.
				if (isFinishing())
				{
					return;
				}
				if (!VolleyManager.getInstance().isEmptyResponse(response))
				{
					try {
						JSONObject jsonObject = new JSONObject(response);
						String content = jsonObject.optString("config_content");

						// The same text fills both the footer note and the tip view in the main
						// layout.
						mUseTips.setText(content);
						mNumTipTextView.setText(content);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					// Only the footer note is cleared; the other tip view keeps its previous text.
					mUseTips.setText("");
				}
			}
		}, new ErrorListener()
		{
			@Override
			public void onError(VolleyError error)
			{
				if (isFinishing())
				{
					return;
				}

				mLoadLayout.setVisibility(View.GONE);

				if(!TextUtils.isEmpty(error.getErrMsg())){
					String errMsg = error.getErrMsg();

					mUseTips.setText(errMsg);
				}
			}

		}, "MineBeanCodeActivity_getBeanCodeConfigInfo");

		// Records the same tag that was passed to the request above.
		addVolleyTag("MineBeanCodeActivity_getBeanCodeConfigInfo");
	}


	private void initView()
	{
		mNumTipTextView = (TextView) findViewById(R.id.use_tips_);
		mEditText = (EditText) findViewById(R.id.bean_code_et);
		mButton = (Button) findViewById(R.id.bean_code_btn);
		mListView = (LoadMoreListView) findViewById(R.id.bean_code_list_view);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mNoBeanCode = (LinearLayout) findViewById(R.id.no_bean_code);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		beanCodeHeader = View.inflate(this, R.layout.bean_code_header, null);
		beanCodeFooter = View.inflate(this, R.layout.bean_code_footer, null);
		// Looked up inside the footer, not the activity layout, so it can be set before the footer
		// is attached.
		mUseTips = (TextView) beanCodeFooter.findViewById(R.id.use_tips);
		mMainScroll= (PullToRefreshScrollView) findViewById(R.id.integrationFragment_scroll_mainScroll);

		mLoadingDialog = new LoadDialog(this);
	}

	private void initData()
	{
		initToolbar("我的豆码");
		mBlankView.setActionGone();
		mBlankView.setTipText("获取数据失败");

		mButton.setOnClickListener(this);
		mButton.setText("提交");
		mLoadLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mListView.setCanRefresh(true);
		mListView.setOnRefreshListener(this);
		mEditText.setOnClickListener(new OnClickListener(){
			@Override public void onClick(View v){
				InputMethodManager inputMethodManager = (InputMethodManager) MineBeanCodeActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null){
					// Toggles the keyboard on each tap, then requests focus so typed text goes to
					// this field.
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
					mEditText.requestFocus();
				}
			}
		});


		mMainScroll.setMode(Mode.PULL_FROM_START);
		mMainScroll.setOnRefreshListener(this);
		mMainScroll.setScrollingWhileRefreshingEnabled(true);
	}

	/**
	 * 获取豆码信息
	 */
	private void getBeanCodeInfo()
	{
		String uri = "http://service.example/api/pma/mypmainfo/";

		VolleyManager.getInstance().getSimple(uri, new ResponseListener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				if (isFinishing())
				{
					return;
				}
				// Both refresh indicators are ended, whichever control started the reload.
				mMainScroll.onRefreshComplete();
				mLoadLayout.setVisibility(View.GONE);
				mListView.onRefreshComplete();

				if (!VolleyManager.getInstance().isEmptyResponse(response))
				{
					// Removing the header and footer first stops repeated refreshes from stacking
					// extra copies.
					mListView.removeHeaderView(beanCodeHeader);
					mListView.removeFooterView(beanCodeFooter);
					mBlankView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mNoBeanCode.setVisibility(View.GONE);
					Type type = new TypeToken<List<BeanCode>>()
					{
					}.getType();
					Gson gson = new Gson();
					// Gson parses the body as a JSON array of codes, replacing the list object the
					// adapter and changedByNormal use.
					beanCodes = gson.fromJson(response, type);
					if (!beanCodes.isEmpty() && beanCodes.size() >= 1)
					{
						mListView.addHeaderView(beanCodeHeader);
						adapter = new BeanCodeAdapter(
								MineBeanCodeActivity.this, beanCodes);
						mListView.setAdapter(adapter);
						mListView
								.setOnItemClickListener(new OnItemClickListener()
								{

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id)
									{
										// Rows before index 2 are not codes, so position maps to
										// list index position - 2; e.g. with 3 codes, positions 2
										// to 4 map to indexes 0 to 2, and other positions are
										// ignored.
										if (position > 1
												&& position < beanCodes.size() + 2)
										{
											removePosition = position - 2;
											mEditText.setText(beanCodes.get(
													removePosition).getMa());
										}
									}
								});
						// Scrolls back to the top after the adapter is replaced.
						mListView.setSelection(0);
						mListView.addFooterView(beanCodeFooter);
					} else
					{
						mListView.removeHeaderView(beanCodeHeader);
						mListView.removeFooterView();
					}
				} else
				{
					// An empty response shows the "no bean code" layout in place of the list.
					mNoBeanCode.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mLoadLayout.setVisibility(View.GONE);
				}
			}

		}, new ErrorListener()
		{
			@Override
			public void onError(VolleyError error)
			{
				if (isFinishing())
				{
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				mMainScroll.onRefreshComplete();
				mListView.onRefreshComplete();
				// With no error message, the list and blank view stay as they were and only the
				// loading indicators stop.
				if (!TextUtils.isEmpty(error.getErrMsg()))
				{
					String errMsg = error.getErrMsg();
					mListView.setVisibility(View.GONE);
					mBlankView.setTipText(errMsg);
					mBlankView.setVisibility(View.VISIBLE);
				}
			}

		}, "MineBeanCodeActivity_getBeanCodeInfo");

		addVolleyTag("MineBeanCodeActivity_getBeanCodeInfo");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bean_code_btn:
				beanCodeExchange(); // 豆码兑换
				break;
			case R.id.back_btn:
				finish();
				break;
		}
	}

	/**
	 * Reads "type" and "source_id" from the exchange result; type 1 is the normal path and type 2
	 * is presale, using source_id as the presale id. Any other type, or a parse failure, just
	 * closes the loading dialog.
	 */
	private void parseBeanChangedJson(String response)
	{
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject(response);
			int type = jsonObject.optInt("type");
			String source_id = jsonObject.optString("source_id");
			if (type == 1)
			// 普通类型
			{
				changedByNormal();
			} else if (type == 2)
			// 预售类型
			{
				changedByPresell(source_id);
			} else
			{
				mLoadingDialog.dismiss();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			mLoadingDialog.dismiss();
		}
	}

	private void changedByPresell(String presellId)
	{
		Map<String,String> params=new HashMap<>();
		params.put("presell_id",presellId);
		String uri ="http://service.example/api/presell/content/";
		VolleyManager.getInstance().getWithParams(uri, params,new ResponseListener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				if (isFinishing())
				{
					return;
				}
				mLoadingDialog.dismiss();
				if (!VolleyManager.getInstance().isEmptyResponse(response))
				{
					// Fills the goods info from the presale record before payment: both pictures
					// come from the outside view, both price fields from the presale price, expiry
					// from the end time, with type "6", quantity "1" and is_point "0".
					PreSellEntity presell = new Gson().fromJson(response, PreSellEntity.class);
					GoodsList info=presell.getGoods_info();
					info.setBn_goods_id(presell.getBn_goods_id());
					info.setList_picture(info.getOutside_view());
					info.setAdvertising_photo(info.getOutside_view());
					info.setShop_price(presell.getPresell_price());
					info.setFinally_pay(presell.getPresell_price());
					info.setExpires(presell.getEnd_time());
					info.setType("6");
					info.setGoods_num("1");
					info.setIs_point("0");
					// Passes the presale record under "pre_sale" and the redeemed code under
					// "been_code".
					Navigator.startActivityIfNetworkAvailable(MineBeanCodeActivity.this,
							PayActivity.class, "pre_sale", presell, "been_code",
                            mExchangeCode);
					mEditText.setText("");
				}
			}
		},new ErrorListener()
		{
			@Override
			public void onError(VolleyError error)
			{
				if (isFinishing())
				{
					return;
				}
				mLoadingDialog.dismiss();
					// A placeholder string is used when the error has no message, so the log line
					// and toast are never empty.
					String errMsg = TextUtils.isEmpty(error.getErrMsg())?"---error is null---":error.getErrMsg();
					Logger.logError(TAG, errMsg);
					ToastUtils.showShortToast(errMsg);
			}
		},"MineBeanCodeActivity_changedByPresell");
		addVolleyTag("MineBeanCodeActivity_changedByPresell");
	}

	private void changedByNormal()
	{
		mLoadingDialog.dismiss();
		// Opens the cart first, then updates local state.
		Navigator.startActivity(this, ShopCartActivity.class);
		if (!beanCodes.isEmpty())
		{
			for (int i = 0; i < beanCodes.size(); i++)
			{
				// Removes only the first entry whose code equals the submitted one; if none
				// matches, the list is unchanged.
				if (mExchangeCode.equals(beanCodes.get(i).getMa()))
				{
					beanCodes.remove(i);
					break;
				}
			}
		}else{
			// Reached only when the list was already empty before this redemption.
			mNoBeanCode.setVisibility(View.VISIBLE);
		}
		mEditText.setText("");
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		ToastUtils.showShortToast("恭喜您，豆码购买成功");
		// Refreshes the cart badge, since the redeemed item is now in the cart.
		CartBadgeUtil.updateCartCount(null);
	}

	/**
	 * 豆码兑换
	 */
	private void beanCodeExchange()
	{
		mExchangeCode = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(mExchangeCode))
		{
			// Blank or whitespace-only input is rejected before any dialog or request.
			ToastUtils.showShortToast("请输入你要购买的豆码编号！");
			return;
		}
		final ChoiceDialog dialog = new ChoiceDialog(this);
		dialog.setTip("你确定使用此豆码吗?");
		dialog.setCancleListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setSureListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				mLoadingDialog.show();

				Map<String,String> params=new HashMap<>();
				// The code is sent as the "p_ma" query parameter.
				params.put("p_ma",mExchangeCode);
				String uri = "http://service.example/api/pma/exchange/";
				VolleyManager.getInstance().getWithParams(uri, params,new ResponseListener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						if (isFinishing())
						{
							return;
						}
						if (!VolleyManager.getInstance().isEmptyResponse(response))
						{
							parseBeanChangedJson(response);
						}else{
							mLoadingDialog.dismiss();
						}
					}
				},new ErrorListener()
				{
					@Override
					public void onError(VolleyError error)
					{
						if (isFinishing())
						{
							return;
						}
						mLoadingDialog.dismiss();
						// A failed exchange shows the list again, undoing the blank view a failed
						// load may have shown.
						if (!TextUtils.isEmpty(error.getErrMsg()))
						{
							mListView.setVisibility(View.VISIBLE);
							mBlankView.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(error.getErrNo()))
						{
							// errNo is parsed as an integer and matched against known codes, each
							// shown as its own toast; a code not listed shows no toast.
							switch (Integer.valueOf(error.getErrNo()))
							{
								case 160001:
									ToastUtils.showShortToast("对不起，豆码不存在");
									break;
								case 160002:
									ToastUtils.showShortToast("豆码已使用过");
									break;
								case 160003:
									ToastUtils.showShortToast("豆码信息不存在，请联系管理员");
									break;
								case 160004:
									ToastUtils.showShortToast("豆码已过期");
									break;
								case 160005:
									ToastUtils.showShortToast("豆码购买失败");
									break;
								case 160009:
									ToastUtils.showShortToast("更新豆码使用者失败");
									break;
								case 160010:
									ToastUtils.showShortToast("更新豆码使用状态失败");
									break;
								case 110010:
									ToastUtils.showShortToast("豆码格式错误");
									break;
							}
						} else
						{
							// With no error number, the list is restored and a generic failure
							// toast is shown.
							mListView.setVisibility(View.VISIBLE);
							mBlankView.setVisibility(View.GONE);
							ToastUtils.showShortToast("获取数据失败");
						}
					}

				}, "MineBeanCodeActivity_beanCodeExchange");
				addVolleyTag("MineBeanCodeActivity_beanCodeExchange");
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws rows in case the list changed while another screen was in front.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (beanCodes != null)
		{
			beanCodes.clear();
			beanCodes = null;
		}
	}

	/**
	 * Pull-to-refresh on the list reloads both the codes and the usage note.
	 */
	@Override
	public void onRefresh()
	{
		getBeanCodeInfo();
		getBeanCodeConfigInfo();
	}

	/**
	 * Pull-to-refresh on the outer scroll view reloads the same two requests.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		getBeanCodeInfo();
		getBeanCodeConfigInfo();
	}
}
