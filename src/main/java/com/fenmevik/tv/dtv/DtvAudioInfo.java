package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An information class that defines the properties of a broadcast audio language. 
 * 
 */
public class DtvAudioInfo implements Parcelable {
    
    /**
     * Android uses this to rebuild a DtvAudioInfo from a parcel. Both calls go through the
     * protected helpers, so the construction and array steps sit in one place each.
     */
    public static final Creator<DtvAudioInfo> CREATOR = new Creator<DtvAudioInfo>() {
        @Override
        public DtvAudioInfo createFromParcel(final Parcel in) {
            return createInstance(in);
        };

        @Override
        public DtvAudioInfo[] newArray(final int size) {
            return createArray(size);
        };

        protected DtvAudioInfo createInstance(final Parcel in) {
            return new DtvAudioInfo(in);
        };

        protected DtvAudioInfo[] createArray(final int size) {
            return new DtvAudioInfo[size];
        };
    };
    
    /** The language in the audio.*/
    protected String language;
    
    /** The label in the audio.*/
    protected String label;

    /** The channel count in the audio.*/
    protected int channelCount;

    /** The codec in the audio.*/
    protected int codecType;

    /** The sample rate in the audio.*/
    protected int sampleRate;

    /**
     * Empty constructor.
     */
    public DtvAudioInfo() {
        
    }

    /**
     * Private constructor that builds the <b>DtvAudioInfo</b> object from a parcel.
     * 
     * @param in
     *            The <b>Parcel</b> object representing the <b>DtvAudioInfo</b>
     *            object.
     */
    private DtvAudioInfo(final Parcel in) {
        /* Build object from parcel */
        readFromParcel(in);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is language, label, codecType, sampleRate, channelCount. This is not the
        // field declaration order. readFromParcel must read in exactly this order, or every later
        // field gets the wrong value.
        dest.writeString(this.language);
        dest.writeString(this.label);
        dest.writeInt(this.codecType);
        dest.writeInt(this.sampleRate);
        dest.writeInt(this.channelCount);
    }

    /**
     * Reads the fields of this object from a parcel.
     * 
     * @param in
     *            The <b>Parcel</b> object to read from.
     */
    public void readFromParcel(final Parcel in) {
        // This mirrors writeToParcel field for field. Adding, removing or reordering a field here
        // needs the same change there.
        this.language = in.readString();
        this.label = in.readString();
        this.codecType = in.readInt();
        this.sampleRate = in.readInt();
        this.channelCount = in.readInt();
    }
}
