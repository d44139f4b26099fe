/*
 * Error text for playback failures: a code, a short tip, optional content and an image resource
 * id, built either from a database row or from two fixed factories.
 */
package com.sn.ott.cinema.model;

import android.database.Cursor;

import com.sn.ott.cinema.R;

public class ErrorTips {
    public String code;
    public String tips;
    public String content;
    public int resourceId;

    /**
     * resourceId is not read from the row and stays 0, so the caller must choose an image.
     */
    public static ErrorTips from(Cursor cursor) {
        ErrorTips error = new ErrorTips();
        error.code = cursor.getString(cursor.getColumnIndex("code"));
        error.tips = cursor.getString(cursor.getColumnIndex("tips"));
        error.content = cursor.getString(cursor.getColumnIndex("content"));
        return error;
    }

    /**
     * content stays null for both fixed tips.
     */
    public static ErrorTips constructNetWorkTips() {
        ErrorTips error = new ErrorTips();
        error.code = "17073822";
        error.tips = "当前网络有问题，请您检查网络";
        error.resourceId = R.drawable.img_play_wifi_error;
        return error;
    }

    public static ErrorTips constructDefaultTips(String code) {
        ErrorTips error = new ErrorTips();
        error.code = code;
        error.tips = "播放异常";
        error.resourceId = R.drawable.img_play_fail;
        return error;
    }
}
