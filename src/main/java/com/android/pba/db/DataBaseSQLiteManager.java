/*
 * Stores share-editor text, share drafts, alarms and alarm types in four SQLite tables, through
 * one helper created from the Context. Writes copy entity fields into ContentValues and then run
 * insert, update or delete; reads walk a cursor and copy each row back into a new entity. Integer
 * fields are written as decimal text and turned back into ints by toInt, which maps anything
 * unparsable to 0. The alarm reads skip the transaction the other methods use, but they still
 * close the database in finally. Errors are logged and not rethrown, so callers see null, false or
 * an empty list instead.
 */
package com.android.pba.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.pba.db.DBInfo.Table;
import com.android.pba.entity.AlarmDBEntity;
import com.android.pba.entity.ShareDraftEntity;
import com.android.pba.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles edit_table, draft_table and the alarm tables. Each method opens the database, runs its work in its own
 * transaction, and closes the database in finally, so no connection stays open between calls.
 */
public class DataBaseSQLiteManager {
	public static final String TAG = DataBaseSQLiteManager.class
			.getSimpleName();
	private SQLiteHelper helper;

	/**
	 * Closes the helper, which closes any database it still has open. The next call to a method
	 * here opens the database again.
	 */
	public void colos() {
		if (helper != null) {
			helper.close();
		}
	}

	public DataBaseSQLiteManager(Context context) {
		helper = new SQLiteHelper(context);
	}

	/**
	 * 添加分享中文本框内容
	 * 
	 * @param id
	 * @param content
	 */
	public void addEditContent2DB(String id, String content) {
		// Both id and content are required. If either is empty, a warning is logged and nothing is
		// written.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(content)) {
			Logger.logWarn(TAG, "--- please make sure id & content not null ---");
			return;
		}
		ContentValues values = new ContentValues();
		// No check for an existing edit_id is made, so saving twice under one id stores two rows.
		// queryEditContentFromDB then returns whichever matching row the cursor lists first.
		values.put("edit_id", id);
		values.put("edit_content", content);

		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.insert(Table.EDIT_TABLE_NAME, null, values);
			// The transaction commits in endTransaction only if this line was reached. If the
			// insert threw, the finally block rolls it back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.logError(TAG, "---加入一条未保存数据成功---");
	}

	/**
	 * 删除分享中文本框内容
	 * 
	 * @param id
	 */
	public void delEditContentFromDB(String id) {
		if (TextUtils.isEmpty(id)) {
			Logger.logError(TAG, "--- please make sure id not null ---");
			return;
		}
		// Deletes every row with this edit_id, which may be zero, one or several rows.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete(Table.EDIT_TABLE_NAME, "edit_id=?",
					new String[] { id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.logError(TAG, "---删除一条未保存数据成功---");
	}

	/**
	 * 查询分享中文本框内容
	 * 
	 * @param id
	 * @return content
	 */
	public String queryEditContentFromDB(String id) {
		if (TextUtils.isEmpty(id)) {
			Logger.logError(TAG, "--- please make sure id not null ---");
			// An empty id gives null, as do a missing row and a caught exception. A caller cannot
			// tell these cases apart.
			return null;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		String content = null;
		try {
			db.beginTransaction();

			Cursor cursor = db.query(Table.EDIT_TABLE_NAME,
					new String[] { "edit_content" },
					"edit_id=?", new String[] { id }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				content = cursor.getString(cursor
						.getColumnIndex("edit_content"));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.logError(TAG, "---查找数据动作完成---");
		return content;
	}

	/**
	 * Builds all six draft columns. draft_id is the value that delDraft, updataDraft and
	 * isHaveDraft match on.
	 */
	private ContentValues getDraftContentValues(ShareDraftEntity entity) {
		ContentValues values = new ContentValues();
		values.put("draft_id", entity.getDraft_id());
		values.put("type_name", entity.getType_name());
		values.put("title", entity.getTitle());
		values.put("content", entity.getContent());
		values.put("json", entity.getJson());
		values.put("category_name", entity.getCategory_name());
		return values;
	}

	/**
	 * 新增草稿
	 * 
	 * @param entity
	 */
	public void addDraft(ShareDraftEntity entity) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.insert(Table.DRAFT_TABLE_NAME, null, getDraftContentValues(entity));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.logError(TAG, "---成功插入一条新草稿---");
	}

	/**
	 * 删除草稿
	 * 
	 * @param Id
	 */
	public void delDraft(String Id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			// String.valueOf turns a null Id into the text "null", so that call only removes a row
			// whose draft_id is literally that text.
			db.delete(Table.DRAFT_TABLE_NAME, "draft_id=?",
					new String[] { String.valueOf(Id) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.logError(TAG, "----成功删除一条草稿----");
	}

	/**
	 * 修改草稿
	 * 
	 * @param entity
	 */
	public void updataDraft(ShareDraftEntity entity) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Changes only rows whose draft_id matches and never inserts, so an unknown draft is
			// silently left unsaved. isHaveDraft tells which of addDraft or updataDraft applies.
			db.update(Table.DRAFT_TABLE_NAME, getDraftContentValues(entity),
					"draft_id=?",
					new String[] { String.valueOf(entity.getDraft_id()) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.logError(TAG, "----成功更新一条草稿----");
	}

	/**
	 * 查找草稿是否已经存在此项缓存了
	 * 
	 * @param entity
	 * @return
	 */
	public boolean isHaveDraft(ShareDraftEntity entity) {
		boolean isHaveDraft = false;
		// A null entity returns false without opening the database.
		if (entity != null) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				db.beginTransaction();

				Cursor cursor = db
						.query(Table.DRAFT_TABLE_NAME,
								new String[] { "draft_id",
										"type_name",
										"title",
										"content",
										"json" },
								"draft_id=?",
								new String[] { String.valueOf(entity
										.getDraft_id()) }, null,
								null, null);
				// moveToFirst succeeds only when the cursor has a row, so the count test adds
				// nothing beyond it.
				if (cursor != null && cursor.moveToFirst()
						&& cursor.getCount() > 0) {
					isHaveDraft = true;
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.logWarn(TAG, e.toString());
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		Logger.logError(TAG, "---是否已经在数据库中存在了--- " + isHaveDraft);
		return isHaveDraft;
	}

	/**
	 * 查找草稿
	 * 
	 * @return 草稿集合
	 */
	public List<ShareDraftEntity> queryDraft() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The list is created before the query, so the method returns an empty list, never null,
		// when there are no drafts or an error occurs.
		List<ShareDraftEntity> draftEntityList = new ArrayList<ShareDraftEntity>();
		try {
			db.beginTransaction();

			// No order is given, so drafts come back in whatever order SQLite returns them.
			Cursor cursor = db.query(
					Table.DRAFT_TABLE_NAME,
					new String[] { "draft_id",
							"category_name",
							"type_name", "title",
							"content", "json" }, null,
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				// The loop runs getCount times after moveToFirst, advancing once per row. It
				// copies each row exactly once.
				for (int i = 0; i < count; i++) {
					ShareDraftEntity entity = new ShareDraftEntity();
					entity.setDraft_id(cursor.getString(cursor
							.getColumnIndex("draft_id")));
					entity.setType_name(cursor.getString(cursor
							.getColumnIndex("type_name")));
					entity.setCategory_name(cursor.getString(cursor
							.getColumnIndex("category_name")));
					entity.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					entity.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					entity.setJson(cursor.getString(cursor
							.getColumnIndex("json")));
					draftEntityList.add(entity);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		Logger.logError(TAG, "---读取数据完毕--- " + draftEntityList.size());
		return draftEntityList;
	}

	/**
	 * Runs one write on the alarm tables in its own transaction, like the draft methods.
	 */
	private void writeAlarmTable(String table, ContentValues values, String whereClause, String[] whereArgs, int op) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			// op picks the action: 0 inserts, 1 updates, and any other value deletes. A null
			// whereClause on update or delete affects every row of the table.
			if (op == 0) {
				db.insert(table, null, values);
			} else if (op == 1) {
				db.update(table, values, whereClause, whereArgs);
			} else {
				db.delete(table, whereClause, whereArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Columns of one alarm row. Null strings are left out, so an update keeps what the row
	 * already holds for them (clock_type_id above all, which queryAlarmByType selects on).
	 */
	private ContentValues getAlarmContentValues(AlarmDBEntity entity) {
		ContentValues values = new ContentValues();
		putIfSet(values, "alarm_id", entity.getAlarmID());
		// Integer fields are always written, even when 0, so an update always overwrites them. For
		// example, a force of 0 is stored as "0".
		values.put("type", String.valueOf(entity.getType()));
		putIfSet(values, "typename", entity.getTypeName());
		values.put("typeswitch", String.valueOf(entity.getTypeSwitch()));
		putIfSet(values, "time", entity.getTime());
		putIfSet(values, "weeks", entity.getWeeks());
		putIfSet(values, "remindString", entity.getRemindString());
		values.put("force", String.valueOf(entity.getForce()));
		values.put("onoff", String.valueOf(entity.getOnOrOff()));
		values.put("is_system", String.valueOf(entity.getIsSystem()));
		values.put("is_tip", String.valueOf(entity.getIsTip()));
		putIfSet(values, "clock_type_id", entity.getClock_type_id());
		return values;
	}

	/**
	 * Skips empty strings as well as null, so an update through this path cannot set a text column
	 * to empty.
	 */
	private static void putIfSet(ContentValues values, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}

	/**
	 * 添加闹钟
	 */
	public void addAlarm(AlarmDBEntity entity) {
		// Inserts even when a row with the same alarm_id already exists.
		writeAlarmTable(Table.ALARM_TABLE_NAME, getAlarmContentValues(entity), null, null, 0);
	}

	/**
	 * 按闹钟ID更新闹钟
	 */
	public void updateAlarmByAlarmId(AlarmDBEntity entity) {
		// Without an alarm id the update could not select a row, so it logs and stops.
		if (TextUtils.isEmpty(entity.getAlarmID())) {
			Logger.logError(TAG, "--- please make sure alarm id not null ---");
			return;
		}
		writeAlarmTable(Table.ALARM_TABLE_NAME, getAlarmContentValues(entity), "alarm_id=?",
				new String[] { entity.getAlarmID() }, 1);
	}

	/**
	 * 按闹钟ID删除闹钟
	 */
	public void deletaAlarmByAlarmId(String alarmId) {
		if (TextUtils.isEmpty(alarmId)) {
			Logger.logError(TAG, "--- please make sure alarm id not null ---");
			return;
		}
		writeAlarmTable(Table.ALARM_TABLE_NAME, null, "alarm_id=?", new String[] { alarmId }, 2);
	}

	/**
	 * 删除所有闹钟
	 */
	public void dropAllAlarms() {
		// Passing no where clause deletes every row of alarm; alarm_type is not touched.
		writeAlarmTable(Table.ALARM_TABLE_NAME, null, null, null, 2);
	}

	/**
	 * 添加提醒类型
	 */
	public void addAlarmType(AlarmDBEntity entity) {
		ContentValues values = new ContentValues();
		values.put("type", String.valueOf(entity.getType()));
		// Unlike getAlarmContentValues, this writes every column, storing null strings as NULL.
		values.put("typename", entity.getTypeName());
		values.put("typeswitch", String.valueOf(entity.getTypeSwitch()));
		values.put("remindString", entity.getRemindString());
		values.put("is_system", String.valueOf(entity.getIsSystem()));
		values.put("clock_type_id", entity.getClock_type_id());
		values.put("description", entity.getDescription());
		writeAlarmTable(Table.ALARM_TYPE_TABLE_NAME, values, null, null, 0);
	}

	/**
	 * 按类型删除提醒类型
	 */
	public void deleteAlarmType(AlarmDBEntity entity) {
		// Matches type as decimal text, the same form addAlarmType wrote; for example, type 3
		// matches "3".
		writeAlarmTable(Table.ALARM_TYPE_TABLE_NAME, null, "type=?",
				new String[] { String.valueOf(entity.getType()) }, 2);
	}

	/**
	 * 查询所有提醒类型
	 */
	public List<AlarmDBEntity> queryAlarmType() {
		// Returns all alarm_type rows in _id order. Fields that only alarm has, such as time and
		// alarm_id, come back as null, and the integer ones as 0.
		return queryAlarmTable(Table.ALARM_TYPE_TABLE_NAME, null, null);
	}

	/**
	 * 按类型ID（clock_type_id）查询闹钟
	 */
	public List<AlarmDBEntity> queryAlarmByType(String clockTypeId) {
		if (clockTypeId == null) {
			// SQL's = never matches NULL, so a null id needs IS NULL. This finds alarms saved with
			// an empty clock_type_id, which putIfSet left unset.
			return queryAlarmTable(Table.ALARM_TABLE_NAME, "clock_type_id IS NULL", null);
		}
		return queryAlarmTable(Table.ALARM_TABLE_NAME, "clock_type_id=?", new String[] { clockTypeId });
	}

	private List<AlarmDBEntity> queryAlarmTable(String table, String selection, String[] selectionArgs) {
		List<AlarmDBEntity> list = new ArrayList<AlarmDBEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Ordering by _id returns rows in insertion order, because the alarm tables use
			// AUTOINCREMENT.
			Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, "_id");
			// moveToNext starts from before the first row, so an empty result simply skips the
			// loop. If a row throws, the rows already copied are still returned.
			while (cursor.moveToNext()) {
				AlarmDBEntity entity = new AlarmDBEntity();
				entity.setType(toInt(getColumn(cursor, "type")));
				entity.setTypeName(getColumn(cursor, "typename"));
				entity.setTypeSwitch(toInt(getColumn(cursor, "typeswitch")));
				entity.setRemindString(getColumn(cursor, "remindString"));
				entity.setIsSystem(toInt(getColumn(cursor, "is_system")));
				entity.setClock_type_id(getColumn(cursor, "clock_type_id"));
				entity.setDescription(getColumn(cursor, "description"));
				entity.setAlarmID(getColumn(cursor, "alarm_id"));
				entity.setTime(getColumn(cursor, "time"));
				entity.setWeeks(getColumn(cursor, "weeks"));
				entity.setForce(toInt(getColumn(cursor, "force")));
				entity.setOnOrOff(toInt(getColumn(cursor, "onoff")));
				entity.setIsTip(toInt(getColumn(cursor, "is_tip")));
				list.add(entity);
			}
			cursor.close();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * The two alarm tables share most columns; a column the table lacks reads as null.
	 */
	private static String getColumn(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	/**
	 * null, "" and non-numeric text all give 0; for example, "abc" becomes 0 and "12" becomes 12.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
