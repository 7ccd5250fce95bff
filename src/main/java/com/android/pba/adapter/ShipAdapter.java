/*
 * Lists the user's shipping addresses and handles each row's actions: picking an address, editing
 * it, deleting it and making it the default. getView binds each AddressList into a recycled row
 * and attaches click listeners that capture that row's entry. Delete and set-default send a GET
 * request through VolleyManager and, on success, change the shared list in place and call
 * notifyDataSetChanged. Picking an address or changing the default hands results back by putting
 * the entry under "model" and the list under "address_list" in UIApplication's object map, and may
 * then finish the host Activity. The host must be a ShipAddressActivity, because the edit action
 * casts the context to it.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AccountAddressActivity;
import com.android.pba.activity.ShipAddressActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.ChoiceDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AddressList;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址适配器
 *
 */
public class ShipAdapter extends BaseAdapter {

    /**
     * Shared with the caller: delete removes entries from it and set-default rewrites is_default
     * on its items. The same instance is published under "address_list", so readers of the object
     * map see these edits.
     */
    private final List<AddressList> list;
    // 上下文对象
    private final Activity context;
    /**
     * Holds only the most recently opened delete confirmation, which cancelListener dismisses;
     * each delete click replaces it with a new dialog.
     */
    private ChoiceDialog choiceDialog;// 自定义的提示Dialog
    /**
     * Set while binding to the last bound row whose is_default is "1", and starts at 0. After a
     * successful default change, is_default on every row except the new default is set to "0".
     */
    private Integer defaultPosition = 0;// 默认地址所在的position
    private final int account;// 跳转来源，为1时设置默认地址后关闭页面

    public ShipAdapter(Activity context, List<AddressList> list, int account) {
        this.list = list;
        this.context = context;
        this.account = account;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AddressViewHolder holder;
        if (convertView == null) {
            holder = new AddressViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_ship, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.shipadapter_tv_name);
            holder.tel = (TextView) convertView
                    .findViewById(R.id.shipadapter_tv_tel);
            holder.address = (TextView) convertView
                    .findViewById(R.id.shipadapter_tv_address);
            holder.defaultCheck = (CheckBox) convertView
                    .findViewById(R.id.shipadapter_cb_default);
            holder.setDefaultText = (TextView) convertView
                    .findViewById(R.id.shipadapter_tv_setDefault);
            holder.editLayout = (LinearLayout) convertView
                    .findViewById(R.id.shipadapter_ll_edit);
            holder.deleteLayout = (LinearLayout) convertView
                    .findViewById(R.id.shipadapter_ll_del);
            holder.mainLayout = (LinearLayout) convertView
                    .findViewById(R.id.shipadapter_ll_mainLayout);
            holder.firstView = convertView
                    .findViewById(R.id.first_view);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        // first_view is hidden on the first row and shown on every later row; both branches are
        // needed since a recycled view may carry either state.
        if (position == 0) {
            holder.firstView.setVisibility(View.GONE);
        } else {
            holder.firstView.setVisibility(View.VISIBLE);
        }
        final AddressList address = list.get(position);
        holder.name.setText(address.getConsignee());
        holder.tel.setText(address.getMobile());
        // The parts are joined with no separator, so the row shows province, city, district and
        // street as one run of text.
        holder.address.setText(address.getProvince() + address.getCity()
                + address.getDistrict() + address.getAddress());
        // A default row is checked and made unclickable so it cannot be unset from here. Other
        // rows stay clickable so tapping the box starts a default change. getIs_default must not
        // return null here, or this throws.
        if (address.getIs_default().equals("1")) {
            holder.defaultCheck.setChecked(true);
            holder.setDefaultText.setText("默认地址");
            holder.defaultCheck.setClickable(false);
            defaultPosition = position;
        } else {
            holder.defaultCheck.setChecked(false);
            holder.setDefaultText.setText("设为默认地址");
            holder.defaultCheck.setClickable(true);
        }
        holder.editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,
                        AccountAddressActivity.class);
                // Opens the editor for a result with request code 0 and records this row's
                // position in ShipAddressActivity so the result can be matched to it.
                intent.putExtra("tag", 0);
                intent.putExtra(AccountAddressActivity.ADDRESS_MODEL, address);
                context.startActivityForResult(intent, 0);
                ((ShipAddressActivity) context).setSelectPosition(position);
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The default address cannot be deleted; the user gets a toast and no confirmation
                // dialog opens.
                if (address.getIs_default().equals("1")) {
                    ToastUtils.showShortToast("您不能删除默认收货地址");
                    return;
                }
                choiceDialog = new ChoiceDialog(context);
                choiceDialog.setTip("您是否要删除本收货地址？");
                choiceDialog.setCancleListener(cancelListener);
                choiceDialog.setSureListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        choiceDialog.dismiss();
                        final LoadDialog dialog = new LoadDialog(context,
                                R.style.loading_dialog_themes);
                        dialog.setTip("正在删除...");
                        dialog.show();
                        // If the address being deleted is the one stored as the chosen "model", it
                        // is dropped from the object map, matched by address_id. This happens
                        // before the request, so it stays dropped even if the delete then fails.
                        AddressList del_address = (AddressList) UIApplication
                                .getInstance().getObjMap().get("model");
                        if (del_address != null
                                && address.getAddress_id().equals(
                                del_address.getAddress_id())) {
                            UIApplication.getInstance().getObjMap()
                                    .remove("model");
                        }
                        // 调用Volley提交请求
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("address_id", address.getAddress_id());
                        VolleyManager.getInstance().getWithParams(
                                "http://app.shop.example/api/my/deleteaddress/", params,
                                new ResponseListener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        // Callbacks do nothing once the Activity is finishing, so
                                        // the loading dialog and the list are left untouched in
                                        // that case.
                                        if (!context.isFinishing()) {
                                            dialog.dismiss();
                                            ToastUtils
                                                    .showShortToast("删除成功");
                                            list.remove(address);
                                            // 此处使用直接改变数据源的方式更新数据，不需要返回数据
                                            notifyDataSetChanged();
                                            // The shortened list is stored under "address_list" so
                                            // screens reading the object map see the removal.
                                            UIApplication
                                                    .getInstance()
                                                    .getObjMap()
                                                    .put("address_list", list);
                                        }
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onError(VolleyError error) {
                                        if (!context.isFinishing()) {
                                            dialog.dismiss();
                                            ToastUtils
                                                    .showShortToast("删除失败，请重试");
                                        }
                                    }
                                }, null);
                    }
                });
                choiceDialog.show();
            }
        });

        // Tapping the CheckBox toggles it before this runs. For the current default,
        // notifyDataSetChanged just rebinds the row back to checked.
        holder.defaultCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (address.getIs_default().equals("1")) {
                    notifyDataSetChanged();
                    return;
                }
                // For any other row, the box now shows checked while the request runs. On failure,
                // the rebind in onError restores it to unchecked because is_default is still "0".
                final LoadDialog dialog = new LoadDialog(context,
                        R.style.loading_dialog_themes);
                dialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put("address_id", address.getAddress_id());
                VolleyManager.getInstance().getWithParams(
                        "http://app.shop.example/api/my/updatedefaultaddress/", params,
                        new ResponseListener<String>() {
                            @Override
                            public void onResponse(String s) {
                                if (context.isFinishing()) {
                                    return;
                                }
                                dialog.dismiss();
                                ToastUtils.showShortToast("设置默认收货地址成功");
                                holder.defaultCheck.setClickable(false);
                                holder.setDefaultText.setText("默认地址");
                                // Clears every other row, then marks the new default.
                                for (AddressList item : list) {
                                    // Uses reference comparison, so address must be the same
                                    // object as its entry in list; this holds because the listener
                                    // captured list.get(position).
                                    if (item != address) {
                                        item.setIs_default("0");
                                    }
                                }
                                address.setIs_default("1");
                                // The new default also becomes the chosen "model", and the list is
                                // republished before the rows are rebound.
                                UIApplication
                                        .getInstance()
                                        .getObjMap()
                                        .put("model", address);
                                UIApplication.getInstance().getObjMap()
                                        .put("address_list", list);
                                notifyDataSetChanged();
                                if (account == 1)
                                {
                                    context.finish();
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(VolleyError error) {
                                if (!context.isFinishing()) {
                                    dialog.dismiss();
                                    ToastUtils.showShortToast("设置失败，请重试");
                                    notifyDataSetChanged();
                                }
                            }
                        }, null);

            }
        });

        // Tapping the row body selects this address: it and the list are left in the object map
        // for the previous screen to read, and the Activity closes.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UIApplication.getInstance().getObjMap()
                        .put("model", address);
                UIApplication.getInstance().getObjMap()
                        .put("address_list", list);
                context.finish();
            }
        });

        return convertView;
    }

    /**
     * Shared by every delete dialog; it checks for null and isShowing, so a tap has no effect once
     * the dialog is already gone.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != choiceDialog && choiceDialog.isShowing()) {
                choiceDialog.dismiss();
            }
        }
    };

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private final static class AddressViewHolder {
        public TextView name;
        public TextView tel;
        public TextView address;
        public CheckBox defaultCheck;
        public TextView setDefaultText;
        public LinearLayout editLayout;
        public LinearLayout deleteLayout;
        public LinearLayout mainLayout;
        View firstView;
    }
}
