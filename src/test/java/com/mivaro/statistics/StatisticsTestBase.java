package com.mivaro.statistics;

import static org.junit.Assert.assertTrue;

import com.ixraren.tvsports.stubserver.StubServer;

import android.Manifest;

import app.device.monitor.RateLimiter;
import app.device.monitor.RuntimeInfo;
import ct0000.ct0001.tasks.StatisticsService;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Boots the app against the stand-in collector as a device would: the server is up and the
 * manifest's permissions are granted before the Application is created (subclasses load it
 * lazily), and its onCreate starts the SDK, after the SDK's singletons have let go of any earlier
 * test's Application. Each test waits for the settings to arrive.
 */
public abstract class StatisticsTestBase {
    static final String FULL_COLLECTION = "{\"collectSwitch\":1,\"sampling\":1,\"customratio\":100,"
            + "\"webviewRatio\":100,\"ajaxErrorSamp\":1,\"httpErrorSamp\":1,\"isEffectiveEncryptSwitch\":0,"
            + "\"logSampConf\":[{\"customConf\":\"conf\",\"logSamp\":1,\"urgentLogSamp\":1}]}";

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("server.cloudytrace", server.address());
        }
        server.collector.setSettings(FULL_COLLECTION);
    }

    @Before
    public void startApp() throws Exception {
        releaseSdk();
        // A device grants the manifest's normal permissions at install; Robolectric's grant for
        // the app's process is not public.
        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        grant.invoke(Shadows.shadowOf(InstrumentationRegistry.getInstrumentation()), (Object) new String[]{
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE});
        RuntimeEnvironment.getApplication();
        StatisticsService service = StatisticsService.getInstance();
        long deadline = System.currentTimeMillis() + 10000;
        // The settings are stored last, once they are applied.
        while (service.getStorage().getValue("setting").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("the SDK has fetched its settings", service.isReadyToCollect());
        // On the JVM /proc names the java process, not the app's: let it count as the main one.
        RuntimeInfo.processInfo.expected = RuntimeInfo.processInfo.name;
    }

    /**
     * Earlier tests in this JVM may have started the SDK with another Application.
     */
    private static void releaseSdk() {
        StatisticsService service = StatisticsService.getInstance();
        StatisticsService.initialized = false;
        service.storage = null;
        service.settings = null;
        service.uploader = null;
        RateLimiter.lastCallTimes.clear();
        // A new process starts with empty in-memory queues.
        for (List<?> queue : Arrays.asList(service.customQueue, service.businessQueue, service.businessJsonQueue,
                service.itemQueue, service.fstQueue, service.perfQueue, service.acsQueue, service.miniProgramErrorQueue)) {
            queue.clear();
        }
        service.moduleCache.clear();
    }

    /**
     * Runs what has been posted to the SDK's work thread.
     */
    protected static void idleWork() {
        Shadows.shadowOf(StatisticsService.workThread.getLooper()).idle();
    }

    /**
     * The first payload posted for the queue whose field contains the text, waiting up to 10 s for
     * it; null when none came.
     */
    protected static Map<String, String> awaitPayload(String queueName, String field, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            for (Map<String, String> payload : server.collector.received(queueName)) {
                String value = payload.get(field);
                if (value != null && value.contains(text)) {
                    return payload;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }
}
