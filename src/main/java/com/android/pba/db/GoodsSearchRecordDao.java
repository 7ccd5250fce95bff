/*
 * Keeps the column names and the CREATE TABLE statement for the search-history table, and passes
 * each list, save, replace, delete and close call straight to the shared
 * GoodsSearchRecordBDManager instance. The constructor gives the Context to that manager's
 * initBDHelp before any other call can be made through this object. The methods add no logic of
 * their own, so their results and failures are whatever the manager returns or throws.
 */
package com.android.pba.db;

import android.content.Context;

import com.android.pba.entity.SearchRecordEntity;

import java.util.List;

public class GoodsSearchRecordDao {

    public final static String GOODS_SEARCH_RECORD = "shop_search_record";
    public final static String LETTER = "letter";
    public final static String RECORD_NAME = "recordName";

    /**
     * IF NOT EXISTS lets this one statement serve both SQLiteHelper.onCreate on a fresh install
     * and SQLiteHelper.onUpgrade on an older database. The table has an autoincrement id plus two
     * text columns.
     */
    public final static String GOODS_SEARCH_RECORD_TABLE =
            "CREATE TABLE IF NOT EXISTS " + GOODS_SEARCH_RECORD + "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    LETTER + " TEXT, " +
                    RECORD_NAME + " TEXT)";

    public GoodsSearchRecordDao(Context context) {
        GoodsSearchRecordBDManager.getInstance().initBDHelp(context);
    }

    public List<SearchRecordEntity> getRecordList() {
        return GoodsSearchRecordBDManager.getInstance().getRecordList();
    }

    public List<SearchRecordEntity> getRecordList(String pinyin) {
        return GoodsSearchRecordBDManager.getInstance().getRecordList(pinyin);
    }

    public void replaceRecord(SearchRecordEntity entity) {
        GoodsSearchRecordBDManager.getInstance().replaceRecord(entity);
    }

    public void saveRecord(SearchRecordEntity entity) {
        GoodsSearchRecordBDManager.getInstance().saveRecord(entity);
    }

    public void deleteRecord(String name) {
        GoodsSearchRecordBDManager.getInstance().deleteRecord(name);
    }

    public void deleteAllRecord() {
        GoodsSearchRecordBDManager.getInstance().deleteAllRecord();
    }

    public void colseDB() {
        GoodsSearchRecordBDManager.getInstance().colseDB();
    }


    public List<String> getRecordNames() {
        return GoodsSearchRecordBDManager.getInstance().getRecordNames();
    }
}
