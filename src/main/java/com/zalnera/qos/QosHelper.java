/*
 * Shared constants and static helpers for the QoS reporting code: HTTP timeouts, the player status
 * codes that OnlineTask maps to report phases, a mutable report name, a UTC date formatter, MD5
 * hex hashing and a device identifier with a random fallback. All members are static in use; NAME
 * and IP are mutable fields shared by every caller.
 */
package com.zalnera.qos;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalnera.qos.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

public class QosHelper {

    public QosHelper() {
    }

    public final static int CONNECTION_TIMEOUT = 30000;
    public final static int READ_TIMEOUT = 30000;
    /**
     * Overwritten by OnlineTask on each full report according to plt, so it reflects the most
     * recent report.
     */
    public static String NAME = "smart";

    public final static int STATUS_NEW_START = 0; //新起播
    public final static int STATUS_PLAY_STOP = 10; // 播放中停止
    public final static int STATUS_PLAY_START = 7; //播放中开始
    public final static int STATUS_PREPARE_START = 3;
    public final static int STATUS_PREPARE_FINISH = 4;
    public final static int STATUS_BUFFER_START = 701;
    public final static int STATUS_BUFFER_END = 702;
    public final static int STATUS_PLAY_FINISH = 5;
    public final static int STATUS_NETWORK_CONNECTED = 2000;
    public final static int STATUS_NETWORK_DISCONNECTED = 2001;
    public final static int STATUS_PLAY_PREPARED = 11;//播放信息初始化
    public final static int STATUS_BUFFER_AD_START = 1;
    public final static int STATUS_BUFFER_AD_END = 2;
    public final static int STATUS_PLAY_UNCOMPLETED = 12;
    public final static int STATUS_PLAY_PAUSE = 8;
    public final static int STATUS_PLAY_UNKNOWN = -1;

    public static String IP;

    public final static String VERSIONTYPE_PUBLIC = "0";//公有版本为0

    public final static int VOD = 3;
    public final static int LIVE = 4;

    /**
     * Formats milliseconds, e.g. 0 gives "Thu Jan 01 00:00:00 1970 UTC". The zone is set to GMT so
     * fields are read in UTC. DAY_OF_WEEK starts at 1 for Sunday, hence week - 1, and day, hour,
     * minute and second are zero-padded to two digits.
     */
    public static String getUTCTimeString(long time) {
        // Wkd Mon DD HH:MM:SS YYYY UTC
        final String[] kWeeks = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        final String[] kMons = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(time);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        int week = cal.get(Calendar.DAY_OF_WEEK);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int mon = cal.get(Calendar.MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int year = cal.get(Calendar.YEAR);

        return String.format("%s %s %s %s:%s:%s %s UTC", kWeeks[week - 1], kMons[mon],
                (day < 10) ? ("0" + day) : ("" + day), (hour < 10) ? ("0" + hour) : ("" + hour),
                (min < 10) ? ("0" + min) : ("" + min), (sec < 10) ? ("0" + sec) : ("" + sec), year);
    }

    /**
     * Two lowercase hex digits for a byte read as unsigned: -1 gives 0x7f plus 0x80 = 255, "ff",
     * and 10 gives "0a".
     */
    private static String byte2Hex(byte b) {
        int i = b & 0x7f;
        i += (b < 0 ? 0x80 : 0);
        return (i < 0x10 ? "0" : "") + Integer.toHexString(i).toLowerCase();
    }

    /**
     * Returns null for null or empty text, otherwise the MD5 of its UTF-8 bytes as 32 lowercase
     * hex characters.
     */
    public static String MD5_32(String text) {
        String ret = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = MD5_32(text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.error(e.toString(), e);
            }
        }
        return ret;
    }

    /**
     * Returns null only if MD5 is unavailable; each of the 16 digest bytes adds two hex
     * characters.
     */
    public static String MD5_32(byte[] data) {
        String ret = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            StringBuffer sb = new StringBuffer();
            m.update(data);
            byte[] md5array = m.digest();
            for (int i = 0; i < md5array.length; i++) {
                sb.append(byte2Hex(md5array[i]));
            }
            ret = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(e.toString(), e);
        }
        return ret;

    }

    /**
     * Uses the telephony device ID and falls back to a random UUID when it is empty. getDeviceId
     * can throw SecurityException without the phone-state permission.
     */
    public static String getUUID(Context context) {
        String uuid = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // 1st priority, use IMEI.
        uuid = manager.getDeviceId();

        uuid = getUUID(uuid);

        return uuid;
    }

    /**
     * Returns the given id unchanged unless it is null or empty; then a new random UUID string is
     * generated, so repeated calls with empty input give different values.
     */
    public static String getUUID(String uuid) {
        if ((TextUtils.isEmpty(uuid) && TextUtils.isEmpty(uuid))) {
            // fall back to a random UUID
            uuid = UUID.randomUUID().toString();
            LogUtils.error("uuid: " + uuid);


        }

        return uuid;
    }
}
