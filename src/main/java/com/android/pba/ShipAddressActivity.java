/*
 * Shows the user's shipping addresses in a list, with an add action in the header and in the empty
 * view. When the "tag" extra is true, the list comes from a "models" extra; otherwise it comes
 * from a network load. The network load also stores the list, and any default address, in the
 * application's attribute map. Adding opens AccountAddressActivity for a result, and an OK result
 * reloads the list from the server.
 */
package com.android.pba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pba.adapter.AddressListAdapter;
import com.android.pba.network.ApiRequest;
import com.android.pba.network.RequestManager;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.IntentAddressList;
import com.android.pba.util.LogUtil;
import com.android.pba.view.BlankView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址activity
 */
public class ShipAddressActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = ShipAddressActivity.class.getSimpleName();

    private final int requestCode = 1;

    private TextView sureText;
    private LinearLayout loadingLayout;
    private ListView addressListView;
    /**
     * Mirrors the "tag" extra. It is passed to each AddressListAdapter together with accountType.
     */
    private boolean tagMode;
    private List<AddressList> addresses = new ArrayList<AddressList>();
    private BlankView blankView;
    private int accountType;
    private boolean isCar;// 是否由购物车进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_ship);
        accountType = getIntent().getIntExtra("account", 0);
        isCar = getIntent().getBooleanExtra("iscar", false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        TextView headerName = (TextView) findViewById(R.id.header_name);
        headerName.setText("收货地址");

        sureText = (TextView) findViewById(R.id.sure_text);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        addressListView = (ListView) findViewById(R.id.address_list_view);
        blankView = (BlankView) findViewById(R.id.ship_bv_blank);
        sureText.setText("添加");
        blankView.setTipText("你还没有收货地址");
        blankView.setActionText("添加地址");
        sureText.setVisibility(View.VISIBLE);
        sureText.setOnClickListener(this);
        blankView.setOnActionClickListener(this);
        blankView.setVisibility(View.GONE);
        tagMode = getIntent().getBooleanExtra("tag", false);
        if (!tagMode) {
            loadAddresses();
        } else {
            // In tag mode the caller's list is shown without a request. A null "models" extra
            // falls back to the network load.
            IntentAddressList addressList = (IntentAddressList) getIntent().getExtras().getSerializable("models");
            if (addressList != null) {
                this.addresses.addAll(addressList.getList());
                if (addresses != null && !addresses.isEmpty()) {
                    addressListView.setAdapter(new AddressListAdapter(this, addresses, tagMode, accountType));
                }
                loadingLayout.setVisibility(View.GONE);
            }
            else {
                loadAddresses();
            }
        }
    }

    /**
     * 地址列表
     */
    private void loadAddresses() {

        // The three-argument StringRequest constructor issues a GET with no parameters. Each
        // successful response rebuilds the adapter from the parsed list.
        StringRequest request = new StringRequest("http://app.shop.example/api/my/addresslist/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingLayout.setVisibility(View.GONE);

                        // An empty result shows the blank view. It leaves addresses, the adapter
                        // and the stored attributes as they were.
                        if (ApiRequest.isEmptyResult(response)) {
                            addressListView.setVisibility(View.GONE);
                            blankView.setVisibility(View.VISIBLE);
                            return;
                        }

                        addressListView.setVisibility(View.VISIBLE);
                        /**解析数据*/
                        Type type = new TypeToken<List<AddressList>>() {
                        }.getType();
                        // Gson replaces the field with a new list. For example, a JSON array of
                        // two address objects yields two AddressList items.
                        addresses = new Gson().fromJson(response, type);


                        loadingLayout.setVisibility(View.GONE);
                        if (addresses.size() == 0) {
                            blankView.setVisibility(View.VISIBLE);
                        } else {
                            blankView.setVisibility(View.GONE);
                        }
                        addressListView.setAdapter(new AddressListAdapter(ShipAddressActivity.this, addresses, tagMode, accountType));
                        // Publishes the list under "address_list" in the application's attribute
                        // map. "model" is written only when a default is found, so any earlier
                        // value there is otherwise kept.
                        UIApplication.getApp().getAttributes()
                                .put("address_list", addresses);

                        AddressList temp = findDefaultAddress();
                        if (temp != null) {
                            UIApplication.getApp().getAttributes().put("model", temp);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(ShipAddressActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Returns the first address whose is_default equals "1", or null when none does. equals is
     * called on the field, so each item needs a non-null is_default.
     */
    private AddressList findDefaultAddress() {
        for (AddressList list : addresses) {
            if (list.getIs_default().equals("1")) {
                return list;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        /**跳转到添加地址界面*/
        Intent intent = new Intent(this, AccountAddressActivity.class);
        // Both the header "添加" text and the blank view's action land here. "tag" is sent as the
        // int 1, and the isCar flag is forwarded under "isCar".
        intent.putExtra("tag", 1);
        intent.putExtra("isCar", isCar);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void refreshViewAfterLogin() {
        // NOTHING TO DO
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result triggers a fresh load, whatever its request code. The requestCode field is
        // used only when starting the add screen.
        if(resultCode == Activity.RESULT_OK){
            LogUtil.debug(TAG, "--Result ok---");
            loadAddresses();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
