/*
 * Carries a scan type integer across a Parcel, set to SCAN_TYPE_SEARCH when built through the
 * public constructor. scanType and readFromParcel are protected, so subclasses can reach this
 * state. CREATOR, however, always builds this base class.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanParametersBase implements Parcelable {

    public static final int SCAN_TYPE_SEARCH = 1;
    
    protected int scanType;
    
    public static final Parcelable.Creator<ScanParametersBase> CREATOR = new Parcelable.Creator<ScanParametersBase>() {
        public ScanParametersBase createFromParcel(Parcel in) {
            return new ScanParametersBase(in);
        }

        public ScanParametersBase[] newArray(int size) {
            return new ScanParametersBase[size];
        }
    };

    public ScanParametersBase() {
    	scanType = SCAN_TYPE_SEARCH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ScanParametersBase(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(scanType);
    }
    
    /**
     * Reads back the one int that writeToParcel writes, so the parcel must be positioned at that
     * value.
     */
    protected void readFromParcel(Parcel in) {
    	scanType = in.readInt();
    }

    @Override
    public String toString() {
        return "ScanParametersBase [mScanType=" + scanType + "]";
    }
}
