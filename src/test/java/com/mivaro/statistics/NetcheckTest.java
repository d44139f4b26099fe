/*
 * Checks how the SDK diagnoses a failed HTTP request and what it reports. postNetcheck takes a
 * URL, a status code and a component, and returns whether it accepted the check. Each accepted
 * check becomes a custom "info" record in a sendQueueCustom payload, carrying the URL, the code,
 * the ping result, the DNS answer for the host and the resolver's address. Class setup adds a
 * timer switch to the settings and registers an A record for the test host. Each test points
 * dnsjava's default resolver at the local name server, and the system default is restored
 * afterwards.
 */
package com.mivaro.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.crash.StatUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

/**
 * Diagnosis of failed requests: DNS answers come from the stand-in DNS server, ping is missing on
 * this host. The settings flush the collected data every second while the app is in the
 * foreground.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetcheckTest extends StatisticsTestBase {

    @BeforeClass
    public static void flushEverySecond() throws Exception {
        // FULL_COLLECTION ends with its only "}]}", so the replacement puts "timerSwitch":1 into
        // the top-level object, right after the logSampConf array.
        server.collector.setSettings(FULL_COLLECTION.replace("}]}", "}],\"timerSwitch\":1}"));
        // The first test's regex expects this name and address in the report's dns field, with a
        // TTL of 60.
        server.nameServer.setAddress("live.tvsports.test.", "10.20.30.40");
    }

    @Before
    public void useTheStandInDns() throws Exception {
        // The resolver asks the loopback address on the name server's own port instead of port 53,
        // so lookups reach the in-process server.
        SimpleResolver resolver = new SimpleResolver(InetAddress.getLoopbackAddress().getHostAddress());
        resolver.setPort(server.nameServer.port());
        // A device's dnsjava asks its system's servers through an ExtendedResolver.
        Lookup.setDefaultResolver(new ExtendedResolver(new Resolver[]{resolver}));
    }

    @After
    public void useTheSystemDns() {
        // refreshDefault rebuilds the resolver from the system configuration, so the resolver set
        // before each test does not carry into later test classes in this JVM.
        Lookup.refreshDefault();
    }

    @Test
    public void aFailedRequestIsDiagnosedAndReported() throws Exception {
        // Setting up an activity brings the app to the foreground, so the one-second flush sends
        // the report without a manual sendQueue.
        Robolectric.buildActivity(Activity.class).setup();

        // True means the check was accepted; the report is built and queued in the background.
        assertTrue(CloudytraceStatisticsProcessor.postNetcheck("http://live.tvsports.test/channels", 504, "HomeActivity", false));

        assertTrue("the diagnosis reaches the collector", await(() -> reports("HomeActivity").size() == 1));
        String report = reports("HomeActivity").get(0);
        assertTrue(report, report.contains("url:http://live.tvsports.test/channels:S"));
        assertTrue(report, report.contains("code:504:S"));
        // Ping fails on the JVM host, so the report carries the failure text, not a round-trip
        // time.
        assertTrue(report, report.contains("ping:Ping Fail: IOException:S"));
        assertTrue(report, report.matches("(?s).*dns:.*live\\.tvsports\\.test\\.\\s+60\\s+IN\\s+A\\s+10\\.20\\.30\\.40.*"));
        // The "DNS IP" line lists the resolver the lookup used, which is loopback on the name
        // server's port.
        assertTrue(report, report.contains("DNS IP:\n/127.0.0.1:" + server.nameServer.port()));
    }

    @Test
    public void theSameFailureIsDiagnosedOnceInThirtyMinutes() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        String url = "http://live.tvsports.test/epg";
        assertTrue(CloudytraceStatisticsProcessor.postNetcheck(url, 500, "EpgActivity", false));
        // The same path and code with only another query string is refused within the window, as
        // the same failure.
        assertFalse(CloudytraceStatisticsProcessor.postNetcheck(url + "?day=2", 500, "EpgActivity", false));
        // Forcing the check accepts it even inside the window.
        assertTrue("forced", CloudytraceStatisticsProcessor.postNetcheck(url, 500, "EpgActivity", true));
        // A different status code for the same URL counts as a different failure.
        assertTrue("another code", CloudytraceStatisticsProcessor.postNetcheck(url, 404, "EpgActivity", false));
        // The arguments are swapped here, so the URL "EpgActivity" has no host and the check is
        // refused.
        assertFalse("no host", CloudytraceStatisticsProcessor.postNetcheck("EpgActivity", 500, url, false));
        long differTime = StatUtils.differTime;
        try {
            // The SDK's clock, corrected by the server's time, is 31 minutes on.
            StatUtils.differTime = differTime + 31 * 60 * 1000L;
            assertTrue(CloudytraceStatisticsProcessor.postNetcheck(url, 500, "EpgActivity", false));
        } finally {
            StatUtils.differTime = differTime;
        }
        // Four checks were accepted: the first one, the forced one, the one with 404 and the one
        // after the window.
        assertTrue("each accepted check is reported", await(() -> reports("EpgActivity").size() == 4));
    }

    /**
     * The custom "info" records of the component in the payloads the collector received.
     */
    private static List<String> reports(String component) {
        List<String> reports = new ArrayList<>();
        // Each payload's custom_data joins records with "#@#". A record belongs to the component
        // when it has the "|info||component|" segment.
        for (Map<String, String> payload : server.collector.received("sendQueueCustom")) {
            for (String record : payload.get("custom_data").split("#@#")) {
                if (record.contains("|info||" + component + "|")) {
                    reports.add(record);
                }
            }
        }
        return reports;
    }
}
