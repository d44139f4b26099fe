/*
 * Checks SwitchConfig's per-host boolean flags. A host never set reads false, and a later setFlag
 * overwrites an earlier one. A blank key such as a single space is not stored.
 */
package com.mivaro.dnscache.resolver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchConfigTest {

    @Test
    public void keepsAFlagPerHostAndIgnoresBlankKeys() {
        SwitchConfig config = SwitchConfig.getInstance();
        assertFalse(config.getFlag("never.example"));

        config.setFlag("api.example", true);
        assertTrue(config.getFlag("api.example"));
        config.setFlag("api.example", false);
        assertFalse(config.getFlag("api.example"));

        // A blank host is ignored, so reading it back still gives false.
        config.setFlag(" ", true);
        assertFalse(config.getFlag(" "));
    }
}
