/*
 * Keeps the search history of shop goods in the shop_search_record table through one shared
 * instance. initBDHelp must be called once with a Context before any query or write, because every
 * other method reads sqLiteHelper. Reads turn table rows into GoodsSearchRecordEntity lists with
 * the last-read row first. The unfiltered read also rebuilds recordNames, which getRecordNames
 * hands out. Writes and deletes go straight to the writable database, and colseDB closes the
 * helper.
 */
package com.android.pba.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.pba.entity.GoodsSearchRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 美购商品搜索历史记录管理类
 *
 */
public class GoodsSearchRecrdBDManager {
	private static GoodsSearchRecrdBDManager recordBDManager;
	private SQLiteHelper sqLiteHelper;
	/**
	 * Filled only by the unfiltered getRecordList, in the same order as its result; null until
	 * that method has run once, and replaced with a new list, not cleared, on each call.
	 */
	private List<String> recordNames;

	private GoodsSearchRecrdBDManager() {
	}

	/**
	 * 功能描述：单例模式，双重checked保证安全。the private instance only be created when
	 * it was called
	 */
	public static GoodsSearchRecrdBDManager getInstance() {
		if (recordBDManager == null) {
			synchronized (GoodsSearchRecrdBDManager.class) {
				if (recordBDManager == null) {
					recordBDManager = new GoodsSearchRecrdBDManager();
				}
			}
		}
		return recordBDManager;
	}

	/**
	 * Package-private; every read and write below uses the helper created here, so calling any of
	 * them first throws a NullPointerException.
	 */
	void initBDHelp(Context context) {
		sqLiteHelper = new SQLiteHelper(context);
	}

	public List<String> getRecordNames() {
		return recordNames;
	}

	/**
	 * 功能描述：获取所有记录
	 */
	public synchronized List<GoodsSearchRecordEntity> getRecordList() {
		SQLiteDatabase recordDB = sqLiteHelper.getReadableDatabase();
		List<GoodsSearchRecordEntity> recordList = new ArrayList<GoodsSearchRecordEntity>();
		// A fresh list is made on each call, so a caller still holding the list from an earlier
		// getRecordNames keeps the old names.
		recordNames = new ArrayList<String>();
		if (recordDB.isOpen()) {
			// 执行查询语句并把结果保存到Cursor中。
			Cursor cursor = recordDB.rawQuery(
					"select * from shop_search_record", null);
			// 遍历当前查询结果集
			while (cursor.moveToNext()) {
				// Each row is put at index 0, so the result runs opposite to the cursor order:
				// rows A, B, C come back as C, B, A, and recordNames gets the same order.
				String letter = cursor.getString(cursor.getColumnIndex("letter"));
				String record = cursor.getString(cursor.getColumnIndex("recordName"));
				// 将查询的每一行数据存到List集合中
				recordList.add(0, new GoodsSearchRecordEntity(letter, record));
				recordNames.add(0, record);
			}
			// 关闭结果集
			cursor.close();
		}
		return recordList;
	}

	/**
	 * 功能描述：根据首字母查询搜索的记录
	 */
	public synchronized List<GoodsSearchRecordEntity> getRecordList(String letter) {
		// A null or empty letter falls back to the full list, which also refreshes recordNames; a
		// real letter gives a filtered list and leaves recordNames as it was.
		if (TextUtils.isEmpty(letter)) {
			return getRecordList();
		} else {
			SQLiteDatabase recordDB = sqLiteHelper.getReadableDatabase();
			List<GoodsSearchRecordEntity> recordList = new ArrayList<GoodsSearchRecordEntity>();
			if (recordDB.isOpen()) {
				// 执行查询语句并把结果保存到Cursor中。
				Cursor cursor = recordDB.rawQuery(
						"select * from shop_search_record where letter=?",
						new String[]{letter});
				// 遍历当前查询结果集
				while (cursor.moveToNext()) {
					// Rows are put at index 0 here too, so the list is reversed just as in the
					// unfiltered read.
					String _letter = cursor
							.getString(cursor.getColumnIndex("letter"));
					String recordName = cursor.getString(cursor
							.getColumnIndex("recordName"));
					// 将查询的每一行数据存到List集合中
					recordList.add(0, new GoodsSearchRecordEntity(_letter, recordName));
				}
				// 关闭结果集
				cursor.close();
			}
			return recordList;
		}
	}

	/**
	 * 功能描述：更新记录
	 */
	public synchronized void replaceRecord(GoodsSearchRecordEntity bean) {
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A null field is left out of values, so that column gets the table's default.
		if (bean.getLetter() != null) {
			values.put("letter", bean.getLetter());
		}
		if (bean.getRecordName() != null) {
			values.put("recordName", bean.getRecordName());
		}
		if (db.isOpen()) {
			// SQLite REPLACE deletes a row that conflicts with the new one on a unique or primary
			// key, then inserts; whether such a key exists depends on the table's schema, while
			// saveRecord uses a plain insert.
			db.replace("shop_search_record", null, values);
		}
	}

	/**
	 * 功能描述：存储记录
	 */
	public synchronized void saveRecord(GoodsSearchRecordEntity bean) {
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (bean.getLetter() != null) {
			values.put("letter", bean.getLetter());
		}
		if (bean.getRecordName() != null) {
			values.put("recordName", bean.getRecordName());
		}
		if (db.isOpen()) {
			db.insert("shop_search_record", null, values);
		}
	}

	/**
	 * 功能描述：删除指定记录
	 */
	public synchronized void deleteRecord(String recordName) {
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		// Null or empty names are ignored; otherwise every row whose recordName matches exactly is
		// removed, duplicates included.
		if (db.isOpen() && !TextUtils.isEmpty(recordName)) {
			// 要删除的记录。
			String whereClause = "recordName = ?";
			String[] whereArgs = {recordName};
			// 执行删除操作。
			db.delete("shop_search_record", whereClause, whereArgs);
		}
	}

	/**
	 * 功能描述：删除所有记录
	 */
	public synchronized void deleteAllRecord() {
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		if (db.isOpen()) {
			// A null where clause deletes all rows in the table.
			db.delete("shop_search_record", null, null);
		}
	}

	/**
	 * Closes the helper's open database; a later read or write asks the helper for a database
	 * again, which opens it anew.
	 */
	public void colseDB() {
		sqLiteHelper.close();
	}

}
