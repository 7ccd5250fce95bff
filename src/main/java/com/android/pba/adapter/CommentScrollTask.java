/*
 * Drives an auto-scrolling comment list from a timer, and each tick posts its work to the UI
 * thread. The first tick installs a CommentAdapter6 over the comments. Each later tick moves the
 * list up by one pixel, or jumps back to the first row once the last row is fully visible.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.android.pba.entity.BoringCommentEntity;

import java.util.List;
import java.util.TimerTask;

/**
 * 评论滚动：每次执行在UI线程上把评论列表上移一个像素，最后一条完全显示后回到第一条
 */
public class CommentScrollTask extends TimerTask {

	private Activity activity;

	private ListView listView;

	private List<BoringCommentEntity> comments;

	/**
	 * Read and written only inside the posted Runnable, so only on the UI thread.
	 */
	private boolean started;

	public CommentScrollTask(Activity activity, ListView listView, List<BoringCommentEntity> comments) {
		this.activity = activity;
		this.listView = listView;
		this.comments = comments;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Stops touching the views once the activity is finishing; the timer itself is not
				// cancelled here.
				if (activity.isFinishing()) {
					return;
				}
				// 第一次执行时换上本任务的评论
				if (!started) {
					started = true;
					listView.setAdapter(new CommentAdapter6(activity, comments));
					return;
				}
				// Seeing the last position alone can mean that row is only partly on screen, so
				// its bottom edge is also compared with the list height.
				if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
					View last = listView.getChildAt(listView.getChildCount() - 1);
					if (last != null && last.getBottom() <= listView.getHeight()) {
						listView.setSelection(0);
						return;
					}
				}
				listView.scrollListBy(1);
			}
		});
	}
}
