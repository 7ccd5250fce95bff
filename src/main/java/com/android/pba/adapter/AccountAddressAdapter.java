/*
 * Drives a step-by-step region picker shown in a dialog: each tap on a row records that region,
 * then swaps the shown list for its child regions read from the tb_region table, and updates the
 * dialog title as the user drills down. When a tapped region has no children, the dialog closes
 * and the collected path is put in the application's object map under "address" and announced by
 * broadcast. For type 1 or 3 the dialog closes on the second tap without that broadcast. Rows
 * whose name matches the province, city or district of an address being edited are highlighted.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.db.SQLiteManager;
import com.android.pba.entity.AddressEntity;
import com.android.pba.entity.AddressList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountAddressAdapter extends BaseAdapter {

	private List<AddressEntity> list;
	private Activity context;
	/**
	 * Counts taps across every row; it is shared by all rows and not reset here, so it tracks how
	 * deep the pick has gone.
	 */
	private short clickTimes = 0;
	private Dialog dialog;
	private SQLiteManager manager;
	private TextView mTitleTextView;
	/**
	 * Collects the tapped regions in tap order, for example province, then city, then district;
	 * read by callers through getResultList.
	 */
	private ArrayList<AddressEntity> resultList;

	/**
	 * Set through setType; values 1 and 3 end the pick after two taps.
	 */
	private int type = 0;

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<AddressEntity> getResultList() {
		return resultList;
	}

	public AccountAddressAdapter(Activity context,
			List<AddressEntity> list, Dialog dialog, TextView titleView) {
		super();
		this.context = context;
		this.list = list;
		this.dialog = dialog;
		this.mTitleTextView = titleView;

		manager = new SQLiteManager(context);
		resultList = new ArrayList<AddressEntity>();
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
		AddressViewHolder holder = null;
		if (convertView == null) {
			holder = new AddressViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_account_address, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.accountAddressAdapter_tv_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.accountAddressAdapter_img_ico);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.accountAddressAdapter_ll_layout);

			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}

		final AddressEntity address = list.get(position);
		holder.nameView.setText(address.getName());

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickTimes++;
				// The first tap picks a province, so the title asks for a city next; every later
				// tap asks for a district.
				if (clickTimes == 1) {
					mTitleTextView.setText("选择城市");
				} else {
					mTitleTextView.setText("选择地区");
				}
				resultList.add(address);
				// The tapped region is already in resultList here, so a type 1 or 3 pick ends with
				// exactly two entries.
				if (clickTimes == 2 && ( type == 1 || type == 3)) {
					dialog.dismiss();
				} else {
					List<HashMap<String, String>> sourceList = manager
							.queryRecord(
									"SELECT * FROM tb_region WHERE parent_id=?",
									address.getId());
					// No children means a leaf region: the path is published before the list below
					// is cleared, so the adapter is left empty.
					if (sourceList.size() == 0) {
						dialog.dismiss();

						UIApplication.getInstance().getObjMap()
								.put("address", resultList);
						Intent intent = new Intent("com.jalsaria.setaddress");
						context.sendBroadcast(intent);
					}
					// The shared list is replaced in place with the children's region_id and
					// region_name columns, then notifyDataSetChanged redraws the rows.
					list.clear();
					for (HashMap<String, String> map : sourceList) {
						AddressEntity addressEntity = new AddressEntity();
						addressEntity.setId(map.get("region_id").toString());
						addressEntity.setName(map.get("region_name").toString());
						list.add(addressEntity);
					}
					notifyDataSetChanged();
				}
			}
		});

		// Highlighting runs only while an address being edited is stored under "addressModify";
		// otherwise icon and color are left as the layout or an earlier bind set them.
		if (UIApplication.getInstance().getObjMap().get("addressModify") != null) {

			AddressList addressList = (AddressList) UIApplication.getInstance()
					.getObjMap().get("addressModify");
			String province = addressList.getProvince();
			String city = addressList.getCity();
			String district = addressList.getDistrict();

			String name = address.getName();

			if (name.equals(province) || name.equals(city)
					|| name.equals(district)) {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(context.getResources().getColor(R.color.pba_color_red));
			} else {
				holder.iconView.setVisibility(View.GONE);
				holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_white_selector));
			}
		}
		return convertView;
	}

	private static final class AddressViewHolder {
		public TextView nameView;
		public ImageView iconView;
		public LinearLayout layout;
	}

}
