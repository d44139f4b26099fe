/*
 * Runs DNS queries for one host through dnsjava's Lookup and renders them as text for a network
 * diagnostic report. lookupAll asks for CNAME, A and NS records in that order, each through
 * lookup, which appends the address of every A record it gets to the caller's list. It then lists
 * the addresses of the default resolver's servers. A Throwable anywhere in lookupAll becomes a
 * text holding its stack trace instead of propagating.
 */
package ct0000.ct0001.ct0000.ct0017.netcheck;

import app.crash.TraceLog;
import ct0000.text.StringBuilderUtil;

import java.net.InetAddress;
import java.util.List;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public final class DnsResolver {
    public static DnsResolver instance;
    public String lookupAll(String host, List<InetAddress> inetAddresses) {
        try {
            StringBuilder result = new StringBuilder();
            String cResult = lookup(host, Type.CNAME, inetAddresses);
            String aResult = lookup(host, Type.A, inetAddresses);
            String nResult = lookup(host, Type.NS, inetAddresses);
            result.append(cResult).append('\n')
                    .append(aResult).append('\n')
                    .append(nResult).append('\n');

            StringBuilder dnsServer = new StringBuilder("DNS IP:");
            // The casts expect the default resolver to be an ExtendedResolver built from
            // SimpleResolvers; a ClassCastException here goes to the catch below, which replaces
            // the whole result, record text included, with the exception text.
            Resolver[] resolvers = ((ExtendedResolver) Lookup.getDefaultResolver()).getResolvers();
            for (Resolver r : resolvers) {
                dnsServer.append('\n').append(((SimpleResolver) r).getAddress().toString());
            }
            result.append(dnsServer.toString());

            return result.toString();
        } catch (Throwable e) {
            return StringBuilderUtil.newBuilder("NetDNSUtils Exception:\n")
                    .append(TraceLog.stackTraceOf(e)).toString();
        }
    }

    public final String lookup(String domain, int type, List<InetAddress> inetAddresses) throws TextParseException {
        StringBuilder builder = new StringBuilder();

        Lookup lookup = new Lookup(domain, type);
        lookup.run();

        // A failed query yields one line such as "host A  error: ..." and leaves inetAddresses
        // untouched.
        if (lookup.getResult() != Lookup.SUCCESSFUL) {
            builder.append(domain).append(" ").append(Type.string(type))
                    .append("  error: ").append(lookup.getErrorString()).append('\n');
        } else {
            Record recordList[] = lookup.getAnswers();
            for (Record record : recordList) {
                builder.append(record.toString()).append('\n');
                // Only A answers feed the list, so it collects IPv4 addresses; CNAME and NS
                // answers are kept as text only.
                if (record instanceof ARecord) {
                    InetAddress address = ((ARecord) record).getAddress();
                    inetAddresses.add(address);
                }
            }
        }

        lookup.setCache(null);
        // trim removes the last record's newline, since lookupAll adds its own separator after
        // each part.
        return builder.toString().trim();
    }
}
