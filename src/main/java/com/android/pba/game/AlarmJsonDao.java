/*
 * Static helpers that turn server JSON strings into alarm entities. parseAlarmTypes reads an array
 * of categories and hands each nested "listdata" string to parseAlarmTimeDatas, while
 * parseJsonByKey and parseJson2AlarmEntity handle the add and detail replies for the edit screen.
 * "is_close" is inverted into an on flag, where 0 means on (1). JSON errors are printed, and
 * whatever was parsed so far is returned.
 */
package com.android.pba.game;

import android.text.TextUtils;

import com.android.pba.R;
import com.android.pba.entity.AlarmEntity;
import com.android.pba.entity.AlarmTimeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmJsonDao {
	/**
	 * A JSONException stops the loop and returns the categories parsed so far. A missing numeric
	 * key yields "" from optString, and Integer.parseInt then throws NumberFormatException, which
	 * is not caught here.
	 */
	public static List<AlarmEntity> parseAlarmTypes(String objectString) {
		List<AlarmEntity> aList = new ArrayList<AlarmEntity>();
		try {
			JSONArray jsonArray = new JSONArray(objectString);
			int length = jsonArray.length();
			JSONObject item = null;
			for (int i = 0; i < length; i++) {
				item = jsonArray.optJSONObject(i);
				AlarmEntity aEntity = new AlarmEntity();

				aEntity.setClock_type_id(item.optString("clock_type_id"));

				aEntity.setType(Integer.parseInt(item
						.optString("clock_system_type_id")));

				aEntity.setTypeName(item.optString("clock_name"));

				aEntity.setTypeDefaultTip(item.optString("tip_content"));

				aEntity.setDescription(item.optString("description"));

				aEntity.setIsSystem(Integer.parseInt(item
						.optString("is_system")));

				// For example, is_close "0" gives typeSwitch 1, and any other number gives 0.
				aEntity.setTypeSwitch(Integer.parseInt(item
						.optString("is_close")) == 0 ? 1 : 0);

				// The nested array arrives as its JSON text; times are set only when it parses to
				// at least one entry.
				String listdata = item.optString("listdata");
				if (!TextUtils.isEmpty(listdata)) {
					List<AlarmTimeEntity> timeEntities = parseAlarmTimeDatas(listdata);
					if (timeEntities != null && !timeEntities.isEmpty()) {
						aEntity.setTimes(timeEntities);
					}
				}

				// Types 0 and any unknown type get the clock icon, the same icon the edit screen
				// gives custom alarms.
				switch (aEntity.getType()) {
				case 1:
					aEntity.setTypeImage(R.drawable.alarm_icon_getup);
					break;
				case 2:
					aEntity.setTypeImage(R.drawable.alarm_icon_sleep);
					break;
				case 3:
					aEntity.setTypeImage(R.drawable.alarm_icon_mianmo);
					break;
				case 4:
					aEntity.setTypeImage(R.drawable.alarm_icon_drink);
					break;
				case 5:
					aEntity.setTypeImage(R.drawable.alarm_icon_penwu);
					break;
				default:
					aEntity.setTypeImage(R.drawable.alarm_icon_clock);
					break;
				}

				aList.add(aEntity);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aList;
	}

	public static List<AlarmTimeEntity> parseAlarmTimeDatas(
			String listDataString) {
		List<AlarmTimeEntity> atList = new ArrayList<AlarmTimeEntity>();
		try {
			JSONArray jsonArray = new JSONArray(listDataString);
			int length = jsonArray.length();
			JSONObject item = null;
			for (int i = 0; i < length; i++) {
				item = jsonArray.optJSONObject(i);
				AlarmTimeEntity atEntity = new AlarmTimeEntity();
				
				// For example, ",1,3," splits into "", "1", "3" (trailing empties are dropped by
				// split); empty pieces are skipped, leaving ["1","3"].
				String weekString = item.optString("week");
				String[] weeks = weekString.split(",");
				List<String> ws = new ArrayList<String>();
				for (int j = 0; j < weeks.length; j++) {
					if (!TextUtils.isEmpty(weeks[j]) && !weeks[j].equals(",")) {
						ws.add(weeks[j]);
					}
				}
				atEntity.setWeeks(ws);

				atEntity.setTime(item.optString("clock_time"));

				atEntity.setForce(Integer.parseInt(item
						.optString("is_violence")));

				atEntity.setIsTip(Integer.parseInt(item.optString("is_tip")));

				atEntity.setOnOrOff(Integer.parseInt(item
						.optString("is_close")) == 0 ? 1 : 0);

				atEntity.setAlarmID(item.optString("clock_data_id"));

				atList.add(atEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return atList;
	}
	
	/**
	 * Returns null when json is not an object and "" when the key is missing; the edit screen
	 * treats both as failure through TextUtils.isEmpty.
	 */
	public static String parseJsonByKey(String json, String key) {
		JSONObject jsonObject = null;
		String value = null;
		try {
			jsonObject = new JSONObject(json);

			value = jsonObject.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Always returns an entity, possibly only partly filled after a parse error, and never sets
	 * its alarm id.
	 */
	public static AlarmTimeEntity parseJson2AlarmEntity(String json) {
		AlarmTimeEntity atEntity = new AlarmTimeEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			String weekString = jsonObject.optString("week");
			String[] weeks = weekString.split(",");
			List<String> ws = new ArrayList<String>();
			for (int j = 0; j < weeks.length; j++) {
				if (!TextUtils.isEmpty(weeks[j]) && !weeks[j].equals(",")) {
					ws.add(weeks[j]);
				}
			}
			atEntity.setWeeks(ws);

			atEntity.setTime(jsonObject.optString("clock_time"));

			atEntity.setIsTip(Integer.parseInt(jsonObject.optString("is_tip")));

			// optInt yields 0 when the key is missing or not numeric, unlike the parseInt calls
			// around it.
			atEntity.setForce(jsonObject.optInt("is_violence"));
			
			atEntity.setRemindString(jsonObject.optString("tip_content"));
			
			atEntity.setTipId(jsonObject.optString("clock_tip_id"));
			
			atEntity.setOnOrOff(Integer.parseInt(jsonObject.optString("is_close")) == 0 ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return atEntity;
	}
}
