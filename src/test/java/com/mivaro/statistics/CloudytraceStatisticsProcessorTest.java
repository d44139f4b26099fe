package com.mivaro.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.crash.KeyValueStore;
import app.crash.LocationInfo;
import ct0000.ct0001.tasks.StatisticsService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudytraceStatisticsProcessorTest extends StatisticsTestBase {

    @BeforeClass
    public static void locateThisMachine() {
        server.collector.setLocation("127.0.0.1", "江苏省", "苏州");
    }

    @Test
    public void appStartFetchesTheSamplingSettingsThenLocatesTheDevice() {
        assertTrue(server.collector.samplingRequests().contains("tvsports"));
        KeyValueStore storage = StatisticsService.getInstance().getStorage();
        assertEquals("127.0.0.1", storage.getValue("publicIP"));

        // The device is located once per process, after settings have come in: the SDK's next
        // fetch does it here, where earlier tests' SDKs of this JVM may have used up the once.
        LocationInfo.locationEnabled = true;
        StatisticsService.getInstance().getUploader().uploadSampling();
        assertEquals("1", storage.getValue("locationCode"));
        assertEquals("江苏", storage.getValue("locationProvince"));
        assertEquals("苏州市", storage.getValue("locationCity"));
    }
}
