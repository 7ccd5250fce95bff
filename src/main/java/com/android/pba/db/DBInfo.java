/*
 * Holds the database name and version, plus the CREATE and DROP statements for the app's SQLite
 * tables, as string constants in two nested classes. Every column except the integer keys is TEXT,
 * so counts, flags and ids are stored and compared as strings; the managers convert with
 * String.valueOf when writing and parse when reading. Each CREATE uses IF NOT EXISTS, so running
 * it against a database that already has the table changes nothing. The cart table has no unique
 * column besides _id, so keeping one row per item is left to the code that writes it.
 */
package com.android.pba.db;

public class DBInfo {

	public static class Db {
		/**
		 * the name of db
		 */
		public static final String DBNAME = "pba";
		/**
		 * the version of db
		 */
		public static final int DBVRSION = 6;
	}

	/**
	 * 表
	 * 
	 */
	public static class Table {
		/**
		 * the name of cart table
		 */
		public static final String CART_TABLE_NAME = "cart";

		/**
		 * create cart table of sql sentence
		 */
		public static final String CART_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ CART_TABLE_NAME
				+ " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "bn_goods_id TEXT, "
				+ "point_id TEXT, "
				+ "snap_up_id TEXT, "
				+ "goods_num TEXT, "
				+ "color_name TEXT, "
				+ "goods_id TEXT, "
				+ "goods_name TEXT, "
				+ "simple_desc TEXT, "
				+ "shop_price TEXT, "
				+ "spec TEXT, "// 规格 为Spec
				+ "advertising_photo TEXT, "// 商品照片

				+ "type TEXT, "
				// 积分兑换的ID 和商品清单里面的属性一样
				+ "point_log_id TEXT, "
				+ "goods_color TEXT, "
				// 过期时间
				+ "expires TEXT, "

				+ "cost_point TEXT)";
		/**
		 * delete cart table
		 */
		public static final String CART_DROP = "DROP TABLE " + CART_TABLE_NAME;

		/**
		 * name of skin_test_data table
		 */
		public static final String SKIN_TEST_DATA_TABLE_NAME = "skin_test_data";
		/**
		 * AUTOINCREMENT means the _id of a deleted row is never handed out again. With cart's
		 * plain INTEGER PRIMARY KEY, SQLite may reuse the largest freed id.
		 */
		public static final String SKIN_TEST_DATA_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ SKIN_TEST_DATA_TABLE_NAME
				+ "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "moisture TEXT," + "oil TEXT," + "impedance TEXT,"
				+ "tag_ids TEXT," + "related_skin_id TEXT," + "add_time TEXT)";
		/**
		 * name of skin_tag table
		 */
		public static final String SKIN_TAG_TABLE_NAME = "skin_tag";
		/**
		 * create skin_tag table of sql sentence
		 */
		public static final String SKIN_TAG_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ SKIN_TAG_TABLE_NAME
				+ " ("
				+ "tag_id INTEGER PRIMARY KEY, "
				+ "type TEXT, "
				+ "tag_name TEXT, "
				+ "parent_id TEXT, "
				// 购物车属性
				+ "goods_num TEXT, "
				+ "color_name TEXT, "
				+ "goods_id TEXT, "
				+ "goods_name TEXT, "
				+ "simple_desc TEXT, "
				+ "shop_price TEXT, "
				+ "spec TEXT, "// 规格 为Spec
				+ "advertising_photo TEXT, "// 商品照片

				+ "type TEXT, "
				// 积分兑换的ID 和商品清单里面的属性一样
				+ "point_log_id TEXT, "
				+ "goods_color TEXT, "
				// 过期时间
				+ "expires TEXT, "
				+ "cost_point TEXT)";

		/**
		 * name of DRAFT_TABLE table
		 */
		public static final String DRAFT_TABLE_NAME = "draft_table";
		/**
		 * create DRAFT_TABLE table of sql sentence
		 */
		public static final String DRAFT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ DRAFT_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "draft_id TEXT, " 
				+ "category_name TEXT, " 
				+ "type_name TEXT, "
				+ "title TEXT, " 
				+ "content TEXT, " 
				+ "json TEXT)";

		/**
		 * name of EDIT_TABLE table
		 */
		public static final String EDIT_TABLE_NAME = "edit_table";
		/**
		 * create EDIT_TABLE table of sql sentence
		 */
		public static final String EDIT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ EDIT_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "edit_id TEXT, "
				+ "edit_content TEXT)";
				
		
		/**
		 * Code finds alarm rows by alarm_id or clock_type_id rather than _id. Neither column is
		 * declared unique, so several rows can share one alarm_id.
		 */
		public static final String ALARM_TABLE_NAME = "alarm";
		/**
		 * type, typeswitch, force, onoff, is_system and is_tip hold integers written as decimal
		 * text.
		 */
		public static final String ALARM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ ALARM_TABLE_NAME
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "alarm_id TEXT, "
				+ "type TEXT, "
				+ "typename TEXT, "
				+ "typeswitch TEXT, "
				+ "time TEXT, "
				+ "weeks TEXT, "
				+ "remindString TEXT, "
				+ "force TEXT, "
				+ "onoff TEXT, "
				+ "is_system TEXT, "
				+ "is_tip TEXT, "
				+ "clock_type_id TEXT)";
				
		
		/**
		 * alarm_type shares type, typename, typeswitch, remindString, is_system and clock_type_id
		 * with alarm and adds description. It has no alarm_id, time, weeks, force, onoff or is_tip
		 * columns, so a reader that serves both tables must cope with missing columns.
		 */
		public static final String ALARM_TYPE_TABLE_NAME = "alarm_type";
		/**
		 * Rows here are removed by type, so the type text is the key that addAlarmType and
		 * deleteAlarmType must agree on.
		 */
		public static final String ALARM_TYPE_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS "
				+ ALARM_TYPE_TABLE_NAME
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type TEXT, "
				+ "typename TEXT, "
				+ "typeswitch TEXT, "
				+ "remindString TEXT, "
				+ "is_system TEXT, "
				+ "clock_type_id TEXT, "
				+ "description TEXT)";
	}
}
