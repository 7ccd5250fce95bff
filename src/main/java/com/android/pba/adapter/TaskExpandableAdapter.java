/*
 * Binds a list of task categories to an expandable list: each group row shows a category icon and
 * name, and each child row shows one task's title, award, description, progress and a status
 * button. Group and child rows are recycled through holder objects stored as view tags. A child
 * whose status parses to 1 gets a TaskStatusClickListener on its status view. Tapping it changes
 * that task's status in the shared list according to the group's type, posts the award claim
 * through getData, shows the reward popup from updatePopwindows and rebinds the list with
 * notifyDataSetChanged. The context must be an Activity, because the response callback and the
 * click handler both cast it to one.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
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
import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.entity.event.HomeEvent;
import com.android.pba.image.BitmapUtils;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.analytics.AnalyticsTracker;
import com.android.pba.net.ApiClient;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.view.ImageView;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<TaskExlistDataEntity> mList;

    private OnGroupButtonClickListener mFatherInterface = null;
    private OnChildClickListener mChildInterface = null;
    private int lastColor = 0;
    private int nowColor = 0;

    /**
     * The list is kept by reference, not copied, and every getter reads it live, so entries
     * changed elsewhere appear after notifyDataSetChanged.
     */
    public TaskExpandableAdapter(Context context, List<TaskExlistDataEntity> mList) {
        this.mList = mList;
        this.context = context;
    }

    public void setOnClickButtonIndicator(OnGroupButtonClickListener buttonInterface) {
        this.mFatherInterface = buttonInterface;
    }

    public void setOnClickChildListener(OnChildClickListener childInterface) {
        this.mChildInterface = childInterface;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just the group positions.
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child position within its group, so children in different groups can
        // share an id.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getTask().get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose task list is null reports zero children and shows only its header row.
        return mList.get(groupPosition).getTask() == null ? 0 : mList.get(groupPosition).getTask().size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View convertView, ViewGroup arg4) {
        TaskChildHolder h = null;
        // Views are inflated and looked up only when no recycled view is supplied; otherwise the
        // holder cached in the tag is reused.
        if (convertView == null) {
            h = new TaskChildHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_task_exlist_info,
                    null);
            h.title = (TextView) convertView.findViewById(R.id.txt_task_title);
            h.award = (TextView) convertView.findViewById(R.id.txt_task_award);
            h.info = (TextView) convertView.findViewById(R.id.txt_task_info);
            h.num = (TextView) convertView.findViewById(R.id.txt_task_num);
            h.status = (TextView) convertView.findViewById(R.id.txt_task_status);
            h.layout = convertView.findViewById(R.id.layout_view);
            convertView.setTag(h);
        } else {
            h = (TaskChildHolder) convertView.getTag();
        }
        final TaskExlistDataEntity.Task task = mList.get(groupPosition).getTask().get(childPosition);
        // The separator is hidden only on a group's last child. For a group of 3 tasks, child 2
        // hides it and children 0 and 1 show it; both branches are needed because a recycled view
        // keeps its old visibility.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            h.layout.setVisibility(View.GONE);
        } else {
            h.layout.setVisibility(View.VISIBLE);
        }

        h.title.setText(task.getTask_name());
        h.award.setText(task.getAward_content());
        h.info.setText(task.getDesc());

        // Progress appears only when the target value is non-empty, e.g. now_data "2" and data "5"
        // give "(2/5)"; otherwise the text is cleared so a recycled row keeps no stale count.
        if (TextUtils.isEmpty(task.getData())) {
            h.num.setText("");
        } else {
            h.num.setText("(" + task.getNow_data() + "/" + task.getData() + ")");
        }

        // A null or empty status counts as 0; any other non-numeric string makes Integer.valueOf
        // throw NumberFormatException.
        int status = 0;
        if (!TextUtils.isEmpty(task.getTask_status())) {
            status = Integer.valueOf(task.getTask_status());
        }
        // The old listener is removed first so a recycled view that held a claimable task does not
        // stay clickable; only status 1 attaches a new one.
        h.status.setOnClickListener(null);
        switch (status) {
            case 0:
                h.status.setBackgroundColor(Color.parseColor(""));
                h.status.setText("");
                break;
            case 1:
                h.status.setBackgroundColor(Color.parseColor(""));
                h.status.setText("");
                // The listener captures the positions and task name at bind time and reads the
                // current list entry again when tapped.
                h.status.setOnClickListener(new TaskStatusClickListener(groupPosition, childPosition, task.getTask_name()));
                break;
            case 2:
                h.status.setBackgroundColor(Color.parseColor(""));
                h.status.setText("");
                break;
            case 3:
                h.status.setBackgroundColor(Color.parseColor(""));
                h.status.setText("");
                break;
            case 8:
                h.status.setBackgroundColor(Color.parseColor(""));
                h.status.setText("");
                break;
            // Any other status sets neither text nor background, so a recycled view keeps whatever
            // the previous row left there.
            default:
                break;
        }
        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup arg3) {
        TaskGroupHolder h = null;
        if (view == null) {
            h = new TaskGroupHolder();
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_task_exlist_title, null);
            h.title = (TextView) view.findViewById(R.id.txt_task_father_title);
            h.icon = (ImageView) view.findViewById(R.id.icon_task_father);
            h.divider = view.findViewById(R.id.first_line);
            view.setTag(h);
        } else {
            h = (TaskGroupHolder) view.getTag();
        }
        // Only the first group hides its top divider; every later group shows it.
        if (groupPosition == 0) {
            h.divider.setVisibility(View.GONE);
        } else {
            h.divider.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().display(context, mList.get(groupPosition).getCategory_icon(), h.icon);
        h.title.setText(mList.get(groupPosition).getName());
        return view;
    }

    /**
     * 领取奖励
     *
     * @param task_id   任务id
     * @param type      任务类型
     * @param type_name 任务名称
     */
    protected void getData(String task_id, final String type, final String type_name) {
        // The request body carries only task_id; type and type_name are used only inside the
        // response callback.
        Map<String, String> p = new HashMap<String, String>();
        p.put("task_id", task_id);
        ApiClient.getInstance().post("http://app.example/api/membertask/award/", p, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // A response is dropped when the activity is finishing or ApiClient flags it as an
                // error, so no event, tracking or popup text processing happens for a failed
                // claim.
                if (((Activity) context).isFinishing() || ApiClient.getInstance().isError(response)) {
                    return;
                }
                //圈子任务领取后更新
                if (!TextUtils.isEmpty(type) && type.equals("circle")) {
                    HomeEvent v = new HomeEvent();
                    v.setEventType("discover_task");
                    v.setResponse(1);
                    EventBus.getDefault().c(v);
                }
                // Every successful claim is tracked, with the task name as the event value.
                AnalyticsTracker.trackEvent(R.string.zhuge_finish_task, "", type_name);
                // The response is parsed as JSON and one string field is passed to
                // KeyboardUtil.process; a malformed body is caught and only logged, so the
                // callback never throws.
                try {
                    JSONObject json = new JSONObject(response);
                    String content = json.optString("");
                    KeyboardUtil.process(context, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, null, null);
    }

    /**
     * 奖励领取成功弹框
     */
    private void updatePopwindows(Activity activity, View view, String title,
                                  String content) {
        // The popup is sized from the display metrics and the top of the visible display frame. On
        // a 1080x1920 screen with a frame top of 60, it is 1080 wide and 1860 high, filling the
        // area below the status bar.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity a = (Activity) activity;
        a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Rect frame = new Rect();
        a.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        final View popuwindows_relayout = LayoutInflater.from(activity).inflate(
                R.layout.popupwindow_task, null);
        TextView txt_title = (TextView) popuwindows_relayout.findViewById(R.id.txt_task_title);
        TextView txt_content = (TextView) popuwindows_relayout.findViewById(R.id.txt_task_info);
        txt_title.setText(title);
        android.widget.ImageView iv_bg = (android.widget.ImageView) popuwindows_relayout.findViewById(R.id.iv_bg);
        // If decoding the background bitmap throws, the same resource is loaded through
        // ImageLoader instead, with R.color.transparent passed as the last argument.
        try {
            iv_bg.setImageBitmap(BitmapUtils.decodeResource(activity.getApplicationContext(), R.drawable.task_bg));
        } catch (Exception e) {
            ImageLoader.getInstance().display(activity.getApplicationContext(), R.drawable.task_bg,
                    iv_bg, R.color.transparent);
            e.printStackTrace();
        }
        // The award text is wrapped in a font tag and rendered with Html.fromHtml, so it shows in
        // the #ff82ab color.
        String temp = "<font color='#ff82ab'>" + content + "</font>";
        txt_content.setText(Html.fromHtml("" + temp + ""));
        // The last argument makes the popup focusable, so it takes input while it is shown.
        final PopupWindow popupWindow = new PopupWindow(popuwindows_relayout,
                screenWidth, screenHeight - statusBarHeight, true);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        // 在底部显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Tapping anywhere on the popup's root layout dismisses it.
        popuwindows_relayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The close image dismisses the popup as well.
        popuwindows_relayout.findViewById(R.id.imageView_close)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();
                    }
                });

        popuwindows_relayout.findViewById(R.id.imageView_close)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();
                    }
                });
    }

    /**
     * Caches one child row's views; layout is the separator that is hidden on a group's last
     * child.
     */
    private class TaskChildHolder {
        TextView title;
        TextView award;
        TextView info;
        TextView num;
        TextView status;
        View layout;
    }

    /**
     * Caches one group row's views; divider is the line hidden above the first group.
     */
    private class TaskGroupHolder {
        TextView title;
        ImageView icon;
        View divider;
    }

    /**
     * Handles taps on a claimable status view using the group and child positions captured when
     * the row was bound.
     */
    class TaskStatusClickListener implements View.OnClickListener {

        private int groupPosition;
        private int childPosition;
        private String taskName;

        public TaskStatusClickListener(int groupPosition, int childPosition, String taskName) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.taskName = taskName;
        }

        @Override
        public void onClick(View v) {
            // Reacts only to the task status view's id; taps on any other view are ignored.
            switch (v.getId()) {
                case R.id.txt_task_status:
                    String type = mList.get(groupPosition).getType();
                    String task_id = mList.get(groupPosition).getTask().get(childPosition).getId();
                    // An empty group type does nothing at all: no status change, no request, no
                    // popup and no refresh.
                    if (!TextUtils.isEmpty(type)) {
                        TextView txt = (TextView) v;
                        if (type.equals("novice")) {
                            // Status changes locally before the server replies: novice becomes 8,
                            // circle becomes 2 and grow becomes 3. None of these is 1, so the
                            // rebind leaves the row without a click listener.
                            mList.get(groupPosition).getTask().get(childPosition).setTask_status("8");
                            txt.setText("");
                            txt.setBackgroundColor(Color.parseColor(""));
                            getData(task_id, type, taskName);
                        } else if (type.equals("circle")) {
                            mList.get(groupPosition).getTask().get(childPosition).setTask_status("2");
                            txt.setText("");
                            txt.setBackgroundColor(Color.parseColor(""));
                            getData(task_id, type, taskName);
                        } else if (type.equals("grow")) {
                            mList.get(groupPosition).getTask().get(childPosition).setTask_status("3");
                            txt.setText("");
                            txt.setBackgroundColor(Color.parseColor(""));
                            getData(task_id, type, taskName);
                        }
                        // The popup shows the task name and award content right away, whatever the
                        // request's outcome. A non-empty type other than the three above still
                        // reaches this point without any status change or request.
                        updatePopwindows((Activity) context, v,
                                mList.get(groupPosition).getTask().get(childPosition).getTask_name(),
                                mList.get(groupPosition).getTask().get(childPosition).getAward_content());

                        // Rebinding makes getChildView redraw the row from the status just stored.
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    public interface OnGroupButtonClickListener {

    }

    public interface OnChildClickListener {

    }
}
