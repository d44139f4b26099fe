/*
 * Holds the resolved addresses of one host name as separate IPv4 and IPv6 string lists, plus a ttl
 * and a timeout value, and turns those strings into InetAddress objects on demand. Instances are
 * made only through HostInfoBuilder, whose insertion-ordered sets drop duplicate address strings.
 * build copies the sets into lists, so the built object stops changing with the builder, and
 * toBuilder copies them back so an existing entry can be edited into a new one.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HostInfo {

    private String hostname;

    /**
     * Distinct address strings, in the order they were first added to the builder, exposed only
     * through read-only views.
     */
    private List<String> ipv4Addresses;

    private List<String> ipv6Addresses;

    private long ttl;

    private long timeout;

    private HostInfo(HostInfoBuilder hostInfoBuilder) {
        this.hostname = hostInfoBuilder.hostname;
        this.ipv4Addresses = new ArrayList<String>(hostInfoBuilder.ipv4Addresses);
        this.ipv6Addresses = new ArrayList<String>(hostInfoBuilder.ipv6Addresses);
        this.ttl = hostInfoBuilder.ttl;
        this.timeout = hostInfoBuilder.timeout;
    }

    public String getHostname() {
        return hostname;
    }

    public long getTtl() {
        return ttl;
    }

    public List<String> getIpv4Addresses() {
        return Collections.unmodifiableList(ipv4Addresses);
    }

    public List<String> getIpv6Addresses() {
        return Collections.unmodifiableList(ipv6Addresses);
    }

    /**
     * Each string is parsed with getByName and its raw bytes are re-wrapped with getByAddress
     * under this hostname, so the InetAddress carries the host name instead of the literal.
     * Strings that throw UnknownHostException are skipped, so the list can be shorter than
     * getIpv4Count. A fresh list is built on every call.
     */
    public List<InetAddress> getIpv4InetAddresses() {
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        for (String ipv4Address : ipv4Addresses) {
            InetAddress address;
            try {
                address = InetAddress.getByAddress(getHostname(), InetAddress.getByName(ipv4Address).getAddress());
            } catch (UnknownHostException e) {
                continue;
            }
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * Same conversion as getIpv4InetAddresses, applied to the IPv6 strings.
     */
    public List<InetAddress> getIpv6InetAddresses() {
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        for (String ipv6Address : ipv6Addresses) {
            InetAddress address;
            try {
                address = InetAddress.getByAddress(getHostname(), InetAddress.getByName(ipv6Address).getAddress());
            } catch (UnknownHostException e) {
                continue;
            }
            addresses.add(address);
        }
        return addresses;
    }

    /**
     * Counts the stored strings, not the ones that convert successfully.
     */
    public int getIpv4Count() {
        return ipv4Addresses.size();
    }

    public long getTimeout() {
        return timeout;
    }

    public HostInfoBuilder toBuilder() {
        return new HostInfoBuilder(this);
    }

    /**
     * Timeout is not included in the text.
     */
    @Override
    public String toString() {
        return "HostInfo: " +
                hostname + ", " +
                ttl + ", " +
                ipv4Addresses + ", " +
                ipv6Addresses;
    }

    public static final class HostInfoBuilder {

        private String hostname;

        private Set<String> ipv4Addresses;

        private Set<String> ipv6Addresses;

        private long ttl;

        private long timeout;

        /**
         * Unset fields keep their defaults: hostname null, ttl and timeout 0.
         */
        public HostInfoBuilder() {
            this.ipv4Addresses= new LinkedHashSet<String>();
            this.ipv6Addresses= new LinkedHashSet<String>();
        }

        /**
         * Reads the lists through the unmodifiable getters and copies them into new sets, so edits
         * to this builder never reach hostInfo.
         */
        private HostInfoBuilder(HostInfo hostInfo) {
            this.hostname = hostInfo.hostname;
            this.ipv4Addresses = new LinkedHashSet<String>(hostInfo.getIpv4Addresses());
            this.ipv6Addresses = new LinkedHashSet<String>(hostInfo.getIpv6Addresses());
            this.ttl = hostInfo.ttl;
            this.timeout = hostInfo.timeout;
        }

        public HostInfoBuilder setHostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public HostInfoBuilder setTtl(long ttl) {
            this.ttl = ttl;
            return this;
        }

        /**
         * Adding a string already present leaves the set and its order unchanged, so adding [a, b]
         * then [b, c] gives [a, b, c]. A null collection makes addAll throw.
         */
        public HostInfoBuilder addIpv4Addresses(Collection<String> ipv4Addresses) {
            this.ipv4Addresses.addAll(ipv4Addresses);
            return this;
        }

        public HostInfoBuilder addIpv6Addresses(Collection<String> ipv6Addresses) {
            this.ipv6Addresses.addAll(ipv6Addresses);
            return this;
        }

        public HostInfoBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public HostInfo build() {
            return new HostInfo(this);
        }
    }
}
