/*
 * Shows one row per date of liked nail-art items, each row holding a grid of that day's pictures.
 * The row view and its binding come from static helpers on BoringCollectAdapter. Each call to
 * getView builds a new BoringShenAdapter for the grid, fed with one picture list and one source id
 * per item, in matching order.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.pba.entity.NailartSelectEntity;
import com.android.pba.entity.NailartSelectEntity.NailartCollectItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我喜欢的（美甲）：每行一个日期，下面是当天喜欢的美甲图片，点击进入美甲详情
 */
public class NailartAdapter extends BaseAdapter {

	private Context context;

	private List<NailartSelectEntity> list;

	public NailartAdapter(Context context, List<NailartSelectEntity> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = BoringCollectAdapter.createDateGridRow(context);
		}
		NailartSelectEntity entity = list.get(position);
		List<List<String>> pictures = new ArrayList<List<String>>();
		List<String> ids = new ArrayList<String>();
		if (entity.getListdata() != null) {
			for (NailartCollectItemEntity item : entity.getListdata()) {
				List<List<String>> picture = item.getPicture();
				// A null entry keeps pictures and ids the same length when an item has no picture;
				// otherwise only the item's first picture list is kept.
				pictures.add(picture == null || picture.isEmpty() ? null : picture.get(0));
				ids.add(item.getSource_id());
			}
		}
		BoringCollectAdapter.bindDateGridRow(convertView, entity.getDate(),
				new BoringShenAdapter(context, pictures, ids, null, "nailart"));
		return convertView;
	}
}
