package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An information class that defines the properties of a broadcast subtitle language. 
 * 
 */
public class DtvSubtitleInfo implements Parcelable {
    
    /**
     * Android uses this to rebuild a DtvSubtitleInfo from a parcel, through the private parcel
     * constructor.
     */
    public static final Creator<DtvSubtitleInfo> CREATOR = new Creator<DtvSubtitleInfo>() {
        @Override
        public DtvSubtitleInfo createFromParcel(final Parcel in) {
            return createInstance(in);
        };

        @Override
        public DtvSubtitleInfo[] newArray(final int size) {
            return createArray(size);
        };

        protected DtvSubtitleInfo createInstance(final Parcel in) {
            return new DtvSubtitleInfo(in);
        };

        protected DtvSubtitleInfo[] createArray(final int size) {
            return new DtvSubtitleInfo[size];
        };
    };
    
    /** The language in the subtitle.*/
    protected String language;

    /** The type in the subtitle.*/
    protected String type;

    /**
     * Empty constructor.
     */
    public DtvSubtitleInfo() {
        
    }
    
    /**
     * Private constructor that builds the <b>DtvSubtitleInfo</b> object from a parcel.
     * 
     * @param in
     *            The <b>Parcel</b> object representing the <b>DtvSubtitleInfo</b>
     *            object.
     */
    private DtvSubtitleInfo(final Parcel in) {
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
        // Only the two strings are written, language then type. readFromParcel must read them in
        // the same order.
        dest.writeString(this.language);
        dest.writeString(this.type);
    }

    /**
     * Reads the fields of this object from a parcel.
     * 
     * @param in
     *            The <b>Parcel</b> object to read from.
     */
    public void readFromParcel(final Parcel in) {
        // This mirrors writeToParcel. Swapping these two reads would silently swap language and
        // type.
        this.language = in.readString();
        this.type = in.readString();
    }
}
