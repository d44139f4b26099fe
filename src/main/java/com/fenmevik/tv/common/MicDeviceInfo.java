/*
 * Holds a microphone device's id and name as two strings and moves them across a Parcel, id first
 * and then name. Both start as empty strings, but readFromParcel takes whatever the parcel holds,
 * which may be null.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

public class MicDeviceInfo implements Parcelable {
    //mic device id
    private String deviceId = new String("");
    //mic device name
    private String deviceName = new String("");

    public MicDeviceInfo() {
    }

    public static final Parcelable.Creator<MicDeviceInfo> CREATOR = new Parcelable.Creator<MicDeviceInfo>() {
        public MicDeviceInfo createFromParcel(Parcel in) {
            return new MicDeviceInfo(in);
        }

        public MicDeviceInfo[] newArray(int size) {
            return new MicDeviceInfo[size];
        }
    };

    private MicDeviceInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
    }

    /**
     * Must read in the same order that writeToParcel writes, or the id and name would be swapped.
     */
    public void readFromParcel(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
    }

}
