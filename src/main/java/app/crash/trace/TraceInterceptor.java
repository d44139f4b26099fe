package app.crash.trace;

import com.mivaro.statistics.beans.HttpInformationEntry;

import app.crash.StatUtils;
import ct0000.ct0001.ct0000.http.HttpMonitor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp side of the traced connections: adds the trace id headers to each request and
 * records the id, the request head and the page source on the call's entry. The timings come
 * from SNEventListener.
 */
public final class TraceInterceptor implements Interceptor {
    public static final TraceInterceptor INSTANCE = new TraceInterceptor();

    private TraceInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The same id goes out under both header names, as in StatUtils.addTraceHeaders.
        String traceId = StatUtils.generateUuid(true);
        Request request = chain.request().newBuilder()
                .header("snTraceId", traceId)
                .header("hiro_trace_id", traceId)
                .build();
        HttpInformationEntry entry = HttpMonitor.pendingEntries.get(chain.call().hashCode());
        if (entry != null) {
            entry.setHiro_trace_id(traceId);
            entry.setRequestHead(request.headers().toString());
            entry.setPageUrl(request.header("sn_page_source"));
        }
        return chain.proceed(request);
    }
}
