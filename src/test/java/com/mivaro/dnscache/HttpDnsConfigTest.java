/*
 * Checks the first forced config pull from start to finish against the DnsTestEnv stubs. The
 * served config picks JXDNS and lists one domain. The pull switches the manager on, resolves that
 * domain into the cache with its TTL, and saves the raw config to shared preferences. setUp builds
 * a fresh DnsTestEnv and tearDown closes it, so each test starts from its own environment.
 */
package com.mivaro.dnscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.resolver.DnsProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsConfigTest {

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
    public void firstPullSwitchesOnResolvesTheConfigDomainsAndKeepsACopy() throws Exception {
        // Only api.example is listed in the config, which is why other.example must come back
        // unsupported below.
        env.serveConfig(DnsTestEnv.JXDNS, new JSONObject(), "api.example");
        // The stub answers with TTL 120, and the cached entry holds it as the string "120".
        env.stub.dns.putHost("api.example", 120, "198.51.100.9");

        env.manager.getConfig().pullConfig(true);

        // The entry is read through awaitCached rather than straight from the cache after
        // pullConfig returns.
        DnsInfo cached = env.awaitCached("api.example", "198.51.100.9");
        assertSame(DnsProvider.JXDNS, cached.callback);
        assertEquals("120", cached.ttl);
        assertTrue(env.manager.enabled);
        assertTrue(DnsCacheManager.isSupportedHost("api.example"));
        assertFalse(DnsCacheManager.isSupportedHost("other.example"));
        // The "config" key of the "maahttpdns" preferences holds the saved copy. Passing it as the
        // assertion message prints the stored text if the check fails.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("maahttpdns", Context.MODE_PRIVATE)
                .getString("config", "");
        assertTrue(saved, saved.contains("api.example"));
    }
}
