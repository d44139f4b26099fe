/*
 * Checks ServiceClient binding through a subclass. The shadow application hands a local stub back
 * for the named component. The client keeps the remote interface once connected, and
 * checkServiceBound then depends on whether the service reports itself active.
 */
package com.fenmevik.tv.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.fenmevik.tv.common.ConfigValue;
import com.fenmevik.tv.service.ConfigurationRemoteService;
import com.fenmevik.tv.service.ConfigurationRemoteService.ConfigurationRemoteServiceStub;
import com.fenmevik.tv.service.ConfigurationServiceObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {

    private static final String PACKAGE = "com.fenmevik.tv.service";
    private static final String SERVICE = "com.fenmevik.tv.service.ConfigurationService";

    /** A TV manager built on ServiceClient that binds the configuration service. */
    private static class ConfigClient extends ServiceClient implements ServiceConnection {
        ConfigurationRemoteService config;

        ConfigClient(Context context) {
            super(context);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            config = ConfigurationRemoteServiceStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            config = null;
        }

        @Override
        protected boolean isReady() {
            return config != null;
        }
    }

    /** The configuration service; only whether it is active matters here. */
    private static class ConfigService extends ConfigurationRemoteServiceStub {
        boolean active;

        @Override public IBinder asBinder() { return this; }
        @Override public boolean isActive() { return active; }
        @Override public boolean isReady() { return true; }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isSupported(int type) { return false; }
        @Override public boolean setValue(int type, int key, ConfigValue value) { return false; }
        @Override public ConfigValue getValue(int type, int key, int subKey) { return null; }
        @Override public void registerObserver(ConfigurationServiceObserver observer) { }
        @Override public void unregisterObserver(ConfigurationServiceObserver observer) { }
    }

    @Test
    public void bindsAServiceByNameAndChecksThatItIsActive() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConfigService service = new ConfigService();
        // Registering the stub for this component makes bindService deliver it to the connection.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName(PACKAGE, SERVICE), service);
        ConfigClient client = new ConfigClient(app);

        // bindServiceByName reports that the bind was started. The callback comes only when the
        // main looper runs.
        assertTrue(client.bindServiceByName(client, PACKAGE, SERVICE));
        // Idling the main looper runs onServiceConnected, which sets config.
        shadowOf(Looper.getMainLooper()).idle();
        // The service is connected but not active, so the check is false until active is set.
        assertFalse(client.checkServiceBound(client.config));

        service.active = true;
        assertTrue(client.checkServiceBound(client.config));
        // A null service is never counted as bound.
        assertFalse(client.checkServiceBound(null));
    }
}
