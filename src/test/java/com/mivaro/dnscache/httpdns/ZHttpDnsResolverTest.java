package com.mivaro.dnscache.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mivaro.dnscache.DnsListener;
import com.mivaro.dnscache.DnsTestEnv;
import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.resolver.DnsProvider;
import com.mivaro.dnscache.resolver.SwitchConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZHttpDnsResolverTest {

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
    public void validatesTheLocalAnswerAndFlagsAHijackWhenZdnsDiffers() throws Exception {
        // localhost resolves locally, so ZDNS is asked to validate 127.0.0.1.
        env.serveConfig(DnsTestEnv.ZDNS, new JSONObject(), "localhost");
        env.stub.dns.putHost("localhost", 300, "198.51.100.70");
        // Synchronized, so entries the listener adds from whatever thread calls it are visible to
        // the assertion on the test thread.
        final List<String> changes = Collections.synchronizedList(new ArrayList<String>());
        env.manager.listener = new DnsListener() {
            @Override
            public void onDnsResult(String host, boolean status) {
                changes.add(host + "=" + status);
            }
        };

        env.manager.getConfig().pullConfig(true);

        DnsInfo cached = env.awaitCached("localhost", "198.51.100.70");
        assertSame(DnsProvider.ZDNS, cached.callback);
        assertEquals("300", cached.ttl);
        // The path carries the account id, the host and the local IP. A count of exactly one shows
        // a single validation per resolve.
        assertEquals(1, env.stub.dns.requestCount("/validation/id/ZDNS_ACCOUNT_ID/name/localhost/ips/127.0.0.1"));
        // When the ZDNS answer differs from the local one, the listener gets true for the host,
        // and SwitchConfig keeps the same flag.
        assertEquals(Collections.singletonList("localhost=true"), changes);
        assertTrue(SwitchConfig.getInstance().getFlag("localhost"));
    }
}
