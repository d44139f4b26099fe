/*
 * Checks, under Robolectric, that StorageManagerAdapter reports what the system StorageManager
 * holds. One mounted volume is registered on the shadow storage service, and the adapter is
 * expected to list that volume's path and to give back its mount state when asked by that path.
 */
package com.ralsadex.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerAdapterTest {

    @Test
    public void listsTheMountedVolumes() {
        Context context = RuntimeEnvironment.getApplication();
        // Only this one volume is added, so the expected path array below has a single entry.
        shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("usb", new File("/mnt/usb"), "USB disk",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        StorageManagerAdapter storage = new StorageManagerAdapter(context);

        assertArrayEquals(new String[]{"/mnt/usb"}, storage.getVolumePaths());
        assertEquals(Environment.MEDIA_MOUNTED, storage.getVolumeState("/mnt/usb"));
    }
}
