/*
 * Hands every caller one shared SQLite handle to the cookie database through a single lazily
 * created instance, and counts how many callers currently hold it. A caller pairs each
 * getReadableDatabase or getWritableDatabase call with one closeDatabase call. The open that moves
 * the count from 0 to 1 asks the helper for a database, and later opens reuse the cached handle.
 * The close that brings the count back to 0 closes it. All three methods are synchronized on the
 * instance, so changing the counter and opening or closing the handle happen as one step.
 */
package com.mivaro.dpl.biz.storage.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.mivaro.dpl.biz.utils.SNLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义DBManager类,作用:
 * 防止多线程同时打开数据库操作,避免出现多个SQLiteOpenHelper对象,
 * 使用AtomicInteger原子类来维护打开关闭数据库的计数,
 * 使用getWritableDatabase()得到SQLiteDatabase对象,并把它进行缓存。
 */
public class DbManager {
    private static final String DB_NAME = "ppdpcookies.db";
    /**
     * Passed to the helper; a database created at version 1 is migrated when it is opened with
     * this value.
     */
    private static final int DB_VERSION = 2;//数据库版本号
    private static DbManager instance;
    private static SQLiteDataHelper mDatabaseHelper;
    /**
     * Cached handle shared by every current holder; it is replaced only when the count goes from 0
     * to 1.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Number of opens not yet matched by a close; zero means no caller holds the handle.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private DbManager(Application application) {
        // The constructor runs once, from getInstance, so only one helper exists for the database
        // file.
        mDatabaseHelper = new SQLiteDataHelper(application, DB_NAME, DB_VERSION);
    }

    public static DbManager getInstance(Application application) {
        // The Application argument matters only on the first call; later calls return the existing
        // instance and ignore it.
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * 原子的计数操作
     * 当有数据库操作的时候,调用getWritableDatabase()方法,计数+1;
     * 当操作完成的时候,调用closeDatabase()方法,计数-1;在计数-1后,
     * 若是为0,则关闭数据库。
     */
    public synchronized void closeDatabase() {
        try {
            // Each call must follow an earlier open. With three holders, the third close takes the
            // count from 1 to 0 and closes the handle; the first two closes only decrement it.
            if (mOpenCounter.decrementAndGet() == 0) {
                // Closing database
                mDatabase.close();
            }
        } catch (Exception e) {
            //记录日志
            SNLog.e(e);
        }

    }

    /**
     * 获取可读数据库
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Only the caller that moves the count from 0 to 1 asks the helper. Later callers get
        // whatever handle that first caller obtained, whether it came from the readable or the
        // writable path.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * 返回一个可写数据库
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        // For example, the first caller takes the count from 0 to 1 and opens the database; a
        // concurrent second caller takes it to 2 and gets the same handle back.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }
}
