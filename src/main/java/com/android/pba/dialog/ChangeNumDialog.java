/*
 * Quantity picker dialog: minus and plus buttons and direct typing all feed the count in
 * mGoodsNum, which is kept between 0 and 1000 for button presses and capped at 1000 for typed
 * input. The text watcher keeps mGoodsNum in step with the field, and the buttons rewrite the
 * field from mGoodsNum, so each change passes through the watcher again. On confirm the listener
 * receives the count together with the position set through setPosition.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.math.BigInteger;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;

public class ChangeNumDialog extends Dialog implements View.OnClickListener {

	/**
	 * Receives the confirm and cancel events; it is called without a null check, so the
	 * constructor must get a non-null listener.
	 */
	private ChangeNumListener changetNumInterface;
    private EditText mNumEditText;
    private int mGoodsNum;
	/**
	 * Passed back unchanged in onSure; it stays 0 unless setPosition is called.
	 */
	private int position;
	
	public ChangeNumDialog(Context context, ChangeNumListener changetNumListene) {
		super(context, R.style.dialog_all);
		this.changetNumInterface = changetNumListene;
		initView(context);
	}

	private void initView(Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_num, null);
		// Width is the screen width minus 60dp, which leaves a 30dp margin on each side.
		setContentView(view, new ViewGroup.LayoutParams(UIApplication.ScreenWidth - ViewUtil.dpToPx(mContext, 60),
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.tv_sub).setOnClickListener(this);
		view.findViewById(R.id.tv_add).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_sure).setOnClickListener(this);

		mNumEditText = (EditText) view.findViewById(R.id.et_num);
		mNumEditText.setSelection(mNumEditText.getText().length());
		mNumEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s)) {
					if(s.toString().startsWith("-")){
						return;
					}
					// BigInteger lets a long run of digits be compared with 1000 without
					// overflowing int, so Integer.valueOf below only ever parses values of 1000 or
					// less.
					if (new BigInteger(s.toString()).compareTo(BigInteger.valueOf(1000)) > 0 ){
						 // Rewriting the text fires this watcher again with "1000", which then
						 // stores 1000 in mGoodsNum. For example, plus at 1000 gives 1001, is
						 // reset to "1000" and shows the toast.
						 mNumEditText.setText("1000");
						 mNumEditText.setSelection(mNumEditText.getText().length());
						ToastUtils.showShortToast("亲，超过最大数量了！");
					}else{
						mGoodsNum = Integer.valueOf(mNumEditText.getText().toString());
					}
				}
			}
		});
	}

	public void setGoodsNum(int num) {
		this.mGoodsNum = num;
		if (mNumEditText != null) {
			mNumEditText.setText(num + "");
			mNumEditText.setSelection(mNumEditText.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sub:
			// At zero, minus only rewrites "0" into the field, so the buttons never take the count
			// below 0.
			if (mGoodsNum == 0) {
				mNumEditText.setText(mGoodsNum + "");
				mNumEditText.setSelection(mNumEditText.getText().length());
				break;
			}
			setNum(false);
			break;
		case R.id.tv_add:
			setNum(true);
			break;
		case R.id.tv_cancel:
			changetNumInterface.onCancel();
			break;
		case R.id.tv_sure:
			changetNumInterface.onSure(mGoodsNum, position);
			break;
		default:
			break;
		}
	}

	public void setNum(boolean isAdd) {
		// An empty field leaves mGoodsNum as it is, so the buttons do nothing until a number is
		// typed.
		if (TextUtils.isEmpty(mNumEditText.getText())) {
			return;
		}
		if (isAdd) {
			mGoodsNum += 1;
		} else {
			mGoodsNum -= 1;
		}
		// setText goes through the text watcher, which caps values above 1000.
		mNumEditText.setText(mGoodsNum + "");
		mNumEditText.setSelection(mNumEditText.getText().length());
	}

	public interface ChangeNumListener{

		void onSure(int goodsNum, int position);

		void onCancel();
	}

	public void setPosition(int position){
		this.position = position;
	}

}
