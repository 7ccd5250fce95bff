/*
 * Builds a dialog that shows an order's number, amount and consignee address, and lets the user
 * pick one of two payment options, weixin or zhifubao. initContentView inflates the layout, keeps
 * the text views in fields and wires the clicks. setOrderInfo and setAddress later write into
 * those fields, so initContentView must already have run. Four click handlers keep the two check
 * boxes mutually exclusive, and the pay action reports the chosen code to an OnPayListener before
 * it dismisses the dialog.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.OrderInfo;
import com.android.pba.module.address.AddressListActivity;
import com.android.pba.view.SmoothCheckBox;

/**
 * 修改订单信息对话框
 */
public class OrderModifyDialog extends BaseDialog {

    /**
     * Codes handed to OnPayListener.onPaySelected; PayTypeDialog declares the same pair of values.
     */
    public static final int WEIXIN = 61;
    public static final int ZHIFUBAO = 4;
    /**
     * Optional; while it is null, choosing pay only dismisses the dialog.
     */
    private OnPayListener onPayListener;
    private TextView orderNum;
    private TextView orderAmount;
    private TextView consignee;
    private TextView consigneePhone;
    private TextView consigneeAddress;

    public OrderModifyDialog(Context context) {
        super(context);
    }

    public OrderModifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected OrderModifyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void initContentView(final Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_order_modify_layout, null);

        ((TextView) root.findViewById(R.id.tv_user_name_hint)).setTextColor(context.getResources().getColor(R.color.pba_color_gray));
        ((TextView) root.findViewById(R.id.tv_address_hint)).setTextColor(context.getResources().getColor(R.color.pba_color_gray));
        // The layout's own pay button is hidden; payment is started from tv_pay below instead.
        root.findViewById(R.id.btn_pay).setVisibility(View.GONE);

        orderNum = (TextView) root.findViewById(R.id.tv_order_num);
        orderAmount = (TextView) root.findViewById(R.id.tv_order_amount);
        consignee = (TextView) root.findViewById(R.id.tv_consignee);
        consignee.setTextColor(context.getResources().getColor(R.color.pba_color_gray));
        consigneePhone = (TextView) root.findViewById(R.id.tv_phone);
        consigneePhone.setTextColor(context.getResources().getColor(R.color.pba_color_gray));
        consigneeAddress = (TextView) root.findViewById(R.id.tv_address);
        consigneeAddress.setTextColor(context.getResources().getColor(R.color.pba_color_gray));
        final SmoothCheckBox weixinCheck = (SmoothCheckBox) root.findViewById(R.id.check_weixin);
        // weixin starts selected, so pressing pay with no user action reports WEIXIN.
        weixinCheck.setChecked(true,false);
        final SmoothCheckBox zhifubaoCheck = (SmoothCheckBox) root.findViewById(R.id.check_zhifubao);
        // The row and the box itself both set the pair explicitly rather than toggling. A click on
        // an already selected option therefore keeps it selected and keeps the other cleared.
        root.findViewById(R.id.ll_weixin_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinCheck.setChecked(true,true);
                zhifubaoCheck.setChecked(false,true);
            }
        });
        root.findViewById(R.id.ll_zhifubao_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinCheck.setChecked(false,true);
                zhifubaoCheck.setChecked(true,true);
            }
        });
        weixinCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinCheck.setChecked(true,true);
                zhifubaoCheck.setChecked(false,true);
            }
        });
        zhifubaoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinCheck.setChecked(false,true);
                zhifubaoCheck.setChecked(true,true);
            }
        });

        root.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the case where neither box reports checked; then nothing is reported and
                // the dialog stays open.
                if (!weixinCheck.isChecked()&&!zhifubaoCheck.isChecked()){
                    ToastUtils.showShortToast("请先选择一种支付方式！");
                }else {
                    if (onPayListener != null) {
                        // weixin takes priority: any state where its box is checked yields 61, and
                        // every other state yields 4. The listener runs before dismiss.
                        onPayListener.onPaySelected(weixinCheck.isChecked()?WEIXIN:ZHIFUBAO);
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        });
        root.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing())
                    dismiss();
            }
        });
        root.findViewById(R.id.rl_modify_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigator receives the IS_NEED_FINISH flag set to true. The dialog is not
                // dismissed here, and setAddress is the public way to refresh the shown address
                // afterwards.
                Navigator.startActivityIfNetworkAvailable(context, AddressListActivity.class,AddressListActivity.IS_NEED_FINISH, true);
            }
        });

        setContentView(root);
    }

    public void setOrderInfo(OrderInfo info) {
        // A null order closes the dialog and shows an error toast; no field is written.
        if (info == null) {
            dismiss();
            ToastUtils.showShortToast("订单信息错误!");
            return;
        }

        // The number is appended to the order_id_ string resource; a null number gives just the
        // prefix.
        orderNum.setText(getContext().getString(R.string.order_id_) +
                (info.getOrder_sn() == null ? "" : info.getOrder_sn()));
        // TextUtils.isEmpty treats null and "" alike, so both show as 0. A total of "25.80" gives
        // the order_amount text plus ¥25.80, and a missing total gives ¥0.
        orderAmount.setText(getContext().getString(R.string.order_amount)
                + "¥" + (TextUtils.isEmpty(info.getTotal_money()) ? "0" : info.getTotal_money()));
        setAddress(info.getConsignee(), info.getMobile(), info.getProvince_cn(),
                info.getCity_cn(), info.getDistrict_cn(), info.getAddress());
    }

    /**
     * Joins the four address parts with no separator, and each null part becomes empty: province
     * A, city null, district C and address D show as ACD. Name and phone likewise show empty when
     * null.
     */
    public void setAddress(String userName, String phone, String province,
                           String city, String district, String address) {
        consignee.setText(userName == null ? "" : userName);
        consigneePhone.setText(phone == null ? "" : phone);
        consigneeAddress.setText(
                (province == null ? "" : province)
                        + (city == null ? "" : city)
                        + (district == null ? "" : district)
                        + (address == null ? "" : address));
    }

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    public interface OnPayListener {
        void onPaySelected(int payType);
    }

}
