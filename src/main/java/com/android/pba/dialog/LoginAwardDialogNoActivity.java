/*
 * Check-in dialog for the case with no reward tiers; it shows only the points earned and a close
 * button.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SiginEntity;

/**
 * 首次登陆奖励积分弹框
 */
public class LoginAwardDialogNoActivity extends Dialog{

	private TextView tipTitleTextView;
	private SiginEntity mSiginEntity;

	public LoginAwardDialogNoActivity(Context context, int theme) {
		super(context, theme);
	}
	
	public LoginAwardDialogNoActivity(Context context, SiginEntity siginEntity) {
		super(context, R.style.dialog_all);
		this.mSiginEntity = siginEntity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_noactivity_login);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		tipTitleTextView = (TextView) findViewById(R.id.tv_login_point);
		
		// When there is no entity or no points, the line is removed from the layout (GONE) rather
		// than left as blank space.
		if (mSiginEntity == null || 
				TextUtils.isEmpty(mSiginEntity.getPoint())) {
			tipTitleTextView.setVisibility(View.GONE);
		} else {
			tipTitleTextView.setVisibility(View.VISIBLE);
			tipTitleTextView.setText("今日签到成功，积分+"+mSiginEntity.getPoint());
		}
		
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginAwardDialogNoActivity.this.dismiss();
			}
		});
	}
	
	/**
	 * Convenience wrapper with the same effect as show().
	 */
	public void showDialog() {
		show();
	}
}
