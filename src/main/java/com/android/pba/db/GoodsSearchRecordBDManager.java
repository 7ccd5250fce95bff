/*
 * Keeps the shop's search history in the table shop_search_record, where each entry pairs a letter
 * with a recordName. One shared instance is used: getInstance creates it, and initBDHelp must run
 * before any record method, because until then the helper is null. The instance methods that touch
 * the database, except colseDB, are synchronized, so calls through this one object run one at a
 * time. Read methods build their lists newest-last-row-first by inserting each entry at index 0.
 */
package com.android.pba.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.pba.entity.SearchRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于管理商品搜索记录的数据库;
 */

public class GoodsSearchRecordBDManager {

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static GoodsSearchRecordBDManager recordBDManager;
	private SQLiteHelper sqLiteHelper;
	/**
	 * Filled only by the no-argument getRecordList. It is null until that method first runs, and
	 * the letter-filtered variant leaves it unchanged.
	 */
	private List<String> recordNames;

	private GoodsSearchRecordBDManager() {
	}

	/**
	 * Keeps the first helper it is given, built from the application context; later calls with
	 * another context have no effect.
	 */
	synchronized void initBDHelp(Context context) {
		if (sqLiteHelper == null) {
			sqLiteHelper = new SQLiteHelper(context.getApplicationContext());
		}
	}
	
	public static GoodsSearchRecordBDManager getInstance() {
		if (recordBDManager == null) {
			synchronized (GoodsSearchRecordBDManager.class) {
				if (recordBDManager == null) {
					recordBDManager = new GoodsSearchRecordBDManager();
				}
			}
		}
		return recordBDManager;
	}

	public List<String> getRecordNames() {
		return recordNames;
	}

	public synchronized List<SearchRecordEntity> getRecordList() {
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
		List<SearchRecordEntity> searchRecordEntities = new ArrayList<SearchRecordEntity>();
		recordNames = new ArrayList<String>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from shop_search_record", null);
			while (cursor.moveToNext()) {
				String letter = cursor.getString(cursor.getColumnIndex("letter"));
				String recordName = cursor.getString(cursor.getColumnIndex("recordName"));

				SearchRecordEntity searchRecordEntity = new SearchRecordEntity(letter, recordName);
				// Adding at index 0 reverses cursor order, so the last row read comes first. For
				// rows A, B, C, the list is C, B, A, and recordNames is reversed the same way.
				searchRecordEntities.add(0, searchRecordEntity);
				recordNames.add(0, recordName);
			}
			cursor.close();
		}

		return searchRecordEntities;
	}
	
	
	public synchronized List<SearchRecordEntity> getRecordList(String letter) {
		// An empty letter falls back to the unfiltered list, which also refreshes recordNames.
		if (TextUtils.isEmpty(letter)) {
			return getRecordList();
		}
		SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
		List<SearchRecordEntity> searchRecordEntities = new ArrayList<SearchRecordEntity>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from shop_search_record where letter=?", new String[] { letter });
			while (cursor.moveToNext()) {
				String letterC = cursor.getString(cursor.getColumnIndex("letter"));
				String recordName = cursor.getString(cursor.getColumnIndex("recordName"));

				SearchRecordEntity searchRecordEntity = new SearchRecordEntity(letterC, recordName);
				searchRecordEntities.add(0, searchRecordEntity);
			}
			cursor.close();
		}

		return searchRecordEntities;
	}
	
	public synchronized void replaceRecord(SearchRecordEntity searchRecordEntity) {
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// Null fields are left out of the values, so the table's column defaults apply to them.
		if (searchRecordEntity.getLetter() != null) {
			contentValues.put("letter", searchRecordEntity.getLetter());
		}
		if (searchRecordEntity.getRecordName() != null) {
			contentValues.put("recordName", searchRecordEntity.getRecordName());
		}

		if (db.isOpen()) {
			// replace inserts the row; if the row breaks a unique constraint, SQLite first deletes
			// the row it conflicts with.
			db.replace("shop_search_record", null, contentValues);
		}
	}

	public synchronized void saveRecord(SearchRecordEntity searchRecordEntity) {

		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		if (searchRecordEntity.getLetter() != null) {
			contentValues.put("letter", searchRecordEntity.getLetter());
		}
		if (searchRecordEntity.getRecordName() != null) {
			contentValues.put("recordName", searchRecordEntity.getRecordName());
		}

		if (db.isOpen()) {
			// A plain insert, so saving the same name twice keeps both rows unless a table
			// constraint stops it.
			db.insert("shop_search_record", null, contentValues);
		}
	}

	public synchronized void deleteRecord(String recordName) {
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		// An empty name deletes nothing. Otherwise every row with that recordName is removed,
		// whatever its letter.
		if (db.isOpen() && !TextUtils.isEmpty(recordName)) {
			db.delete("shop_search_record", "recordName = ?", new String[] { recordName });
		}
	}

	public synchronized void deleteAllRecord() {
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("shop_search_record", null, null);
		}
	}

	/**
	 * Closes the helper's open database. SQLiteOpenHelper opens it again on the next get call.
	 */
	public void colseDB() {
		sqLiteHelper.close();
	}

}
