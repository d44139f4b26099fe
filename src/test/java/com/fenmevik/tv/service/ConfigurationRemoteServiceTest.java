/*
 * Exercises the configuration service interface through the object that
 * ConfigurationRemoteServiceStub.asInterface returns for an in-memory stub, so every call goes
 * through that wrapper before reaching MemoryConfigService. The stub keeps values in a map and one
 * observer slot, which setValue notifies. The tests register an observer, then change, read and
 * unregister in that order, counting notifications as they go.
 */
package com.fenmevik.tv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.fenmevik.tv.common.ConfigValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationRemoteServiceTest {

    /** The TV configuration service side: keeps values by type, key and sub key. */
    private static class MemoryConfigService
            extends ConfigurationRemoteService.ConfigurationRemoteServiceStub {
        /**
         * Keys are "type:key:subKey" strings, e.g. "3:7:0" for type 3, key 7, sub key 0.
         */
        final Map<String, ConfigValue> values = new HashMap<String, ConfigValue>();
        ConfigurationServiceObserver observer;

        @Override public IBinder asBinder() { return this; }
        @Override public boolean isReady() { return true; }
        @Override public boolean isActive() { return false; }
        @Override public boolean isConnected() { return true; }
        /**
         * Only type 3 counts as supported, and the second test checks this against 4.
         */
        @Override public boolean isSupported(int type) { return type == 3; }

        @Override
        public boolean setValue(int type, int key, ConfigValue value) throws android.os.RemoteException {
            // A null value is refused before anything is stored, so no entry is written and the
            // observer is not told.
            if (value == null) {
                return false;
            }
            // setValue has no sub key, so every stored value lands under sub key 0: setValue(3, 7,
            // v) writes "3:7:0", which getValue(3, 7, 0) finds and getValue(3, 7, 1) does not.
            values.put(type + ":" + key + ":0", value);
            if (observer != null) {
                observer.onConfigurationChanged();
            }
            return true;
        }

        @Override
        public ConfigValue getValue(int type, int key, int subKey) {
            return values.get(type + ":" + key + ":" + subKey);
        }

        @Override
        public void registerObserver(ConfigurationServiceObserver o) { observer = o; }

        @Override
        public void unregisterObserver(ConfigurationServiceObserver o) {
            // Observers are matched by their binder rather than by object identity, since the
            // object handed to unregister may be a different wrapper around the same binder. Only
            // one observer is held, and a later register replaces it.
            if (observer != null && o != null && observer.asBinder() == o.asBinder()) {
                observer = null;
            }
        }
    }

    /**
     * Builds a string ConfigValue by writing the layout CREATOR reads, a type tag and then the
     * text, and rewinding to position 0 before parsing.
     */
    private static ConfigValue stringValue(String text) {
        Parcel p = Parcel.obtain();
        p.writeInt(ConfigValue.TYPE_STRING);
        p.writeString(text);
        p.setDataPosition(0);
        return ConfigValue.CREATOR.createFromParcel(p);
    }

    @Test
    public void clientSetsAndGetsValuesAndHearsOfChangesThroughTheBinder() throws Exception {
        ConfigurationRemoteService client =
                ConfigurationRemoteService.ConfigurationRemoteServiceStub.asInterface(new MemoryConfigService());
        // A one-element array lets the anonymous observer change the count while the local stays
        // effectively final.
        final int[] changes = {0};
        ConfigurationServiceObserver observer =
                new ConfigurationServiceObserver.ConfigurationServiceObserverStub() {
                    @Override
                    public void onConfigurationChanged() {
                        changes[0]++;
                    }
                };
        client.registerObserver(observer);

        ConfigValue hdmi = stringValue("hdmi2");
        assertTrue(client.setValue(3, 7, hdmi));
        assertEquals(1, changes[0]);
        // The stored and returned values are compared by their toString text rather than with
        // equals.
        assertEquals(hdmi.toString(), client.getValue(3, 7, 0).toString());
        assertNull(client.getValue(3, 7, 1));
        assertFalse(client.setValue(3, 8, null));

        client.unregisterObserver(observer);
        // After unregister the same set must not reach the old observer, so the count stays at 1.
        client.setValue(3, 7, hdmi);
        assertEquals(1, changes[0]);
    }

    @Test
    public void clientReadsTheServiceState() throws Exception {
        ConfigurationRemoteService client =
                ConfigurationRemoteService.ConfigurationRemoteServiceStub.asInterface(new MemoryConfigService());
        assertTrue(client.isReady());
        assertFalse(client.isActive());
        assertTrue(client.isConnected());
        assertTrue(client.isSupported(3));
        assertFalse(client.isSupported(4));
    }
}
