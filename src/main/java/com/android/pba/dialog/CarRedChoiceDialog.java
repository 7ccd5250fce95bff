/*
 * A dialog listing WalletEntity items in a ListView through CartSpinnerAdapter. A tap sends the
 * chosen wallet to the listener and closes the dialog. The list is only built in onCreate, so
 * setWallets and setSelecterListener must be called before the dialog is first shown. The no-theme
 * constructor applies loading_dialog_themes.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pba.R;
import com.android.pba.adapter.CartSpinnerAdapter;
import com.android.pba.entity.WalletEntity;
import com.android.pba.util.Logger;

import java.util.List;

public class CarRedChoiceDialog extends Dialog implements AdapterView.OnItemClickListener {

    private static final String TAG = "CarRedChoiceDialog";

    private List<WalletEntity> wallets;


    private OnWalletSelectListener listener;
    private CartSpinnerAdapter adapter;
    private ListView mListView;

    public CarRedChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CarRedChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CarRedChoiceDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    public void setSelecterListener(OnWalletSelectListener listener) {
        this.listener = listener;
    }


    /**
     * The same list object is given to the adapter and used for lookups in onItemClick, so
     * positions in the two match.
     */
    public void setWallets(List<WalletEntity> wallets) {
        this.wallets = wallets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_red);

        // With no wallets set, the list view gets no adapter and no click listener, and the dialog
        // shows the layout empty.
        if (wallets != null) {
            mListView = (ListView) findViewById(R.id.red_list);
            adapter = new CartSpinnerAdapter(getContext(), wallets);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            Logger.logError(TAG, "---选中了---" + position);
            listener.onWalletSelected(wallets.get(position));
        }
        // The dialog is dismissed on any tap, whether or not a listener is registered.
        dismiss();
    }

    public interface OnWalletSelectListener {
        void onWalletSelected(WalletEntity entity);
    }

}
