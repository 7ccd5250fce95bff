/*
 * Lets the user add an address or edit one and posts it to the shop API. The tag extra picks the
 * mode (1 adds, any other value saves as an edit), and in mode 0 the serialized model pre-fills
 * the form. The region field opens a dialog of tb_region rows; the chosen province, city and
 * district arrive as a list under the shared attribute key address, announced by a broadcast this
 * screen listens for. Save runs validateInput, which also copies the form into fields that the
 * request's getParams later reads. When opened from the cart, a successful add also sets the
 * address as default and moves on to WXPayEntryActivity.
 */
package com.android.pba;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.LocationAdapter;
import com.android.pba.http.ApiRequest;
import com.android.pba.http.RequestManager;
import com.android.pba.db.SQLiteManager;
import com.android.pba.entity.AddressEntity;
import com.android.pba.entity.AddressList;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.NumberUtils;
import com.android.pba.util.ToastUtil;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAddressActivity extends BaseFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /** 修改收货地址标记 */
    private int addressType = 0;

    /** 收货人输入框 */
    private EditText nameEdit;

    /** 手机号输入框 */
    private EditText telEdit;

    /** 地址详情输入框 */
    private EditText addressEdit;

    /** 所在地区选择 */
    private TextView choiceText;

    /** 保存 */
    private TextView saveText;

    /** 省spinner */
    private TextView provinceSpinner;

    /** 市spinner */
    private TextView citySpinner;

    /**
     * Like provinceSpinner and citySpinner, its tag holds the selected region_id once
     * onItemSelected or loadCities sets it.
     */
    private TextView districtSpinner;

    /**
     * Names shown by provinceAdapter; the province case of onItemSelected refills it with the
     * child regions of the chosen province.
     */
    private ArrayList<String> provinceNames;

    private ArrayAdapter<String> provinceAdapter;

    /**
     * tb_region rows as column-name maps; onItemSelected reads region_id from the row at the
     * spinner position, so row order must match the adapter's name order.
     */
    private List<HashMap<String, String>> provinceRecords;

    private List<HashMap<String, String>> cityRecords;

    /**
     * Names shown by cityAdapter; loadCities refills it from districtRecords, keeping the two
     * lists index-aligned.
     */
    private ArrayList<String> cityNames;

    private ArrayAdapter<String> cityAdapter;

    private List<HashMap<String, String>> districtRecords;

    /** 数据库 */
    private SQLiteManager database;
    /** loading dialog **/
    private LoadingDialog loadingDialog;

    /**
     * Id of the address being edited, sent as address_id in edit mode.
     */
    private String addressId;
    /**
     * consignee, mobile and detailAddress are set by validateInput just before a request is queued
     * and read later inside getParams.
     */
    private String consignee;
    private String mobile;
    private String detailAddress;
    /**
     * The edited address from the model extra; also published as addressModify in the shared
     * attributes until onDestroy removes it.
     */
    private AddressList addressModel;
    private Dialog locationDialog;
    /**
     * Province, city and district chosen in the region dialog, in that order, read by getParams at
     * indexes 0, 1 and 2; null until the address broadcast arrives.
     */
    private ArrayList<AddressEntity> selectedAddresses;
    /**
     * From the isCar extra; when true a successful add chains into setDefaultAddress instead of
     * finishing with RESULT_OK.
     */
    private boolean isFromCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        addressType = getIntent().getIntExtra("tag", 0);
        isFromCar = getIntent().getBooleanExtra("isCar", false);
        initViews();
    }

    private void initViews() {
        if(addressType == 1){
            ((TextView) findViewById(R.id.header_name)).setText("添加地址");
        }else if(addressType == 0){
            ((TextView) findViewById(R.id.header_name)).setText("修改地址");
        }
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        nameEdit = (EditText) findViewById(R.id.name_et);
        telEdit = (EditText) findViewById(R.id.tel_et);
        addressEdit = (EditText) findViewById(R.id.address_et);
        choiceText = (TextView) findViewById(R.id.choice_text);
        saveText = (TextView) findViewById(R.id.sure_text);
        saveText.setText("保存");
        saveText.setVisibility(View.VISIBLE);
        if(addressType == 1){
            nameEdit.setHint("收货人");
            telEdit.setHint("手机号码");
            addressEdit.setHint("详细地址");
            choiceText.setText("所在地区");
            nameEdit.setText("");
            telEdit.setText("");
            addressEdit.setText("");
        }else if(addressType == 0){
            nameEdit.setHint("收货人");
            telEdit.setHint("手机号码");
            addressEdit.setHint("详细地址");
            choiceText.setText("所在地区");
            // Mode 0 requires the model extra; the region text becomes province, city and district
            // joined with no separator, so validateInput's region check passes without picking a
            // region again.
            addressModel=(AddressList) getIntent().getExtras().getSerializable(
                    "model");
            UIApplication.getInstance().getAttributes().put("addressModify", addressModel);
            addressId = addressModel.getAddress_id();
            LogUtil.debug("tag","addressID=== "+addressId);
            nameEdit.setText(addressModel.getConsignee());
            telEdit.setText(addressModel.getMobile());
            addressEdit.setText(addressModel.getAddress());
            choiceText.setText(addressModel.getProvince()+addressModel.getCity()+addressModel.getDistrict());
        }
        saveText.setOnClickListener(this);
        choiceText.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so region picks announced by broadcast
        // reach this screen for its whole lifetime.
        registerAddressReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.choice_text:
            // Lists the tb_region rows whose parent_id is 1.
            showLocationDialog("1");
            break;
        case R.id.sure_text:
            if(addressType == 1){
                submitNewAddress();
            }else{
                submitModifiedAddress();
            }
            break;
        default:
            break;
        }

    }

    /**
     * show location dialog
     */
    private void showLocationDialog(String parent_id) {
        // A new dialog and a new SQLiteManager are made on each tap; the database is closed once
        // the list is built and the dialog shown, since the adapter works from the AddressEntity
        // list.
        locationDialog = new Dialog(this, R.style.myDialog);
        View v = LayoutInflater.from(this).inflate(
                R.layout.dialog_choicelocation_detail, null);
        locationDialog.setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(
                        UIApplication.getInstance(), 500.0F)));

        List<AddressEntity> list = new ArrayList<AddressEntity>();

        database = new SQLiteManager(this);
        String sql = "SELECT * FROM tb_region WHERE parent_id=?";
        List<HashMap<String, String>> cursor = database.queryRecord(sql,
                parent_id);
        // Each entity keeps only region_id and region_name, in the query's row order.
        for (HashMap<String, String> hashMap : cursor) {
            AddressEntity addressEntity = new AddressEntity();

                addressEntity.setId(hashMap.get("region_id").toString());
                addressEntity.setName(hashMap.get("region_name").toString());
            list.add(addressEntity);
        }

        ListView listView = (ListView) locationDialog.getWindow().findViewById(
                R.id.dialog_list_locationList);
        TextView title = (TextView) locationDialog.getWindow().findViewById(
                R.id.dialog_tv_title);
        // The adapter gets the dialog and its title view; the final choice reaches this screen
        // through addressReceiver, not through a return value.
        listView.setAdapter(new LocationAdapter(AccountAddressActivity.this,
                list, locationDialog, title));
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        locationDialog.setCancelable(true);
        locationDialog.show();
        database.close();

    }

    private void submitNewAddress(){
        // Besides checking, this fills consignee, mobile and detailAddress, which getParams below
        // reads.
        if(!validateInput()){
            return;
        }

        loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
        loadingDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.shop.example/api/my/addaddress/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // From the cart, the new address_id is read and made default, and the loading
                // dialog is left showing for that second request; a null response leaves the
                // screen as it is.
                if(isFromCar){
                    if (response!=null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String address_id = jsonObject.optString("address_id");
                            setDefaultAddress(address_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            ToastUtil.show("添加地址失败，请重试");
                        }
                    }
                } else {
                    loadingDialog.dismiss();
                    ToastUtil.show("添加地址成功");
                    // Clears the shared region selection once it has been saved.
                    UIApplication.getInstance().getAttributes().remove("address");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.show("添加地址失败，请重试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("consignee", consignee);
                // In add mode the region text leaves its placeholder only when the receiver got a
                // list of at least three entries, so passing validateInput means indexes 0 to 2
                // exist here.
                params.put("province_id", selectedAddresses.get(0).getId());
                params.put("city_id", selectedAddresses.get(1).getId());
                params.put("district_id", selectedAddresses.get(2).getId());
                params.put("address", detailAddress);
                params.put("mobile", mobile);

                return params;
            }
        };
        RequestManager.getInstance().addRequest(stringRequest);
    }

    /**
     * Marks the just-created address as default through the shared ApiRequest instance; on success
     * it flags isCar in the shared attributes and opens WXPayEntryActivity. The loading dialog
     * from submitNewAddress stays up on success, and onDestroy dismisses it after finish().
     */
    private void setDefaultAddress(String address_id) {
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.shop.example/api/my/updatedefaultaddress/");
        apiRequest.addParam("address_id", address_id);
        StringRequest stringRequest = new StringRequest(apiRequest.getUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response!=null) {
                    ToastUtil.show("添加地址成功");
                    Intent intent = new Intent(AccountAddressActivity.this, WXPayEntryActivity.class);
                    UIApplication.getInstance().getAttributes().put("isCar", true);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.show("设置默认地址失败，请重试");
            }
        });
        RequestManager.getInstance().addRequest(stringRequest);
    }

    private void submitModifiedAddress(){
        if(!validateInput()){
            return;
        }

        loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
        loadingDialog.show();

        // Saves the edits; any non-error response is treated as success.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.shop.example/api/my/updateaddress/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                    loadingDialog.dismiss();
                    ToastUtil.show("修改地址成功");
                    setResult(RESULT_OK);
                    UIApplication.getInstance().getAttributes().remove("address");
                    finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.show("修改地址失败，请重试");
            }
        }) {
            // Volley calls getParams when it builds the POST body, so the region lookups below run
            // at send time, not at click time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // A fresh region pick has three or more entries; otherwise the ids are rebuilt
                // from the names stored in the edited model.
                if (selectedAddresses!=null&&selectedAddresses.size()>=3) {
                    params.put("address_id", addressId);
                    params.put("consignee", consignee);
                    params.put("province_id", selectedAddresses.get(0).getId());
                    params.put("city_id", selectedAddresses.get(1).getId());
                    params.put("district_id", selectedAddresses.get(2).getId());
                    params.put("address", detailAddress);
                    params.put("mobile", mobile);
                } else {
                    // 未重新选择地区时，按原地址的地区名称查出地区id
                    database = new SQLiteManager(AccountAddressActivity.this);
                    String sql = "SELECT region_id FROM tb_region WHERE region_name=?";
                    String province_id;
                    List<HashMap<String, String>> cursor = database.queryRecord(sql,
                            addressModel.getProvince());
                    // Province and city take the first row with a matching name; an empty result
                    // leaves the id as an empty string.
                    HashMap<String, String> hashMaps = cursor.isEmpty() ? null : cursor.get(0);
                    province_id = hashMaps == null ? "" : hashMaps.get("region_id").toString();
                    String sql2 = "SELECT region_id FROM tb_region WHERE region_name=?";
                    String city_id;
                    List<HashMap<String, String>> cursor2 = database.queryRecord(sql2,
                            addressModel.getCity());
                    HashMap<String, String> hashMaps2 = cursor2.isEmpty() ? null : cursor2.get(0);
                    city_id = hashMaps2 == null ? "" : hashMaps2.get("region_id").toString();
                    String sql3 = "SELECT region_id, parent_id FROM tb_region WHERE region_name=?";
                    String district_id;
                    List<HashMap<String, String>> cursor3 = database.queryRecord(sql3,
                            addressModel.getDistrict());
                    HashMap<String, String> hashMaps3 = cursor3.isEmpty() ? null : cursor3.get(0);
                    // District names can repeat across cities, so a row whose parent_id equals the
                    // resolved city_id wins: two matching rows with parent ids 17 and 23 and a
                    // city_id of 23 give the second row. With no parent match the first row is
                    // kept.
                    for (HashMap<String, String> row : cursor3) {
                        if (city_id.equals(row.get("parent_id"))) {
                            hashMaps3 = row;
                            break;
                        }
                    }
                    district_id = hashMaps3 == null ? "" : hashMaps3.get("region_id").toString();
                    database.close();
                    params.put("address_id", addressId);
                    params.put("consignee", consignee);
                    // Where a lookup found nothing, the region name itself is sent in place of the
                    // id.
                    params.put("province_id", TextUtils.isEmpty(province_id)?addressModel.getProvince():province_id);
                    params.put("city_id", TextUtils.isEmpty(city_id)?addressModel.getCity():city_id);
                    params.put("district_id", TextUtils.isEmpty(district_id)?addressModel.getDistrict():district_id);
                    params.put("address", detailAddress);
                    params.put("mobile", mobile);
                }
                return params;
            }
        };
        RequestManager.getInstance().addRequest(stringRequest);
    }

    /**
     * Cascading picker handler: a province pick reloads provinceNames with that province's child
     * regions and cascades to the first one through loadCities(0); a city pick reloads the
     * districts; a district pick only records its region_id in the spinner tag.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        switch (parent.getId()) {
        case R.id.choicelocationdialog_spinner_province:
            String sqlCity = "SELECT * FROM tb_region WHERE parent_id=?";
            String region_id = provinceRecords.get(position).get("region_id")
                    .toString();
            provinceSpinner.setTag(region_id);
            cityRecords = database.queryRecord(sqlCity, region_id);
            provinceNames.clear();
            for (HashMap<String, String> hashMap : cityRecords) {
                provinceNames
                        .add(hashMap.get("region_name").toString());
            }
            provinceAdapter.notifyDataSetChanged();

            loadCities(0);
            break;
        case R.id.choicelocationdialog_spinner_city:
            loadCities(position);
            break;
        case R.id.choicelocationdialog_spinner_district:
            districtSpinner.setTag(districtRecords.get(position)
                    .get("region_id").toString());
            break;
        default:
            break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Takes the region at position in cityRecords, tags citySpinner with its id, loads its
     * children into districtRecords and cityNames, and preselects the first child's id on
     * districtSpinner; the chosen region needs at least one child row for that get(0).
     */
    private void loadCities(int position) {
        String sqlDistrict = "SELECT * FROM tb_region WHERE parent_id=?";
        String region_id = cityRecords.get(position).get("region_id")
                .toString();

        citySpinner.setTag(region_id);
        districtRecords = database.queryRecord(sqlDistrict, region_id);
        cityNames.clear();
        for (HashMap<String, String> hashMap : districtRecords) {
            cityNames.add(
                    hashMap.get("region_name").toString());
        }
        cityAdapter.notifyDataSetChanged();
        districtSpinner.setTag(districtRecords.get(0).get("region_id")
                .toString());

    }

    /** validate input **/
    private boolean validateInput() {

        // The fields are stored before any check, even when validation then fails. Checks run in
        // order and stop at the first failure with its own toast: name, phone, detail, region,
        // then phone format, so an empty phone never reaches isMobile.
        consignee = nameEdit.getText().toString().trim();
        mobile = telEdit.getText().toString().trim();
        detailAddress = addressEdit.getText().toString().trim();

        if (consignee.equals("")) {
            ToastUtil.show("请填写收货人姓名");
            return false;
        }

        if (mobile.equals("")) {
            ToastUtil.show("请填写联系电话");
            return false;
        }

        if (detailAddress.equals("")) {
            ToastUtil.show("请填写详细地址");
            return false;
        }

        // The placeholder text means no region was chosen; in edit mode the pre-filled region text
        // passes this check.
        if (choiceText
                .getText().toString().equals("所在地区")) {
            ToastUtil.show("请选择地区");
            return false;
        }

        if(!NumberUtils.isMobile(mobile)){
            ToastUtil.show("请输入正确的手机号");
            return false;
        }

        return true;
    }

    /**
     * Runs on each setaddress broadcast: reads the list under address from the shared attributes
     * and, with at least three entries, shows their names joined without separators; a shorter or
     * missing list leaves the text unchanged but still replaces selectedAddresses.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            selectedAddresses = (ArrayList<AddressEntity>) UIApplication.getInstance().getAttributes().get("address");
            if (selectedAddresses!=null&&selectedAddresses.size()>=3) {
                StringBuffer sb = new StringBuffer();
                for (AddressEntity addressEntity : selectedAddresses) {
                    sb.append(addressEntity.getName());
                }
                choiceText.setText(sb.toString());
            }
        }
    };
    private void registerAddressReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalsaria.setaddress");
        registerReceiver(addressReceiver, intentFilter);
    }

    @Override
    public void refreshViewAfterLogin() {

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(addressReceiver);
        // Removes the model published in initViews.
        UIApplication.getInstance().getAttributes().remove("addressModify");
        // loadingDialog is null until a submit has run; the call is wrapped so that case, or any
        // other failure, is ignored while teardown continues.
        try {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
