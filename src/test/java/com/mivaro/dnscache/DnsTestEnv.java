package com.mivaro.dnscache;

import static org.junit.Assert.fail;

import com.ixraren.tvsports.stubserver.StubServer;
import com.mivaro.dnscache.httpdns.HttpDnsResolver;
import com.mivaro.dnscache.httpdns.SnHttpDnsResolver;
import com.mivaro.dnscache.httpdns.ZHttpDnsResolver;
import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.resolver2.ForegroundTracker;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Set-up for the DNS cache tests: the stand-in server, the SDK's server settings pointed at it,
 * a fresh DnsCacheManager initialised as the app does, config for the stand-in, a bounded wait.
 */
public final class DnsTestEnv {

    public static final String APP = "com.ixraren.tvsports";
    public static final int ZDNS = 1;
    public static final int SNDNS = 2;
    public static final int JXDNS = 3;

    public final StubServer stub;
    public final DnsCacheManager manager;

    public DnsTestEnv() throws Exception {
        stub = StubServer.start(0);
        HttpDnsResolver.firstServer = stub.address();
        SnHttpDnsResolver.firstServer = stub.address();
        ZHttpDnsResolver.server = stub.address();
        // Activities started by earlier tests of this JVM are gone with their Application.
        Field started = ForegroundTracker.class.getDeclaredField("startedActivityCount");
        started.setAccessible(true);
        ((AtomicInteger) started.get(ForegroundTracker.getInstance())).set(0);
        Field instance = DnsCacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = DnsCacheManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), APP);
        manager.getConfig().lastSuccessHost = stub.address();
    }

    /**
     * Serves a switched-on config for the domains with mainType as the main provider. The SN
     * server IP list names only 127.0.0.1, which the SDK skips, so SN never reaches its built-in
     * servers. extra adds or overrides commonConfig keys.
     */
    public void serveConfig(int mainType, JSONObject extra, String... domains) throws Exception {
        JSONObject common = new JSONObject()
                .put("mainDnsList", new JSONArray().put(new JSONObject().put("type", mainType).put("percent", 100)))
                .put("jxScheme", "http").put("jxAccountId", "acct")
                .put("snScheme", "http").put("snAccountId", "acct").put("snServerIpList", "127.0.0.1");
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            common.put(key, extra.get(key));
        }
        stub.dns.putConfig(APP, new JSONObject().put("HttpDnsStart", true)
                .put("HttpDnsDomain", new JSONArray(Arrays.asList(domains)))
                .put("commonConfig", common.toString()).toString());
    }

    /**
     * Waits up to 10 s until the cache holds ip as the first address of host.
     */
    public DnsInfo awaitCached(String host, String ip) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            DnsInfo dnsInfo = manager.cacheStore.getByHost(host);
            if (dnsInfo != null && ip.equals(dnsInfo.ip)) {
                return dnsInfo;
            }
            Thread.sleep(20);
        }
        fail("no " + ip + " cached for " + host);
        return null;
    }

    public void close() {
        manager.stopTimer();
        stub.stop();
    }
}
