/*
 * Shows the share drafts stored in the local database as a swipeable list, and lets the user
 * delete one draft, clear them all, or open one in UpLoadActivity for sending. loadDrafts copies
 * the query result into the shared drafts list and attaches a DraftAdapter over that same list. It
 * toggles between the list and the blank view. Deletions remove database rows through dbManager,
 * while the in-memory list is emptied by the clear action or shrunk in SwipeListener.onDismiss.
 * The list is reloaded on creation, on onNewIntent and when the refresh broadcast arrives.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.dialog.ConfirmDialog3;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.ShareDraftEntity;
import com.android.pba.util.DateUtil;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BaseSwipeListener;
import com.android.pba.view.BlankView;
import com.android.pba.view.SwipeListView;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 *
 */
public class DraftActivity extends BaseFragmentActivity_ implements View.OnClickListener {
    // 清空按钮
    private TextView clearButton;
    // 无数据情况
    private BlankView blankView;
    private SwipeListView swipeListView;
    /**
     * One final list instance is handed to every DraftAdapter, so clearing or removing entries
     * here changes what the adapter shows. Each mutation must be followed by notifyDataSetChanged.
     */
    private final List<ShareDraftEntity> drafts = new ArrayList<>();
    private DraftAdapter adapter;
    private DataBaseSQLiteManager dbManager;
    private DraftReceiver receiver;
    /**
     * Assigned in onCreate before initViews runs, because initViews and the adapter's inflater use
     * it. It is null until then.
     */
    DraftActivity activity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check plus nulling the field afterwards means unregisterReceiver is called at
        // most once for the instance registered in onCreate.
        if(null != receiver) {
            unregisterReceiver(receiver);
        }

        receiver = null;

        System.gc();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        activity = this;
        // dbManager must exist before loadDrafts runs its first query. The views must also be
        // initialised before loadDrafts, since it changes the visibility of blankView and
        // swipeListView.
        dbManager = new DataBaseSQLiteManager(this);
        // 注册广播，比如在发布分享成功以后，则刷新草稿箱
        IntentFilter filter = new IntentFilter("com.refresh.aftersendsuccess");
        receiver = new DraftReceiver();
        registerReceiver(receiver, filter);
        // 初始化view
        initViews();
        // 加载草稿箱数据
        loadDrafts();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        LogUtil.d("BaseFragmentActivity_","---onNewIntent---");
        // Reloading here makes an already-running instance show current database contents when it
        // is brought back with a new intent.
        loadDrafts();
    }

    private void loadDrafts() {
        List<ShareDraftEntity> temp = dbManager.queryDraft();
        // A null or empty query empties the held list and shows the blank view.
        if (temp == null || temp.isEmpty()) {
            drafts.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            blankView.setVisibility(View.VISIBLE);
            swipeListView.setVisibility(View.GONE);
        } else {
            // When the query is non-empty, a fresh adapter over the same list is set each time
            // rather than notifying the old one. When it is empty, the old adapter, if any, is
            // only notified.
            drafts.clear();
            drafts.addAll(temp);
            adapter = new DraftAdapter(drafts);
            swipeListView.setAdapter(adapter);
            blankView.setVisibility(View.GONE);
            swipeListView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.header_name)).setText("草稿箱");
        clearButton = (TextView) findViewById(R.id.sure_text);
        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setTipText("暂无草稿");
        blankView.showTip();
        clearButton.setText("清空");
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setTextColor(Color.parseColor("#ff498c"));
        swipeListView = (SwipeListView) findViewById(R.id.draft_list);
        // Division binds only to the converted dimension, so the offset is screen width minus half
        // that size. For example, a width of 1080 and a converted size of 200 give 1080 - 100 =
        // 980.
        swipeListView.setOffsetLeft(UIApplication.screenWidth
                - DensityUtil.convertSize(activity, (getResources().getDimension(R.dimen.set_draft_del_height))) / 2);
        swipeListView.setSwipeMode(3);
        swipeListView.setSwipeActionLeft(0);
        clearButton.setOnClickListener(this);
        swipeListView.setSwipeListViewListener(new SwipeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_text:
                // The check uses the in-memory list, so the toast appears whenever nothing is
                // loaded, whatever the database holds.
                if (drafts == null || drafts.size() == 0) {
                    ToastUtil.show("您的草稿箱已经是空的");
                }
                else {
                    final ConfirmDialog3 dialog = new ConfirmDialog3(this);
                    dialog.setMessage("是否清空草稿箱?");
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            blankView.setVisibility(View.VISIBLE);
                            swipeListView.setVisibility(View.GONE);
                            drafts.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Rows to delete come from a fresh query because drafts was already
                            // cleared a few lines above. If the query returns nothing, the UI is
                            // still left showing the blank view.
                            List<ShareDraftEntity> temp = dbManager.queryDraft();
                            if (temp == null || temp.isEmpty()) {
                                return;
                            }
                            int size = temp.size();
                            for (int i = 0; i < size; i++) {
                                deleteDraft(temp.get(i));
                            }
                        }
                    });
                    dialog.show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes by draft id only. A null entity is ignored, and the in-memory list is not touched.
     */
    private void deleteDraft(ShareDraftEntity draftEntity) {
        if (draftEntity != null) {
            dbManager.delDraft(draftEntity.getDraft_id());
        }
    }

    // 发布分享成功之后，来刷新数据
    class DraftReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs and then reloads so drafts removed elsewhere disappear from this screen.
            LogUtil.i("BaseFragmentActivity_","----发布分享成功且删除了草稿箱数据-----");
            // 刷新草稿箱数据
            loadDrafts();
        }
    }

    /**
     * Holds a reference to the activity's drafts list rather than its own copy, so activity-side
     * changes show after notifyDataSetChanged.
     */
    private class DraftAdapter extends BaseAdapter {
        private final List<ShareDraftEntity> drafts;
        private final Gson gson;

        public DraftAdapter(List<ShareDraftEntity> drafts) {
            this.drafts = drafts;
            this.gson = new Gson();
        }

        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows carry their ViewHolder as the view tag, so findViewById runs only when
            // a row is first inflated.
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = LayoutInflater.from(activity).inflate(R.layout.adapter_draft, null);
                holder.title = (EmojiconTextView) contentView.findViewById(R.id.draft_name);
                holder.content = (EmojiconTextView) contentView.findViewById(R.id.draft_content);
                holder.time = (TextView) contentView.findViewById(R.id.draft_time);
                holder.deleteButton = (Button) contentView.findViewById(R.id.del);
                holder.sendIcon = (ImageView) contentView.findViewById(R.id.send_icon);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            final ShareDraftEntity draft = drafts.get(position);
            holder.title.setText((TextUtils.isEmpty(draft.getTitle())) ? "" : draft.getTitle());
            holder.content.setText((TextUtils.isEmpty(draft.getContent())) ? "" : draft.getContent());
            // The draft id is formatted as the row's time. A draft with an empty id shows the
            // fixed local-data label instead.
            if (!TextUtils.isEmpty(draft.getDraft_id())) {
                holder.time.setText(DateUtil.formatTime(draft.getDraft_id(), "yyyy-MM-dd HH:mm"));
            } else {
                holder.time.setText("本地数据");
            }
            // Listeners are rebound on every call because a recycled row may now show a different
            // position and draft, which the listeners capture.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeListView.closeAnimate(position);
                    swipeListView.dismiss(position);
                    // This removes the database row only. The drafts list itself is shrunk in
                    // SwipeListener.onDismiss, so the emptiness check below sees whatever that has
                    // left.
                    deleteDraft(draft);
                    notifyDataSetChanged();
                    if (drafts.isEmpty()) {
                        blankView.setVisibility(View.VISIBLE);
                        swipeListView.setVisibility(View.GONE);
                    }
                }
            });

            // 发送草稿
            holder.sendIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View j) {
                    Intent intent = new Intent(DraftActivity.this, UpLoadActivity.class);
                    intent.putExtra("isDraft", true);
                    // These are the same extras as in SwipeListener.onClickFrontView, so tapping
                    // the send icon and tapping the row open the upload screen the same way.
                    intent.putExtra("Draft_Intent_Data", draft);
                    startActivity(intent);
                }
            });

            return contentView;
        }
    }

    /**
     * Caches a row's child views so getView can refill them without looking them up again.
     */
    private static class ViewHolder {
        public EmojiconTextView title;
        public EmojiconTextView content;
        public TextView time;
        public Button deleteButton;
        public ImageView sendIcon;
    }

    /**
     * Handles taps on a row's front view and removal of dismissed rows from the shared list.
     */
    private class SwipeListener extends BaseSwipeListener {
        @Override
        public void onClickFrontView(int position) {
            Intent intent = new Intent(DraftActivity.this, UpLoadActivity.class);
            intent.putExtra("isDraft", true);
            // The cast selects the Serializable overload of putExtra for the entity.
            intent.putExtra("Draft_Intent_Data", (Serializable) drafts.get(position));
            startActivity(intent);
            super.onClickFrontView(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Positions come highest first, so each removal leaves the smaller indices still
            // pointing at their original items. For example, [3, 1] on five items removes the item
            // at 3, then the item at 1. In ascending order the second removal would hit a shifted
            // item.
            for (int position : reverseSortedPositions) {
                drafts.remove(position);
            }
            adapter.notifyDataSetChanged();
            // The blank view takes over once the last row is dismissed, matching the empty branch
            // of loadDrafts.
            if (drafts.isEmpty()) {
                blankView.setVisibility(View.VISIBLE);
                swipeListView.setVisibility(View.GONE);
            }
            super.onDismiss(reverseSortedPositions);
        }
    }

}
