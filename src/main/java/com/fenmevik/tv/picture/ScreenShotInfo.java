/*
 * Moves two boolean flags, a width and a height through an Android Parcel, writing each as an int
 * in a fixed order that readFromParcel reads back in the same order.
 */
package com.fenmevik.tv.picture;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenShotInfo implements Parcelable{

    protected boolean firstFlag;
    protected boolean secondFlag;
    protected int width;
    protected int height;

    /**
     * Rebuilds instances via the private Parcel constructor, which is the only constructor shown.
     */
    public static final Parcelable.Creator<ScreenShotInfo> CREATOR = new Parcelable.Creator<ScreenShotInfo>() {
        public ScreenShotInfo createFromParcel(Parcel in) {
            return new ScreenShotInfo(in);
        }

        public ScreenShotInfo[] newArray(int size) {
            return new ScreenShotInfo[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    private ScreenShotInfo(Parcel in) {
        readFromParcel(in);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as 1 or 0, and the write order must match readFromParcel.
        dest.writeInt(firstFlag ? 1 : 0);
        dest.writeInt(secondFlag ? 1 : 0);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public void readFromParcel(Parcel dest) {
        // Any int other than 1 reads back as false.
        firstFlag = dest.readInt() == 1 ? true : false;
        secondFlag = dest.readInt() == 1 ? true : false;
        width = dest.readInt();
        height = dest.readInt();
    }
}
