package com.mivaro.dnscache.resolver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

    @Test
    public void storesEachValueTypeInTheSdkPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtil.putPref(context, "config", "[{}]");
        PrefsUtil.putPref(context, "lasttime", 42L);
        PrefsUtil.putPref(context, "count", 3);
        PrefsUtil.putPref(context, "on", true);
        PrefsUtil.putPref(context, "rate", 0.5f);
        PrefsUtil.putPref(context, "", "ignored");

        SharedPreferences prefs = context.getSharedPreferences("maahttpdns", Context.MODE_PRIVATE);
        assertEquals("[{}]", prefs.getString("config", null));
        assertEquals(42L, prefs.getLong("lasttime", 0));
        assertEquals(3, prefs.getInt("count", 0));
        assertTrue(prefs.getBoolean("on", false));
        assertEquals(0.5f, prefs.getFloat("rate", 0), 0);
        assertFalse(prefs.contains(""));
    }
}
