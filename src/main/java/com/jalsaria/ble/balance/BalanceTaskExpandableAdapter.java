/*
 * Binds a two-level list: each group is a titled BalanceTaskExlistDataEntity, and its children are
 * that group's BalanceTaskFitnessEntity tasks. A child row's status button takes its label,
 * background and click action from the status string in the task's user data. Clicks send accept
 * or finish requests through the shared Volley queue. A finish marks the row done at once and
 * reverts it if the request fails. An accept asks the host BalanceTaskActivity to reload its
 * fitness list, so the context passed in must be that activity. The SnLog string given to the
 * constructor is sent as log_id with each finish.
 */
package com.jalsaria.ble.balance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

/**
 * 任务二级列表适配器
 */
public class BalanceTaskExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * 父列表 数据
	 */
	private List<BalanceTaskExlistDataEntity>	mList				= null;

	private onClickButton				mFatherInterface	= null;

	private onClickChildButton			mChildInterface		= null;

	/**
	 * 上下文对象
	 */

	private Context context;

	private int	   lastColor	= 0;

	private int	   nowColor		= 0;

	/**
	 * 多级列表显示适配
	 * 
	 * @param context
	 *            Context
	 * @param SnLog
	 *            记录id
	 * @param mList
	 *            父列表数据
	 */
	public BalanceTaskExpandableAdapter(Context context, String SnLog, List<BalanceTaskExlistDataEntity> mList) {
		// The list is stored by reference, so later changes by the caller appear after
		// notifyDataSetChanged.
		super();
		this.mList = mList;
		this.context = context;
		this.SnLog = SnLog;
	}

	public interface onClickButton {
		public void onClickSubButton(int position, boolean isChecked);
	}

	/**
	 * Only stores the callback. The row binding below never calls it.
	 */
	public void setOnClickButtonIndicator(onClickButton fatherInterface) {
		mFatherInterface = fatherInterface;
	}

	public interface onClickChildButton {
		public void onClickSubButton(int posGroup, int posChild);
	}

	public void setOnClickChildListener(onClickChildButton childInterface) {
		mChildInterface = childInterface;
	}

	@Override
	public long getGroupId(int arg0) {
		// Group ids are their positions, and child ids are positions within their own group.
		return arg0;
	}

	@Override
	public Object getGroup(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return arg1;
	}

	@Override
	public Object getChild(int arg0, int arg1) {

		// Unlike getChildrenCount, this has no null check on the task list. The index must come
		// from a group whose list is non-null.
		return mList.get(arg0).getTask().get(arg1);
	}

	@Override
	public int getChildrenCount(int arg0) {
		// A null task list counts as zero children, so that group is never asked for child views.
		return mList.get(arg0).getTask() == null ? 0 : mList.get(arg0).getTask().size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Set by the constructor. It is sent as the log_id parameter of every finish request.
	 */
	private String SnLog = "";

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		// Inflation and view lookups happen only for a new row. Recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 自定义视图
			convertView = inflater.inflate(R.layout.adapter_balance_task_normal, null);
			// 减少findView的次数
			childViewHolder = new ChildViewHolder();
			childViewHolder.awardView = (TextView) convertView.findViewById(R.id.txt_task_award);
			childViewHolder.infoView = (TextView) convertView.findViewById(R.id.txt_task_info);
			childViewHolder.statusView = (TextView) convertView.findViewById(R.id.txt_task_status);
			childViewHolder.layoutView = convertView.findViewById(R.id.layout_view);
			childViewHolder.lineView = convertView.findViewById(R.id.lineView);
			// 把每一个item的存储变量看做自定义视图的一个属性,通过setTag来实现对listview的优化
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		final BalanceTaskFitnessEntity entity = mList.get(groupPosition).getTask().get(childPosition);
		// A space is appended after the mission name.
		childViewHolder.infoView.setText(entity.getMission_name() + " ");
		childViewHolder.awardView.setText(entity.getMission_desc());
		final BalanceTaskFitnessEntity.UserData user_data = entity.getUser_data();
		// Recycled rows keep the listener from whatever row they showed before. Clearing it here
		// means a status that matches no branch leaves the button unclickable.
		childViewHolder.statusView.setOnClickListener(null);
		// No user data or an empty status means the task has not been accepted, so the button
		// offers to accept it.
		if (user_data == null || TextUtils.isEmpty(user_data.getStatus())) {
			childViewHolder.statusView.setText("领取任务");
			childViewHolder.statusView.setBackgroundResource(R.drawable.circle_soild_write_transparency15_radius180);
			childViewHolder.statusView.setOnClickListener(new TaskAcceptClickListener(entity));
		} else if ("1".equals(user_data.getStatus())) {
			// 进行当中
			childViewHolder.statusView.setText("进行当中");
			childViewHolder.statusView.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			// For status "1" the listener does nothing, so the tap is consumed without any action.
			childViewHolder.statusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 进行中不响应点击
				}
			});
		} else if ("3".equals(user_data.getStatus())) {
			// 可完成状态
			childViewHolder.statusView.setBackgroundResource(R.drawable.circle_soild_write_transparency15_radius180);
			childViewHolder.statusView.setText("完成任务");
			childViewHolder.statusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The row is marked finished and redrawn before the request is sent. It shows
					// "已经完成" at once, and goes back to "完成任务" if the request fails.
					entity.getUser_data().setStatus("4");
					notifyDataSetChanged();
					// The day sent is the group position plus one. A task in the third group
					// (position 2) sends day "3".
					doFinishMiniTask(entity.getMission_id(), String.valueOf(groupPosition + 1), entity.getUser_data());

				}
			});
		} else if ("4".equals(user_data.getStatus())) {
			// 已完成状态
			childViewHolder.statusView.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			childViewHolder.statusView.setText("已经完成");
			childViewHolder.statusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Statuses "4", "5" and "6" only show a toast, each with its own string
					// resource.
					ToastUtils.showShortToast(context.getResources().getString(R.string.balance_task_time_done));
				}
			});
		} else if ("5".equals(user_data.getStatus())) {
			// 尚未开始状态
			childViewHolder.statusView.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			childViewHolder.statusView.setText("尚未开始");
			childViewHolder.statusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					ToastUtils.showShortToast(context.getResources().getString(R.string.balance_task_time_future));
				}
			});
		} else if ("6".equals(user_data.getStatus())) {
			// 未完成状态
			childViewHolder.statusView.setBackgroundResource(R.drawable.circle_stroke_write_transparency15_radius180);
			childViewHolder.statusView.setText("未完成");
			childViewHolder.statusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ToastUtils.showShortToast(context.getResources().getString(R.string.balance_task_time_out));
				}
			});
		} else {
			// 其他状态
			childViewHolder.statusView.setText("");
			// For any other status the label is empty and no listener is set, since the listener
			// was cleared above.
			childViewHolder.statusView.setBackgroundResource(R.drawable.circle_soild_write_transparency15_radius180);
		}

		// The divider is hidden above the first child of each group and shown for every later
		// child.
		if (childPosition == 0) {
			childViewHolder.lineView.setVisibility(View.INVISIBLE);
		} else {
			childViewHolder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 父视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder gholder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 自定义视图
			convertView = inflater.inflate(R.layout.adapter_balance_task_log_father, null);
			// 减少findView的次数
			gholder = new GroupViewHolder();
			gholder.titleView = (TextView) convertView.findViewById(R.id.txt_father);
			// 把每一个item的存储变量看做自定义视图的一个属性,通过setTag来实现对listview的优化
			convertView.setTag(gholder);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}
		BalanceTaskExlistDataEntity father = mList.get(groupPosition);
		gholder.titleView.setText(father.getTitle_name());

		return convertView;
	}

	private class GroupViewHolder {
		TextView titleView;
	}

	private class ChildViewHolder {
		TextView infoView, awardView, statusView;
		View     layoutView;
		View     lineView;
	}


	/**
	 * 领取任务
	 */
	private void doAcceptFitnessData(String task_id) {
		// Unlike the activity's loaders, this dialog is actually shown while the accept request
		// runs.
		final LoadDialog loadingDialog = new LoadDialog(context);
		loadingDialog.show();
		ApiRequest          apiRequest    = ApiRequest.getInstance();
		apiRequest.setUrl("http://tasks.example:8002/api/mission/accept/");
		// The mission id is the only parameter sent. The result is not parsed, so any success
		// response counts as accepted.
		apiRequest.addParam("mission_id", task_id);
		// The accept response is not read. Both callbacks close the dialog, and a success also
		// reloads the list.
		StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				loadingDialog.dismiss();
				((BalanceTaskActivity) context).refreshFitness();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingDialog.dismiss();
			}
		});
		RequestManager.getQueue().add(stringRequest);

	}

	/**
	 * Holds the row's entity from bind time, so a tap accepts the mission that was shown when the
	 * row was bound.
	 */
	private class TaskAcceptClickListener implements View.OnClickListener {

		private BalanceTaskFitnessEntity entity;

		public TaskAcceptClickListener(BalanceTaskFitnessEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			// The context must be a BalanceTaskActivity, or the cast throws ClassCastException.
			// The reload is queued from the accept callback, after the accept succeeds.
			doAcceptFitnessData(entity.getMission_id());

		}
	}

	/**
	 * 完成任务
	 */
	protected void doFinishMiniTask(String mission_id, String day, final BalanceTaskFitnessEntity.UserData user_data) {

		// No dialog is shown, and the success body is ignored. The row was already changed to
		// status "4" before this call.
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://tasks.example:8002/api/mission/finishccm");
		apiRequest.addParam("mission_id", mission_id);
		// log_id and day go together with the mission id. The day is the 1-based group number
		// computed in the finish click handler.
		apiRequest.addParam("log_id", SnLog);
		apiRequest.addParam("day", day);
		final StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				// 结果无需处理
			}
		}, new Response.ErrorListener() {
			// A failed finish puts the row back to finishable, as the server still has it.
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				user_data.setStatus("3");
				// Redraws the list so the reverted row shows its "完成任务" button again.
				notifyDataSetChanged();
			}
		});
		RequestManager.getQueue().add(stringRequest);
	}

	/**
	 * 更新弹出的popWindow里面的title content等
	 */
	private void updatePopwindows(Activity activity, View parent, String titleStr, String gain) {
		// Sizes the popup to the full screen width, and to the screen height minus the status bar.
		// For example, a 1920-pixel-high screen with its visible frame starting at 72 gives a
		// popup 1848 pixels high.
		DisplayMetrics dm           = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int            screenWidth  = dm.widthPixels;
		int            screenHeight = dm.heightPixels;
		Rect           rect         = new Rect();
		View           view         = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is taken as the status bar height.
		int            statusBarHeight = rect.top;
		LayoutInflater inflater        = LayoutInflater.from(activity);
		View           popup           = inflater.inflate(R.layout.popupwindow_task, null);
		TextView       title_tv        = (TextView) popup.findViewById(R.id.txt_task_title);
		TextView       tv_content      = (TextView) popup.findViewById(R.id.txt_task_info);

		title_tv.setText(titleStr);
		// The gain text is wrapped in a font tag and rendered with Html.fromHtml, so it appears in
		// pink after the "获得奖励：" label.
		String     str       = "<font color='#ff82ab'>" + gain + "</font>";
		Spanned    strachive = Html.fromHtml("获得奖励：" + str);
		tv_content.setText(strachive);
		// The last argument makes the popup focusable, so it takes key events such as back.
		final PopupWindow popupWindow = new PopupWindow(popup, screenWidth, screenHeight - statusBarHeight, true);
		// A background drawable is set so that, together with outside-touchable, a touch outside
		// the popup dismisses it on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// A tap anywhere on the popup content closes it, as does the close icon below.
		popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		popup.findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popup.findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

}
