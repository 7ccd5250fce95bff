/*
 * Collects a courier company, a tracking number and a freight amount, and hands them to an
 * OnExpressSubmitListener. The submit button checks the three fields in order and shows a toast
 * for the first empty one. Only when all three are filled does it pass the raw texts, unparsed, to
 * the listener. Submitting does not dismiss the dialog.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;

/**
 * 填写快递信息
 *
 */
public class WriteExpressDialog extends Dialog {

	private Button mButton;
	private EditText mSlectEditText;
	private EditText numEt;
	private EditText moneyEt;
	/**
	 * Set only via setClicstenerListener. When it is null, a complete form is submitted nowhere.
	 */
	private OnExpressSubmitListener listener;

	public void setClicstenerListener(OnExpressSubmitListener onClickListener) {
		this.listener = onClickListener;
	}

	public WriteExpressDialog(Context context, int theme) {
		super(context, R.style.loading_dialog_themes);
	}

	public WriteExpressDialog(Context context) {
		super(context, R.style.dialog_all);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_write_express);
		mSlectEditText = (EditText) findViewById(R.id.selece_com);
		numEt = (EditText) findViewById(R.id.input_num);
		moneyEt = (EditText) findViewById(R.id.input_money);
		mButton = (Button) findViewById(R.id.recommen_up_btn);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking stops at the first empty field. For example, with the company filled
				// and the number empty, only the tracking number toast appears.
				if (TextUtils.isEmpty(mSlectEditText.getText().toString())) {
					ToastUtils.showShortToast("请输入快递公司");
				} else if (TextUtils.isEmpty(numEt.getText().toString())) {
					ToastUtils.showShortToast("请输入快递单号");
				} else if (TextUtils.isEmpty(moneyEt.getText().toString())) {
					ToastUtils.showShortToast("请输入运费金额");
				} else {
					if (listener != null) {
						listener.onSubmit(mSlectEditText.getText().toString(),
								numEt.getText().toString(), moneyEt.getText()
										.toString());
					}
				}

			}
		});
	}

	/**
	 * Receives the three raw strings in field order: company, number, then money.
	 */
	public interface OnExpressSubmitListener {
		public abstract void onSubmit(String company, String num, String money);
	}

}
