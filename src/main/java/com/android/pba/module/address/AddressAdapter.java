/*
 * Shows delivery addresses in a RecyclerView and turns taps on each row into server requests and
 * updates to shared state. bindItem fills a row and wires four listeners. The checkbox sends a
 * set-default request. The edit button opens AccountAddressActivity for a result and records the
 * row in editPosition. The delete button asks for confirmation through TipDialog and then sends a
 * delete request. A row tap stores the address as the selection. Network callbacks change
 * addressList in place, rebind every row with notifyDataSetChanged, and publish the change as an
 * AddressEvent on the default EventBus and in the application object map. The Context is cast to
 * Activity, PBABaseActivity and AddressListActivity, so these paths need an AddressListActivity as
 * context.
 */
package com.android.pba.module.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AccountAddressActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.event.AddressEvent;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    /**
     * Used to inflate rows, build dialogs, read strings and start activities, and cast to the host
     * activity types.
     */
    private Context context;
    /**
     * Owned by the adapter. setAddresses copies entries into this same list object, and callbacks
     * and updateAddress change it in place.
     */
    private List<AddressList> addressList = new ArrayList();
    /**
     * Created on the first set-default or delete click and reused after that. The network
     * callbacks dismiss it.
     */
    private LoadDialog loadDialog;
    private int defaultPosition;//默认地址的位置
    /**
     * updateAddress writes the edited address at this index, so it must still point at the edited
     * row when the result comes back.
     */
    private int editPosition;//编辑地址的位置

    public AddressAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(AddressAdapter.AddressViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public AddressAdapter.AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AddressViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false);
        return new AddressViewHolder(itemView);
    }

    /**
     * The listeners capture position when the row is bound. Every data change ends in
     * notifyDataSetChanged, which rebinds all rows, so the captured indices match the list again.
     * A null entry leaves the row's views and listeners as they were last bound.
     */
    public void bindItem(AddressAdapter.AddressViewHolder holder, final int position) {
        final AddressList address = addressList.get(position);
        if (address != null) {
            holder.consigneeText.setText(address.getConsignee());
            holder.phoneText.setText(address.getMobile());
            // The parts are joined with no separator, for example province, then city, then
            // district, then street.
            holder.addressText.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());

            // Only the exact string "1" counts as default. Any other value shows the row as not
            // default.
            if (address.getIs_default().equals("1")) {
                holder.defaultCheckBox.setChecked(true);
                holder.defaultText.setText(context.getString(R.string.default_address));
                // Records the default row as a side effect of binding, so it reflects the rows
                // bound most recently.
                defaultPosition = position;
            } else {
                holder.defaultCheckBox.setChecked(false);
                holder.defaultText.setText(context.getString(R.string.set_default_address));
            }

            // Tapping a CheckBox toggles it before onClick runs. Keeping the view here lets the
            // listener force the current default back to checked.
            final CheckBox checkBox = holder.defaultCheckBox;
            holder.defaultCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (address.getIs_default().equals("1")) {
                        checkBox.setChecked(true);
                        ToastUtils.showShortToast("已经是默认地址了！");
                    } else {
                        if (null == loadDialog) {
                            loadDialog = new LoadDialog(context);
                        }
                        loadDialog.show();
                        // The position is passed so the success callback can mark that row as the
                        // new default.
                        setDefaultAddress(address.getAddress_id(), position);
                    }
                }
            });

            holder.editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AccountAddressActivity.class);
                    intent.putExtra("tag", AccountAddressActivity.CHANGE);
                    intent.putExtra(AccountAddressActivity.ADDRESS_MODEL, address);
                    ((Activity) context).startActivityForResult(intent, 0);
                    editPosition = position;
                }
            });

            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default address cannot be deleted. A toast is shown and no request is
                    // sent.
                    if (address.getIs_default().equals("1")) {
                        ToastUtils.showShortToast("默认地址不能删除！");
                    } else {
                        final TipDialog dialog = new TipDialog(context);
                        dialog.setTip("您是否要删除本收货地址？");
                        dialog.setSureListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (null == loadDialog) {
                                    loadDialog = new LoadDialog(context);
                                }
                                loadDialog.show();
                                // The dialog is already dismissed. Only the loading dialog stays
                                // up until the delete callback runs.
                                deleteAddress(address.getAddress_id(), position);
                            }
                        });
                        dialog.show();
                    }
                }
            });

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //需要时选中该地址并关闭页面
                    AddressListActivity addressListActivity = (AddressListActivity) context;
                    // A row tap does nothing unless the activity was started with the need-finish
                    // extra set to true.
                    if (addressListActivity.isNeedFinish()) {
                        saveSelectedAddress(address);
                        addressListActivity.finish();
                    }
                }
            });
        }
    }

    /**
     * 获取地址的数量
     */
    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * With an address, stores it under ADDRESS_MODEL and posts an AddressEvent of type 2 carrying
     * it. With null, only the "address_list" entry is written. That entry is written in both
     * cases, so other screens see the list as it is after each change.
     */
    private void saveSelectedAddress(AddressList address) {
        if (null != address) {
            UIApplication.getInstance().getObjMap().put(AccountAddressActivity.ADDRESS_MODEL, address);
            AddressEvent addressEvent = new AddressEvent(2);
            addressEvent.setAddress(address);
            EventBus.getDefault().post(addressEvent);
        }
        UIApplication.getInstance().getObjMap().put("address_list", addressList);
    }

    public void setAddresses(List<AddressList> addressList) {
        this.addressList.clear();
        // Copies the elements, so later changes to the caller's list do not reach the adapter.
        this.addressList.addAll(addressList);
        notifyDataSetChanged();
    }

    /**
     * Sends the delete request for one id. On success it removes the row at the captured position
     * and publishes the removal. Both callbacks skip all UI work once the activity is finishing.
     */
    private void deleteAddress(final String id, final int position) {
        Map<String, String> params = new HashMap();
        params.put("address_id", id);
        VolleyManager.getInstance().getWithParams("https://app.store.example/api/my/deleteaddress/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                if (!((Activity) context).isFinishing()) {
                    loadDialog.dismiss();
                    ToastUtils.showShortToast("地址删除成功!");
                    // If the stored selected address is the one just deleted, it is removed so
                    // later readers do not pick up an address that no longer exists.
                    AddressList address = (AddressList) UIApplication.getInstance().getObjMap().get(AccountAddressActivity.ADDRESS_MODEL);
                    if (null != address && address.getAddress_id().equals(id)) {
                        UIApplication.getInstance().getObjMap().remove(AccountAddressActivity.ADDRESS_MODEL);
                    }
                    // Removes by the index captured at bind time, not by id.
                    addressList.remove(position);
                    notifyDataSetChanged();
                    // Passing null only refreshes the stored list, which now lacks the deleted
                    // row.
                    saveSelectedAddress(null);

                    // Type 3 event. The model carries only the deleted id, since the full entry is
                    // already removed from the list.
                    AddressEvent addressEvent = new AddressEvent(3);
                    AddressList addresModel = new AddressList();
                    addresModel.setAddress_id(id);
                    addressEvent.setAddress(addresModel);
                    EventBus.getDefault().post(addressEvent);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!((Activity) context).isFinishing()) {
                    loadDialog.dismiss();
                    ToastUtils.showShortToast("地址删除失败，请重试!");
                }
            }
        }, ((PBABaseActivity) context).TAG);
    }

    /**
     * Sends the set-default request. On success it moves the "1" flag to the chosen row, saves
     * that row as the selection, and closes the screen when the host asks for it.
     */
    private void setDefaultAddress(final String address_id, final int position) {
        Map<String, String> params = new HashMap();
        params.put("address_id", address_id);
        VolleyManager.getInstance().getWithParams("https://app.store.example/api/my/updatedefaultaddress/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                if (!((PBABaseActivity) context).isFinishing()) {
                    loadDialog.dismiss();
                    ToastUtils.showShortToast("设置默认收货地址成功!");
                    // Clears the flag on every row before the new default is marked.
                    for (AddressList item : addressList) {
                        if (item != null) {
                            item.setIs_default("0");
                        }
                    }

                    // Example: with three rows, row 0 as default, and row 2 tapped, the loop sets
                    // all flags to "0" and this sets row 2 to "1", so exactly one row is marked.
                    AddressList newDefaultAddress = addressList.get(position);
                    newDefaultAddress.setIs_default("1");
                    defaultPosition = position;
                    notifyDataSetChanged();
                    // The new default also becomes the selected address, so a type 2 event is
                    // posted with it.
                    saveSelectedAddress(newDefaultAddress);
                    AddressListActivity addressListActivity = (AddressListActivity) context;
                    if (addressListActivity.isNeedFinish()) {
                        addressListActivity.finish();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!((PBABaseActivity) context).isFinishing()) {
                    loadDialog.dismiss();
                    ToastUtils.showShortToast("设置失败，请重试");
                    // The tap already checked the box, but the data still says "0". Rebinding sets
                    // the box back to unchecked.
                    notifyDataSetChanged();
                }
            }
        }, ((PBABaseActivity) context).TAG);
    }

    public void addAddress(AddressList address) {
        // Appends at the end. The new row is not checked against the default flags of the other
        // rows.
        addressList.add(address);
        notifyDataSetChanged();
    }

    public void updateAddress(AddressList addressBean) {
        // Replaces the row at editPosition, which the last edit click set.
        addressList.set(editPosition, addressBean);
        notifyDataSetChanged();

        //从购物车进入且该地址为默认地址时做标记
        if (((AddressListActivity) context).isFromCart() && "1".equals(addressBean.getIs_default())) {
            // Stores true under "isCar", the same text as AddressListActivity.IS_FROM_CART.
            UIApplication.getInstance().getObjMap().put("isCar", true);
        }
    }

    /**
     * Looks up each row's views once, so binding does not repeat findViewById calls.
     */
    static
    class AddressViewHolder extends RecyclerView.ViewHolder {

        private final TextView consigneeText;
        private final TextView phoneText;
        private final TextView addressText;
        private final TextView defaultText;
        private final TextView editButton;
        private final TextView deleteButton;
        private final CheckBox defaultCheckBox;

        public AddressViewHolder(View itemView) {
            super(itemView);
            consigneeText = (TextView) itemView.findViewById(R.id.tv_consignee);
            phoneText = (TextView) itemView.findViewById(R.id.tv_user_phone);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            defaultText = (TextView) itemView.findViewById(R.id.tv_default_address);
            editButton = (TextView) itemView.findViewById(R.id.tv_edit_address);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete_address);
            defaultCheckBox = (CheckBox) itemView.findViewById(R.id.check_box_is_default);
        }
    }
}
