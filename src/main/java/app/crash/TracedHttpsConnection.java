/*
 * Applies the same recording to HTTPS by wrapping an HttpsURLConnection and calling the static
 * recordRequest and recordResponse of TracedHttpConnection around the same network-starting calls.
 * Successful calls forward unchanged; a failure is recorded into entry and rethrown. The TLS
 * accessors also forward, and the two that can fail without a verified peer, getPeerPrincipal and
 * getServerCertificates, record that failure as well. getInputStream returns a TracedInputStream,
 * so closing that stream completes the byte count.
 */
package app.crash;

import android.os.Build;

import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * 链路跟踪的HTTPS连接代理
 */
public class TracedHttpsConnection  extends HttpsURLConnection {
    /**
     * The overrides delegate here; they do not consult the state set in the superclass
     * constructor.
     */
    public HttpsURLConnection  connection;
    /**
     * Shared with the TracedInputStream this wrapper returns, so both write into one record.
     */
    public HttpInformationEntry entry;

    public TracedHttpsConnection(HttpsURLConnection  connection, HttpInformationEntry entry) {
        // Passing the wrapped URL to super requires a non-null connection.
        super(connection.getURL());
        this.connection = connection;
        this.entry = entry;
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    /**
     * recordRequest runs before the real connect so that request headers are captured and
     * snTraceType can still be set. Once the entry has a host URL, later calls skip that step.
     */
    @Override
    public void connect() throws IOException {
        try {
            TracedHttpConnection.recordRequest(connection, entry);
            connection.connect();
        } catch (Exception exception) {
            // Recording the exception finishes the entry. The exception is then rethrown
            // unchanged, so callers see the same failure they would see without the wrapper.
            TracedHttpConnection.recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    /**
     * Success is recorded before the real disconnect so that status code and headers are read
     * while the connection is still usable. If disconnect itself throws, the failure is passed to
     * recordResponse as well.
     */
    @Override
    public void disconnect() {
        try {
            TracedHttpConnection.recordResponse(connection, entry, null);
            connection.disconnect();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    /**
     * Plain TLS getters such as this one forward without recording.
     */
    @Override
    public String getCipherSuite() {
        return connection.getCipherSuite();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    /**
     * getContent reads the body through the wrapped connection, so no TracedInputStream is
     * involved and the response length comes only from recordResponse.
     */
    @Override
    public Object getContent() throws IOException {
        try {
            TracedHttpConnection.recordRequest(connection, entry);
            return connection.getContent();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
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
     * Failures are recorded without first recording the request.
     */
    @Override
    public long getDate() {
        try {
            return connection.getDate();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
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

    /**
     * Same failure-only recording as getDate.
     */
    @Override
    public InputStream getErrorStream() {
        try {
            return connection.getErrorStream();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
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
     * The caller must close the returned stream for entry to get the final response length and end
     * time.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        try {
            TracedHttpConnection.recordRequest(connection, entry);
            return new TracedInputStream(connection.getInputStream(), entry);
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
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

    /**
     * The request is captured before the body stream opens, because writing a body commits the
     * headers.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            TracedHttpConnection.recordRequest(connection, entry);
            return connection.getOutputStream();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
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

    /**
     * When connect was not called first, this call's recordRequest is the one that sets the start
     * time and request details.
     */
    @Override
    public int getResponseCode() throws IOException {
        try {
            TracedHttpConnection.recordRequest(connection, entry);
            return connection.getResponseCode();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    /**
     * Like getResponseCode, it records the request first; a failure such as a refused connection
     * closes the entry with that exception.
     */
    @Override
    public String getResponseMessage() throws IOException {
        try {
            TracedHttpConnection.recordRequest(connection, entry);
            return connection.getResponseMessage();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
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
        // The long overload exists only from API 19, so older devices ignore it.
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
        // Shows the wrapped connection, so logs print the real connection rather than the wrapper.
        return connection.toString();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

    /**
     * Records the request, then forwards with the requested content types.
     */
    @Override
    public Object getContent(Class[] types) throws IOException {
        try {
            TracedHttpConnection.recordRequest(connection, entry);
            return connection.getContent(types);
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        try {
            return connection.getPeerPrincipal();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public Principal getLocalPrincipal() {
        return connection.getLocalPrincipal();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return connection.getSSLSocketFactory();
    }

    /**
     * The socket factory and hostname verifier are set on the wrapped connection, so they take
     * effect for the real handshake.
     */
    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        connection.setSSLSocketFactory(sf);
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return connection.getHostnameVerifier();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier v) {
        connection.setHostnameVerifier(v);
    }

    /**
     * As in getPeerPrincipal, a failed certificate lookup closes the entry with that exception
     * before rethrowing.
     */
    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        try {
            return connection.getServerCertificates();
        } catch (Exception exception) {
            TracedHttpConnection.recordResponse(connection, entry, exception);
            throw exception;
        }
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return connection.getLocalCertificates();
    }
}
