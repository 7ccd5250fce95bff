/*
 * Flattens a list of task categories into one RecyclerView, where each category with at least one
 * task becomes a title row followed by its task rows. Two SparseArrays keyed by adapter position
 * hold this layout. taskItems has a key for every position, with a null value at title positions.
 * titleEntities holds the category at those same keys, which is how getItemViewType returns 0 for
 * titles and 1 for tasks. For a completed task the button sends an award request. On success the
 * adapter shows a reward dialog and marks the task claimed, and it may post a HomeEvent and open a
 * returned web page.
 */
package com.android.pba.module.taskcenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TaskRewardDialog;
import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.entity.event.HomeEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating and resources; the network callbacks also cast it to Activity, so the
     * adapter must be given an Activity.
     */
    private Context context;
    /**
     * Category for each title position; its keys are exactly the positions holding null in
     * taskItems.
     */
    private SparseArray<TaskExlistDataEntity> titleEntities = new SparseArray<>();
    /**
     * Task for each adapter position, with null at title positions; its size is the item count.
     */
    private SparseArray<TaskExlistDataEntity.Task> taskItems = new SparseArray<>();
    /**
     * Created on the first reward tap and shared by all rows; both network callbacks dismiss it.
     */
    private LoadDialog loadDialog;
    private TaskRewardDialog rewardDialog;

    public TaskCenterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates a title row and any other value a task row, matching
        // getItemViewType.
        return viewType == 0 ? new TaskTitleHolder(LayoutInflater.from(context).inflate(
                R.layout.item_task_center_title, parent, false)) : new TaskItemHolder(LayoutInflater
                .from(context).inflate(R.layout.item_task_center, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            TaskTitleHolder titleHolder = (TaskTitleHolder) holder;
            // A title position always has an entry here, because setData writes both arrays at the
            // same key.
            TaskExlistDataEntity entity = titleEntities.get(position);
            ImageLoader.getInstance().displayImage(context,entity.getCategory_icon(),titleHolder.iconView);
            titleHolder.titleView.setText(entity.getName());
        } else {
            final TaskExlistDataEntity.Task task = taskItems.get(position);
            TaskItemHolder itemHolder = (TaskItemHolder) holder;
            final String taskName = task.getTask_name();
            String now_data = task.getNow_data();
            String data = task.getData();
            // Progress is appended only when both the current and target values are present;
            // otherwise just the name is shown.
            if (TextUtils.isEmpty(now_data) || TextUtils.isEmpty(data)) {
                itemHolder.taskNameView.setText(taskName);
            } else {

                // Example: name "Sign in", now_data "3" and data "5" give "Sign in (3/5)".
                String content = String.format("%s%s", taskName, " (" + now_data
                        + "/" + data + ")");
                itemHolder.taskNameView.setText(content);

                // Colours the range from the end of the name to the end of the text, i.e. the "
                // (3/5)" suffix: pink when current equals target, gray otherwise. This styled text
                // replaces the plain text set just above.
                SpannableStringBuilder builder = SpanUtil.createColoredTextWithSize(content,
                        !TextUtils.isEmpty(now_data)
                                && task.getNow_data().equals(task.getData()) ? context
                                .getResources().getColor(R.color.pba_color_pink) : context
                                .getResources().getColor(R.color.pba_color_gray), taskName
                                .length(), content.length());

                itemHolder.taskNameView.setText(builder);

            }
            itemHolder.taskContentView.setText(task.getDesc());

            final String awardContent = task.getAward_content();
            itemHolder.taskRewardView.setText(String.format("%s%s", context
                    .getString(R.string.reward), awardContent));

            // get returns null at a title position, so the divider is hidden on the first task
            // under each title. For example, with a title at 0 and tasks at 1 and 2, row 1 hides
            // its line and row 2 shows it.
            if (taskItems.get(position - 1) == null) {
                itemHolder.lineView.setVisibility(View.GONE);
            } else {
                itemHolder.lineView.setVisibility(View.VISIBLE);
            }

            String task_status = task.getTask_status();
            // A non-numeric or empty status hides the button. A numeric status outside 0–4 leaves
            // the button visible with whatever colour, text and listener the recycled holder last
            // had.
            if (!TextUtils.isEmpty(task_status) && AppUtils.isNumeric(task_status)) {
                itemHolder.rewardButton.setVisibility(View.VISIBLE);
                switch (Integer.valueOf(task_status)) {
                    case 0: // 未完成
                        itemHolder.rewardButton.setBackgroundColor(context
                                .getResources().getColor(R.color.pba_color_green)); // 背景色
                        itemHolder.rewardButton.setText(context
                                .getString(R.string.not_yet_completed));
                        // Listeners are cleared in each non-claim state because holders are
                        // recycled and may still carry a claim listener from an earlier bind.
                        itemHolder.rewardButton.setOnClickListener(null);
                        break;
                    case 1: // 完成了
                        itemHolder.rewardButton.setBackgroundColor(context
                                .getResources().getColor(R.color.pba_color_pink)); // 背景色
                        itemHolder.rewardButton.setText(context
                                .getString(R.string.receive_a_reward));
                        // The listener captures the task, name, reward and position from this
                        // bind; updateTaskStatus later uses that position to find the task.
                        itemHolder.rewardButton
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The loading dialog is created before the request is
                                        // sent, which is what lets the network callbacks dismiss
                                        // it without a null check.
                                        if (loadDialog == null) {
                                            loadDialog = new LoadDialog(context);
                                        }
                                        loadDialog.show();
                                        submitAward(task.getId(), task.getType(),
                                                taskName, awardContent, position);
                                    }
                                });
                        break;
                    case 2: // 今日已完成
                        itemHolder.rewardButton.setBackgroundColor(context
                                .getResources().getColor(R.color.pba_color_gray)); // 背景色
                        itemHolder.rewardButton.setText(context
                                .getString(R.string.finish_today));
                        itemHolder.rewardButton.setOnClickListener(null);
                        break;
                    case 3: // 继续成长
                        itemHolder.rewardButton.setBackgroundColor(context
                                .getResources().getColor(R.color.pba_color_sign)); // 背景色
                        itemHolder.rewardButton.setText(context
                                .getString(R.string.continue_to_grow));
                        itemHolder.rewardButton.setOnClickListener(null);
                        break;
                    case 4: // 已完成
                        itemHolder.rewardButton.setBackgroundColor(context
                                .getResources().getColor(R.color.pba_color_gray)); // 背景色
                        itemHolder.rewardButton
                                .setText(context.getString(R.string.finish_now));
                        itemHolder.rewardButton.setOnClickListener(null);
                        break;
                }
            } else {
                itemHolder.rewardButton.setVisibility(View.GONE); // 按钮隐藏
            }

        }
    }

    /**
     * 更新任务状态
     */
    private void updateTaskStatus(int position, String taskType) {
        // Looks up the task by the adapter position captured at click time, so setData must not
        // have reshuffled rows since then.
        TaskExlistDataEntity.Task task = taskItems.get(position);
        // The type prefix chooses the claimed state: novice becomes 4 (finished), circle becomes 2
        // (done today) and grow becomes 3 (keep growing). Any other type keeps status 1, so its
        // claim button stays active.
        if (taskType.startsWith("novice")) { // 新手
            task.setTask_status("4");
        } else if (taskType.startsWith("circle")) { // 社区
            task.setTask_status("2");
        } else if (taskType.startsWith("grow")) { // 成长
            task.setTask_status("3");
        }

        // Rebinds only this row, so its button shows the new status.
        notifyItemChanged(position);
    }

    /**
     * 提交领取奖励
     *
     * @param taskId 任务ID
     * @param taskType 任务类型
     * @param taskName 任务名称
     * @param awardContent 奖励
     * @param position 列表位置
     */
    private void submitAward(String taskId, final String taskType,
            final String taskName, final String awardContent,
            final int position) {
        // Only the task id is sent; type, name, reward and position stay local for the success
        // path.
        Map<String, String> params = new HashMap<>();
        params.put("task_id", taskId);
        VolleyManager.getInstance().getWithParams("http://app.example/api/membertask/award/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // When the activity is finishing, the callback returns before touching any
                        // dialog or state.
                        if (((Activity) context).isFinishing()) {
                            return;

                        }
                        loadDialog.dismiss();
                        // An empty response ends the claim quietly: no reward dialog appears and
                        // the task status is unchanged.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            return;
                        }
                        // The reward dialog is created once and refilled with this task's name and
                        // reward on each claim.
                        if (rewardDialog == null) {
                            rewardDialog = new TaskRewardDialog(context);
                        }
                        rewardDialog.setRewardContent(taskName, awardContent);
                        rewardDialog.show();
                        // The status changes only after the reward dialog is shown; see
                        // updateTaskStatus for the value each type gets.
                        updateTaskStatus(position, taskType);
                        // Community tasks also post a HomeEvent of type discover_task with
                        // response 1 on the default EventBus.
                        if (!TextUtils.isEmpty(taskType) && taskType.startsWith("circle")) {
                            HomeEvent event = new HomeEvent();
                            event.setEventType("discover_task");
                            event.setResponse(1);
                            EventBus.getDefault().post(event);
                        }

                        // Records a finish-task analytics event with the task name as its
                        // property.
                        ZhugeAnalytics.trackEventWithProps(
                                R.string.zhuge_finish_task,
                                context.getString(R.string.task_name),
                                taskName);

                        // 从json中获取url并打开
                        try {
                            // The response is parsed again only to read the optional webview
                            // field. A parse failure is caught and logged after the claim has
                            // already been shown.
                            JSONObject json = new JSONObject(response);
                            String url = json.optString("webview");
                            // optString returns an empty string when the field is missing, so a
                            // page opens only for a present http or https URL.
                            if (!TextUtils.isEmpty(url) && isWebUrl(url)) {
                                AppUtils.openWebPage(context, url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError arg0) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }

                        loadDialog.dismiss();
                        // Shows the error's own message when there is one, else a fixed try-again
                        // prompt.
                        if(null != arg0 && null != arg0.getErrMsg()){
                            ToastUtils.showShortToast(arg0.getErrMsg());
                        }else {
                            ToastUtils.showShortToast("领取失败了，请稍后再试！");
                        }

                    }
                }, null);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public int getItemViewType(int position) {
        // setData assigns consecutive keys from 0, so every position below getItemCount has a key,
        // and a null value means a title row.
        return taskItems.get(position) == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Counts title and task rows together, since both are keys in taskItems.
        return taskItems.size();
    }

    public void setData(List<TaskExlistDataEntity> data) {
        // Null or empty input returns before clearing, so the current rows stay on screen and an
        // empty result never empties the list.
        if (data == null || data.isEmpty()) {
            return;
        }
        titleEntities.clear();
        taskItems.clear();


        // count is the next adapter position. Example: category A with 2 tasks and B with 1 give
        // title A at 0, tasks at 1–2, title B at 3 and its task at 4, so 5 items.
        int count = 0;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            TaskExlistDataEntity entity = data.get(i);
            if (entity != null) {
                List<TaskExlistDataEntity.Task> tempTask = entity.getTask();
                // Null categories and categories without tasks get no title row, so no title is
                // ever shown with nothing under it.
                if (tempTask != null && tempTask.size() > 0) {
                    // Storing null reserves the title's position in taskItems, so size() counts it
                    // and getItemViewType returns 0 for it.
                    taskItems.put(count, null);
                    titleEntities.put(count, entity);
                    count++;
                    int childSize = tempTask.size();
                    for (int j = 0; j < childSize; j++) {
                        taskItems.put(count, tempTask.get(j));
                        count++;
                    }
                }
            }
        }
        // Positions may all shift after a reload, so the whole list is rebound rather than
        // individual items.
        notifyDataSetChanged();
    }

    /**
     * Holds the icon and name views of a category title row.
     */
    static class TaskTitleHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;

        public TaskTitleHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_task_type_title);
            titleView = (TextView) view.findViewById(R.id.tv_task_type_title);
        }
    }

    /**
     * Holds a task row's divider, name, description, reward text and the status button, which is a
     * TextView.
     */
    static class TaskItemHolder extends RecyclerView.ViewHolder {
        private final View lineView;
        private final TextView taskNameView;
        private final TextView taskContentView;
        private final TextView taskRewardView;
        private final TextView rewardButton;

        public TaskItemHolder(View view) {
            super(view);
            lineView = view.findViewById(R.id.view_line);
            taskNameView = (TextView) view.findViewById(R.id.tv_task_name);
            taskContentView = (TextView) view.findViewById(R.id.tv_task_content);
            taskRewardView = (TextView) view.findViewById(R.id.tv_task_reward);
            rewardButton = (TextView) view.findViewById(R.id.btn_reward);
        }
    }
}
