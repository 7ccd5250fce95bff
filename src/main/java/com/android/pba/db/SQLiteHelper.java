/*
 * Creates and upgrades the app's SQLite database named "pba" at schema version 6. On a fresh
 * install onCreate makes the cart, skin test, alarm, alarm type, draft, edit and search-history
 * tables. On an older install onUpgrade only adds the search-history table. close also closes the
 * database reference kept from onCreate before the helper's own close.
 */
package com.android.pba.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.pba.util.Logger;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Set only inside onCreate, so it stays null when an existing database is opened without being
     * created in this process.
     */
    SQLiteDatabase db;
    private static final String TAG = "SQLiteHelper";


    public SQLiteHelper(Context context) {
        // Raising the version number is what makes SQLiteOpenHelper call onUpgrade on installs
        // that have an older number.
        super(context, "pba", null, 6);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        //购物车表
        this.db.execSQL("CREATE TABLE IF NOT EXISTS cart " +
                "(_id INTEGER PRIMARY KEY, bn_goods_id TEXT, point_id TEXT, snap_up_id TEXT, " +
                "goods_num TEXT, color_name TEXT, goods_id TEXT, goods_name TEXT, " +
                "simple_desc TEXT, shop_price TEXT, spec TEXT, advertising_photo TEXT," +
                " type TEXT, point_log_id TEXT, goods_color TEXT, expires TEXT, cost_point TEXT)");

        //皮肤测试表
        this.db.execSQL("CREATE TABLE IF NOT EXISTS skin_test_data" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "moisture TEXT," +
                "oil TEXT," +
                "impedance TEXT," +
                "tag_ids TEXT," +
                "related_skin_id TEXT," +
                "add_time TEXT)");

        //闹钟表
        this.db.execSQL("CREATE TABLE IF NOT EXISTS alarm" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "alarm_id TEXT, " +
                "type TEXT, " +
                "typename TEXT, " +
                "typeswitch TEXT, " +
                "time TEXT, " +
                "weeks TEXT, " +
                "remindString TEXT, " +
                "force TEXT, " +
                "onoff TEXT, " +
                "is_system TEXT, " +
                "is_tip TEXT, " +
                "clock_type_id TEXT)");

        //提醒表
        this.db.execSQL("CREATE TABLE IF NOT EXISTS alarm_type" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type TEXT, " +
                "typename TEXT, " +
                "typeswitch TEXT, " +
                "remindString TEXT, " +
                "is_system TEXT, " +
                "clock_type_id TEXT, " +
                "description TEXT)");

        //保存草稿表
        this.db.execSQL("CREATE TABLE IF NOT EXISTS draft_table " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "draft_id TEXT, " +
                "category_name TEXT, " +
                "type_name TEXT, " +
                "title TEXT, " +
                "content TEXT, " +
                "json TEXT)");

        //修改 后的草稿表
        this.db.execSQL("CREATE TABLE IF NOT EXISTS edit_table " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "edit_id TEXT, " +
                "edit_content TEXT)");

        //历史搜索记录表格
        this.db.execSQL(GoodsSearchRecordDao.GOODS_SEARCH_RECORD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logWarn(TAG, "------数据库版本升级------");
        // The upgrade only creates the search-history table. For example, a version-5 database
        // gets that table, and its other tables are left as they are.
        if (oldVersion < 6) {
            db.execSQL(GoodsSearchRecordDao.GOODS_SEARCH_RECORD_TABLE);
        }
    }

    @Override
    public void close() {
        // The null check is needed because db is only assigned when onCreate has run on this
        // helper.
        if (db != null)
            db.close();
        super.close();
    }


}
