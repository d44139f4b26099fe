/*
 * Round-trip checks for the DTV parcelables using the shared assertSurvives, plus the equality
 * rules of EpgEventInfo.
 */
package com.fenmevik.tv.dtv;

import static com.fenmevik.tv.common.ParcelablesTest.assertSurvives;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DtvParcelablesTest {

    /**
     * Only the ID and the name vary, so two calls with the same arguments give parcels with equal
     * content.
     */
    private static Parcel event(int eventId, String name) {
        Parcel p = Parcel.obtain();
        p.writeInt(eventId);
        p.writeString(name);
        p.writeString("Live from the stadium");
        p.writeInt(4);            // genre
        p.writeInt(12);           // parental rating
        p.writeInt(1);            // scrambled
        p.writeLong(1000L);       // original start
        p.writeLong(1060L);       // start
        p.writeLong(1800L);       // duration
        p.writeLong(2860L);       // end
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void epgEventSurvivesAParcelAndEqualsItsCopy() {
        EpgEventInfo event = assertSurvives(EpgEventInfo.CREATOR, event(42, "Final"));
        assertEquals(12, event.getParentalRating());
        // The expected 2800 is the original start 1000 plus the duration 1800. It is not the
        // written end 2860, which is start 1060 plus 1800.
        assertEquals(2800L, event.getEndTimeOnDtvTime());

        // A copy read from a fresh parcel is equal and has the same hash. A null name or a
        // different ID makes the events unequal.
        EpgEventInfo copy = EpgEventInfo.CREATOR.createFromParcel(event(42, "Final"));
        assertEquals(event, copy);
        assertEquals(event.hashCode(), copy.hashCode());
        assertNotEquals(event, EpgEventInfo.CREATOR.createFromParcel(event(42, null)));
        assertNotEquals(event, EpgEventInfo.CREATOR.createFromParcel(event(43, "Final")));
    }

    @Test
    public void audioAndSubtitleInfosSurviveAParcel() {
        // Audio parcel holds language code, name, codec, sample rate and channel count, in read
        // order.
        Parcel audio = Parcel.obtain();
        audio.writeString("eng");
        audio.writeString("English");
        audio.writeInt(3);        // codec
        audio.writeInt(48000);    // sample rate
        audio.writeInt(6);        // channels
        audio.setDataPosition(0);
        assertSurvives(DtvAudioInfo.CREATOR, audio);

        // The subtitle parcel holds only two strings.
        Parcel subtitle = Parcel.obtain();
        subtitle.writeString("deu");
        subtitle.writeString("dvb");
        subtitle.setDataPosition(0);
        assertSurvives(DtvSubtitleInfo.CREATOR, subtitle);
    }
}
