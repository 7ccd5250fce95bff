/*
 * Lists the user's shipping addresses fetched from the address-list endpoint into addressList,
 * which backs ShipAdapter. A BlankView is shown for empty results and for errors. The header
 * button, or the blank view after error "110080", opens AccountAddressActivity in add mode with
 * request code 1, and the returned address is appended. A result with request code 0 replaces the
 * entry at selectPosition, which is set through setSelectPosition. A successful load also stores
 * the list in the application's object map under "address_list".
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.ShipAdapter;
import com.android.pba.entity.AddressList;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址
 */

public class ShipAddressActivity extends PBABaseActivity implements View.OnClickListener {

	private ListView mListView;
	private ShipAdapter shipAdapter;
	private TextView mSureTextView;
	private List<AddressList> addressList = new ArrayList<AddressList>();
	/**
	 * This is the index in addressList that a request-code-0 result replaces; it defaults to 0.
	 */
	private int selectPosition;
	/**
	 * Set only for error "110080"; once set, tapping the blank view opens the add page instead of
	 * retrying the load.
	 */
	private String errorNo;
	private BlankView mBlankView;
	/**
	 * Read from the "account" extra, defaulting to 0, and handed to ShipAdapter.
	 */
	private int account;
	private boolean isCar;
	/**
	 * The same key as the "isCar" literal used when reading and passing this flag in intents.
	 */
	public static final String IS_CAR = "isCar";
	private LinearLayout mLoadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_ship);
		account = this.getIntent().getIntExtra("account", 0);
		isCar = getIntent().getBooleanExtra("isCar", false);
		init();
	}

	private void init() {
		initToolbar("收货地址");
		mSureTextView = (TextView) findViewById(R.id.header_menu);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView = (ListView) findViewById(R.id.address_list_view);
		mBlankView = (BlankView) findViewById(R.id.ship_bv_blank);
		mSureTextView.setText("添加");
		mBlankView.setTipText("你还没有收货地址");
		mBlankView.setActionText("添加地址");
		mSureTextView.setVisibility(View.VISIBLE);
		mSureTextView.setOnClickListener(this);
		mBlankView.setVisibility(View.GONE);
		// The adapter wraps this same addressList instance, so every clear, add or set below is
		// followed by notifyDataSetChanged.
		shipAdapter = new ShipAdapter(this, addressList, account);
		mListView.setAdapter(shipAdapter);
		getAddressInfo();
		mBlankView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(errorNo)) {
					Intent intent = new Intent(ShipAddressActivity.this, AccountAddressActivity.class);
					intent.putExtra("tag", AccountAddressActivity.ADD);
					intent.putExtra("isCar", isCar);
					startActivityForResult(intent, 1);
				} else {
					getAddressInfo();
				}
			}
		});
	}

	private void getAddressInfo() {
		VolleyManager.getInstance().getSimple("http://app.example/api/my/addresslist/", new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				// An empty response hides the list and shows the blank view with the tip and
				// action text set in init.
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					mListView.setVisibility(View.GONE);
					mBlankView.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					Type type = new TypeToken<List<AddressList>>() {
					}.getType();
					List<AddressList> data = new Gson().fromJson(response, type);
					addressList.clear();
					addressList.addAll(data);
					mLoadLayout.setVisibility(View.GONE);
					// The response parsed, but to zero entries: a different tip is shown and the
					// blank view's action is hidden.
					if (addressList.size() == 0) {
						mBlankView.setTipText("快去添加收货地址吧！");
						mBlankView.setActionGone();
						mBlankView.setVisibility(View.VISIBLE);
					} else {
						mBlankView.setVisibility(View.GONE);
					}
					shipAdapter.notifyDataSetChanged();
					// The shared map receives the same list instance that later add and edit
					// results change.
					UIApplication.getInstance().getObjMap().put("address_list", addressList);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				// Nothing happens once the activity is finishing; a null error also returns early,
				// which leaves the loading layout visible.
				if (!isFinishing()) {
					if (error == null) {
						return;
					} else if (error.getErrNo().equals("110080")) {
						errorNo = error.getErrNo();
						mBlankView.setTipText("快去添加收货地址吧！");
						mBlankView.setActionGone();
					} else {
						mBlankView.setActionVisible();
						mBlankView.setTipText("抱歉，出错了哦！");
						mBlankView.setActionText("点击刷新");
					}
					mLoadLayout.setVisibility(View.GONE);
					mBlankView.setVisibility(View.VISIBLE);
				}
			}
		}, "ShipAddressActivity_getAddressInfo");
		this.addVolleyTag("ShipAddressActivity_getAddressInfo");
	}

	private AddressList findoutDefaultAddress() {
		for (AddressList temp : addressList) {
			if (temp.getIs_default().equals("1")) {
				return temp;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ShipAddressActivity.this, AccountAddressActivity.class);
		intent.putExtra("tag", AccountAddressActivity.ADD);
		intent.putExtra("isCar", isCar);
		startActivityForResult(intent, 1);// 1添加
	}

	/** 标记要修改的地址的索引.*/
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both a result and RESULT_OK are needed, so a cancelled add or edit changes nothing.
		if (data != null && resultCode == RESULT_OK) {
			// Both the add and the edit results are read from the "oldAddress" extra.
			AddressList temp = (AddressList) data.getSerializableExtra("oldAddress");
			if (requestCode == 1) {
				addressList.add(temp);
				shipAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				mBlankView.setVisibility(View.GONE);
				ToastUtils.showShortToast("添加地址成功");
			} else if (requestCode == 0) {
				// If selectPosition is outside the list, set throws IndexOutOfBoundsException.
				addressList.set(selectPosition, temp);
				shipAdapter.notifyDataSetChanged();
				//当编辑的地址为默认地址时，标记 isCar
				if (isCar && "1".equals(temp.getIs_default())) {
					UIApplication.getInstance().getObjMap().put("isCar", true);
				}
			}
		}
	}
}
