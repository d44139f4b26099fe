/*
 * Wraps an HttpURLConnection so that each request fills one HttpInformationEntry with timing,
 * headers, addresses and outcome. Calls that can start network work (connect, getContent,
 * getInputStream, getOutputStream, getResponseCode, getResponseMessage) first run recordRequest.
 * Failures in these and in a few other calls run recordResponse with the exception, then rethrow
 * it unchanged. disconnect records a normal finish, and getInputStream returns a TracedInputStream
 * that adds the byte count and end time when closed. The static recorders are shared with
 * TracedHttpsConnection and each does its work once per entry, so repeated calls are harmless.
 */
package app.crash;

import android.os.Build;
import android.text.TextUtils;

import com.mivaro.statistics.MAAService;
import com.mivaro.statistics.beans.HttpInformationEntry;

import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.http.HttpMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * 链路跟踪的HTTP连接
 */
public class TracedHttpConnection extends HttpURLConnection {
    /**
     * The one record written by both static recorders and by the TracedInputStream returned from
     * getInputStream.
     */
    public HttpInformationEntry entry;
    /**
     * The real connection. The overrides below read and write this object rather than the
     * superclass state set up in the constructor.
     */
    public HttpURLConnection connection;

    public TracedHttpConnection(HttpURLConnection connection, HttpInformationEntry entry) {
        // The superclass needs a URL, so the wrapped connection's URL is passed; connection must
        // therefore not be null.
        super(connection.getURL());

        this.connection = connection;
        this.entry = entry;
    }

    /**
     * Fills the request half of entry: the start time, a URL key built by HttpMonitor from the URL
     * and the cloudyTraceHeaderHost header, the snTraceId value, the request headers as one
     * string, and the sn_page_source page. Null arguments are ignored.
     */
    public static void recordRequest(HttpURLConnection httpUrl, HttpInformationEntry entry) {
        if (httpUrl == null || entry == null) {
            return;
        }

        // A non-empty host URL marks the request as already recorded. This keeps the start time
        // from the first network call when getResponseCode or getInputStream follow connect.
        if (!TextUtils.isEmpty(entry.getRequestHostUrl())) {
            //请求信息已经处理过了
            return;
        }

        URL url;
        try {
            entry.setStartTime(StatUtils.getCurrentTime());

            //record url and trace_id
            url = httpUrl.getURL();
            // Header reads and writes throw IllegalStateException once the connection is
            // connected. Such a failure is caught below, logged, and ends recording before the DNS
            // step.
            String hostHeader = httpUrl.getRequestProperty("cloudyTraceHeaderHost");
            String urlCode = HttpMonitor.buildUrlKey(url, hostHeader);

            entry.setRequestHostUrl(urlCode);
            String traceId = LogFileHelper.nullToEmpty(httpUrl.getRequestProperty("snTraceId"));
            entry.setHiro_trace_id(traceId);

            // 告诉server是统计SDK已经添加过统计了
            if (entry.isAddToHttpList()) {
                // This header goes out with the request, so the step must run before the wrapped
                // call sends headers; that is why recordRequest precedes each forwarded network
                // call.
                httpUrl.setRequestProperty("snTraceType", "SDK");
            }

            entry.setRequestHead(StatUtils.mapToString(httpUrl.getRequestProperties()));

            //record page url.
            String pageSource = httpUrl.getRequestProperty("sn_page_source");
            if (!TextUtils.isEmpty(pageSource)) {
                entry.setPageUrl(pageSource);
            }
        } catch (Exception e) {
            TraceLog.logThrowable(e);
            return;
        }

        try {
            //record destination ip and local dns addr.
            InetAddress[] inetAddrs = InetAddress.getAllByName(url.getHost());
            if (inetAddrs != null && inetAddrs.length > 0) {
                entry.setServerIP(inetAddrs[0].getHostAddress());
            }
            StatUtils.fillLocalDnsIp(entry);
        } catch (Exception e) {
            // 忽略异常，可能会抛出UnknownHost Exception
        }
    }

    /**
     * Fills the response half of entry and closes it through HttpMonitor.finishHttpEntry. With a
     * null exception it reads length, status and response headers from the connection; with an
     * exception it passes only that failure on. Once entry.isEnd() is true, later calls return at
     * once.
     */
    public static void recordResponse(HttpURLConnection httpUrl, HttpInformationEntry entry, Exception exception)  {
        if (httpUrl == null || entry == null) {
            return;
        }

        if (entry.isEnd()) {
            //请求信息已经处理过了
            return;
        }

        if (exception == null) {
            try {
                // A content length of -1 means unknown, so only positive values are stored;
                // TracedInputStream later sets the length to the bytes actually read.
                if (httpUrl.getContentLength() > 0) {
                    entry.setResponseLength(httpUrl.getContentLength());
                }
                // If the request has not yet completed, getResponseCode performs it here. An
                // IOException is logged, and the entry is still finished below.
                int code = httpUrl.getResponseCode();
                entry.setStatusCode(Integer.toString(code));
                entry.setResponseHead(StatUtils.mapToString(httpUrl.getHeaderFields()));
            } catch (Exception e) {
                TraceLog.logError("HttpURLConnection.getResponseCode() IOException");
            }
        }

        HttpMonitor.finishHttpEntry(entry, exception);

        // The MAA check runs only when the passed connection is itself a TracedHttpConnection.
        if (httpUrl instanceof  TracedHttpConnection) {
            MAAService.tryCheckHttpMaaByException(entry);
        }
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    /**
     * If recordRequest or the wrapped call throws, the failure is recorded and rethrown. Java's
     * precise rethrow lets this catch of Exception still surface only IOException or unchecked
     * types.
     */
    @Override
    public void connect() throws IOException {
        try {
            recordRequest(connection, entry);
            connection.connect();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    /**
     * A normal disconnect records success first, so status and headers are read before the
     * connection is closed.
     */
    @Override
    public void disconnect() {
        try {
            recordResponse(connection, entry, null);
            connection.disconnect();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        try {
            recordRequest(connection, entry);
            return connection.getContent();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    /**
     * No recordRequest here; only failures are recorded, as in getErrorStream.
     */
    @Override
    public long getDate() {
        try {
            return connection.getDate();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        try {
            return connection.getErrorStream();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public String getHeaderField(int pos) {
        return connection.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        return connection.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        return connection.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        return connection.getHeaderFieldKey(posn);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    /**
     * Returns a TracedInputStream over the real stream. The caller must close it for the byte
     * count and final time to reach entry.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        try {
            recordRequest(connection, entry);
            return new TracedInputStream(connection.getInputStream(), entry);
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            recordRequest(connection, entry);
            return connection.getOutputStream();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public Permission getPermission() throws IOException {
        return connection.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        try {
            recordRequest(connection, entry);
            return connection.getResponseCode();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        try {
            recordRequest(connection, entry);
            return connection.getResponseMessage();
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public URL getURL() {
        return connection.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        connection.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        connection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        connection.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        connection.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        connection.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }


    @Override
    public void setFixedLengthStreamingMode (long contentLength) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            connection.setFixedLengthStreamingMode(contentLength);
        }
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        connection.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        connection.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        connection.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        return connection.toString();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

    /**
     * Same record-then-forward pattern as getContent(), with the requested types passed through.
     */
    @Override
    public Object getContent(Class[] types) throws IOException {
        try {
            recordRequest(connection, entry);
            return connection.getContent(types);
        } catch (Exception exception) {
            recordResponse(connection, entry, exception);
            throw exception;
        }
    }
}
