/*
 * Static helpers that insert, update, delete and query cookie rows in CookiesTab.TABLE_NAME. Each
 * one gets the shared handle from the DbManager singleton using the application context from
 * DuoPuleManager. Failures are passed to a_2.a, and often also to SNLog, after which the method
 * returns -1, null or an empty list. The save methods and most of the select methods call
 * closeDatabase in a finally block to release the count taken by getWritableDatabase. Multi-row
 * queries order rows by time descending and turn each row into a CookieBean with getCookie.
 */
package com.mivaro.dpl.biz.storage.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.a.a.a.a.a.a_2;
import com.mivaro.dpl.api.DuoPuleManager;
import com.mivaro.dpl.biz.storage.db.DbManager;
import com.mivaro.dpl.biz.storage.db.bean.CookieBean;
import com.mivaro.dpl.biz.storage.db.tables.CookiesTab;
import com.mivaro.dpl.biz.utils.DateUtil;
import com.mivaro.dpl.biz.utils.SNLog;

import java.util.ArrayList;
import java.util.List;

public class CookieDao {

    private static final String TAG = "CookieDao";

    //更新数据
    public static int updateCookie(String device,String url,String cookie,String ctv){
        // Returns the number of rows matched by device, url and ctv, or -1 when any of the three
        // is empty or an exception is caught. The cookie value itself may be empty or null.
        int result = -1;
        try{
            SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
            String table = CookiesTab.TABLE_NAME;
            if(!TextUtils.isEmpty(device) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(ctv)){
                ContentValues cv = new ContentValues();
                cv.put("cookie", cookie);
                // The row's time is refreshed to the current time as formatted by DateUtil, so the
                // update also changes the row's position in time-ordered queries.
                cv.put("time", DateUtil.transforFormLong(System.currentTimeMillis()));
                cv.put("ctv",ctv);
                result = writableDatabase.update(table, cv, "device=? and url=? and ctv=?", new String[]{device,url,ctv});
            }
        }catch (Exception e){
            a_2.a(e);
        }
        return result;
    }

    /**
     * Same as updateCookie, but without the ctv filter, so one call rewrites every row for that
     * device and url, whatever their ctv.
     */
    public static int updateCookie1(String device,String url,String cookie){
        int result = -1;
        try{
            SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
            String table = CookiesTab.TABLE_NAME;
            if(!TextUtils.isEmpty(device) && !TextUtils.isEmpty(url)){
                ContentValues cv = new ContentValues();
                cv.put("cookie", cookie);
                cv.put("time", DateUtil.transforFormLong(System.currentTimeMillis()));
                result = writableDatabase.update(table, cv, "device=? and url=?", new String[]{device,url});
            }
        }catch (Exception e){
            a_2.a(e);
        }
        return result;
    }

    //根据手机码删除数据
    public static int deleteByDevice(String device){
        // Returns the number of deleted rows, or -1 when device is empty; an exception from the
        // delete is not caught here.
        int db = -1;
        SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
        String tableName = CookiesTab.TABLE_NAME;
        if(!TextUtils.isEmpty(device) ){
            db = writableDatabase.delete(tableName, "device=?", new String[]{device});
        }
        return db;
    }

    //根据时间删除数据
    public static int deleteCookieByBegin(String before){
        // Deletes rows whose stored time compares lower than before; returns -1 when before is
        // empty or the delete throws.
        int db = -1;
        List<CookieBean> cookieBeans = new ArrayList<>();
        if(!TextUtils.isEmpty(before)){
            try{
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                db = writableDatabase.delete(CookiesTab.TABLE_NAME, "time<?", new String[]{before});

            }catch (Exception e){
                a_2.a(e);
            }
        }
        return db;
    }

    //从游标当前行读取一条cookie数据
    private static CookieBean getCookie(Cursor cursor) {
        // Maps the current cursor row into a new bean; the time column goes into the current
        // field.
        CookieBean data = new CookieBean();

        data.setId(cursor.getString(cursor.getColumnIndex("id")));
        data.setCookie(cursor.getString(cursor.getColumnIndex("cookie")));
        data.setCurrent(cursor.getString(cursor.getColumnIndex("time")));
        data.setDeviceId(cursor.getString(cursor.getColumnIndex("device")));
        data.setUrl(cursor.getString(cursor.getColumnIndex("url")));

        //兼容数据库没有ctv 字段
        if(cursor.getColumnIndex("ctv") > -1){
            // When the column is absent, ctv stays null instead of reading index -1.
            data.setCtv(cursor.getString(cursor.getColumnIndex("ctv")));
        }

        return data;
    }

    /**
     * Reads only the device column, matching the single column of the distinct-device query below.
     */
    private static CookieBean getDistinctDevice(Cursor cursor) {
        CookieBean data = new CookieBean();
        data.setDeviceId(cursor.getString(cursor.getColumnIndex("device")));
        return data;
    }

    // 将数据添加到数据库
    public static long saveCookie(CookieBean bean) {
        // Returns the row id from insert, or -1 on failure. A null bean or an empty cookie returns
        // -1 without opening the database, so opens and closes stay paired.
        long id = -1;
        if (bean != null && !TextUtils.isEmpty(bean.getCookie())) {
            try {
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                String table = CookiesTab.TABLE_NAME ;
                ContentValues values = new ContentValues();
                values.put("url", bean.getUrl());
                values.put("device", bean.getDeviceId());
                // A null ctv is put as a null value for that column.
                values.put("ctv", bean.getCtv());
                values.put("cookie", bean.getCookie());
                // The caller supplies the time string; nothing here formats it.
                values.put("time", bean.getCurrent());
                id = writableDatabase.insert(table, null, values);
                SNLog.d(TAG, "==>> save: " + id);
            } catch (Exception e) {
                a_2.a(e);
                SNLog.e(e);
            } finally {
                DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
            }
        }
        return id;
    }

    //不含ctv字段的存储
    public static long saveCookie1(CookieBean bean) {
        // Same as saveCookie, but it never puts a ctv value, so it can insert into a table that
        // lacks that column.
        long id = -1;
        if (bean != null && !TextUtils.isEmpty(bean.getCookie())) {
            try {
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                String table = CookiesTab.TABLE_NAME ;
                ContentValues values = new ContentValues();
                values.put("url", bean.getUrl());
                values.put("device", bean.getDeviceId());
                values.put("cookie", bean.getCookie());
                values.put("time", bean.getCurrent());

                id = writableDatabase.insert(table, null, values);
                SNLog.d(TAG, "==>> save1: " + id);
            } catch (Exception e) {
                a_2.a(e);
                SNLog.e(e);
            } finally {
                DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
            }
        }
        return id;
    }

    //查询全部
    public static List<CookieBean> selectAllCookies(){
        // Newest rows come first; the list is empty when the table has no rows or the query fails.
        List<CookieBean> cookieBeans = new ArrayList<>();
        try{
            SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
            Cursor query = writableDatabase.query(CookiesTab.TABLE_NAME, null, null, null, null, null, "time DESC");
            while (query != null && query.moveToNext()) {
                CookieBean cookie = getCookie(query);
                cookieBeans.add(cookie);
            }
            query.close();
        }catch (Exception e){
            a_2.a(e);
            SNLog.e(e);
        }finally {
            DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
        }
        return cookieBeans;
    }

    //根据手机查询数据,设备码为空时返回null
    public static List<CookieBean> selectCookieByDevice(String device){
        // An empty device returns null without opening the database, whereas a device with no rows
        // returns an empty list.
        List<CookieBean> result = null;
        List<CookieBean> cookieBeans = new ArrayList<>();
        if(!TextUtils.isEmpty(device)){
            try{
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                Cursor query = writableDatabase.query(CookiesTab.TABLE_NAME, null, "device= ?", new String[]{device}, null, null, "time DESC");
                while (query != null && query.moveToNext()) {
                    CookieBean cookie = getCookie(query);
                    cookieBeans.add(cookie);
                }
                query.close();
            }catch (Exception e){
                a_2.a(e);
                SNLog.e(e);
            }finally {
                DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
            }
            result = cookieBeans;
        }
        return result;
    }

    //根据手机和渠道查询数据,设备码为空时返回null
    public static List<CookieBean> selectCookieByDeviceAndCtv(String device,String ctv){
        List<CookieBean> result = null;
        List<CookieBean> cookieBeans = new ArrayList<>();
        if(!TextUtils.isEmpty(device)){
            try{
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                // ctv is bound as given; only device is checked for emptiness.
                Cursor query = writableDatabase.query(CookiesTab.TABLE_NAME, null, "device= ? and ctv=?", new String[]{device,ctv}, null, null, "time DESC");
                while (query != null && query.moveToNext()) {
                    CookieBean cookie = getCookie(query);
                    cookieBeans.add(cookie);
                }
                query.close();
            }catch (Exception e){
                a_2.a(e);
                SNLog.e(e);
            }finally {
                DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
            }
            result = cookieBeans;
        }
        return result;
    }


    //根据url 和设备id来查询数据
    public static CookieBean selectByDeviceAndUrl(String device,String url){
        // Only device is checked. An empty device returns null immediately, while url is bound as
        // passed.
        CookieBean cookieBean = null;
        if(TextUtils.isEmpty(device)) return cookieBean;
        try {
            SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
            String tableName = CookiesTab.TABLE_NAME;
            String selection = "device= ? and url=?";
            Cursor query = writableDatabase.query(tableName, null,
                    selection, new String[]{device,url}, null, null, "time DESC");

            Cursor cursor = writableDatabase.query(true, tableName, null, selection, new String[]{device,url}, null, null, null, null);

            // Because of the time DESC ordering, the first row is the newest match. For rows with
            // times t1 < t2, the bean for t2 is returned, or null when nothing matches.
            if(query.moveToFirst()){
                cookieBean = getCookie(query);
            }

            query.close();

        } catch (Exception e) {
            a_2.a(e);
            SNLog.e(e);
        } finally {
            DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
        }

        return cookieBean;

    }

    //根据url 和设备id,渠道来查询数据
    public static CookieBean selectByDeviceAndUrlCtv(String device,String url,String ctv){
        // Any empty argument returns null before the database is opened.
        CookieBean cookieBean = null;
        if(TextUtils.isEmpty(device)) return cookieBean;
        if(TextUtils.isEmpty(ctv)) return cookieBean;
        if(TextUtils.isEmpty(url)) return cookieBean;
        try {
            SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
            String tableName = CookiesTab.TABLE_NAME;
            String selection = "device= ? and url=? and ctv=?";
            Cursor query = writableDatabase.query(tableName, null,
                    selection, new String[]{device,url,ctv}, null, null, "time DESC");

            Cursor cursor = writableDatabase.query(true, tableName, null, selection, new String[]{device,url,ctv}, null, null, null, null);

            if(query.moveToFirst()){
               cookieBean = getCookie(query);
            }
            query.close();
        } catch (Exception e) {
            a_2.a(e);
            SNLog.e(e);
        } finally {
            DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
        }
        return cookieBean;
    }

    //根据时间来限制查询,此时之前的cookie;时间为空时返回null
    public static List<CookieBean> selectCookieByBegin(String before){
        // Returns the rows older than before, newest first. It returns null when before is empty
        // and a possibly empty list otherwise.
        List<CookieBean> result = null;
        List<CookieBean> cookieBeans = new ArrayList<>();
        if(!TextUtils.isEmpty(before)){
            try{
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                Cursor query = writableDatabase.query(CookiesTab.TABLE_NAME, null, "time<?", new String[]{before}, null, null, "time DESC");
                while (query != null && query.moveToNext()) {
                    CookieBean cookie = getCookie(query);
                    cookieBeans.add(cookie);
                }
                query.close();
            }catch (Exception e){
                a_2.a(e);
            }
            result = cookieBeans;
        }
        return result;
    }

    //根据设备去重查询,只取第一条
    public static List<CookieBean> selectDistinctByDevice(String device){
        // The distinct query spans every column and has no ordering, and only the first row is
        // read. The list therefore holds at most one bean, taken from an unspecified matching row.
        List<CookieBean> cookieBeans = new ArrayList<>();
        if(!TextUtils.isEmpty(device)){
            try{
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                Cursor query = writableDatabase.query(true, CookiesTab.TABLE_NAME, null, "device=?", new String[]{device}, null, null, null, null);
                if (query != null && query.moveToNext()) {
                    CookieBean cookie = getCookie(query);
                    cookieBeans.add(cookie);
                }
                query.close();
            }catch (Exception e){
                a_2.a(e);
                SNLog.e(e);
            }finally {
                DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
            }

        }
        return cookieBeans;
    }


    //根据渠道查询去重的设备,只取第一条
    public static List<CookieBean> selectDistinctByDeviceCtv(String device,String ctv){
        // device only gates the call, since the query filters on ctv alone. The list holds at most
        // one bean, and only its deviceId is set.
        List<CookieBean> cookieBeans = new ArrayList<>();
        if(!TextUtils.isEmpty(device)){
            try{
                SQLiteDatabase writableDatabase = DbManager.getInstance(DuoPuleManager.getAppContext()).getWritableDatabase();
                Cursor query = writableDatabase.rawQuery("select distinct device from "+CookiesTab.TABLE_NAME+" where ctv=?", new String[]{ctv});

                if (query != null && query.moveToNext()) {
                    CookieBean cookie = getDistinctDevice(query);
                    cookieBeans.add(cookie);
                }
                query.close();
            }catch (Exception e){
                a_2.a(e);
                SNLog.e(e);
            }finally {
                DbManager.getInstance(DuoPuleManager.getAppContext()).closeDatabase();
            }

        }
        return cookieBeans;
    }

}
