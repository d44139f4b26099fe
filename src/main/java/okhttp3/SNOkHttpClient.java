/*
 * Wraps OkHttp's client so that each client made through the nested Builder gets a fixed proxy
 * selector, a tracing interceptor and an event listener factory, and so that each new call may be
 * routed through Cronet. The nested Builder forwards every setting to an inner
 * OkHttpClient.Builder and returns itself for chaining. build() then adds the fixed parts and
 * constructs the client. newBuilder3() copies an existing client's settings back into the wrapper
 * builder, while the inherited newBuilder() only logs a warning. newCall() asks MAAService, per
 * request URL, which path to take.
 */
package okhttp3;

import android.support.annotation.Nullable;

import com.mivaro.statistics.MAAService;
import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.SNEventListener;

import app.crash.MaaProxySelector;
import app.crash.TraceLog;
import ct0000.ct0001.ct0000.http.HttpMonitor;
import app.crash.trace.TraceInterceptor;

import java.net.Proxy;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.cache.InternalCache;

public class SNOkHttpClient extends OkHttpClient {

   public static final class Builder {
      /**
       * Holds every setting; each wrapper method forwards to it, and because it is public it can
       * also be changed directly, bypassing the wrapper.
       */
      public OkHttpClient.Builder builder;

      public Builder() {
         builder = new OkHttpClient.Builder();
      }

      /**
       * Copies the given client's settings, including any TraceInterceptor it already carries,
       * which build() later removes before re-adding.
       */
      public Builder(OkHttpClient client) {
         builder = new OkHttpClient.Builder(client);
      }

      public Builder addInterceptor(Interceptor interceptor) {
         builder.addInterceptor(interceptor);
         return this;
      }

      public Builder addNetworkInterceptor(Interceptor interceptor) {
         builder.addNetworkInterceptor(interceptor);
         return this;
      }

      public Builder authenticator(Authenticator authenticator) {
         builder.authenticator(authenticator);
         return this;
      }

      public SNOkHttpClient build() {
         // The interceptor is removed before being appended again, so a builder copied from a
         // traced client, or built twice, holds it once at the end of the application interceptor
         // list rather than twice.
         if (builder.interceptors().contains(TraceInterceptor.INSTANCE)) {
            builder.interceptors().remove(TraceInterceptor.INSTANCE);
         }
         // These settings replace any proxy selector, event listener or listener factory set
         // earlier, since OkHttp's eventListener() itself sets the factory.
         builder.proxySelector(MaaProxySelector.INSTANCE).addInterceptor(TraceInterceptor.INSTANCE).eventListenerFactory(SNEventListener.FACTORY);
         return new SNOkHttpClient(builder);
      }

      public Builder cache(@Nullable Cache cache) {
         builder.cache(cache);
         return this;
      }

      public Builder callTimeout(long timeout, TimeUnit unit) {
         builder.callTimeout(timeout, unit);
         return this;
      }

      public Builder callTimeout(Duration duration) {
         builder.callTimeout(duration);
         return this;
      }

      public Builder certificatePinner(CertificatePinner pinner) {
         builder.certificatePinner(pinner);
         return this;
      }

      public Builder connectTimeout(long timeout, TimeUnit unit) {
         builder.connectTimeout(timeout, unit);
         return this;
      }

      public Builder connectTimeout(Duration duration) {
         builder.connectTimeout(duration);
         return this;
      }

      public Builder connectionPool(ConnectionPool pool) {
         builder.connectionPool(pool);
         return this;
      }

      public Builder connectionSpecs(List<ConnectionSpec> specs) {
         builder.connectionSpecs(specs);
         return this;
      }

      public Builder cookieJar(CookieJar jar) {
         builder.cookieJar(jar);
         return this;
      }

      public Builder dispatcher(Dispatcher dispatcher) {
         builder.dispatcher(dispatcher);
         return this;
      }

      public Builder dns(Dns dns) {
         builder.dns(dns);
         return this;
      }

      public Builder eventListener(EventListener listener) {
         builder.eventListener(listener);
         return this;
      }

      public Builder eventListenerFactory(EventListener.Factory factory) {
         builder.eventListenerFactory(factory);
         return this;
      }

      public Builder followRedirects(boolean enabled) {
         builder.followRedirects(enabled);
         return this;
      }

      public Builder followSslRedirects(boolean enabled) {
         builder.followSslRedirects(enabled);
         return this;
      }

      public Builder hostnameVerifier(HostnameVerifier verifier) {
         builder.hostnameVerifier(verifier);
         return this;
      }

      /**
       * Returns the inner builder's live list, so adding or removing entries here changes what
       * build() uses.
       */
      public List<Interceptor> interceptors() {
         return builder.interceptors();
      }

      public List<Interceptor> networkInterceptors() {
         return builder.networkInterceptors();
      }

      public Builder pingInterval(long timeout, TimeUnit unit) {
         builder.pingInterval(timeout, unit);
         return this;
      }

      public Builder pingInterval(Duration duration) {
         builder.pingInterval(duration);
         return this;
      }

      public Builder protocols(List<Protocol> protocols) {
         builder.protocols(protocols);
         return this;
      }

      public Builder proxy(@Nullable Proxy proxy) {
         builder.proxy(proxy);
         return this;
      }

      public Builder proxyAuthenticator(Authenticator authenticator) {
         builder.proxyAuthenticator(authenticator);
         return this;
      }

      public Builder proxySelector(ProxySelector proxySelector) {
         builder.proxySelector(proxySelector);
         return this;
      }

      public Builder readTimeout(long timeout, TimeUnit unit) {
         builder.readTimeout(timeout, unit);
         return this;
      }

      public Builder readTimeout(Duration duration) {
         builder.readTimeout(duration);
         return this;
      }

      public Builder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
         builder.retryOnConnectionFailure(retryOnConnectionFailure);
         return this;
      }

      /**
       * Returns void, so it ends a chain of builder calls.
       */
      public void setInternalCache(@Nullable InternalCache internalCache) {
         builder.setInternalCache(internalCache);
      }

      public Builder socketFactory(SocketFactory socketFactory) {
         builder.socketFactory(socketFactory);
         return this;
      }

      public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
         builder.sslSocketFactory(sslSocketFactory);
         return this;
      }

      public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
         builder.sslSocketFactory(sslSocketFactory, trustManager);
         return this;
      }

      public Builder writeTimeout(long timeout, TimeUnit unit) {
         builder.writeTimeout(timeout, unit);
         return this;
      }

      public Builder writeTimeout(Duration duration) {
         builder.writeTimeout(duration);
         return this;
      }
   }

   /**
    * Implicitly runs OkHttpClient's no-argument constructor, so this client has OkHttp defaults
    * without the parts Builder.build() adds.
    */
   public SNOkHttpClient() {
   }

   /**
    * Uses the given builder as is; only Builder.build() adds the tracing parts before calling
    * this.
    */
   public SNOkHttpClient(OkHttpClient.Builder builder) {
      super(builder);
   }

   @Deprecated
   @Override
   public OkHttpClient.Builder newBuilder() {
      // The plain OkHttpClient.Builder returned here builds an ordinary OkHttpClient whose
      // newCall() skips the routing below.
      TraceLog.logWarnTagged("SNOkHttpClient", "newBuilder() can't create SNOkHttpClient.Builder,please use newBuilder3()");
      return super.newBuilder();
   }

   /**
    * build() on the result returns an SNOkHttpClient again, with the fixed parts re-applied.
    */
   public Builder newBuilder3() {
      return new Builder(this);
   }

   @Override
   public Call newCall(Request request) {
      // When MAAService reports it is not in use, every call goes straight to OkHttp.
      if (!MAAService.isMAAUse()) {
         return super.newCall(request);
      }
      Call retrofitCall = null;
      // Example: a result of 1 creates a Cronet call, 0 a plain OkHttp call tagged with 0, and any
      // other value, such as 2, leaves retrofitCall null so it falls through to the plain call
      // below.
      int maaSpeedUp = MAAService.getMaaSpeedUp(request.url().url());
      if (maaSpeedUp == 1) { // routed through Cronet
         retrofitCall = MAAService.newCronetCall(this, request, true);
      } else if (maaSpeedUp == 0) { // plain OkHttp call, flag recorded on its entry
         Call callFromside = super.newCall(request);
         // Looks up the monitoring entry by the call's hash code; when none is found the flag is
         // not recorded.
         HttpInformationEntry entry = HttpMonitor.pendingEntries.get(callFromside.hashCode());
         if (entry != null) {
            entry.setMaaFast(maaSpeedUp);
         }
         return callFromside;
      }

      // Also covers newCronetCall returning null, falling back to a plain OkHttp call.
      if (retrofitCall == null) {
         retrofitCall = super.newCall(request);
      }
      return retrofitCall;
   }

}
