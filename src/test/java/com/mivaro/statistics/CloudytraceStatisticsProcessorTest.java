package com.mivaro.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ct0000.ct0001.tasks.StatisticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudytraceStatisticsProcessorTest extends StatisticsTestBase {

    @Test
    public void appStartFetchesTheSamplingSettings() {
        assertTrue(server.collector.samplingRequests().contains("tvsports"));
        assertEquals("127.0.0.1", StatisticsService.getInstance().getStorage().getValue("publicIP"));
    }
}
