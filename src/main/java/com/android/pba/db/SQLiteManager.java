/*
 * Wraps a bundled, read-only-style region database. On first use it copies the raw pba_db resource
 * into a file and then opens it. Province lists, region lookups by id or parent id and generic raw
 * queries all read through the single db field. The insert, update and delete helpers write
 * through that same field. getProvinces and getProvincesByDb close the database when they finish,
 * so any query made afterwards on the same instance runs against a closed handle. getLocation and
 * getLocationName check isOpen first.
 */
package com.android.pba.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.pba.R;
import com.android.pba.entity.CityItem;
import com.android.pba.entity.CityListItem;
import com.android.pba.entity.IndexItem;
import com.android.pba.entity.LocationAddressEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteManager {

    private static final String DB_NAME = "pba_db.db";
    private static final String TABLE_NAME = "PROVINCE";
    private static final String COLUM_NAME = "provincename";
    private static final String COLUM_ID = "provinceid";
    private SQLiteDatabase db;

    public SQLiteManager(Context mContext) {

        // The path is built by plain string concatenation of the files directory, the package
        // name, "/database/" and the file name.
        String databaseFilename = mContext.getFilesDir().getPath() + mContext.getPackageName() + "/database/" + DB_NAME;
        File dir = new File(databaseFilename);
        if (!dir.exists()) { // 判断文件是否存在，不存在时执行最下面的代码，从raw资源文件夹中复制到库文件中
            // The parent folders may not exist yet, so they are created first. Otherwise opening
            // the FileOutputStream would fail.
            dir.getParentFile().mkdirs(); // 创建该文件时内部可能会嵌套着一些文件夹，如果这些文件夹不存在，那么会抛出异常，此代码就是创建这些不存在的文件夹结构
            InputStream is = mContext.getResources().openRawResource(R.raw.pba_db);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(dir);
                // Copies in 5 KB chunks until read returns -1.
                byte[] buffer = new byte[5 * 1024];
                int count = 0;// 读取的字节数
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count); // 开始复制
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The partial file is deleted on a failed copy so that the exists check below does
                // not open a truncated database.
                dir.delete();
            } catch (IOException e) {
                e.printStackTrace();
                dir.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //acrivity 当中调用外部数据库之后查询
        if (dir.exists()) {
            // If the copy failed and the file was deleted, db is left null.
            db = SQLiteDatabase.openOrCreateDatabase(dir, null);
        }
    }

    /**
     * 查找所有的省份信息
     */
    public List<CityListItem> getProvinces() {
        // Builds a flat list that mixes IndexItem headers and CityItem rows. A header is added
        // each time the province name differs from the previous row's name. For example, rows
        // "A","A","B" give Index(A), City(A), City(A), Index(B), City(B).
        List<CityListItem> mArrProvinceEntities = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUM_ID, COLUM_NAME}, null, null, null, null, null);
        String firstPrefix = "";
        int count = cursor.getCount();
        System.out.println("====Database size====" + count);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                String provinceName = cursor.getString(cursor.getColumnIndex(COLUM_NAME));
                String firstLetter = null;
                if (!firstPrefix.equals(provinceName)) {
                    firstLetter = provinceName;
                    IndexItem indexItem = new IndexItem(firstLetter);
                    if (indexItem != null) {
                        mArrProvinceEntities.add(indexItem);
                    }
                    firstPrefix = provinceName;
                }
                provinceName = cursor.getString(cursor.getColumnIndex(COLUM_NAME));
                //获取名字并设置到实体属性
                CityItem cityItem = new CityItem(provinceName);
                if (cityItem != null) {
                    mArrProvinceEntities.add(cityItem);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Closes the shared db, so this manager cannot run further queries after the call.
        close();//关闭数据库资源
        return mArrProvinceEntities;
    }

    /**
     * 查找所有的省份信息
     */
    public List<String> getProvincesByDb() {
        // Returns province names in query order, with no header entries. Like getProvinces, it
        // closes the database afterwards.
        List<String> mArrProvinceEntities = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUM_ID, COLUM_NAME}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String provinceName = cursor.getString(cursor.getColumnIndex(COLUM_NAME));
            //获取名字并设置到实体属性
            mArrProvinceEntities.add(provinceName);
            cursor.moveToNext();
        }
        cursor.close();
        close();//关闭数据库资源
        return mArrProvinceEntities;
    }


    public void close() {
        if (db != null)
            db.close();
    }

    /**
     * 用于查询语句
     */
    public Cursor selectSql(String sql) {
        // The caller receives an open Cursor and is responsible for closing it.
        return db.rawQuery(sql, null);
    }

    /**
     * Turns each result row into a map from column name to text, with SQL NULL stored as "". A
     * query with no rows yields an empty list. The database stays open.
     */
    public List<HashMap<String, String>> queryRecord(String sql, String... selectionArgs) {
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); ++i) {
                map.put(cursor.getColumnName(i), nullToString(cursor.getString(i)));
            }
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据 条件查询 获取返回 数据库 中的值 对象  需要返回的数据库对象 每一个属性 具体对应哪一个
     *
     * @param selectionArgs
     * @return
     */
    public synchronized List<LocationAddressEntity> getLocation(String... selectionArgs) {
        // Returns null when the database is closed, and a possibly empty list of the regions whose
        // parent_id matches otherwise. Callers must tell these two cases apart.
        List<LocationAddressEntity> list = null;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT * FROM tb_region WHERE parent_id = ?", selectionArgs);
            list = new ArrayList<LocationAddressEntity>();
            while (cursor.moveToNext()) {
                int region_id = cursor.getInt(cursor.getColumnIndex("region_id"));
                int parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                String region_name = cursor.getString(cursor.getColumnIndex("region_name"));
                LocationAddressEntity baseAddressEntity = new LocationAddressEntity(region_id, parent_id, region_name);
                list.add(baseAddressEntity);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * 根据id 查询地区名字 按上 获取地区名字
     *
     * @param selectionArgs
     * @return
     */
    public synchronized LocationAddressEntity getLocationName(String... selectionArgs) {
        // Always returns a non-null entity. If no row matches, its fields keep their defaults. If
        // several rows match, the last row read wins.
        LocationAddressEntity baseAddressEntity = new LocationAddressEntity();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT * FROM tb_region WHERE region_id = ?", selectionArgs);
            while (cursor.moveToNext()) {
                int region_id = cursor.getInt(cursor.getColumnIndex("region_id"));
                int parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
                String region_name = cursor.getString(cursor.getColumnIndex("region_name"));

                baseAddressEntity.setRegion_id(region_id);
                baseAddressEntity.setParent_id(parent_id);
                baseAddressEntity.setRegion_name(region_name);
            }
            cursor.close();
        }

        return baseAddressEntity;
    }

    /**
     * 根据id 获取地区名字
     *
     * @param region_id
     * @return
     */
    public String getAddressNameById(String region_id) {
        // Returns null for a null or empty id, "" when no region matches, and otherwise the
        // region_name of the first matching row.
        if (TextUtils.isEmpty(region_id)) {
            return null;
        }
        List<HashMap<String, String>> records = queryRecord("SELECT * FROM tb_region WHERE region_id=?", region_id);
        String testNanme = "";
        if (records != null && !records.isEmpty()) {
            testNanme = records.get(0).get("region_name");
        }
        return testNanme;
    }


    private String nullToString(String str) {
        return null == str ? "" : str;
    }

    /**
     * 表名 和 数据
     *
     * @param values
     */
    public void addRecord(String tableName, ContentValues values) {
        // The row id returned by insert, and the counts returned by delete and update below, are
        // discarded. Callers get no result from these writes.
        db.insert(tableName, null, values);
    }

    public void delRecord(String tableName, String whereClause, String... whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * @param tableName   表名
     * @param values      要更新的数据
     * @param whereClause 要修改记录的条件
     * @param whereArgs   修改条件的替换值
     */
    public void updataRecord(String tableName, ContentValues values, String whereClause, String... whereArgs) {
        db.update(tableName, values, whereClause, whereArgs);   //执行修改
    }

}
