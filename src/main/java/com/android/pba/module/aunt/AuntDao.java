package com.android.pba.module.aunt;

import android.text.TextUtils;

import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves the period settings: length of the period (jq_day), length of the cycle (zq_day) and
 * the start of the last period (prefix_time, seconds) — the fields /api/aunt/index/ returns.
 */
public class AuntDao {

	private static final String TAG = AuntDao.class.getSimpleName();

	private AuntUploadListener listener;

	public void setListener(AuntUploadListener listener) {
		this.listener = listener;
	}

	/**
	 * time (seconds) and endTime may be null: those fields are left out and keep their values.
	 */
	public void uploadAuntData(String day, String cycle, String time, String endTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jq_day", day);
		params.put("zq_day", cycle);
		if (!TextUtils.isEmpty(time)) {
			params.put("prefix_time", time);
		}
		if (!TextUtils.isEmpty(endTime)) {
			params.put("end_time", endTime);
		}
		VolleyManager.getInstance().post("http://app.site.example/api/aunt/set/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String result) {
				if (listener != null) {
					listener.doUploadAuntData(result, null);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (listener != null) {
					listener.doUploadAuntData(null, error);
				}
			}
		}, TAG);
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd" date (a time after the date is ignored).
	 */
	public long parseTime(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
	}
}
