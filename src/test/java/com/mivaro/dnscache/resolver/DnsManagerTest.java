/*
 * Checks the order in which DnsManager asks its resolvers, using FakeResolvers set into its main,
 * backup and fallback fields. A lookup asks main first. Once backup has answered, later lookups go
 * straight to backup without asking main. When backup misses too, the lookup returns null and the
 * next one starts with main again. The fallback fake keeps a null ip, so it never answers.
 */
package com.mivaro.dnscache.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivaro.dnscache.model.DnsRequest;
import com.mivaro.dnscache.net.networktype.NetworkManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DnsManagerTest {

    /** Answers with its ip, or misses while ip is null; counts the calls. */
    private static final class FakeResolver implements LookupStrategy {
        /**
         * A null ip makes resolve return null, which the manager treats as a miss.
         */
        String ip;
        int calls;

        @Override
        public DnsRequest resolve(String host, boolean filterDegrade) {
            calls++;
            if (ip == null) {
                return null;
            }
            // The provider is fixed to JXDNS. The IP travels as the text of the first Label in
            // headers, which ip() reads back.
            DnsRequest answer = new DnsRequest(DnsProvider.JXDNS);
            answer.url = host;
            answer.headers = new ArrayList();
            answer.headers.add(new DnsRequest.Label(ip));
            return answer;
        }
    }

    private static String ip(DnsRequest answer) {
        // A null answer maps to null, so misses can be asserted directly.
        return answer == null ? null : ((DnsRequest.Label) answer.headers.get(0)).text;
    }

    @Test
    public void asksMainFirstStaysWithTheResolverThatAnsweredAndReturnsToMainAfterAFullMiss() {
        // NetworkManager is initialised with the application context before the DnsManager is
        // built.
        NetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
        DnsManager dnsManager = new DnsManager();
        FakeResolver main = new FakeResolver();
        FakeResolver backup = new FakeResolver();
        dnsManager.mainResolver = main;
        dnsManager.backupResolver = backup;
        dnsManager.fallbackResolver = new FakeResolver();
        main.ip = "198.51.100.1";
        backup.ip = "198.51.100.2";

        assertEquals("198.51.100.1", ip(dnsManager.resolve("a.example", false)));
        main.ip = null;
        // main misses here (calls becomes 2) and backup answers.
        assertEquals("198.51.100.2", ip(dnsManager.resolve("a.example", false)));
        main.ip = "198.51.100.1";
        // main would answer again, but the manager stays with backup. main.calls is still 2, as
        // the next line asserts.
        assertEquals("198.51.100.2", ip(dnsManager.resolve("a.example", false)));
        assertEquals(2, main.calls);

        backup.ip = null;
        // Only backup is asked, since main.calls is still 2 before the next lookup. Its miss
        // yields null.
        assertNull(dnsManager.resolve("a.example", false));
        // After the full miss, main is asked first again and answers, bringing its count to 3.
        assertEquals("198.51.100.1", ip(dnsManager.resolve("a.example", false)));
        assertEquals(3, main.calls);
    }
}
