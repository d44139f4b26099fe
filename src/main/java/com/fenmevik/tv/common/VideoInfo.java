/*
 * Describes a video stream's format as ints and booleans and moves it across a Parcel. Every
 * field, booleans included, is written as an int in a fixed order, and readFromParcel reads them
 * back the same way. Fields are protected, and this class sets them only from a Parcel.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
	protected int width;
	protected int height;
	protected int colorDepth;
	protected boolean isInterlaced;
	protected boolean isHdr;
	protected int  frameRate;

	protected int profile;
	protected int bitRate;
	protected int codecType;
	
	protected boolean isSecure;
	
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

	/**
	 * Construct an empty video info.
	 */
	public VideoInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

    private VideoInfo(Parcel in) {
        readFromParcel(in);
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(colorDepth);
		// Booleans are stored as 1 for true and 0 for false.
		dest.writeInt(isInterlaced?1:0);
		dest.writeInt(isHdr?1:0);
		dest.writeInt(frameRate);
		
		dest.writeInt(profile);
		dest.writeInt(bitRate);
		dest.writeInt(codecType);
		
		dest.writeInt(isSecure?1:0);
	}

	public void readFromParcel(Parcel in) {
		width = in.readInt();
		height = in.readInt();
		colorDepth = in.readInt();
		// Only exactly 1 reads back as true; any other int, such as 2, gives false.
		isInterlaced = (in.readInt()==1);
		isHdr = (in.readInt()==1);
		frameRate = in.readInt();
		
		profile = in.readInt();
		bitRate = in.readInt();
		codecType = in.readInt();
		
		isSecure = (in.readInt()==1);
	}
}
