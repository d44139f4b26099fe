/*
 * Checks that a ScreenShotInfo parcel of four ints goes through ScreenShotInfo.CREATOR and passes
 * assertSurvives.
 */
package com.fenmevik.tv.picture;

import static com.fenmevik.tv.common.ParcelablesTest.assertSurvives;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotInfoTest {

    @Test
    public void survivesAParcel() {
        Parcel in = Parcel.obtain();
        in.writeInt(1);
        in.writeInt(0);
        in.writeInt(1280);
        in.writeInt(720);
        // The parcel is rewound so CREATOR reads from its first int rather than from the end of
        // what was written.
        in.setDataPosition(0);
        assertSurvives(ScreenShotInfo.CREATOR, in);
    }
}
