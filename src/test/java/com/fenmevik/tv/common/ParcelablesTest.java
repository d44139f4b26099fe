/*
 * Round-trip checks for the TV parcelables. Each parcel is written field by field, read back
 * through the class's CREATOR, and the bytes written back out are compared with the input.
 * assertSurvives is public and static so the DTV tests can reuse it.
 */
package com.fenmevik.tv.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    /** A parcel as the TV service writes it, field by field. */
    private static Parcel parcel(Object... fields) {
        Parcel p = Parcel.obtain();
        for (Object f : fields) {
            // The field's runtime type picks the writer. Anything else is cast to String, so null
            // is written as a null string and any other type throws ClassCastException.
            if (f instanceof Integer) p.writeInt((Integer) f);
            else if (f instanceof Long) p.writeLong((Long) f);
            else if (f instanceof int[]) p.writeIntArray((int[]) f);
            else if (f instanceof byte[]) p.writeByteArray((byte[]) f);
            else p.writeString((String) f);
        }
        // Rewinds the parcel so the creator reads from the first field.
        p.setDataPosition(0);
        return p;
    }

    /** Reads the object off the parcel, checks it took all of it and that it writes it back alike. */
    public static <T extends Parcelable> T assertSurvives(Parcelable.Creator<T> creator, Parcel in) {
        T read = creator.createFromParcel(in);
        // Position equal to size shows the creator read exactly the fields written, no more and no
        // fewer.
        assertEquals(in.dataSize(), in.dataPosition());
        Parcel out = Parcel.obtain();
        read.writeToParcel(out, 0);
        // The raw bytes are compared, so the write-back must match both the field order and the
        // encoding.
        assertArrayEquals(in.marshall(), out.marshall());
        return read;
    }

    private static void assertConfigValue(String expected, Object... fields) {
        assertEquals(expected, assertSurvives(ConfigValue.CREATOR, parcel(fields)).toString());
    }

    @Test
    public void configValueOfEachTypeSurvivesAParcel() {
        // The type decides which fields are read and printed. For example, TYPE_INT_AND_RANGE
        // reads 5, 0, 10 as the value, the minimum and the maximum.
        assertConfigValue("ConfigValue [type=0]", ConfigValue.TYPE_NONE);
        assertConfigValue("ConfigValue [type=1, intValue=5]", ConfigValue.TYPE_INT, 5);
        assertConfigValue("ConfigValue [type=7, intValue=5, minValue=0, maxValue=10]",
                ConfigValue.TYPE_INT_AND_RANGE, 5, 0, 10);
        assertConfigValue("ConfigValue [type=128, intValue=2, intArrayValue=[1, 2, 3]]",
                ConfigValue.TYPE_INT_AND_LIST, 2, new int[] {1, 2, 3});
        assertConfigValue("ConfigValue [type=8, intArrayValue=[4]]", ConfigValue.TYPE_LIST, new int[] {4});
        assertConfigValue("ConfigValue [type=14, intArrayValue=[1, 2], minValue=-3, maxValue=9]",
                ConfigValue.TYPE_RANGE, new int[] {1, 2}, -3, 9);
        assertConfigValue("ConfigValue [type=16, byteArrayValue=[7, 8]]",
                ConfigValue.TYPE_CUSTOM, new byte[] {7, 8});
        assertConfigValue("ConfigValue [type=32, stringValue=hdmi]", ConfigValue.TYPE_STRING, "hdmi");
        // The boolean is carried as an int, so the written 1 reads back as true.
        assertConfigValue("ConfigValue [type=64, booleanValue=true]", ConfigValue.TYPE_BOOL, 1);
    }

    @Test
    public void programInfoSurvivesAParcel() {
        // Values are given in the order the ProgramInfo creator reads them: strings, ints and
        // longs mixed.
        assertSurvives(ProgramInfo.CREATOR, parcel("P1", 2, 3L, "Final", "http://u", 100L, 200L, 100L,
                4, 5, "desc", 6L, "Sports 1", "logo.png", "sid9", 7, 2, 11, 12));
    }

    @Test
    public void smallInfosSurviveAParcel() {
        assertSurvives(VideoInfo.CREATOR, parcel(1920, 1080, 10, 1, 0, 50, 3, 8000, 27, 1));
        assertSurvives(MicDeviceInfo.CREATOR, parcel("mic-1", "Remote mic"));
        assertSurvives(ChannelFilter.CREATOR, parcel(3));
        assertSurvives(ScanParametersBase.CREATOR, parcel(2));
    }
}
