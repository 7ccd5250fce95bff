/*
 * Keeps the local shopping cart in the SQLite table cart. Rows come in three kinds, told apart by
 * the type column: full goods rows copied from a GoodsList and matched by bn_goods_id,
 * points-exchange rows (type "2") matched by point_id, and snap-up rows (type "3") matched by
 * snap_up_id. Each add method runs its isExist check first and inserts only when nothing matches,
 * because the table has no unique constraint to stop duplicates. The write methods catch and
 * discard every exception, so a failed write gives the caller no signal.
 */
package com.android.pba.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.pba.entity.GoodsList;
import com.android.pba.util.Logger;

import java.util.List;

public class CartSQLiteManager {
	private SQLiteHelper helper;
	private static final String TAG = CartSQLiteManager.class.getSimpleName();

	public CartSQLiteManager(Context context) {
		helper = new SQLiteHelper(context);
	}

	/**
	 * Inserts a full row when isExist finds none for this goods_id and colour. Otherwise it
	 * rewrites the existing row through update, but only when bn_goods_id is non-empty, because
	 * update matches rows on that column.
	 */
	public void add2Cart(GoodsList goodslist) {
		try {
			// With colour "red", a row for the same goods_id in "blue" does not count, so each
			// colour gets its own row. With an empty colour, any row of that goods_id counts as a
			// match.
			boolean goodsIsExist = isExist(goodslist.getGoods_id(),
					goodslist.getColor_name());
			if (!goodsIsExist) {
				
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("bn_goods_id",
						goodslist.getBn_goods_id());
				values.put("goods_num", goodslist.getGoods_num());
				values.put("color_name", goodslist.getColor_name());

				values.put("goods_id", goodslist.getGoods_id());
				values.put("goods_name", goodslist.getGoods_name());
				values.put("simple_desc",
						goodslist.getSimple_desc());
				values.put("shop_price", goodslist.getShop_price());
				values.put("spec", goodslist.getSpec());
				values.put("advertising_photo",
						goodslist.getAdvertising_photo());
				values.put("type", goodslist.getType());
				values.put("point_log_id",
						goodslist.getPoint_log_id());
				values.put("goods_color",
						goodslist.getGoods_color());
				values.put("expires", goodslist.getExpires());
				values.put("cost_point", goodslist.getCost_point());
				// snap_up_id is filled from the snap-up log id, which is the same value deleteAll
				// passes to delete for type 3.
				values.put("snap_up_id",
						goodslist.getSnap_up_log_id());
				// point_id receives the same value as point_log_id. Because of this,
				// isExistCredits and delete with TYPE 2, which both look at point_id, also match
				// full rows that carry a point log id.
				values.put("point_id", goodslist.getPoint_log_id());
				long id = db.insert("cart", null, values);
				Logger.logInfo(TAG, "---插入成功: " + id);
				db.close();
				return;
			} else {

				if (!TextUtils.isEmpty(goodslist.getBn_goods_id())) {
					update(goodslist);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 加入积分商品
	 * 
	 * @param pointLogId
	 */
	public void add2CartByCredits(String pointLogId) {
		try {
			// An empty id returns at once, before any database is opened.
			if (TextUtils.isEmpty(pointLogId)) {
				return;
			}
			// A points row holds only goods_num "1", point_id and type "2"; every other column
			// stays NULL.
			if (!isExistCredits(pointLogId)) {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("goods_num", "1");
				values.put("point_id", pointLogId);
				values.put("type", "2");
				long id = db.insert("cart", null, values);
				Logger.logInfo(TAG, "---积分插入成功: " + id);
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 加入抢购商品
	 * 
	 */
	public void add2CartBySnap(String snapLogId) {
		try {
			if (TextUtils.isEmpty(snapLogId)) {
				return;
			}
			// A snap-up row holds only goods_num "1", snap_up_id and type "3", and it is added
			// only if no row already has this snap_up_id.
			if (!isExistSnap(snapLogId)) {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("goods_num", "1");
				values.put("snap_up_id", snapLogId);
				values.put("type", "3");
				long id = db.insert("cart", null, values);
				Logger.logInfo(TAG, "---抢购插入成功: " + id);
				db.close();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 根据ID从数据库中删除数据
	 * 
	 * @param goods_id
	 * @param TYPE
	 *            =1 按 bn_goods_id 删除，TYPE=2 按 point_id 删除，TYPE=3 按 snap_up_id 删除
	 */
	public void delete(String goods_id, int TYPE) {
		// Any TYPE other than 1, 2 or 3 deletes nothing and logs -1. An empty id skips both the
		// delete and the log. Otherwise the logged value is the number of rows removed, so 0 means
		// no row matched.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			int id = -1;
			System.out.println("bn_goods_id ==== " + goods_id);
			if (!TextUtils.isEmpty(goods_id)) {
				if (TYPE == 1) {
					id = db.delete("cart",
							"bn_goods_id=?", new String[] { goods_id });
				}
				// 如果是积分商品，通过point_id来删除
				else if (TYPE == 2) {
					id = db.delete("cart",
							"point_id=?", new String[] { goods_id });
				}
				// 如果是抢购商品
				else if (TYPE == 3) {
					id = db.delete("cart",
							"snap_up_id=?", new String[] { goods_id });
				}
				Logger.logInfo(TAG, "---删除成功: " + id);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Rewrites the product columns of every row whose bn_goods_id matches. point_id and snap_up_id
	 * are not in the values, so those columns keep what the row already held.
	 */
	public void update(GoodsList goodslist) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("bn_goods_id", goodslist.getBn_goods_id());
			values.put("goods_num", goodslist.getGoods_num());
			values.put("color_name", goodslist.getColor_name());

			values.put("goods_id", goodslist.getGoods_id());
			values.put("goods_name", goodslist.getGoods_name());
			values.put("simple_desc", goodslist.getSimple_desc());
			values.put("shop_price", goodslist.getShop_price());
			values.put("spec", goodslist.getSpec());
			values.put("advertising_photo",
					goodslist.getAdvertising_photo());
			values.put("type", goodslist.getType());
			values.put("point_log_id", goodslist.getPoint_log_id());
			values.put("goods_color", goodslist.getGoods_color());
			values.put("expires", goodslist.getExpires());
			values.put("cost_point", goodslist.getCost_point());
			if (goodslist != null
					&& !TextUtils.isEmpty(goodslist.getBn_goods_id())) {
				int id = db.update("cart", values,
						"bn_goods_id=?",
						new String[] { goodslist.getBn_goods_id() });
				Logger.logInfo(TAG, "---修改成功: " + id);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads every cart row only to log how many there are. The count is logged only when at least
	 * one row exists.
	 */
	public int queryNum() {
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query("cart", null, null,
				null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				int count = cursor.getCount();
				Logger.logInfo(TAG, "总数: " + count);

			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return 0;
	}

	public List<GoodsList> query() {
		List<GoodsList> list = null;
		return list;
	}

	/**
	 * 判断数据库中是否有记录
	 * 
	 * @param goods_id
	 * @param color_name
	 * @return
	 */
	public boolean isExist(String goods_id, String color_name) {
		boolean flag = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;

		// A non-empty colour narrows the match to that goods_id and colour pair. An empty colour
		// matches on goods_id alone.
		if (!TextUtils.isEmpty(color_name)) {
			System.out.println("---存在颜色不同---");
			cursor = db.query("cart", new String[] {
					"goods_id", "color_name" },
					"goods_id=? AND color_name=?", new String[] {
							goods_id, color_name }, null, null, null);
		} else {
			// 只存在一种颜色
			System.out.println("---单一颜色情况---");

			cursor = db.query("cart",
					new String[] { "goods_id" },
					"goods_id=?",
					new String[] { goods_id }, null, null, null);

		}

		// Only the number of matching rows is used; the selected columns are never read.
		if (cursor != null && cursor.getCount() > 0) {

			flag = true;
			cursor.close();
		} else {
			if (null != cursor) {
				cursor.close();
			}
		}
		return flag;

	}

	/**
	 * 根据 point_id 判断是否存在此数据
	 * 
	 * @param pointLogId
	 * @return
	 */
	public boolean isExistCredits(String pointLogId) {
		boolean flag = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		// An empty id runs no query and leaves the result false.
		if (!TextUtils.isEmpty(pointLogId)) {
			cursor = db.query("cart", null,
					"point_id=?", new String[] { pointLogId },
					null, null, null);

		}
		if (cursor != null && cursor.getCount() > 0) {

			flag = true;
			cursor.close();
		} else {

			if (null != cursor) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 根据 snapLogId 判断是否存在此数据
	 * 
	 * @param snapLogId
	 * @return
	 */
	public boolean isExistSnap(String snapLogId) {
		boolean flag = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		if (!TextUtils.isEmpty(snapLogId)) {
			cursor = db.query("cart", null,
					"snap_up_id=?",
					new String[] { snapLogId }, null, null, null);

		}
		if (cursor != null && cursor.getCount() > 0) {

			flag = true;
			cursor.close();
		} else {

			if (null != cursor) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 通过POINT_LOG_ID 判断是否存在此数据
	 * 
	 * @param point_log_id
	 * @return
	 */
	public boolean isPointExist(String point_log_id) {
		boolean flag = false;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		cursor = db.query("cart",
				new String[] { "point_log_id" },
				"point_log_id=?",
				new String[] { point_log_id }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			flag = true;
			cursor.close();
		} else {
			if (null != cursor) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 删除所有本地购物车数据
	 */
	public void deleteAll() {
		List<GoodsList> localList = query();
		if (localList != null && !localList.isEmpty()) {
			int size = localList.size();
			for (int i = 0; i < size; i++) {
				GoodsList goodsList = localList.get(0);
				if (goodsList != null
						&& !TextUtils.isEmpty(goodsList.getType())) {
					// The type text is parsed as an int, so a non-numeric type throws
					// NumberFormatException, which nothing here catches. Parsed values other than
					// 1, 2 and 3 fall through the switch, and their rows are kept.
					switch (Integer.parseInt(goodsList.getType())) {
					case 1: // 普通
						delete(goodsList.getBn_goods_id(),
								Integer.parseInt(goodsList.getType()));
						break;
					case 2: // 积分的
						delete(goodsList.getPoint_log_id(),
								Integer.parseInt(goodsList.getType()));
						break;
					case 3: // 抢购
						delete(goodsList.getSnap_up_log_id(),
								Integer.parseInt(goodsList.getType()));
						break;
					}
				}
			}
		}
	}

}
