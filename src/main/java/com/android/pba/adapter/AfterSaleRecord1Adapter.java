/*
 * Lists after-sale records, each with an embedded non-scrolling list of its goods and a status
 * button. The button either collects express details through WriteExpressDialog and posts them in
 * doApplyServer, or opens the record's detail screen. A successful post clears the record's
 * is_express flag in place, so after the refresh the button shows its status text again.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.android.pba.R;
import com.android.pba.activity.AfterSaleDetailsActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.WriteExpressDialog;
import com.android.pba.entity.AfterSaleRecordEntity.AfterSaleGoodsEntity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 售后记录适配器
 * 
 */
public class AfterSaleRecord1Adapter extends BaseAdapter {

	private Context context;
	private List<AfterSaleGoodsEntity> listInfos = new ArrayList<AfterSaleGoodsEntity>();

	public AfterSaleRecord1Adapter(Context context, List<AfterSaleGoodsEntity> listInfos) {
		this.context = context;
		// The given list replaces the initial empty one, so a null argument makes getCount throw.
		this.listInfos = listInfos;
	}

	@Override
	public int getCount() {
		return listInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AfterSaleRecord1ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_afterrecord, null);
			holder = new AfterSaleRecord1ViewHolder();
			holder.goodsListView = (UnScrollListView) convertView.findViewById(R.id.recodr_listview);
			holder.statusButton = (Button) convertView.findViewById(R.id.status_btn);
			convertView.setTag(holder);
		} else {
			holder = (AfterSaleRecord1ViewHolder) convertView.getTag();
		}

		final AfterSaleGoodsEntity goodsEntity = listInfos.get(position);
		// A nested adapter is created only for a freshly inflated row. A recycled row keeps its
		// adapter and receives the new goods and detail id through update. notifyDataSetChanged
		// follows, because update alone does not redraw.
		if (holder.goodsListView.getAdapter() == null) {
			AfterSaleRecordAdapter adapter = new AfterSaleRecordAdapter(context, goodsEntity.getGoods_info(), goodsEntity.getDetail_id());
			holder.goodsListView.setAdapter(adapter);
		} else {
			AfterSaleRecordAdapter adapter = (AfterSaleRecordAdapter) holder.goodsListView.getAdapter();
			adapter.update(goodsEntity.getGoods_info(), goodsEntity.getDetail_id());
			adapter.notifyDataSetChanged();
		}

		// An is_express of "1" shows the submit-express label; null or any other value shows the
		// server's status text.
		if (goodsEntity.getIs_express() != null && goodsEntity.getIs_express().equals("1")) {
			holder.statusButton.setText("提交快递单");
		} else {
			holder.statusButton.setText(goodsEntity.getStatus_cn());
		}

		holder.statusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read again at click time, so a record cleared by a successful submit
				// opens its details instead.
				if (goodsEntity.getIs_express() != null && goodsEntity.getIs_express().equals("1")) {
					final WriteExpressDialog dialog = new WriteExpressDialog(context);
					dialog.show();
					// The dialog's three submitted values are passed on in order and sent as
					// express, express_name and express_fee.
					dialog.setClicstenerListener(new WriteExpressDialog.OnExpressSubmitListener() {
						@Override
						public void onSubmit(String expressId, String expressId2, String expressOptions) {
							doApplyServer(goodsEntity, expressId, expressId2, expressOptions, dialog);
						}
					});
				} else {
					// 跳转到售后详情
					Intent intent = new Intent(context, AfterSaleDetailsActivity.class);
					intent.putExtra("details_id", goodsEntity.getDetail_id());
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}
	
	private void doApplyServer(final AfterSaleGoodsEntity entity, final String expressNumber, final String expressName,
			final String expressOptions, final WriteExpressDialog dialog) {

		// The loading dialog covers the request and is dismissed on both success and error.
		final LoadDialog loadDialog = new LoadDialog(context, R.style.loading_dialog_themes);
		loadDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("detail_id", entity.getDetail_id());
		params.put("express", expressNumber);
		params.put("express_name", expressName);
		params.put("express_fee", expressOptions);

		VolleyManager.getInstance().post("http://app.shopbox.example/api/payfeedback/addexpress/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// Any response counts as success: both dialogs close and is_express becomes "0",
				// so the refresh shows the status text instead of the submit label.
				loadDialog.dismiss();
				dialog.dismiss();
				ToastUtils.showShortToast("提交成功");
				entity.setIs_express("0");
				notifyDataSetChanged();
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				// On error only the loading dialog closes, leaving the express dialog open with
				// the user's input for another attempt; an empty error message falls back to a
				// generic failure toast.
				loadDialog.dismiss();
				ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "提交失败" : error.getErrMsg());
			}
		}, null);

	}

	class AfterSaleRecord1ViewHolder {
		UnScrollListView goodsListView;
		Button statusButton;
	}

}
