package com.mivaro.statistics;

import static org.junit.Assert.assertTrue;

import com.ixraren.tvsports.stubserver.StubServer;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import app.crash.CrashUploader;
import app.crash.LocationInfo;
import app.device.monitor.ActivityLifecycleTracker;
import app.device.monitor.ConnectivityMonitor;
import app.device.monitor.RateLimiter;
import app.device.monitor.RuntimeInfo;
import app.monitor.executor.DedupExecutor;
import app.monitor.executor.ExecutorPools;
import ct0000.ct0001.ct0000.database.LogFileHelper;
import ct0000.ct0001.ct0000.log.LogManager;
import ct0000.ct0001.tasks.StatisticsService;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Boots the app against the stand-in collector as a device would: the server is up and the
 * manifest's permissions are granted before the Application is created (subclasses load it
 * lazily), and its onCreate starts the SDK, after the SDK's singletons have let go of any earlier
 * test's Application. Each test waits for the settings to arrive.
 */
public abstract class StatisticsTestBase {
    protected static final String FULL_COLLECTION = "{\"collectSwitch\":1,\"sampling\":1,\"customratio\":100,"
            + "\"webviewRatio\":100,\"ajaxErrorSamp\":1,\"httpErrorSamp\":1,\"isEffectiveEncryptSwitch\":0,"
            + "\"logSampConf\":[{\"customConf\":\"conf\",\"logSamp\":1,\"urgentLogSamp\":1}]}";

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Another Robolectric environment of this JVM (another looper or graphics mode) runs its
        // own server: the app here talks to this one.
        System.setProperty("server.cloudytrace", server.address());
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
        // Its app-specific external storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /** Runs what the SDK has posted to its work thread and is due. */
    protected static void idleWork() {
        Shadows.shadowOf(StatisticsService.workThread.getLooper()).idle();
    }

    /** Waits up to 10 s for what another thread is to do; whether it was done. */
    protected static boolean await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return done.call();
    }

    /** Whether the SDK's upload pool has run what it was handed (a task just handed over is let start). */
    protected static boolean uploadsDone() throws Exception {
        DedupExecutor pool = ExecutorPools.getHttpExecutor();
        Thread.sleep(100);
        return await(() -> pool.getTaskCount() == pool.getCompletedTaskCount());
    }

    /** The rows of the type in remain_data, read through the provider. */
    protected static int remainRows(String type) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                LogFileHelper.RemainDataColumns.getContentUri(), null, "dataType=?", new String[]{type}, null)) {
            return cursor.getCount();
        }
    }

    /** Takes the device off the network (no active network) or back on it. */
    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Earlier tests in this JVM may have started the SDK with another Application; a new start
     * begins as a new process would.
     */
    protected static void releaseSdk() {
        StatisticsService service = StatisticsService.getInstance();
        StatisticsService.initialized = false;
        service.storage = null;
        service.settings = null;
        service.uploader = null;
        RateLimiter.lastCallTimes.clear();
        // A new process has no client log set up, no activity started and no flush scheduled.
        LogManager.inited = false;
        LogManager.enabled = null;
        LogManager.zipFiles.clear();
        LogManager.buffer.setLength(0);
        LogManager.currentLogFile = null;
        ActivityLifecycleTracker.instance.startedCount = 0;
        if (LogFileHelper.uploadFuture != null) {
            LogFileHelper.uploadFuture.cancel(true);
            LogFileHelper.uploadFuture = null;
        }
        ConnectivityMonitor.connectivityReceiver = null;
        CrashUploader.sending = false;
        LocationInfo.locationEnabled = true;
        // A new process starts with empty in-memory queues.
        for (List<?> queue : Arrays.asList(service.customQueue, service.businessQueue, service.businessJsonQueue,
                service.itemQueue, service.fstQueue, service.perfQueue, service.acsQueue, service.miniProgramErrorQueue)) {
            queue.clear();
        }
        service.moduleCache.clear();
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
