/*
 * Shows that building DPLInitParams with setDebug switches SNLog. With debug on, d writes
 * "[tag]msg" and i writes the bare message, both under the "sn_ad" tag. With debug off, d writes
 * nothing, while releaseLog still writes under "dplSdk" with the message at the end.
 */
package com.mivaro.dpl.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivaro.dpl.biz.utils.SNLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DPLInitParamsTest {

    @Test
    public void theDebugParamSwitchesTheSdkLogOnAndOff() {
        DPLInitParams.newBuilder().setDebug(true).build();
        SNLog.d("net", "up");
        SNLog.i("plain");
        assertEquals("[net]up", ShadowLog.getLogsForTag("sn_ad").get(0).msg);
        assertEquals("plain", ShadowLog.getLogsForTag("sn_ad").get(1).msg);

        DPLInitParams.newBuilder().setDebug(false).build();
        SNLog.d("net", "down");
        SNLog.releaseLog("release");
        // Only the two entries from the debug phase remain, so SNLog.d logged nothing after
        // setDebug(false).
        assertEquals(2, ShadowLog.getLogsForTag("sn_ad").size());
        assertTrue(ShadowLog.getLogsForTag("dplSdk").get(0).msg.endsWith("release"));
    }
}
