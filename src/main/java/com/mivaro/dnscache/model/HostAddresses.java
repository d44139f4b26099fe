/*
 * Pairs a host name, fixed at construction, with its resolved addresses; the array starts empty
 * rather than null and is shared by reference through the getter and setter.
 */
package com.mivaro.dnscache.model;

import java.net.InetAddress;

public final class HostAddresses {

    private String hostName;
    InetAddress[] addresses = new InetAddress[0];

    public HostAddresses(String hostName) {
        this.hostName = hostName;
    }

    public final String getHostName() {
        return hostName;
    }

    public final InetAddress[] getAddresses() {
        return addresses;
    }

    public final void setAddresses(InetAddress[] addresses) {
        this.addresses = addresses;
    }
}
