/*
 * Lists skin-care tasks in two sections: the first normalTaskCount items are daily tasks and the
 * rest are other tasks, and the first row of each section carries a section title. Tasks with an
 * empty task_log_id show a start action that opens SkinCustomCalendar with the task id; the others
 * show their progress. The split depends only on list order, so normalTaskCount must match how the
 * list is arranged, and setNormalTaskCount changes it for later binds.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SkinTaskEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.skinsteward.SkinCustomCalendar;

import java.util.List;

/**
 * 肌肤任务列表：前 normalTaskCount 项为日常任务，其后为其他任务，各段首行带段标题。
 * 未开启的任务（没有 task_log_id）可点“开启”去选择日期；已开启的显示进度。
 */
public class TaskAdapter extends BaseAdapter {

	private Context context;
	private List<SkinTaskEntity> list;
	/**
	 * Number of daily tasks at the head of the list, and so also the index of the first other
	 * task.
	 */
	private int normalTaskCount;

	public TaskAdapter(Context context, List<SkinTaskEntity> list, int normalTaskCount) {
		this.context = context;
		this.list = list;
		this.normalTaskCount = normalTaskCount;
	}

	public void setNormalTaskCount(int normalTaskCount) {
		this.normalTaskCount = normalTaskCount;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_skin_task, null);
			holder.sectionText = (TextView) convertView.findViewById(R.id.task_section);
			holder.figureImage = (ImageView) convertView.findViewById(R.id.task_figure);
			holder.nameText = (TextView) convertView.findViewById(R.id.task_name);
			holder.descText = (TextView) convertView.findViewById(R.id.task_desc);
			holder.pointsText = (TextView) convertView.findViewById(R.id.task_points);
			holder.statusText = (TextView) convertView.findViewById(R.id.task_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SkinTaskEntity task = list.get(position);
		// With normalTaskCount 3, row 0 shows 日常任务, row 3 shows 其他任务 and all other rows hide the
		// title. With 0, row 0 fails the first test but matches the second, so it shows 其他任务. If
		// the count is at least the list size, no 其他任务 title appears.
		if (position == 0 && normalTaskCount > 0) {
			holder.sectionText.setVisibility(View.VISIBLE);
			holder.sectionText.setText("日常任务");
		} else if (position == normalTaskCount) {
			holder.sectionText.setVisibility(View.VISIBLE);
			holder.sectionText.setText("其他任务");
		} else {
			holder.sectionText.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(context, task.getTask_figure(), holder.figureImage);
		holder.nameText.setText(task.getTask_name());
		// A non-empty prompt takes the place of the task description.
		holder.descText.setText(TextUtils.isEmpty(task.getPrompt()) ? task.getTask_desc() : task.getPrompt());
		// Bonus points are shown as "+N积分"; for example, "10" gives "+10积分", and an empty value
		// shows nothing.
		holder.pointsText.setText(TextUtils.isEmpty(task.getBonus_points()) ? "" : "+" + task.getBonus_points() + "积分");
		if (TextUtils.isEmpty(task.getTask_log_id())) {
			holder.statusText.setText("开启");
			holder.statusText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SkinCustomCalendar.class);
					intent.putExtra("taskid", task.getTask_id());
					context.startActivity(intent);
				}
			});
		} else {
			holder.statusText.setText(TextUtils.isEmpty(task.getProgress()) ? "进行中" : task.getProgress());
			// The listener is cleared for started tasks; otherwise a recycled row would keep the
			// start action of the task it showed before.
			holder.statusText.setOnClickListener(null);
		}
		return convertView;
	}

	final class ViewHolder {
		ImageView figureImage;
		TextView sectionText, nameText, descText, pointsText, statusText;
	}
}
