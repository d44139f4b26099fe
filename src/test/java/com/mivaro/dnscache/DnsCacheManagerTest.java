/*
 * Tests DnsCacheManager against a DnsTestEnv built fresh for each test, with a stub DNS server and
 * a newly initialised manager. pullConfig serves a config naming one host, stores a 60 s record
 * for it, forces a pull and waits until the cache holds the IP, so each test starts from a known
 * cached entry. Foreground state comes from building an Activity, which tearDown takes back down
 * before closing the env.
 */
package com.mivaro.dnscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mivaro.dnscache.model.DnsInfo;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DnsCacheManagerTest {

    private DnsTestEnv env;
    private ActivityController<Activity> activity;

    @Before
    public void setUp() throws Exception {
        env = new DnsTestEnv();
    }

    @After
    public void tearDown() {
        if (activity != null) {
            // Pausing, stopping and destroying the activity ends the foreground state the test
            // began, before the env's timer is stopped and its server shut.
            activity.pause().stop().destroy();
        }
        env.close();
    }

    private void pullConfig(String host, String ip) throws Exception {
        env.serveConfig(DnsTestEnv.JXDNS, new JSONObject(), host);
        env.stub.dns.putHost(host, 60, ip);
        env.manager.getConfig().pullConfig(true);
        env.awaitCached(host, ip);
    }

    @Test
    public void resolveAnswersFromTheCacheAndGetTtlGivesTheRecordTtl() throws Exception {
        pullConfig("live.example", "198.51.100.20");

        // resolve takes a full URL and answers for the host inside it.
        DnsInfo dnsInfo = env.manager.resolve("http://live.example/channel/1");

        assertEquals("198.51.100.20", dnsInfo.ip);
        // getTtl looks only at the host, so an https URL for a host cached through http still
        // gives its 60 s TTL, and a host never cached gives -1.
        assertEquals(60, DnsTtlHelper.getTtl("https://live.example/x"));
        assertEquals(-1, DnsTtlHelper.getTtl("http://other.example/x"));
        // A bare host name is accepted too, and one that is not in the cache gives null.
        assertNull(env.manager.resolve("other.example"));
    }

    @Test
    public void anExpiredRecordIsServedWhileItIsFetchedAgain() throws Exception {
        pullConfig("epg.example", "198.51.100.30");
        env.stub.dns.putHost("epg.example", 60, "198.51.100.31");
        // Advancing the main looper by 61 s takes the record one second past its 60 s TTL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // The expired entry still answers with the old IP, and the new IP already on the server
        // replaces it in the cache shortly after.
        assertEquals("198.51.100.30", env.manager.resolve("epg.example").ip);
        env.awaitCached("epg.example", "198.51.100.31");
    }

    @Test
    public void refreshTimerFetchesExpiredRecordsWhileInTheForeground() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup();
        pullConfig("vod.example", "198.51.100.40");
        env.stub.dns.putHost("vod.example", 60, "198.51.100.41");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // The first pull schedules the timer a minute ahead; restart it to tick now.
        env.manager.stopTimer();
        env.manager.startTimer(false);

        env.awaitCached("vod.example", "198.51.100.41");
    }

    @Test
    public void networkChangePullsTheConfigAgainOnlyInTheForeground() throws Exception {
        env.serveConfig(DnsTestEnv.JXDNS, new JSONObject(), "news.example");
        env.stub.dns.putHost("news.example", 60, "198.51.100.50");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        RuntimeEnvironment.getApplication().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity started the app is in the background, so the broadcast leaves
        // lastPullTime at 0, meaning no pull happened.
        assertEquals(0, env.manager.getConfig().lastPullTime);

        activity = Robolectric.buildActivity(Activity.class).setup();
        // The same broadcast with an activity up triggers a pull that caches the host and leaves
        // the manager enabled.
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();

        env.awaitCached("news.example", "198.51.100.50");
        assertTrue(env.manager.enabled);
    }
}
