/*
 * Carries one channel type integer across a Parcel. writeToParcel and readFromParcel handle that
 * single int, and CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelFilter implements Parcelable {
    private int channelType;

    public static final Parcelable.Creator<ChannelFilter> CREATOR = new Parcelable.Creator<ChannelFilter>() {
        public ChannelFilter createFromParcel(Parcel in) {
            return new ChannelFilter(in);
        }

        public ChannelFilter[] newArray(int size) {
            return new ChannelFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No public constructor exists, so CREATOR is the only way to obtain an instance.
     */
    private ChannelFilter(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelType);
    }

    private void readFromParcel(Parcel in) {
        channelType = in.readInt();
    }
}
