package com.fenmevik.tv.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        in.setDataPosition(0);

        ScreenShotInfo info = ScreenShotInfo.CREATOR.createFromParcel(in);
        assertEquals(in.dataSize(), in.dataPosition());
        Parcel out = Parcel.obtain();
        info.writeToParcel(out, 0);
        assertArrayEquals(in.marshall(), out.marshall());
    }
}
