/*
 * Feeds listen results to P2pProvider.deliverListenResult and checks what it records. A JSON
 * object becomes one PEERRecord custom info record, and an array becomes one record per element.
 * Null, empty text, plain text, malformed JSON and an array of strings add nothing to the custom
 * queue.
 */
package com.mivaro.statistics.p2p;

import static org.junit.Assert.assertTrue;

import com.mivaro.statistics.StatisticsTestBase;

import ct0000.ct0001.tasks.StatisticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class P2pProviderTest extends StatisticsTestBase {

    @Test
    public void objectAndArrayResultsBecomePeerRecords() throws Exception {
        P2pProvider.deliverListenResult("{\"peer\":\"p1\",\"speed\":512,\"h\":1700000000000}");
        // The result is handled on the SDK's work thread; running it queues the record for
        // sending.
        idleWork();
        String one = awaitPayload("sendQueueCustom", "custom_data", "peer:p1:S").get("custom_data");
        assertTrue(one, one.contains("|info||PEERRecord|") && one.contains("speed:512:D"));
        // "h" is a time: sent as a Shanghai time stamp.
        assertTrue(one, one.contains("h:20231115061320000:T"));
        P2pProvider.deliverListenResult("[{\"peer\":\"p2\"},{\"peer\":\"p3\"}]");
        idleWork();
        String both = awaitPayload("sendQueueCustom", "custom_data", "peer:p3:S").get("custom_data");
        // The p2 record is followed by the record separator in the same payload as p3, so both
        // array elements were sent as separate records.
        assertTrue(both, both.contains("|info||PEERRecord|peer:p2:S#@#"));
    }

    @Test
    public void resultsThatAreNoJsonObjectOrArrayRecordNothing() {
        for (String result : new String[]{null, "", "ok", "{broken", "[\"text\"]"}) {
            P2pProvider.deliverListenResult(result);
        }
        idleWork();
        // Checks the in-memory queue after the work thread has run, since nothing should reach the
        // collector.
        assertTrue(StatisticsService.getInstance().customQueue.isEmpty());
    }
}
