/*
 * Holds the process-wide HttpProvider and builds it from an HttpConfig. init stores a copy of the
 * caller's config and rebuilds the provider. getInstance builds a provider from a default config
 * only when none exists yet. configure turns the config into a ClientBuilder, optionally adds a
 * connection interceptor backed by a short-timeout secondary engine and a dynamic address store,
 * then wraps everything in an HttpEngine, a HiClient and a DefaultHttpProvider.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.cache.ConnectionInterceptor;
import com.ju.lib.datacommunication.network.http.core.HttpCore;
import com.ju.lib.datacommunication.network.http.core.HttpCore.ClientBuilder;
import com.ju.lib.datacommunication.network.http.core.HiClient;
import com.ju.lib.datacommunication.network.http.crypto.DynamicAddressManager;
import com.ju.lib.datacommunication.network.http.crypto.Store;
import com.ju.lib.datacommunication.network.http.engine.HttpEngine;

public class HttpClient {

    private static final String TAG =
            "HTTP." + HttpClient.class.getSimpleName();

    /**
     * Volatile so that the unlocked null check in getInstance sees a provider assigned by another
     * thread under the class lock.
     */
    private static volatile HttpProvider instance;

    private static HttpConfig config;

    private static HttpCore.Interceptor interceptor;

    private static Store addressManager = null;

    /**
     * The first call with no provider builds one from a default HttpConfig without storing that
     * config, so getConfig keeps returning fresh defaults until init runs.
     */
    public static final HttpProvider getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    configure(new HttpConfig());
                }
            }
        }
        return instance;
    }

    /**
     * Returns a copy so callers cannot alter the stored config; before init has run, a new default
     * config is returned.
     */
    public static final HttpConfig getConfig() {
        synchronized (HttpClient.class) {
            if (config != null) {
                return new HttpConfig(config);
            }
        }
        return new HttpConfig();
    }

    /**
     * Null is rejected before the lock is taken. Each call replaces the previous provider. The
     * return value is read inside the lock, so it is the provider this call built.
     */
    public static final HttpProvider init(HttpConfig config) {
        if (config == null) {
            throw new NullPointerException("HttpConfig is null! ");
        }
        synchronized (HttpClient.class) {
            HttpClient.config = new HttpConfig(config);
            configure(HttpClient.config);
            return instance;
        }
    }

    private static void configure(HttpConfig config) {
        HttpEngine engine = null;
        ClientBuilder builder = new ClientBuilder();
        builder.connectTimeout(config.getConnectTimeout());
        builder.readWriteTimeout(config.getReadWriteTimeout());
        builder.retryOnConnectionFailure(config.isRetryOnConnectionFailure());
        builder.followRedirects(true);
        builder.dns(config.getDns());
        // A cache is set up only for a positive size; zero or a negative size leaves caching off.
        if (config.getCacheSize() > 0L) {
            builder.cache(config.getCacheDir(), config.getCacheSize());
        }

        if (config.isConnectionInterceptorEnabled()) {
            // The first build has no earlier provider. Later builds hand the current provider's
            // engine to the new address engine.
            if (instance == null) {
                engine = buildAddressConfig(config, null);
            } else {
                engine = buildAddressConfig(config, (HttpEngine) instance.getCore().getEngine());
            }
            interceptor = new ConnectionInterceptor(new HiClient(engine), config.getAppKey(), config.getDeviceId());
            builder.addInterceptor(interceptor);
        }

        // Dynamic addresses are used only when an address directory is set. DynamicAddressManager
        // is a singleton, so later calls keep the directory, version and device id from the first
        // call.
        if (config.getAddressDir() != null) {
            addressManager = DynamicAddressManager.getInstance(config.getAddressDir().getPath(), config.getAppVersion(),
                    config.getDeviceId());
            builder.addressStore(addressManager);
        }

        HttpEngine retEngine = new HttpEngine(builder, engine);
        HiClient client = new HiClient(retEngine);
        instance = new DefaultHttpProvider(client);
        client.init();
    }


    /**
     * Builds the interceptor's engine with fixed timeouts of 500, no retry and no redirects,
     * independent of the caller's timeout settings.
     */
    private static HttpEngine buildAddressConfig(HttpConfig config, HttpEngine engine) {
        ClientBuilder builder = new ClientBuilder();
        builder.connectTimeout(500L);
        builder.readWriteTimeout(500L);
        builder.retryOnConnectionFailure(false);
        builder.followRedirects(false);
        return new HttpEngine(builder, engine);
    }
}
