/*
 * Records the phases of each OkHttp call into an HttpInformationEntry kept by HttpMonitor. FACTORY
 * starts an entry per call, parks it in HttpMonitor.pendingEntries under the call's hash code and
 * binds a new listener to it. OkHttp then invokes the phase callbacks in sequence, each stamping
 * StatUtils.getCurrentTime() on the matching start or end field or adding trace values. callEnd or
 * callFailed closes the entry through HttpMonitor.finishHttpEntry.
 */
package com.mivaro.statistics.tools;

import com.mivaro.dnscache.DnsTtlHelper;
import com.mivaro.statistics.beans.HttpInformationEntry;

import app.crash.TraceLog;
import app.crash.StatUtils;
import ct0000.ct0001.ct0000.http.HttpMonitor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class SNEventListener extends EventListener {

    public final static EventListener.Factory FACTORY =
            new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    // A null entry means the monitor is not tracking this URL, so the call gets
                    // EventListener.NONE and none of its events are recorded.
                    HttpInformationEntry entry = HttpMonitor.startHttpEntry(call.request().url().toString());
                    EventListener result;
                    if (entry != null) {
                        // Keyed by call.hashCode(), so other code holding the same Call can look
                        // up its entry.
                        HttpMonitor.pendingEntries.put(call.hashCode(), entry);
                        result = new SNEventListener(entry);
                    } else {
                        result = EventListener.NONE;
                    }
                    return result;
                }
            };

    /**
     * FACTORY creates a new listener for each call, so an entry it creates receives the events of
     * that one call.
     */
    public final HttpInformationEntry entry;
    /**
     * Counts failed connect attempts for this call, retries on other routes included.
     */
    public int connFailed = 0;
    /**
     * Starts true and is cleared by connectStart, so it is still true at connectionAcquired only
     * when a pooled connection was taken without connecting.
     */
    public boolean reused = true;

    public SNEventListener(HttpInformationEntry entry) {
        super();
        this.entry = entry;
    }

    private void printEvent(String event) {}

    @Override
    public void callEnd(Call call) {
        printEvent("callEnd");
        HttpMonitor.finishHttpEntry(entry, null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        printEvent("callFailed");
        // Canceled calls are not finished here, so their entry is not closed with the cancellation
        // error.
        if (!call.isCanceled()) {
            HttpMonitor.finishHttpEntry(entry, ioe);
        }
    }

    @Override
    public void callStart(Call call) {
        printEvent("callStart");
        entry.setStartTime(StatUtils.getCurrentTime());
        entry.setRequestHostUrl(call.request().url().toString());
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                           Protocol protocol) {
        printEvent("connectEnd");
        entry.setConnectEnd(StatUtils.getCurrentTime());
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                              Protocol protocol, IOException ioe) {
        printEvent("connectFailed: " + ioe);
        connFailed++;
        // The counter is raised first, so only attempts 1 to 9 are traced, as connFail1 to
        // connFail9; any error reading the address is ignored.
        if (connFailed < 10) {
            try {
                entry.addTraceRouteOther("connFail" + connFailed, inetSocketAddress.getAddress().getHostAddress());
            } catch (Throwable ignore) {
            }
        }
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        printEvent("connectStart: " + inetSocketAddress);
        reused = false;
        entry.setConnectStart(StatUtils.getCurrentTime());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        printEvent("connectionAcquired");
        super.connectionAcquired(call, connection);
        try {
            // Traced as 1 for a pooled connection and 0 for a new one; errors reading the socket
            // address are ignored so the call goes on.
            entry.addTraceRouteOther("reused", reused ? 1 : 0);
            entry.addTraceRouteOther("connIp", connection.socket().getInetAddress().getHostAddress());
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        printEvent("dnsEnd=" + inetAddressList);
        entry.setDnsEnd(StatUtils.getCurrentTime());

        final HttpInformationEntry entry = this.entry;
        // Only the first resolved address is stored as the server IP; a null or empty list leaves
        // it unset.
        if (inetAddressList != null && inetAddressList.size() > 0) {
            entry.setServerIP(inetAddressList.get(0).getHostAddress());
        }

        StatUtils.fillLocalDnsIp(entry);

    }

    @Override
    public void dnsStart(Call call, String domainName) {
        printEvent("dnsStart");
        // The domain's TTL from DnsTtlHelper is traced under httpdns before the DNS start time is
        // stamped.
        int ttl = DnsTtlHelper.getTtl(domainName);
        entry.addTraceRouteOther("httpdns", ttl);
        entry.setDnsStart(StatUtils.getCurrentTime());
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        printEvent("requestBodyEnd");
        // Both the headers end and the body end stamp sendEnd and firstPkgStart; for a request
        // with a body this later call overwrites the header values, so sending ends once the body
        // is written.
        entry.setSendEnd(StatUtils.getCurrentTime());
        entry.setFirstPkgStart(StatUtils.getCurrentTime());
    }

    @Override
    public void requestBodyStart(Call call) {
        printEvent("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        printEvent("requestHeadersEnd");
        entry.setSendEnd(StatUtils.getCurrentTime());
        entry.setFirstPkgStart(StatUtils.getCurrentTime());
    }

    @Override
    public void requestHeadersStart(Call call) {
        printEvent("requestHeadersStart");
        entry.setSendStart(StatUtils.getCurrentTime());
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        printEvent("responseBodyEnd");
        entry.setRemainingPkgEnd(StatUtils.getCurrentTime());
        entry.setResponseLength(byteCount);
    }

    @Override
    public void responseBodyStart(Call call) {
        printEvent("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        printEvent("responseHeadersEnd");
        try {
            entry.setFirstPkgEnd(StatUtils.getCurrentTime());
            // Arrival of the headers closes the first-packet phase and opens the remaining-packet
            // phase at the same moment; responseBodyEnd later closes it with the byte count.
            entry.setRemainingPkgStart(StatUtils.getCurrentTime());
            entry.setStatusCode(String.valueOf(response.code()));
            entry.addTraceRouteOther("protocol", response.protocol());
            entry.setResponseHead(response.headers().toString());
        } catch (Exception e) {
            TraceLog.logThrowable(e);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        printEvent("responseHeadersStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        printEvent("secureConnectEnd");
        entry.setSecureConnEnd(StatUtils.getCurrentTime());
    }

    @Override
    public void secureConnectStart(Call call) {
        printEvent("secureConnectStart");
        entry.setSecureConnStart(StatUtils.getCurrentTime());
    }

}
