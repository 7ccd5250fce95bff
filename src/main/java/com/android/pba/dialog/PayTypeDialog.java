/*
 * Lets the user choose between two payment options, weixin and zhifubao, and reports the choice
 * through OnPayTypeSelectListener. initContentView inflates the selector layout, starts with
 * weixin checked, and wires the rows and check boxes so that the clicked option ends up checked
 * and the other cleared. The pay button reports the code of the checked option and then dismisses
 * the dialog. Tapping the touch_outside view dismisses it without reporting anything.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.android.pba.R;
import com.android.pba.view.SmoothCheckBox;

/**
 * 支付方式选择框
 */

public class PayTypeDialog extends BaseDialog{

    /**
     * Codes passed to onPayTypeSelected; they match the values in OrderModifyDialog.
     */
    public static final int WEIXIN = 61;
    public static final int ZHIFUBAO = 4;

    private OnPayTypeSelectListener payTypeSelectListener;

    public PayTypeDialog(Context context) {
        super(context);
    }

    public PayTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void initContentView(final Context context) {

        View root = LayoutInflater.from(context).inflate(R.layout.dialog_pay_type_selector, null);
        final SmoothCheckBox weixinCheck = (SmoothCheckBox) root.findViewById(R.id.check_weixin);
        // Default selection, so pressing pay straight away reports WEIXIN.
        weixinCheck.setChecked(true,false);
        final SmoothCheckBox zhifubaoCheck = (SmoothCheckBox) root.findViewById(R.id.check_zhifubao);

        // touch_outside is a view in the inflated layout; clicking it closes the dialog with no
        // selection reported.
        root.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing())
                    dismiss();
            }
        });
        // The selection is set explicitly rather than toggled, so clicking the selected option
        // again keeps it selected.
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
        root.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // weixin is tested first, so it wins if both boxes report checked. If neither
                // does, no callback is made, but the dialog still closes.
                if (weixinCheck.isChecked()){
                    if (payTypeSelectListener != null){
                        payTypeSelectListener.onPayTypeSelected(WEIXIN);
                    }
                }else if (zhifubaoCheck.isChecked()){
                    if (payTypeSelectListener != null){
                        payTypeSelectListener.onPayTypeSelected(ZHIFUBAO);
                    }
                }

                // Dismissal follows the callback, so the listener runs while the dialog is still
                // showing.
                if (isShowing()){
                    dismiss();
                }
            }
        });

        setContentView(root);
    }

    public void setPayTypeSelectListener(OnPayTypeSelectListener payTypeSelectListener) {
        this.payTypeSelectListener = payTypeSelectListener;
    }

    public interface OnPayTypeSelectListener{
        /**
         * 支付方式
         * @param payType 支付方式
         */
        void onPayTypeSelected(int payType);
    }
}
