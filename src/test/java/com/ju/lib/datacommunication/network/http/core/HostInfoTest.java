/*
 * Builds one HostInfo with a repeated IPv4 address and checks both its InetAddress view and a copy
 * made through toBuilder. The host() helper gives each test its own fresh instance.
 */
package com.ju.lib.datacommunication.network.http.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostInfoTest {

    private static HostInfo host() {
        return new HostInfo.HostInfoBuilder()
                .setHostname("api.example")
                .addIpv4Addresses(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.1"))
                .addIpv6Addresses(Collections.singletonList("::1"))
                .setTtl(60)
                .build();
    }

    @Test
    public void givesEachDistinctAddressAsAnAddressOfTheHost() throws Exception {
        HostInfo info = host();

        List<InetAddress> ipv4 = info.getIpv4InetAddresses();
        assertEquals(2, ipv4.size());
        assertEquals("api.example", ipv4.get(1).getHostName());
        assertArrayEquals(new byte[] {10, 0, 0, 2}, ipv4.get(1).getAddress());
        InetAddress ipv6 = info.getIpv6InetAddresses().get(0);
        assertEquals("api.example", ipv6.getHostName());
        // The IPv6 text "::1" is compared as raw bytes against what InetAddress parses from the
        // same text.
        assertArrayEquals(InetAddress.getByName("::1").getAddress(), ipv6.getAddress());
    }

    @Test
    public void aChangedCopyLeavesTheOriginalAsItWas() {
        HostInfo info = host();

        HostInfo copy = info.toBuilder().setTtl(120)
                .addIpv4Addresses(Collections.singletonList("10.0.0.3")).build();

        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.3"), copy.getIpv4Addresses());
        assertEquals(120, copy.getTtl());
        assertEquals("api.example", copy.getHostname());
        assertEquals(Collections.singletonList("::1"), copy.getIpv6Addresses());
        // The original keeps its two addresses and TTL 60, so the builder changes its own lists
        // and not the original's.
        assertEquals(2, info.getIpv4Count());
        assertEquals(60, info.getTtl());
    }
}
