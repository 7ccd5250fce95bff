/*
 * Lets the user add a new delivery address or edit an existing one, chosen by the int extra under
 * TAG (ADD or CHANGE). The region is picked in a dialog filled from the local tb_region table. The
 * picked province, city and district come back through a registered broadcast, which reads them
 * from the application's shared object map into resultList. Saving first validates the form with
 * checkText and then posts to the server. On success it builds an AddressList, posts an
 * AddressEvent on EventBus and finishes. When opened from the cart, a newly added address is also
 * made the default by a second request before the event is posted.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AccountAddressAdapter;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AddressEntity;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.event.AddressEvent;
import com.android.pba.module.address.AddressListActivity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAddressActivity extends PBABaseActivity implements
		View.OnClickListener {
	/**
	 * Key of the serializable AddressList extra that CHANGE mode reads and prefills from.
	 */
	public static String ADDRESS_MODEL = "model";
	/**
	 * Key under which the saved AddressList is put on the result intent.
	 */
	public static final String OLD_ADDRESS = "oldAddress";
	/**
	 * Province, city and district in that order. It is set only by broadcastReceiver and stays
	 * null until a region has been picked in this screen.
	 */
	private ArrayList<AddressEntity> resultList;
	private EditText mNameEditText;
	private EditText mTelEditText;
	private EditText mAddressEditText;
	private TextView mLocationTextView;
	private TextView mSureTextView;
	private TextView addressNum;

	private SQLiteManager manager;
	public static final String TAG = "tag";
	/**
	 * Either CHANGE or ADD, and it decides whether saving calls modifyAddress or addAddress.
	 */
	private int tag;
	/**
	 * These three hold trimmed form text and are refreshed by every checkText call, so they are
	 * current when a request is sent.
	 */
	private String nameString;
	private String telString;
	private String addressString;
	/**
	 * Set only in CHANGE mode, from the passed model.
	 */
	private String addressID;
	// 页面网络加载弹出的dialog 
	private LoadDialog loadDialog;
	public static final int CHANGE=0;
	public static final int ADD=1;
	private AddressList model;

	/**
	 * True when the caller passed IS_FROM_CART. In ADD mode the new address is then also made
	 * default through setDefaultAddress.
	 */
	private boolean isCar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_address);

		// A missing TAG extra yields 0, which equals CHANGE.
		tag = getIntent().getIntExtra(TAG, 0);
		isCar=getIntent().getBooleanExtra(AddressListActivity.IS_FROM_CART,false);
		init();
		setListener();
	}

	private void setListener(){
		mAddressEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length over the limit, so 12 typed characters display "12/50".
				addressNum.setText(String.format("%s%s", s.length(),"/50"));
			}
		});
	}
	
	private void init() {
		// A tag that is neither value gets no toolbar title.
		if (tag == ADD) {
			// 添加地址
			initToolbar("添加地址");
		} else if (tag == CHANGE) {
			// 修改地址
			initToolbar("修改地址");
		}
		mNameEditText = (EditText) findViewById(R.id.name_et);
		mTelEditText = (EditText) findViewById(R.id.tel_et);
		mAddressEditText = (EditText) findViewById(R.id.address_et);
		mLocationTextView = (TextView) findViewById(R.id.choice_text);
		mSureTextView = (TextView) findViewById(R.id.header_menu);
		mSureTextView.setText("保存");
		mSureTextView.setVisibility(View.VISIBLE);
		addressNum = (TextView) findViewById(R.id.tv_address_text_num);
		// CHANGE mode requires the ADDRESS_MODEL extra, because every field below is read from it.
		// The selection call puts the cursor after the consignee name.
		if (tag == CHANGE) {
			model = (AddressList) getIntent().getExtras().getSerializable(
					ADDRESS_MODEL);
			// 编辑页面持有该对象的引用，在页面销毁时移除
			UIApplication.getInstance().getObjMap().put("addressModify", model);
			addressID = model.getAddress_id();
			String consignee = model.getConsignee();
			mNameEditText.setText(consignee);
			mNameEditText.setSelection(consignee.length());
			mTelEditText.setText(model.getMobile());
			mAddressEditText.setText(model.getAddress());
			// Region names are joined with no separator. checkText treats the region as chosen
			// only when this text differs from its placeholder string.
			mLocationTextView.setText(model.getProvince() + model.getCity()
					+ model.getDistrict());
		}

		mSureTextView.setOnClickListener(this);
		mLocationTextView.setOnClickListener(this);
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_text:
			// The picker starts at tb_region rows whose parent_id is "1".
			displayChoice("1");
			break;
		case R.id.header_menu:
			if (tag == ADD) {
				addAddress();
			} else {
				modifyAddress();
			}
			break;
		}
	}

	/**
	 * 显示地区选择弹出框
	 * 
	 */
	private void displayChoice(String parentID) {

		// The dialog is wrap-content wide and fixed at 500dp high.
		final Dialog dialog = new Dialog(AccountAddressActivity.this, R.style.myDialog);
		View dialog_customview = LayoutInflater.from(AccountAddressActivity.this)
				.inflate(R.layout.dialog_choicelocation_detail, null);
		dialog.setContentView(dialog_customview, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(UIApplication.getInstance(), 500.0F)));
		List<AddressEntity> locationList = new ArrayList<AddressEntity>();
		// The rows are copied into locationList before the manager is closed at the end of this
		// method, so the adapter never reads the database.
		manager = new SQLiteManager(AccountAddressActivity.this);
		String sql = "SELECT * FROM tb_region WHERE parent_id=?";
		List<HashMap<String, String>> results = manager.queryRecord(sql,
				parentID);
		for (HashMap<String, String> map : results) {
			AddressEntity model = new AddressEntity();
			model.setId(map.get("region_id").toString());
			model.setName(map.get("region_name").toString());
			locationList.add(model);
		}
		ListView mListView = (ListView) dialog.getWindow().findViewById(
				R.id.dialog_list_locationList);
		TextView tv_title = (TextView) dialog.getWindow().findViewById(R.id.dialog_tv_title);
		AccountAddressAdapter locationDetailAdapter = new AccountAddressAdapter(
				AccountAddressActivity.this, locationList, dialog, tv_title);
		mListView.setAdapter(locationDetailAdapter);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		dialog.setCancelable(true);
		dialog.show();
		manager.close();
	}

	/**
	 * 功能 : 添加地址
	 */
	private void addAddress() {
		// checkText also fills nameString, telString and addressString, which the parameters below
		// use.
		if (checkText()) {
			loadDialog = new LoadDialog(this,R.style.loading_dialog_themes);
			loadDialog.show();
			String url = "http://app.mall.example/api/my/addaddress/";
			Map<String, String> params = new HashMap<String, String>();
			params.put("consignee", nameString);
			// Indexes 0, 1 and 2 of resultList are province, city and district, as set by the
			// broadcast.
			params.put("province_id", resultList.get(0).getId());
			params.put("city_id", resultList.get(1).getId());
			params.put("district_id", resultList.get(2).getId());
			params.put("address", addressString);
			params.put("mobile", telString);
			// The same tag string is passed here and registered through addVolleyTag after the
			// call.
			VolleyManager.getInstance().post(url,params, new ResponseListener<String>() {
						@Override
						public void onResponse(String response) {
							// Callbacks that arrive while the activity is finishing do nothing, so
							// no dialog or toast touches a closing screen.
							if (!isFinishing()) {
								// In the cart path the loading dialog stays up until
								// setDefaultAddress finishes. Only a JSON error or an empty
								// response dismisses it here.
								if(isCar){
									if(!VolleyManager.getInstance().isEmptyResponse(response)){
										try {
											JSONObject object = new JSONObject(response);
											String addressID = object.optString("address_id");
											setDefaultAddress(addressID);
										} catch (JSONException e) {
											e.printStackTrace();
											loadDialog.dismiss();
											ToastUtils.showShortToast("添加地址失败，请重试");
										}
									} else {
										loadDialog.dismiss();
										ToastUtils.showShortToast("添加地址失败，请重试");
									}
								}else{
									// In the normal path the new address is returned with
									// is_default "0", the shared "address" selection is cleared,
									// and the caller gets it through the result intent and the ADD
									// event.
									loadDialog.dismiss();
									if (!VolleyManager.getInstance().isEmptyResponse(response)) {
										try {
											JSONObject object = new JSONObject(response);
											String addresesID = object.optString("address_id");
											UIApplication.getInstance().getObjMap().remove("address");
											AddressList addressList = new AddressList();
											addressList.setAddress_id(addresesID);
											addressList.setConsignee(nameString);
											addressList.setProvince(resultList.get(0).getName());
											addressList.setCity(resultList.get(1).getName());
											addressList.setDistrict(resultList.get(2).getName());
											addressList.setAddress(addressString);
											addressList.setMobile(telString);
											addressList.setIs_default("0");
											addressList.setTel("");
											addressList.setZipcode("");
											addressList.setEmail("");
											Intent intent = getIntent();
											intent.putExtra(OLD_ADDRESS, addressList);
											setResult(RESULT_OK, intent);
											AddressEvent event = new AddressEvent(ADD);
											event.setAddress(addressList);
											EventBus.getDefault().post(event);
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}
							}

						}
					}, new ErrorListener() {
						@Override
						public void onError(VolleyError error) {
							if (!isFinishing()) {
								loadDialog.dismiss();
								// The server's error message is appended directly after the fixed
								// text.
								ToastUtils.showShortToast("添加地址失败，请重试"+ error.getErrMsg());
							}
						}
					}, "AccountAddressActivity_addAddress");
		}
		addVolleyTag("AccountAddressActivity_addAddress");
	}
	/**
	 * 设置默认地址
	 * @param addressId 返回的地址ID
	 */
	private void setDefaultAddress(final String addressId){
		// Sends address_id as a GET parameter and does not inspect the response body. Success
		// builds an is_default "1" AddressList and posts the ADD event. No result intent is set on
		// this path before finishing.
		String url = "http://app.mall.example/api/my/updatedefaultaddress/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("address_id",addressId);
		VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!isFinishing()) {
					loadDialog.dismiss();
					ToastUtils.showShortToast("添加地址成功");
					AddressList addressList = new AddressList();
					addressList.setAddress_id(addressId);
					addressList.setConsignee(nameString);
					addressList.setProvince(resultList.get(0).getName());
					addressList.setCity(resultList.get(1).getName());
					addressList.setDistrict(resultList.get(2).getName());
					addressList.setAddress(addressString);
					addressList.setMobile(telString);
					addressList.setIs_default("1");
					addressList.setTel("");
					addressList.setZipcode("");
					addressList.setEmail("");
					AddressEvent event = new AddressEvent(ADD);
					event.setAddress(addressList);
					EventBus.getDefault().post(event);
					finish();

				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					loadDialog.dismiss();
					ToastUtils.showShortToast("添加地址失败,请稍后重试"+ error.getErrMsg());
				}
			}
		}, "AccountAddressActivity_setDefaultAddress");
		addVolleyTag("AccountAddressActivity_setDefaultAddress");
	}

	/**
	 * 
	 * @Description:修改地址
	 */
	private void modifyAddress() {
		if (checkText()) {
			loadDialog = new LoadDialog(this,R.style.loading_dialog_themes);
			loadDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			final AddressList addressList = new AddressList();
			// Without a full new selection, region ids are rebuilt from the model's names.
			// Province and city take the first tb_region row with that name, and the district must
			// be a row whose parent_id equals the found city id.
			if (resultList == null || resultList.size()<3) {
				manager=new SQLiteManager(this);
				List<HashMap<String, String>> proResults=manager.queryRecord("SELECT region_id FROM tb_region WHERE region_name=?", model.getProvince());
				List<HashMap<String, String>> cityResults=manager.queryRecord("SELECT region_id FROM tb_region WHERE region_name=?", model.getCity());
				String proId=proResults.isEmpty()?null:proResults.get(0).get("region_id");
				String cityId=cityResults.isEmpty()?null:cityResults.get(0).get("region_id");
				String districtID=null;
				List<HashMap<String, String>> districtResults=manager.queryRecord("SELECT region_id, parent_id FROM tb_region WHERE region_name=?", model.getDistrict());
				Logger.logDebug("Tester", "results = "+districtResults.size());
				// Each key of each row is checked. When a name matches several rows under the same
				// city, the last one read wins.
				for(HashMap<String, String> districtMap:districtResults){
	               Set<String> keys=districtMap.keySet();
	               for(String key:keys){
	            	   if("region_id".equals(key) && TextUtils.equals(cityId, districtMap.get("parent_id"))){
	            		   districtID=districtMap.get(key);
	            	   }
	            	   Logger.logDebug("Tester", "key = "+key);
	            	   Logger.logDebug("Tester", "districtID = "+districtID);
	               }
	            }
				
				Logger.logDebug("Tester", "Last districtID = "+districtID);
				Logger.logDebug("Tester", "model.getDistrict() = "+model.getDistrict());
				// If a lookup finds nothing, the name itself is sent as the id, so an unknown city
				// "X" goes out as city_id "X".
				params.put("province_id", TextUtils.isEmpty(proId)?model.getProvince():proId);
				params.put("city_id", TextUtils.isEmpty(cityId)?model.getCity():cityId);
				params.put("district_id", TextUtils.isEmpty(districtID)?model.getDistrict():districtID);
				// For ids that were found, the names are read back from the table. Otherwise the
				// model's names are kept for the returned address.
				String proName=proId==null?null:(manager.queryRecord("SELECT region_name FROM tb_region WHERE region_id=?", proId)).get(0).get("region_name");
				String cityName=cityId==null?null:(manager.queryRecord("SELECT region_name FROM tb_region WHERE region_id=?", cityId)).get(0).get("region_name");
				String districtName=districtID==null?null:(manager.queryRecord("SELECT region_name FROM tb_region WHERE region_id=?", districtID)).get(0).get("region_name");
				addressList.setProvince(TextUtils.isEmpty(proName)?model.getProvince():proName);
				addressList.setCity(TextUtils.isEmpty(cityName)?model.getCity():cityName);
				addressList.setDistrict(TextUtils.isEmpty(districtName)?model.getDistrict():districtName);
				manager.close();
			} else {
				params.put("province_id", resultList.get(0).getId());
				params.put("city_id", resultList.get(1).getId());
				params.put("district_id", resultList.get(2).getId());
				addressList.setProvince(resultList.get(0).getName());
				addressList.setCity(resultList.get(1).getName());
				addressList.setDistrict(resultList.get(2).getName());
			}

			params.put("address_id", addressID);
			params.put("consignee", nameString);
			params.put("address", addressString);
			params.put("mobile", telString);
			addressList.setAddress_id(addressID);
			addressList.setConsignee(nameString);
			addressList.setAddress(addressString);
			addressList.setMobile(telString);
			// The default flag, tel, zipcode and email are not editable here, so they are copied
			// unchanged from the original model.
			addressList.setIs_default(model.getIs_default());
			addressList.setTel(model.getTel());
			addressList.setZipcode(model.getZipcode());
			addressList.setEmail(model.getEmail());
			Logger.logWarn("address_id", addressID+"");
			String url = "http://app.mall.example/api/my/updateaddress/";

			VolleyManager.getInstance().post(url, params,
					new ResponseListener<String>() {

						@Override
						public void onResponse(String response) {
							// Success returns the edited address through the result intent and
							// posts a CHANGE event carrying the same object.
							if (!isFinishing()) {
								loadDialog.dismiss();
								ToastUtils.showShortToast("修改地址成功");
								UIApplication.getInstance().getObjMap().remove("address");
								Intent intent = getIntent();
								intent.putExtra(OLD_ADDRESS, addressList);
								setResult(RESULT_OK, intent);
								// 发送通知
								AddressEvent event = new AddressEvent(CHANGE);
								event.setAddress(addressList);
								EventBus.getDefault().post(event);
								finish();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onError(VolleyError error) {
							if (!isFinishing()) {
								loadDialog.dismiss();
								// Only the server's error message is shown, with no prefix.
								ToastUtils.showShortToast(""
										+ error.getErrMsg());
							}
						}
					}, "AccountAddressActivity_modifyAddress");
		}
		addVolleyTag("AccountAddressActivity_modifyAddress");
	
	}

	/**
	 * 
	 * @Description 保存之前检查,内容是否填写完整,已经手机号是否规范
	 * @Return 错误返回false,内容无错返回为true
	 */
	private boolean checkText() {
		// Checks run in a fixed order, and only the first failure is toasted. A name must be at
		// least 2 characters after trimming, so "A" fails. The phone format is checked last, only
		// after every field is present.
		boolean type = false;
		nameString = mNameEditText.getText().toString().trim();
		telString = mTelEditText.getText().toString().trim();
		addressString = mAddressEditText.getText().toString().trim();

		if (nameString.equals("")) {
			ToastUtils.showShortToast("请填写收货人姓名");
		} else if (nameString.length() < 2){
			ToastUtils.showShortToast("收货人太短了！");
		}else if (telString.equals("")) {
			ToastUtils.showShortToast("请填写联系电话");
		} else if (addressString.equals("")) {
			ToastUtils.showShortToast("请填写详细地址");
		} else if (mLocationTextView.getText().toString()
				.equals("所在地区")) {
			ToastUtils.showShortToast("请选择地区");
		} else {
			// 与上面不符合,且唯一的特殊点是手机号格式问题
			if (!TextFormatUtils.isValidPhoneNumber(
					telString)) {
				ToastUtils.showShortToast("请输入正确的手机号");
			} else {
				type = true;
			}
		}
		return type;
	}

	// 注册广播
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Any broadcast with this action refreshes the location text from the shared map.
		myIntentFilter.addAction("com.jalsaria.setaddress");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	// 接收广播
	@SuppressWarnings("unchecked")
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the picker's selection from the shared object map. When no selection is
			// stored, the text stays unchanged. Otherwise the names are joined with no separator,
			// in list order.
			resultList = (ArrayList<AddressEntity>) UIApplication.getInstance().getObjMap().get("address");
			if(resultList!=null){
				StringBuffer sb = new StringBuffer();
				for (AddressEntity entity : resultList) {
					sb.append(entity.getName());
				}
				mLocationTextView.setText(sb.toString());
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Undoes the registration made in init and drops the "addressModify" entry placed there. A
		// still-showing loading dialog is dismissed so it does not outlive the window.
		unregisterReceiver(broadcastReceiver);
		UIApplication.getInstance().getObjMap().remove("addressModify");
		if(loadDialog!=null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
		super.onDestroy();
	}

}
