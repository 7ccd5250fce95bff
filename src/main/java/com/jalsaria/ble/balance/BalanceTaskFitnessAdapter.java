/*
 * Binds a list of fitness missions to rows that show the mission name, a progress bar and one
 * action label. The label's click behaviour depends on the user's status for that mission. With no
 * user data or an empty status, the row offers to accept the mission: a confirmation dialog leads
 * to the accept request. Status "1" opens BalanceTaskLogActivity with the mission's log id, and
 * status "3" sends a finish request. Both network calls show a loading dialog until Volley
 * replies, and on success tell the hosting BalanceTaskActivity to reload, so this adapter must be
 * built with that activity as its context.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.TipDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.ProcessBarCustomView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class BalanceTaskFitnessAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list by reference, so the caller can change it in place and then call
	 * notifyDataSetChanged to redraw.
	 */
	private List<BalanceTaskFitnessEntity> mList;
	
	public BalanceTaskFitnessAdapter(Context context, List<BalanceTaskFitnessEntity> mList){
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the position as the id, so ids are not stable when the list is reordered or
		// refilled.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		FitnessViewHolder viewHolder;
		// Inflates and looks up child views only for a new row, and stores them in the tag for
		// reuse. The progress bar drawables are set only at this point because recycled rows keep
		// them.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_balance_task_fitness, null);
			viewHolder = new FitnessViewHolder();
	        viewHolder.progressView = (ProcessBarCustomView) convertView.findViewById(R.id.processBarCustomView);
	        viewHolder.progressView.getBgView().setBackgroundResource(R.drawable.corner_process_bg_30_shape);
	        viewHolder.progressView.getProcessView().setBackgroundResource(R.drawable.corner_process_forward_100_shape);
	        viewHolder.infoText = (TextView) convertView.findViewById(R.id.txt_task_info);
	        viewHolder.statusText = (TextView) convertView.findViewById(R.id.txt_task_status);
	        viewHolder.lineView = convertView.findViewById(R.id.lineView);
	        convertView.setTag(viewHolder);
		}else{
			viewHolder = (FitnessViewHolder) convertView.getTag();
		}
		final BalanceTaskFitnessEntity entity = mList.get(position);
        viewHolder.infoText.setText(entity.getMission_name()+" ");
        final BalanceTaskFitnessEntity.UserData userData = entity.getUser_data();
        // Clears the listener a recycled row may still carry from another mission. Without this, a
        // non-empty status other than "1" or "3" would keep the previous row's click action.
        viewHolder.statusText.setOnClickListener(null);
        if(userData != null && !TextUtils.isEmpty(userData.getStatus())) {
        	if("1".equals(userData.getStatus())) {
        		viewHolder.statusText.setText("去完成");
        		viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, BalanceTaskLogActivity.class);
						intent.putExtra("logId", userData.getLog_id());
						Logger.logDebug("lee", "loid ---" + userData.getLog_id());
						context.startActivity(intent);
					}
				});
        	} else if("3".equals(userData.getStatus())){
        		viewHolder.statusText.setText("完成任务");
        		viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		        		doCompletedTask(userData.getLog_id());
					}
				});
        	}
        	// Shown for any non-empty status, including ones other than "1" and "3". The bar is
        	// filled by the user's progress out of the entity's total_progress.
        	viewHolder.progressView.setVisibility(View.VISIBLE);
        	viewHolder.progressView.setProgress(userData.getProgress(), entity.getTotal_progress());
        }else {
        	viewHolder.progressView.setVisibility(View.INVISIBLE);
        	viewHolder.statusText.setText("领取任务");
        	// A fresh listener captures this row's entity, so a recycled view never accepts
        	// another row's mission.
        	viewHolder.statusText.setOnClickListener(new MissionClickListener(entity));
        }
        // The divider above a row is hidden only for the first row, so no line appears above the
        // list.
        if(position  == 0) {
        	viewHolder.lineView.setVisibility(View.GONE);
        } else {
        	viewHolder.lineView.setVisibility(View.VISIBLE);
        }
		return convertView;
	}
	
	/**
	 * Sends mission_id to the accept endpoint. Any successful response dismisses the loading
	 * dialog and reloads the fitness list without looking at the body. An error dismisses the
	 * dialog and shows a retry toast instead.
	 */
	private void doAcceptFitnessData(String missionId) {
		final LoadDialog dialog = new LoadDialog(context);
		dialog.show();
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://api.example:8002/api/mission/accept/");
        apiRequest.addParam("mission_id", missionId);
        StringRequest request = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                    	// The cast requires the adapter's context to be a BalanceTaskActivity; any
                    	// other context throws ClassCastException when this runs.
                    	dialog.dismiss();
                    	((BalanceTaskActivity)context).refreshFitness();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	dialog.dismiss();
                    	ToastUtils.showShortToast("领取失败，请稍后重试");
                    }
                });
        RequestManager.getQueue().add(request);
    }
	
	/**
	 * Sends log_id to the finish endpoint. On success it reloads the list and shows the raw
	 * response text as a toast. On error it only dismisses the loading dialog.
	 */
	private void doCompletedTask(String logId) {
		final LoadDialog dialog = new LoadDialog(context);
		dialog.show();
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://api.example:8002/api/mission/finish/");
        apiRequest.addParam("log_id", logId);
        StringRequest request = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                    	dialog.dismiss();
                    	((BalanceTaskActivity)context).refreshFitness();
                    	ToastUtils.showShortToast(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	dialog.dismiss();
                    }
                });
        RequestManager.getQueue().add(request);
    }
	
	
	/**
	 * Caches the row's child views so getView skips findViewById for recycled rows.
	 */
	private class FitnessViewHolder {
		TextView infoText;
		ProcessBarCustomView progressView;
		TextView statusText;
		View lineView;
	}
	
	/**
	 * Keeps the entity captured at bind time, so the dialog always uses the mission id of the row
	 * that was tapped.
	 */
	private class MissionClickListener implements View.OnClickListener {
        private BalanceTaskFitnessEntity entity;
        public MissionClickListener(BalanceTaskFitnessEntity entity) {
			this.entity = entity;
		}
        @Override
        public void onClick(View v) {
                showDialog(entity.getMission_id());
        }
    }
	
	/**
	 * The accept request starts only when the user presses the confirm button. The tip dialog is
	 * dismissed first, and then the loading dialog takes its place.
	 */
	private void showDialog(final String missionId) {
		final TipDialog dialog = new TipDialog(context);
		dialog.setTip("亲爱的，单项任务强度就很大啦，暂时只能领取一项任务哦，领取后就没有退路了，确定领取吗？");
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				doAcceptFitnessData(missionId);
			}
		});
		dialog.show();
	}
	
}
