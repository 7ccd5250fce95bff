/*
 * Binds member tasks to rows showing an award text, a description and a status button. The
 * button's label, background and click action follow the numeric task_status. Status 1 lets the
 * user claim the reward: the row is set to 8 at once and redrawn, then getData sends the award
 * request. If that request fails, any task with the claimed id still at 8 is put back to 1 and the
 * list is redrawn, so the button can be tapped again. Statuses 0 and 2 only show a toast from
 * string resources, and 3 and 8 have no click action.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class BalanceTaskNormalAdapter extends BaseAdapter {
	private Context context;
	private List<TaskExlistDataEntity.Task> mList;

	public BalanceTaskNormalAdapter(Context context,
			List<TaskExlistDataEntity.Task> mList) {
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		NormalViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.adapter_balance_task_normal, null);
			viewHolder = new NormalViewHolder();
			viewHolder.awardText = (TextView) convertView
					.findViewById(R.id.txt_task_award);
			viewHolder.descText = (TextView) convertView
					.findViewById(R.id.txt_task_info);
			viewHolder.statusText = (TextView) convertView
					.findViewById(R.id.txt_task_status);
			viewHolder.layoutView = convertView.findViewById(R.id.layout_view);
			viewHolder.lineView = convertView.findViewById(R.id.lineView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NormalViewHolder) convertView.getTag();
		}
		TaskExlistDataEntity.Task entity = mList.get(position);
		viewHolder.awardText.setText(entity.getAward_content());
		viewHolder.descText.setText(entity.getDesc());
		// The divider is hidden only on the first row.
		if (position == 0) {
			viewHolder.lineView.setVisibility(View.GONE);
		} else {
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}
		// A null or empty status counts as 0, while text that is not a number makes
		// Integer.valueOf throw NumberFormatException. For example, "8" becomes 8.
		int status = TextUtils.isEmpty(entity.getTask_status()) ? 0 : Integer
				.valueOf(entity.getTask_status());
		// Clears any listener left on a recycled view, so statuses 3, 8 and values not listed get
		// no click action.
		viewHolder.statusText.setOnClickListener(null);
		switch (status) {
		case 0:
			viewHolder.statusText
					.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			viewHolder.statusText.setText("尚未完成");
			viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToastUtils.showShortToast(context.getResources().getString(
									R.string.balance_task_time_out));
				}
			});
			break;
		case 1:
			viewHolder.statusText
					.setBackgroundResource(R.drawable.circle_soild_write_transparency15_radius180);
			viewHolder.statusText.setText("领取奖励");
			viewHolder.statusText
					.setOnClickListener(new StatusClickListener(position));
			break;
		case 2:
			viewHolder.statusText
					.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			viewHolder.statusText.setText("今日完成");
			viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ToastUtils.showShortToast(context.getResources().getString(
									R.string.balance_task_time_done));
				}
			});
			break;
		case 3:
			viewHolder.statusText
					.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			viewHolder.statusText.setText("继续成长");
			break;
		case 8:
			viewHolder.statusText
					.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			viewHolder.statusText.setText("已完成");
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Looks up the task at click time by the position captured when the row was bound.
	 */
	private class StatusClickListener implements View.OnClickListener {
		private int position;

		public StatusClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_task_status:
				// The id is read before the status changes and is passed on to the award request.
				String id = mList.get(position).getId();
				TextView text = (TextView) v;
				// The row is set to 8 before the request is sent. Redrawing then shows it with no
				// listener, so the reward cannot be claimed twice while the request is pending.
				mList.get(position).setTask_status("8");
				getData(id);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private class NormalViewHolder {
		View layoutView;
		TextView awardText;
		TextView descText;
		TextView statusText;
		View lineView;
	}

	/**
	 * Sends task_id to the award endpoint. A successful response needs no further work because the
	 * row already shows 8.
	 */
	protected void getData(String taskId) {
		// Final copy so the error listener can match the claimed task after this method returns.
		final String claimedId = taskId;
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.example/api/membertask/award/");
		apiRequest.addParam("task_id", taskId);
		StringRequest request = new StringRequest(apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Matches tasks by id rather than position, and only reverts tasks still
						// at 8, so a list changed or refilled in the meantime is not corrupted.
						for (TaskExlistDataEntity.Task task : mList) {
							if (TextUtils.equals(claimedId, task.getId())
									&& "8".equals(task.getTask_status())) {
								task.setTask_status("1");
							}
						}
						notifyDataSetChanged();
						ToastUtils.showShortToast("领取失败，请重试");
					}
				});
		RequestManager.getQueue().add(request);
	}

}
