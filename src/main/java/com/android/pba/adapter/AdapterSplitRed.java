/*
 * Shows split red envelopes with their face value, end time and a button whose look and action
 * depend on the envelope's status. Tapping an unclaimed envelope's button claims it with a network
 * request in doGetAdvertImage. On success its status is changed in place, the list is redrawn, and
 * the detail screen opens through toDetails. Envelopes that are already claimed open the detail
 * screen from either the button or the row.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.SplitRedEnvelopeDetailsActivity;
import com.android.pba.entity.SplitRedListEntity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterSplitRed extends BaseAdapter {
	
	private List<SplitRedListEntity> infos;
	private Context context;

	public AdapterSplitRed(Context context, List<SplitRedListEntity> infos) {
		this.context = context;
		// A null list is replaced by an empty one so getCount and getView can use it directly.
		if (infos==null) {
			this.infos = new ArrayList<SplitRedListEntity>();
		}else {
			this.infos = infos;
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SplitRedViewHolder holder =null;
		if (convertView == null) {
			holder = new SplitRedViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_split_red, null);
			holder.moneyText = (TextView) convertView.findViewById(R.id.red_monery);
			holder.timeText = (TextView) convertView.findViewById(R.id.split_red_time);
			holder.getButton = (Button) convertView.findViewById(R.id.split_red_get);
			convertView.setTag(holder);
		} else {
			holder = (SplitRedViewHolder) convertView.getTag();
		}
		
		final SplitRedListEntity entity = infos.get(position);
		holder.moneyText.setText(entity.getFace_value());
		holder.timeText.setText("结束时间:"+TimeFormatUtil.formatDate(entity.getActivity_end_time()));
        
		// Status "0" is styled as claimable, "1" and "2" share the waiting-to-open style, and "3"
		// shows as opened; any other value leaves the recycled button's previous style and text.
		if (entity.getStatus().equals("0")) {
			holder.getButton.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
			holder.getButton.setText("点击领取");
		}else if (entity.getStatus().equals("1")||entity.getStatus().equals("2")) {
			holder.getButton.setBackgroundResource(R.drawable.split_shape_green_5);
			holder.getButton.setText(" 待拆开  ");
		}else if (entity.getStatus().equals("3")) {
			holder.getButton.setBackgroundResource(R.drawable.split_shape_5);
			holder.getButton.setText(" 已打开  ");
		}
		
		// The listener is rebound on every bind with this row's entity and reads the status at
		// click time, so a status changed after binding, such as by a successful claim, is
		// honoured.
		holder.getButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity.getStatus().equals("0")) {
					doGetAdvertImage(entity);
				}else {//去详情页面查看
					toDetails(entity.getSplit_wallet_id());
				}
			}
		});
		
        // Row clicks ignore unclaimed envelopes, so claiming only happens through the button.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!entity.getStatus().equals("0")) {//未领取时不处理  其它则去详情
					toDetails(entity.getSplit_wallet_id());
				}
			}
		});
		return convertView;
	}

	/**
	 * 领取后去拆开
	 */
	private void doGetAdvertImage(final SplitRedListEntity entity) {

		// Sends the envelope id to the collect endpoint. Any non-empty response counts as success:
		// the shared entity's status becomes "1", notifyDataSetChanged restyles its button, and
		// the detail screen opens. An empty response does nothing, and an error only shows its
		// message as a toast.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", entity.getSplit_wallet_id());
		VolleyManager.getInstance().getWithParams("http://app.shopbox.example/api/split/collect/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					entity.setStatus("1");
					notifyDataSetChanged();
					toDetails(entity.getSplit_wallet_id());
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				ToastUtils.showShortToast(error.getErrMsg());
			}
		},null);

	}
	
	//链接到详情 去拆开
	private void toDetails(String id) {
		// Opens the detail activity, passing the envelope id under the "id" extra.
		Intent intent = new Intent(context, SplitRedEnvelopeDetailsActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	private class SplitRedViewHolder{
		public TextView moneyText;
		public TextView timeText;
		public Button getButton;

	}

}
