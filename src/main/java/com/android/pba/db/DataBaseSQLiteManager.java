package com.android.pba.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.pba.db.DBInfo.Table;
import com.android.pba.entity.ShareDraftEntity;
import com.android.pba.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles edit_table and draft_table. Each method opens the database, runs its work in its own
 * transaction, and closes the database in finally, so no connection stays open between calls.
 */
public class DataBaseSQLiteManager {
	public static final String TAG = DataBaseSQLiteManager.class
			.getSimpleName();
	private SQLiteHelper helper;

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
		// Both id and content must be non-empty, or nothing is stored. Each call inserts a new
		// row, so repeating an id leaves several rows, and the query returns the first one found.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(content)) {
			Logger.logWarn(TAG, "--- please make sure id & content not null ---");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("edit_id", id);
		values.put("edit_content", content);

		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.insert(Table.EDIT_TABLE_NAME, null, values);
			// If this line is not reached, endTransaction in finally rolls the insert back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logWarn(TAG, e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		// This message is logged even when the insert threw and was rolled back.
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
			return null;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		String content = null;
		try {
			db.beginTransaction();

			Cursor cursor = db.query(Table.EDIT_TABLE_NAME,
					new String[] { "edit_content" },
					"edit_id=?", new String[] { id }, null, null, null);
			// Only the first matching row is read.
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
	 * Shared by addDraft and updataDraft so both write the same six columns. _id is left to the
	 * database.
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
		// No check for an existing draft_id is made here, so calling this twice stores two rows.
		// isHaveDraft is the lookup for that.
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
			// Updates every row with this draft_id. Zero matches is not reported.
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
				// A true moveToFirst already means at least one row.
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
		// On failure the rows read so far are returned. The list may be empty but is never null.
		List<ShareDraftEntity> draftEntityList = new ArrayList<ShareDraftEntity>();
		try {
			db.beginTransaction();

			Cursor cursor = db.query(
					Table.DRAFT_TABLE_NAME,
					new String[] { "draft_id",
							"category_name",
							"type_name", "title",
							"content", "json" }, null,
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				// Each pass reads the current row, then advances.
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
}
