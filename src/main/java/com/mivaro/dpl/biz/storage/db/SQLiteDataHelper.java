/*
 * Creates the cookie table when the database file is new, and migrates an existing table from
 * schema 1 to schema 2. Both paths run SQL built by CookiesTab. The migration runs four statements
 * in the order given by their comments: rename to a temporary table, create the new table, copy
 * the rows, drop the temporary table.
 */
package com.mivaro.dpl.biz.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mivaro.dpl.biz.storage.db.tables.CookiesTab;

public class SQLiteDataHelper extends SQLiteOpenHelper {

    //数据库版本号
    private final static int VERSION_1 = 1;
    private final static int VERSION_2 = 2;

    public SQLiteDataHelper(@Nullable Context context, @Nullable String name, int version) {
        // A null cursor factory means queries use the platform's default cursor.
        super(context, name,
                null, version);
    }

    //更新数据库
    private void updateDb(SQLiteDatabase db) {
        //重命名表名为临时表名
        db.execSQL(CookiesTab.alterTabName());
        //创建新表
        db.execSQL(CookiesTab.getCreateNew1SQL());
        //copy临时表原始数据 到新表中
        db.execSQL(CookiesTab.insertData());

        //删除临时表
        db.execSQL(CookiesTab.delTempTab());

        // Runs after all four statements, so it appears only if none of them threw.
        Log.i("test", "--updateDb--");


    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //执行建表
        db.execSQL(CookiesTab.getCreateNew1SQL());
        Log.i("test", "--onCreate--");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //如果需要升级 表,则升级
        if (oldVersion == VERSION_1 && newVersion == VERSION_2) {
            // Only the pair 1 → 2 migrates; any other old/new version pair leaves the schema
            // untouched.
            updateDb(db);
        }
    }
}
