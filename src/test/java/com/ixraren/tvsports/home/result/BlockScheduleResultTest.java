/*
 * Runs one answer per list key name and checks that Gson puts the items found under "dataItems",
 * "list" or "matchRecommend" into data.dataItems each time.
 */
package com.ixraren.tvsports.home.result;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockScheduleResultTest {

    @Test
    public void readsTheMatchesUnderEachListKey() {
        for (String key : new String[]{"dataItems", "list", "matchRecommend"}) {
            String answer = "{\"retCode\":\"0\",\"data\":{\"matchNum\":\"1\",\"" + key + "\":[{\"type\":\"1\","
                    + "\"matchInfo\":{\"matchId\":\"m1\",\"homeTeam\":{\"title\":\"A\",\"score\":\"2\"}},"
                    + "\"sectionInfo\":{\"sectionId\":\"s9\"}}]}}";

            BlockScheduleResult.DataItem item =
                    new Gson().fromJson(answer, BlockScheduleResult.class).data.dataItems.get(0);

            // The key is the assertion message, so a failure names the JSON key that was not read,
            // and all three field values must come through for every key.
            assertEquals(key, "m1", item.matchInfo.matchId);
            assertEquals(key, "2", item.matchInfo.homeTeam.score);
            assertEquals(key, "s9", item.sectionInfo.sectionId);
        }
    }
}
