/*
 * Holds one EPG event and carries it between processes as a Parcelable, writing its ten fields in
 * a fixed order that readFromParcel reads back in the same order. Times are treated as seconds:
 * the DTV-time getters use only originalStartTime and durationTime, while the system-time getters
 * add an offset computed on every call from the wall clock and a native DTV clock query. equals
 * and hashCode cover the same ten fields.
 */
package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.fenmevik.tv.service.handlers.TvNative;

public class EpgEventInfo implements Parcelable {
    
    /**
     * Unmarshalling goes through the private Parcel constructor, so the parcel must have been
     * filled by this class's writeToParcel for the fields to line up.
     */
    public static final Creator<EpgEventInfo> CREATOR = new Creator<EpgEventInfo>() {
        @Override
        public EpgEventInfo createFromParcel(final Parcel in) {
            return createInstance(in);
        };
        @Override
        public EpgEventInfo[] newArray(final int size) {
            return createArray(size);
        };
        protected EpgEventInfo createInstance(final Parcel in) {
            return new EpgEventInfo(in);
        };
        protected EpgEventInfo[] createArray(final int size) {
            return new EpgEventInfo[size];
        };
    };
    
    private int eventId;
    private String name;
    private String description;
    private short genre;
    private short parentalRating;
    private boolean scrambled;
    /**
     * All four times are in seconds; toString multiplies by 1000 because DateFormat.format expects
     * milliseconds, so a value of 3600 prints as one hour past the epoch in local time.
     */
    private long originalStartTime;
    private long startTime;
    private long durationTime;
    private long endTime;

    public EpgEventInfo() {
    }
    
    private EpgEventInfo(final Parcel in) {
        readFromParcel(in);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Write to parcel
     * 
     * @param out the parcel
     * @param flags the flag
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The write order here must match readFromParcel exactly; adding, removing or reordering a
        // field on one side alone shifts every later value.
        out.writeInt(this.eventId);
        out.writeString(this.name);
        out.writeString(this.description);
        // The two short fields are written as ints and cast back to short on reading, which loses
        // nothing since the values started as shorts.
        out.writeInt(this.genre);
        out.writeInt(this.parentalRating);
        // The boolean is stored as 1 or 0; reading treats only 1 as true, so any other int read
        // back gives false.
        out.writeInt(this.scrambled ? 1 : 0);
        out.writeLong(this.originalStartTime);
        out.writeLong(this.startTime);
        out.writeLong(this.durationTime);
        out.writeLong(this.endTime);
    }

    /**
     * Read from parcel
     * 
     * @param in the parcel
     */
    private void readFromParcel(final Parcel in) {
        this.eventId = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.genre = (short) in.readInt();
        this.parentalRating = (short) in.readInt();
        this.scrambled = in.readInt() == 1 ? true : false;
        this.originalStartTime = in.readLong();
        this.startTime = in.readLong();
        this.durationTime = in.readLong();
        this.endTime = in.readLong();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName());
        sb.append(" [eventId=").append(this.eventId);
        sb.append(", name=").append(this.name);
        sb.append(", description=").append(this.description);
        sb.append(", genre=").append(this.genre);
        sb.append(", parentalRating=").append(this.parentalRating);
        sb.append(", isScrambled=").append(this.scrambled);
        sb.append(", originalStartTime=").append(this.originalStartTime);
        sb.append("(").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", this.originalStartTime * 1000L)).append(")");
        sb.append(", startTime=").append(this.startTime);
        sb.append("(").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", this.startTime * 1000L)).append(")");
        sb.append(", durationTime=").append(this.durationTime);
        sb.append(", endTime=").append(this.endTime);
        sb.append("(").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", this.endTime * 1000L)).append(")");
        // The system-time entries call getSystemTimeOffset, so printing this object queries the
        // native DTV clock and the two system times may use slightly different offsets.
        sb.append(", getStartTimeOnDtvTime=").append(getStartTimeOnDtvTime());
        sb.append("(").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", getStartTimeOnDtvTime() * 1000L)).append(")");
        sb.append(", getEndTimeOnDtvTime=").append(getEndTimeOnDtvTime());
        sb.append("(").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", getEndTimeOnDtvTime() * 1000L)).append(")");
        sb.append(", getStartTimeOnSystemTime=").append(getStartTimeOnSystemTime());
        sb.append("(").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", getStartTimeOnSystemTime() * 1000L)).append(")");
        sb.append(", getEndTimeOnSystemTime=").append(getEndTimeOnSystemTime());
        sb.append("(").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", getEndTimeOnSystemTime() * 1000L)).append(")");
        sb.append("]");
        return sb.toString();
    }
    
    public int getEventId() {
        return this.eventId;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public short getGenre() {
        return this.genre;
    }
    
    public short getParentalRating() {
        return this.parentalRating;
    }

    public boolean isScrambled() {
        return this.scrambled;
    }
    
    public long getOriginalStartTime() {
        return this.originalStartTime;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    public long getDurationTime() {
        return this.durationTime;
    }
    
    public long getEndTime() {
        return this.endTime;
    }
    
    public long getStartTimeOnDtvTime() {
        return this.originalStartTime;
    }
    
    public long getEndTimeOnDtvTime() {
        // Derived from originalStartTime plus durationTime, not from the endTime field, so with
        // originalStartTime 1000 and durationTime 1800 this gives 2800 whatever endTime holds.
        return this.originalStartTime + this.durationTime;
    }
    
    public long getStartTimeOnSystemTime() {
        return this.originalStartTime + getSystemTimeOffset();
    }
    
    public long getEndTimeOnSystemTime() {
        // Computes its own offset, so a start and end read in separate calls can differ by any
        // change in the offset between the calls.
        return this.originalStartTime + this.durationTime + getSystemTimeOffset();
    }
    
    /**
     * Returns the offset in seconds between the system time and the DTV time.
     */
    public long getSystemTimeOffset() {
        // systemTime is in milliseconds and the difference with dtvTime is treated as milliseconds
        // too; integer division by 1000 truncates toward zero, so 2500 gives 2 and -2500 gives -2.
        final long systemTime = System.currentTimeMillis();
        final Long dtvTime = new Long(0);
        TvNative.dtv_getDtvCurrentTime_native(dtvTime);
        return (systemTime - dtvTime) / 1000;
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Two events are equal only when all ten fields match, with names and descriptions
        // compared null-safely.
        if (obj != null && obj instanceof EpgEventInfo) {
            final EpgEventInfo that = (EpgEventInfo) obj;
            return that.getEventId() == getEventId() &&
                    that.getStartTime() == getStartTime() &&
                    that.getEndTime() == getEndTime() &&
                    that.getDurationTime() == getDurationTime() &&
                    that.getOriginalStartTime() == getOriginalStartTime() &&
                    that.getGenre() == getGenre() &&
                    that.getParentalRating() == getParentalRating() &&
                    that.isScrambled() == isScrambled() &&
                    (that.getName() == null ? getName() == null : that.getName().equals(getName())) &&
                    (that.getDescription() == null ? getDescription() == null : that.getDescription().equals(getDescription()));
        }
        // For null or any object that is not an EpgEventInfo this falls back to Object.equals,
        // which returns false for them.
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 5;
        result = prime * result + (this.scrambled ? 1 : 0);
        result = prime * result + this.eventId;
        result = prime * result + this.genre;
        result = prime * result + this.parentalRating;
        // Each long is folded into an int by XOR of its high and low 32 bits, hashing exactly the
        // fields equals compares; for 0x100000005 that is 0x100000005 XOR 1, whose low 32 bits
        // give 4.
        result = prime * result + (int)(this.originalStartTime ^ (this.originalStartTime >>>32));
        result = prime * result + (int)(this.startTime ^ (this.startTime >>>32));
        result = prime * result + (int)(this.durationTime ^ (this.durationTime >>>32));
        result = prime * result + (int)(this.endTime ^ (this.endTime >>>32));
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
        return result;
    }
}
