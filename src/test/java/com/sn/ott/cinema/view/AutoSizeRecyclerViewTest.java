/*
 * Checks how AutoSizeRecyclerView throttles a held D-pad key. A true from dispatchKeyEvent means
 * the event was consumed; false means it went on as usual to the empty list.
 */
package com.sn.ott.cinema.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoSizeRecyclerViewTest {

    private static KeyEvent down(int repeat) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, repeat);
    }

    @Test
    public void heldKeyIsThrottled() {
        AutoSizeRecyclerView list = new AutoSizeRecyclerView(RuntimeEnvironment.getApplication());

        assertFalse(list.dispatchKeyEvent(down(1)));
        assertFalse(list.dispatchKeyEvent(down(1)));
        assertFalse(list.dispatchKeyEvent(down(2)));
        // Presses with a repeat count up to 2 pass, the third repeat is consumed, and so is the
        // key-up.
        assertTrue(list.dispatchKeyEvent(down(3)));
        assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));

        // At 219 ms after the key-up a repeat is still consumed; 1 ms later a fresh press passes
        // again.
        ShadowLooper.idleMainLooper(219, TimeUnit.MILLISECONDS);
        assertTrue(list.dispatchKeyEvent(down(4)));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(list.dispatchKeyEvent(down(1)));
    }
}
