/*
 * Shows two device entries, each opening its device's activity when tapped, with names and
 * descriptions filled from a server config. onCreateView wires the two tap targets, keeps the four
 * text views, then calls loadDevices, whose listener parses the reply and writes into those views.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.entity.DeviceInfo;
import com.android.pba.skinsteward.SkinStewardMainActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsaria.ble.balance.BalanceMainActivity;

import java.lang.reflect.Type;
import java.util.List;

import org.zenroro.simplecache.CachedStringRequest;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *设备
 */

public class ModeDevicesFragment extends BaseFragment implements View.OnClickListener{
	private TextView firstNameText;
	private TextView firstInfoText;
	private TextView secNameText;
	private TextView secInfoText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mode_devices, null);
		rootView.findViewById(R.id.layout_devices_jifu).setOnClickListener(this);
		rootView.findViewById(R.id.layout_devices_youxing).setOnClickListener(this);

		firstNameText = (TextView)rootView.findViewById(R.id.txt_device_first_name);
		secNameText = (TextView)rootView.findViewById(R.id.txt_device_sec_name);
		firstInfoText = (TextView)rootView.findViewById(R.id.txt_device_first_info);
		secInfoText = (TextView)rootView.findViewById(R.id.txt_device_sec_info);
		
		loadDevices();
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_devices_jifu:
			// 智能肌肤管家
			Intent intent = new Intent(getActivity(), SkinStewardMainActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_devices_youxing:
			// 有形智能脂肪秤
			Intent btlIntent = new Intent(getActivity(), BalanceMainActivity.class);
			startActivity(btlIntent);
			break;

		default:
			break;
		}
		
	}

	private void loadDevices() {
		// The reply's config_content field holds a JSON array as a string, so it is parsed in two
		// steps: first the outer object, then that string as a DeviceInfo list.
		new CachedStringRequest(60, "http://app.host.example/api/config/read/config_id/10030/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String json = jsonObject.optString("config_content");
							
							// A TypeToken supplies the generic List<DeviceInfo> type, which a
							// plain class literal cannot express.
							Type type = new TypeToken<List<DeviceInfo>>(){}.getType();
							List<DeviceInfo> allList = new Gson().fromJson(json, type);
							
							// List order sets the screen order, entry 0 for the first row and
							// entry 1 for the second, so the list must hold at least two entries;
							// only JSONException is caught here.
							firstNameText.setText(allList.get(0).getName());
							firstInfoText.setText(allList.get(0).getDesc());
							secNameText.setText(allList.get(1).getName());
							secInfoText.setText(allList.get(1).getDesc());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// An empty handler, so on failure the text views keep whatever the layout gave
					// them.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}
}
