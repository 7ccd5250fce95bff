/*
 * Daily check-in dialog built from a SiginEntity that holds the current streak and a list of
 * reward tiers. onCreate binds the views, then combineShow fills four tier panels and a fifth
 * title from the first five reward records. It then picks the bottom button: when the streak
 * equals any tier's day count, the button is a claim button that reports through onClickListener;
 * otherwise it is a close-style button that calls onCancelListener. isAble lets callers check that
 * an entity carries enough data before building the dialog.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SiginEntity;

/**
 * 
 * 今日签到提示
 */
public class LoginAwardDialog extends Dialog{

	/**
	 * combineShow dereferences this, and only the four-argument constructor sets it.
	 */
	private SiginEntity entity;
	/**
	 * DialogInterface listener; it receives this dialog and R.id.imageView_award when the claim
	 * button is tapped.
	 */
	private OnClickListener onClickListener;
	private View layout1;
	private View layout2;
	private View layout3;
	private View layout4;
	private TextView tipTitleTextView;
	private TextView tipBottomTextView;
	private TextView intergral1TextView;
	private TextView intergral2TextView;
	private TextView intergral3TextView;
	private TextView intergral4TextView;
	private TextView title1TextView;
	private TextView title2TextView;
	private TextView title3TextView;
	private TextView title4TextView;
	private TextView title5TextView;
	private View closeView;
	private ImageView tip1ImageView;
	private ImageView tip2ImageView;
	private ImageView tip3ImageView;
	private ImageView tip4ImageView;
	private ImageView icon1ImageView;
	private ImageView icon2ImageView;
	private ImageView icon3ImageView;
	private ImageView icon4ImageView;
	private ImageView awardView;
	/**
	 * Called directly by the bottom button in its non-claim state, not through Dialog.cancel.
	 */
	private DialogInterface.OnCancelListener onCancelListener;

	public LoginAwardDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public LoginAwardDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public LoginAwardDialog(Context context, SiginEntity siginEntity, OnClickListener listener,OnCancelListener cancelListener) {
		super(context, R.style.dialog_all);
		this.entity = siginEntity;
		this.onClickListener = listener;
		this.onCancelListener=cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_continuous_login);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		initView();
		combineShow();
	}
	
	/**
	 * 
	 * 初始化布局控件
	 */
	private void initView(){
		tipTitleTextView=(TextView)findViewById(R.id.txt_login_tip);
		tipBottomTextView=(TextView)findViewById(R.id.txt_bottom_tip);
		intergral1TextView=(TextView)findViewById(R.id.txt_integral1);
		intergral2TextView=(TextView)findViewById(R.id.txt_integral2);
		intergral3TextView=(TextView)findViewById(R.id.txt_integral3);
		intergral4TextView=(TextView)findViewById(R.id.txt_integral4);

		tip1ImageView=(ImageView)findViewById(R.id.imageView_tip1);
		tip2ImageView=(ImageView)findViewById(R.id.imageView_tip2);
		tip3ImageView=(ImageView)findViewById(R.id.imageView_tip3);
		tip4ImageView=(ImageView)findViewById(R.id.imageView_tip4);
		
		icon1ImageView=(ImageView)findViewById(R.id.icon1);
		icon2ImageView=(ImageView)findViewById(R.id.icon2);
		icon3ImageView=(ImageView)findViewById(R.id.icon3);
		icon4ImageView=(ImageView)findViewById(R.id.icon4);
		
		layout1=findViewById(R.id.layout_1);
		layout2=findViewById(R.id.layout_2);
		layout3=findViewById(R.id.layout_3);
		layout4=findViewById(R.id.layout_4);
		
		title1TextView=(TextView)findViewById(R.id.txt_title1);
		title2TextView=(TextView)findViewById(R.id.txt_title2);
		title3TextView=(TextView)findViewById(R.id.txt_title3);
		title4TextView=(TextView)findViewById(R.id.txt_title4);
		title5TextView=(TextView)findViewById(R.id.txt_title5);

		closeView=findViewById(R.id.iv_close);
		// Hidden on creation.
		closeView.setVisibility(View.INVISIBLE);
		awardView=(ImageView)findViewById(R.id.imageView_award);
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginAwardDialog.this.dismiss();
			}
		});
	}
	
	public static boolean isAble(SiginEntity entity){
		// True only when the reward list and the three string fields are present and is_activity
		// equals "1"; any missing part gives false.
		boolean ison=entity!=null&&entity.getReward()!=null&&!TextUtils.isEmpty(entity.getIs_everyday_first_login())
				&&!TextUtils.isEmpty(entity.getIs_activity())&&!TextUtils.isEmpty(entity.getContinue_signin_day())
				&&entity!=null&&entity.getIs_activity().equals("1");
		return ison;
	}
	
	/**
	 * 
	 * 更新
	 */
	private void combineShow(){
		if (TextUtils.isEmpty(entity.getPoint())) {
			tipTitleTextView.setVisibility(View.INVISIBLE);
		} else {
			tipTitleTextView.setText("今日签到成功，积分+"+entity.getPoint());
			tipTitleTextView.setVisibility(View.VISIBLE);
		}
		// Requires at least five reward records and numeric day strings; fewer records or
		// non-numeric text will throw.
		tipBottomTextView.setText("你已经循环登录"+entity.getContinue_signin_day()+"天");
		combineView(entity.getReward().get(0), layout1, tip1ImageView, title1TextView, intergral1TextView, icon1ImageView);
		combineView(entity.getReward().get(1), layout2, tip2ImageView, title2TextView, intergral2TextView, icon2ImageView);
		combineView(entity.getReward().get(2), layout3, tip3ImageView, title3TextView, intergral3TextView, icon3ImageView);
		combineView(entity.getReward().get(3), layout4, tip4ImageView, title4TextView, intergral4TextView, icon4ImageView);
		// The fifth tier has only a title view, so the null arguments make combineView skip the
		// layout, tip, integral and icon.
		combineView(entity.getReward().get(4), null, null, title5TextView, null, null);
		
		// 判断底部按钮
		int continueDays = Integer.valueOf(entity.getContinue_signin_day());
		int rds0 = Integer.valueOf(entity.getReward().get(0).getContinue_signin_day());
		int rds1 = Integer.valueOf(entity.getReward().get(1).getContinue_signin_day());
		int rds2 = Integer.valueOf(entity.getReward().get(2).getContinue_signin_day());
		int rds3 = Integer.valueOf(entity.getReward().get(3).getContinue_signin_day());
		int rds4 = Integer.valueOf(entity.getReward().get(4).getContinue_signin_day());
		// Example: with a streak of 3 and tier days 1, 3, 7, 14 and 30, the second tier matches,
		// so the claim button is shown.
		if(continueDays==rds0||continueDays==rds1||continueDays==rds2||continueDays==rds3||continueDays==rds4){
			awardView.setImageResource(R.drawable.m_btn_jiangli);
			awardView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onClick(LoginAwardDialog.this, R.id.imageView_award);
					}
				}
			});
		} else {
			awardView.setImageResource(R.drawable.m_btn_jiangli_close);
			awardView.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					if(onCancelListener!=null){
						onCancelListener.onCancel(LoginAwardDialog.this);
					}
				}
			});
		}
	}
	
	/**
	 * Fills one tier panel from its record, skipping any view passed as null.
	 */
	private void combineView(SiginEntity.Record record,View layout,ImageView tipImageView,TextView titleTextView,TextView intergralTextView,ImageView iconImageView){
		// 标题
		if(titleTextView!=null){
			titleTextView.setText("连续"+record.getContinue_signin_day()+"天");
		}
		if(tipImageView!=null){
			// Status 1 hides the tip badge and highlights the panel whose day count equals the
			// current streak. Statuses 2 and 3 show one of two badge images. Any other value
			// leaves the badge as it is.
			switch (Integer.valueOf(record.getGet_status())) {
			case 1:
				tipImageView.setVisibility(View.INVISIBLE);
				int continueSigninDay=Integer.valueOf(entity.getContinue_signin_day());
				int itemday=Integer.valueOf(record.getContinue_signin_day());
				if(layout!=null){
					if (continueSigninDay == itemday) {
						layout.setBackgroundResource(R.drawable.m_icon_jifen01);
					} else {
						layout.setBackgroundResource(R.drawable.m_icon_jifen);
					}
				}
				break;

			case 2:
				tipImageView.setVisibility(View.VISIBLE);
				tipImageView.setImageResource(R.drawable.m_icon_ylq);
				break;
			case 3:
				tipImageView.setVisibility(View.VISIBLE);
				tipImageView.setImageResource(R.drawable.m_icon_ygq);
				break;
			}
		}
		if(intergralTextView!=null){
			// Shows only the first gift bag's amount, so each record needs a non-empty gift_bag
			// list.
			intergralTextView.setText(record.getGift_bag().get(0).getNum());
		}
		
	}

}
