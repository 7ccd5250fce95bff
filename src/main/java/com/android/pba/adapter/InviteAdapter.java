/*
 * Shows invite reward tiers, each with reward text, an invite count against its target, a progress
 * bar and a claim button. getView binds the click handler at once. The progress and text setup is
 * posted to run on the background view, since the bar width depends on that view's measured width.
 * A tap calls toGetReceiveAward on the context with the row position and award id, so the context
 * must be a RecommentActivity.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.RecommentActivity;
import com.android.pba.entity.InviteEntity;

import java.util.List;

public class InviteAdapter extends BaseAdapter {

	private List<InviteEntity> ies;
	private Context context;

	public InviteAdapter(Context context, List<InviteEntity> ies) {
		this.context = context;
		this.ies = ies;
	}

	@Override
	public int getCount() {
		return ies.size();
	}

	@Override
	public Object getItem(int i) {
		return ies.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private void initView(View view, InviteViewHolder holder) {
		holder.awardText = (TextView) view.findViewById(R.id.award_text);
		holder.awardButton = (Button)view.findViewById(R.id.award_btn);
		holder.tipText = (TextView) view.findViewById(R.id.txt_tip);
		holder.processView = view.findViewById(R.id.view_process);
		holder.backgroundView = view.findViewById(R.id.view_bg);
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		InviteViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_invite,null);
			holder = new InviteViewHolder();
			initView(view, holder);
			view.setTag(holder);
		} else {
			holder = (InviteViewHolder) view.getTag();
		}
		
		final InviteEntity entity = this.ies.get(i);
		final InviteViewHolder finalHolder = holder;
		// The posted Runnable runs after the row is laid out. If it ran now, getWidth would return
		// 0 and both the bar and the tip offset would come out as 0.
		holder.backgroundView.post(new Runnable() {
			
			@Override
			public void run() {
				
				setProgress(finalHolder, entity);
				setViewUp(finalHolder, entity);
				
			}
		});
		
		holder.awardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((RecommentActivity)context).toGetReceiveAward(i,entity.getAward_id());
			}
		});
		
		return view;
	}

	private void setViewUp(InviteViewHolder holder, InviteEntity entity) {
		
		holder.awardText.setText(entity.getAward_info());
		holder.tipText.setText(entity.getInvite_num()+"/"+entity.getNeed_invite_num());
		// Status 1 gets the pink claimable button. Status 2 gets the claimed text, and any other
		// value gets the not-reached text, both on the same gray background.
		if(entity.getReceive_status() == 1){
			holder.awardButton.setBackgroundResource(R.drawable.pink_bg_selector);
			holder.awardButton.setText("领取");
		}else if(entity.getReceive_status() == 2){
			holder.awardButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			holder.awardButton.setText("已领取");
		}else{
			holder.awardButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			holder.awardButton.setText("未达到");
		}
				
		
	}

	/**
	 * The bar is scaled to the share of invites done. With invite_num "3", a target of 10 and a
	 * 300 px background, the bar is 3.0/10.0*300 = 90 px wide. invite_num is a string, so a
	 * non-numeric value makes Integer.parseInt throw.
	 */
	private void setProgress(InviteViewHolder holder, InviteEntity entity) {
	//设置进度条
		int maxLength = holder.backgroundView.getWidth();
		int tempLength = Integer.parseInt(entity.getInvite_num());
		int tempMaxLength = entity.getNeed_invite_num();
		int progressLength = (int)((tempLength*1.0)/(tempMaxLength*1.0)*maxLength);
		ViewGroup.LayoutParams lp = holder.processView.getLayoutParams();
		lp.width = progressLength;
		holder.processView.setLayoutParams(lp);
		
		System.out.println("---------maxLength  "+maxLength);
		System.out.println("---------tempLength  "+tempLength);
		System.out.println("---------tempMaxLength  "+tempMaxLength);
		System.out.println("---------progressLength  "+progressLength);
		
		
		
		RelativeLayout.LayoutParams  param2 = (RelativeLayout.LayoutParams) holder.tipText.getLayoutParams();
		// The tip label's right edge is aligned with the end of the bar. A 90 px bar and a 40 px
		// label give a left margin of 50. When the bar is no wider than the label, the margin is
		// 0.
		if(progressLength <= holder.tipText.getWidth()){
			param2.setMargins(0, param2.topMargin, param2.rightMargin, param2.bottomMargin);	
		}
		else{
			param2.setMargins(progressLength-holder.tipText.getWidth(), param2.topMargin, param2.rightMargin, param2.bottomMargin);
		}
		
		holder.tipText.setLayoutParams(param2);
	
		
	}
	
	class InviteViewHolder{
		TextView awardText;
		Button awardButton;
		TextView tipText;
		View processView;
		View backgroundView;
	}

}
