/*
 * Drives the app end to end inside Robolectric. It starts a local stub server, points the SDK
 * server properties at it and grants network permissions. It then polls with 10 s deadlines until
 * the statistics storage holds a setting and the DNS server has counted a config request. start
 * resolves the launcher activity and hands its intent to follow, which builds each activity in
 * turn, renders it to a PNG and feeds the next started intent back into its own loop. describe
 * walks each rendered view tree, and print tags every line it writes.
 */
package com.ixraren.tvsports;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixraren.tvsports.stubserver.StubServer;
import com.mivaro.dnscache.DnsCacheManager;

import ct0000.ct0001.tasks.StatisticsService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): boots the app as a device would against the stand-in servers,
 * follows the screens it opens, saves a PNG of each under target/screens/ and prints what each
 * shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** What the stand-in collector is set to serve: collect everything, send it unencrypted. */
    private static final String COLLECTOR_SETTINGS = "{\"collectSwitch\":1,\"sampling\":1,\"customratio\":100,"
            + "\"webviewRatio\":100,\"isEffectiveEncryptSwitch\":0,\"appLogCollect\":2}";
    /**
     * Caps the chain of screens so the run ends even if activities keep starting one another.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        server.collector.setSettings(COLLECTOR_SETTINGS);
        // The properties are set before anything asks for the Application; with lazy application
        // loading it is created only on first access, so its start-up code can already read them.
        for (String name : new String[]{"cloudytrace", "dnsConfig", "dnsJx", "dnsSn", "zdns"}) {
            System.setProperty("server." + name, server.address());
        }
        print("stand-in servers on " + server.address());

        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        // grantPermissions is looked up by reflection and made accessible, then invoked on the
        // instrumentation's shadow. The String array is cast to Object so invoke passes it as the
        // one varargs parameter instead of spreading it into separate arguments.
        grant.invoke(Shadows.shadowOf(InstrumentationRegistry.getInstrumentation()), (Object) new String[]{
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE});
        print("Application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");

        StatisticsService statistics = StatisticsService.getInstance();
        // Poll every 20 ms for up to 10 s until the statistics storage holds a non-empty "setting"
        // value. When the deadline passes the loop just ends and the printout shows whatever state
        // was reached, so a slow SDK shows up in the log rather than as a failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (statistics.getStorage().getValue("setting").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        print("statistics SDK: settings requests " + server.collector.samplingRequests() + ", collecting "
                + statistics.isReadyToCollect() + ", " + statistics.getSettings());

        deadline = System.currentTimeMillis() + 10000;
        // Same bounded wait, this time until the DNS stub reports at least one request for
        // "/maa/".
        while (server.dns.requestCount("/maa/") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        print("DNS cache SDK: config requests " + server.dns.requestCount("/maa/") + ", enabled "
                + DnsCacheManager.getInstance().enabled);

        // The launcher query is limited to the app's own package, so only its MAIN/LAUNCHER
        // activities are found. The first match gets an explicit class name because follow loads
        // the class from the intent's component.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            print("no launcher activity in the build yet");
        } else {
            launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            follow(launcher);
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private void follow(Intent intent) throws Exception {
        new File("target/screens").mkdirs();
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // Class.forName throws if the named class is not on the test classpath; the unchecked
            // cast is what the method's warning suppression covers.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Running pending main-looper work lets anything posted during setup take effect
            // before the view is measured and drawn.
            ShadowLooper.idleMainLooper();
            View decor = activity.getWindow().getDecorView();
            // Measuring and laying out explicitly fixes the decor view at the bitmap's 1280 by 720
            // size before it draws into it.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1280, 720);
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screens", screen + "-" + type.getSimpleName() + ".png");
            // try-with-resources closes the stream even if compress throws, and Android ignores
            // the quality argument for lossless PNG output.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            print("screen " + screen + ": " + type.getName() + " (" + png + ")");
            describe(decor, "  ");
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Depth-first walk that prints the text of each non-empty TextView. A view that is not VISIBLE
     * is skipped together with all its children. The indent never grows, so the output is a flat
     * list in child order.
     */
    private void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            print(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Every line goes to standard output with a "[start] " prefix so the run's own lines can be
     * picked out of the test log.
     */
    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
