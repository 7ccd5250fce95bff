/*
 * Shows the share drafts stored through DataBaseSQLiteManager in a swipeable list, with a blank
 * view in its place when there are none. The draft list in draftDataEntity is one shared list:
 * DraftAdapter holds the same reference, so the swipe listener and delete handlers change it and
 * then call notifyDataSetChanged. onCreate must assign activity and run init before initData,
 * because initData uses the views that init looks up. Drafts are reloaded from the database on the
 * first create, on onNewIntent and on each broadcast that DraftReceiver receives. Tapping a row or
 * its send icon opens UpLoadActivity with the draft.
 */
package com.android.pba.activity;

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

import com.android.pba.R;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.ShareDraftEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.SwipeListView;
import com.android.pba.view.SwipeListenerBase;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends PBABaseActivity implements View.OnClickListener{
	
	private SwipeListView mListView;
	private DraftAdapter adapter;
	/**
	 * Final and shared by reference with each DraftAdapter, so it is cleared and refilled in place
	 * and never replaced.
	 */
	private final List<ShareDraftEntity> draftDataEntity = new ArrayList<ShareDraftEntity>();
	private TextView mSureTextView;
	private BlankView mBlankView;
	private DataBaseSQLiteManager sqliteManager;
	private DraftReceiver receiver;
	DraftActivity activity;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is nulled after unregistering, so it is never unregistered twice.
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		receiver = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft);
		// Must be set before init, because init and the adapter's row inflation read this field
		// rather than this.
		activity = this;
		sqliteManager = new DataBaseSQLiteManager(this);
		IntentFilter filter = new IntentFilter("com.refresh.aftersendsuccess");
		receiver = new DraftReceiver();
		// The receiver reloads drafts after the "com.refresh.aftersendsuccess" broadcast, until
		// onDestroy unregisters it.
		registerReceiver(receiver, filter);
		init();
		initData();
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.logInfo(TAG, "---onNewIntent---");
		initData();
	}
	
	/**
	 * Reloads every draft from the database and swaps the list and the blank view. Each non-empty
	 * load builds a new adapter over the same list.
	 */
	private void initData(){
		List<ShareDraftEntity> data =  sqliteManager.queryDraft();
		// A null or empty result empties the held list and shows the blank view in place of it.
		if(data == null || data.isEmpty()){
			draftDataEntity.clear();
			// The adapter is still null if the first load after onCreate finds no drafts.
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			mBlankView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			
		}else{
			draftDataEntity.clear();
			draftDataEntity.addAll(data);
			adapter = new DraftAdapter(draftDataEntity);
			mListView.setAdapter(adapter);
			mListView.setVisibility(View.VISIBLE);
			mBlankView.setVisibility(View.GONE);
		}
	}
	
	private void init(){
		initToolbar("草稿箱");
		mSureTextView = (TextView)findViewById(R.id.header_menu);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setTipText("暂无草稿");
		mBlankView.setActionGone();
		mSureTextView.setText("清空");
		mSureTextView.setVisibility(View.VISIBLE);
		mSureTextView.setTextColor(Color.parseColor("#ff498c"));
		mListView = (SwipeListView)findViewById(R.id.draft_list);
		// The left offset is the screen width minus half of the set_draft_del_height dimension
		// after dpToPx conversion.
		mListView.setOffsetLeft(UIApplication.ScreenWidth - ViewUtil.dpToPx(activity, getResources().getDimension(R.dimen.set_draft_del_height))/2);
		mListView.setSwipeMode(3);
		mListView.setSwipeActionLeft(0);
		mSureTextView.setOnClickListener(this);
		mListView.setSwipeListViewListener(new DraftSwipeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu:
			// The list is final and never null, so only the size check decides which branch runs.
			if (draftDataEntity == null
					|| draftDataEntity.size() == 0) {
				ToastUtils.showShortToast("您的草稿箱已经是空的");
			} else {
				final TipDialog dialog = new TipDialog(this);
				dialog.setTip("是否清空草稿箱?");
				dialog.setCancleListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mBlankView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						// Clearing reads the drafts again from the database instead of using the
						// held list, then deletes each one by its draft id.
						List<ShareDraftEntity> entities = sqliteManager
								.queryDraft();
						if (entities != null && !entities.isEmpty()) {
							for (int i = 0, size = entities.size(); i < size; i++) {
								deleteData(entities.get(i));
							}
						}
						draftDataEntity.clear();
						// The adapter is non-null here, because the list is only non-empty after
						// initData's else branch has created it.
						adapter.notifyDataSetChanged();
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
	 * Deletes only the database row. A null entity is ignored, and the held list is not changed.
	 */
	private void deleteData(final ShareDraftEntity entity){
		if(entity != null){
			sqliteManager.delDraft(entity.getDraft_id());
		}
	}
	
	
	private class DraftSwipeListener extends SwipeListenerBase{
		@Override
		public void setSelectedIndex(int position) {
			Intent intent = new Intent(DraftActivity.this, UpLoadActivity.class);
			intent.putExtra("isDraft", true);
			intent.putExtra("Draft_Intent_Data", (Serializable)draftDataEntity.get(position));
			DraftActivity.this.startActivity(intent);
			super.setSelectedIndex(position);
		}
		
		@Override
		public void setItemOrder(int[] orders) {
			// Each value in orders is used as an index into the held list and removed before the
			// adapter is notified.
			for(int i : orders){
				draftDataEntity.remove(i);
			}
			adapter.notifyDataSetChanged();
			if(draftDataEntity.isEmpty()){
				mBlankView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			super.setItemOrder(orders);
		}
	}

	
	
	private class DraftAdapter extends BaseAdapter{
		private final List<ShareDraftEntity> entities;
		private final Gson gson;
		
		public DraftAdapter(List<ShareDraftEntity> entities){
			this.entities = entities;
			gson = new Gson();
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_draft, null);
				holder.titleView = (EmojiconTextView)convertView.findViewById(R.id.draft_name);
				holder.contentView = (EmojiconTextView)convertView.findViewById(R.id.draft_content);
				holder.timeView = (TextView)convertView.findViewById(R.id.draft_time);
				holder.deleteButton = (Button)convertView.findViewById(R.id.del);
				holder.sendIcon = (ImageView)convertView.findViewById(R.id.send_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			final ShareDraftEntity entity = entities.get(position);
			// An empty title or content shows as an empty string.
			holder.titleView.setText(TextUtils.isEmpty(entity.getTitle())?"":entity.getTitle());
			holder.contentView.setText(TextUtils.isEmpty(entity.getContent())?"":entity.getContent());
			if(!TextUtils.isEmpty(entity.getDraft_id())){
				// The draft id is formatted as a timestamp in "yyyy-MM-dd HH:mm". A draft with an
				// empty id shows the label for local data.
				holder.timeView.setText(CommonUtils.formatTimestamp(entity.getDraft_id(), "yyyy-MM-dd HH:mm"));
			}else{
				holder.timeView.setText("本地数据");
			}
			
			// Listeners are set again on each bind, so a reused row captures the current position
			// and entity rather than stale ones.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.closeAnimate(position);
					mListView.dismiss(position);
					deleteData(entity);
					notifyDataSetChanged();
					// The held list is only checked here, after the swipe list's closeAnimate and
					// dismiss calls, to decide whether to show the blank view.
					if(draftDataEntity.isEmpty()){
						mBlankView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			});
			
			holder.sendIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DraftActivity.this, UpLoadActivity.class);
					intent.putExtra("isDraft", true);
					intent.putExtra("Draft_Intent_Data", entity);
					DraftActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's views in its tag so that reused rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView sendIcon;
		public EmojiconTextView titleView;
		public EmojiconTextView contentView;
		public TextView timeView;
		public Button deleteButton;
	}
	
	class DraftReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logError(TAG, "----发布分享成功且删除了草稿箱数据-----");
			initData();
		}
	}

}
