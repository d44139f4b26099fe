/*
 * Pins the frame formats from WsMessageUtils. A heartbeat uses op 2 for true and op 1 for false,
 * and an ack uses op 6 with msgId in its body; sid and seq are 0 in all of them. isValidMessage
 * passes a data frame with qos, msgId and msg, and rejects heartbeats, null, and input that is not
 * a JSON object.
 */
package com.mivaro.snlive.chat.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsMessageUtilsTest {

    @Test
    public void buildsHeartbeatCloseAndAckFrames() throws Exception {
        assertEquals("{\"sid\":0,\"op\":2,\"seq\":0,\"body\":{}}", WsMessageUtils.buildHeartbeat(true));
        assertEquals("{\"sid\":0,\"op\":1,\"seq\":0,\"body\":{}}", WsMessageUtils.buildHeartbeat(false));
        assertEquals("{\"sid\":0,\"op\":6,\"seq\":0,\"body\":{\"msgId\":\"m1\"}}",
                WsMessageUtils.buildAckMessage("m1"));
    }

    @Test
    public void letsOnlyDataFramesThrough() {
        assertTrue(WsMessageUtils.isValidMessage("{\"qos\":1,\"msgId\":\"m1\",\"msg\":{\"type\":\"chat\"}}"));
        assertFalse(WsMessageUtils.isValidMessage(WsMessageUtils.buildHeartbeat(true)));
        assertFalse(WsMessageUtils.isValidMessage(null));
        // This input is a bare JSON string literal rather than an object, so it is rejected.
        assertFalse(WsMessageUtils.isValidMessage(" \" \" "));
    }
}
