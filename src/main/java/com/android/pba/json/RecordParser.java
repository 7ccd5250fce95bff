/*
 * Turns the server's data text for skin records, analyses and tasks into entity objects with Gson.
 * Each public method passes its text and target type to one of two helpers: parseList for arrays,
 * which builds a fresh ArrayList, and parseObject for single objects. Both helpers treat an empty
 * string, "null" and "[]" as no data. Both catch Gson parse errors, log them and fall back to an
 * empty list or null, so callers never see a JsonParseException.
 */
package com.android.pba.json;

import android.text.TextUtils;

import com.android.pba.entity.SkinAnalyzeReportEntity;
import com.android.pba.entity.SkinDayTestEntity;
import com.android.pba.entity.SkinMainTagEntity;
import com.android.pba.entity.SkinMaskAnalyzeInfo;
import com.android.pba.entity.SkinMaskRecordInfo;
import com.android.pba.entity.SkinMaskTipsInfo;
import com.android.pba.entity.SkinTaskEntity;
import com.android.pba.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the skin tester's records, analyses and tasks from the server's data text.
 * Lists are never null (empty for "", "null", "[]" or malformed text); objects are null then.
 */
public class RecordParser {

	private static final String TAG = "RecordParser";

	private static <T> List<T> parseList(String json, Type type) {
		List<T> list = new ArrayList<T>();
		// The no-data texts are filtered before Gson runs, so they give an empty list without a
		// parse attempt or a log line.
		if (!TextUtils.isEmpty(json) && !json.equals("[]") && !json.equals("null")) {
			try {
				List<T> parsed = new Gson().fromJson(json, type);
				// fromJson can return null, so the check keeps the result non-null; copying into
				// the new list means callers always get a mutable ArrayList.
				if (parsed != null) {
					list.addAll(parsed);
				}
			} catch (JsonParseException e) {
				Logger.logError(TAG, "parse list: " + e);
			}
		}
		return list;
	}

	private static <T> T parseObject(String json, Class<T> cls) {
		// An empty array counts as no object, so "[]" yields null instead of a Gson error from
		// reading an array where an object is expected.
		if (TextUtils.isEmpty(json) || json.equals("[]") || json.equals("null")) {
			return null;
		}
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			Logger.logError(TAG, "parse " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}

	public static List<SkinMaskRecordInfo> parseRecords(String json) {
		// The anonymous TypeToken subclass keeps the element type at runtime; passing a raw List
		// type would make Gson fill the list with maps instead of SkinMaskRecordInfo.
		return parseList(json, new TypeToken<List<SkinMaskRecordInfo>>() {}.getType());
	}

	public static List<SkinTaskEntity> parseSkinTasks(String json) {
		return parseList(json, new TypeToken<List<SkinTaskEntity>>() {}.getType());
	}

	public static SkinDayTestEntity parseSkinDayTest(String json) {
		return parseObject(json, SkinDayTestEntity.class);
	}

	public static SkinMaskTipsInfo parseMaskTips(String json) {
		return parseObject(json, SkinMaskTipsInfo.class);
	}

	public static SkinMaskAnalyzeInfo parseAnalyzeInfo(String json) {
		return parseObject(json, SkinMaskAnalyzeInfo.class);
	}

	public static SkinAnalyzeReportEntity parseSkinAnalyzeReport(String json) {
		return parseObject(json, SkinAnalyzeReportEntity.class);
	}

	public static SkinMainTagEntity parseSkinMainTag(String json) {
		return parseObject(json, SkinMainTagEntity.class);
	}
}
