/*
 * Tests the SNDNS provider path. A pulled config that selects SNDNS resolves its domain through
 * the stub server and raises a 30-second TTL to 60. When the first SN server cannot be reached,
 * the backup list in the config hands the domain to JXDNS instead.
 */
package com.mivaro.dnscache.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mivaro.dnscache.DnsTestEnv;
import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.resolver.DnsProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnHttpDnsResolverTest {

    private DnsTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new DnsTestEnv();
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void resolvesThroughTheSnServerWithTheTtlFlooredAtAMinute() throws Exception {
        env.serveConfig(DnsTestEnv.SNDNS, new JSONObject(), "sn.example");
        // The stub answers with TTL 30, yet the cache is expected to hold "60", so a TTL under a
        // minute is raised to 60.
        env.stub.dns.putHost("sn.example", 30, "198.51.100.60");

        env.manager.getConfig().pullConfig(true);

        DnsInfo cached = env.awaitCached("sn.example", "198.51.100.60");
        assertSame(DnsProvider.SNDNS, cached.callback);
        assertEquals("60", cached.ttl);
    }

    @Test
    public void anUnreachableSnServerIsLeftForTheBackupProvider() throws Exception {
        // Port 1 on loopback makes the SN request fail. This static field is set before the pull,
        // so the resolver sees it.
        SnHttpDnsResolver.firstServer = "127.0.0.1:1";
        // backupOpen 1 with a single JXDNS entry at percent 100 makes JXDNS the only backup that
        // can be chosen.
        env.serveConfig(DnsTestEnv.SNDNS, new JSONObject().put("backupOpen", 1)
                .put("backupDnsList", new JSONArray().put(new JSONObject().put("type", DnsTestEnv.JXDNS).put("percent", 100))),
                "backup.example");
        env.stub.dns.putHost("backup.example", 120, "198.51.100.61");

        env.manager.getConfig().pullConfig(true);

        assertSame(DnsProvider.JXDNS, env.awaitCached("backup.example", "198.51.100.61").callback);
    }
}
