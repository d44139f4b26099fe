/*
 * Fixed set of DNS provider constants, each with a numeric code and a label. The label is sent as
 * "dtype" in reports, and fromCode turns a code back into a constant.
 */
package com.mivaro.dnscache.resolver;

/**
 * dns服务提供商,包含SNDNS,ZDNS等类型.
 */
@SuppressWarnings("all")
public final class DnsProvider {
    public final static DnsProvider ZDNS = new DnsProvider(1, "zdns");
    public final static DnsProvider SNDNS = new DnsProvider(2, "sndns");
    public final static DnsProvider JXDNS = new DnsProvider(3, "jxdns");
    public final static DnsProvider UDP53 = new DnsProvider(99, "udp53");
    public int code;
    public String label;

    private DnsProvider(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns the constant for codes 1, 2, 3 or 99, and null for any other code.
     */
    public static DnsProvider fromCode(int code) {
        DnsProvider provider;
        switch (code) {
            case 1:
                provider = ZDNS;
                break;
            case 2:
                provider = SNDNS;
                break;
            case 3:
                provider = JXDNS;
                break;
            case 99:
                provider = UDP53;
                break;
            default:
                provider = null;
        }
        return provider;
    }

}
