/*
 * Adapter that shows each diary note's time and text, with a per-row control that re-posts that
 * note to the note endpoint with sharing on. Rows reuse a view holder kept in the view's tag. It
 * reads the list reference it was given, so changes made by the owner show after a data-set
 * notification.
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
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BalanceMoodListAdapter extends BaseAdapter {

	private Context mContext;

	private List<BalanceMoodListEntity> mList;

	public BalanceMoodListAdapter(Context context,
			List<BalanceMoodListEntity> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The three views are looked up only for a new row; recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_balance_mod, null);
			holder = new ViewHolder();
			holder.infoTextView = (EmojiconTextView) convertView
					.findViewById(R.id.txt_info);
			holder.statusTextView = (TextView) convertView
					.findViewById(R.id.txt_status);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new formatter is built for every row bound.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
				Locale.CHINA);
		final BalanceMoodListEntity entity = mList.get(position);
		// add_time is a string of seconds since the epoch; a null or non-numeric value makes
		// Integer.valueOf throw.
		int time = Integer.valueOf(entity.getAdd_time());
		// The long literal keeps the product in long: 1500000000 seconds times 1000 is
		// 1500000000000 ms, far beyond int range.
		String date = sdf.format(new Date(time * 1000L));
		holder.timeTextView.setText(date);
		holder.infoTextView.setText(entity.getNote_content());
		// The listener is replaced on every bind, so a recycled row posts its current note and not
		// the one it first showed.
		holder.statusTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postRecordData(entity.getNote_content());
			}
		});

		return convertView;
	}

	/**
	 * <p>
	 * 描述：提交用户数据
	 */
	private void postRecordData(final String str) {
		// Each click gets its own loading dialog, dismissed by whichever callback runs.
		final LoadDialog mDialog =new LoadDialog(mContext);
		mDialog.show();
		RequestManager.getQueue().add(
				new StringRequest(Method.POST,
						"http://server.example:8002/api/note/add",
						new Listener<String>() {

							@Override
							public void onResponse(String msg) {
								mDialog.dismiss();
								ToastUtils.showShortToast( "分享成功");
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								mDialog.dismiss();
								ToastUtils.showShortToast(!TextUtils.isEmpty(error
												.getErrMsg()) ? error
												.getErrMsg() : "提交失败");
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("note_content", str);
						// is_share is always "1", so each click submits the note text again as a
						// shared note.
						map.put("is_share", "1");
						return map;
					}
				});
	}

	/**
	 * Holds one row's views so getView skips repeated lookups.
	 */
	class ViewHolder {
		TextView timeTextView, statusTextView;
		EmojiconTextView infoTextView;
	}
}
