/*
 * Carries one program's details together with its channel's data. writeToParcel writes every field
 * in a fixed order, and readFromParcel reads them back in the same order, ending with a
 * count-prefixed list of category ids. toString formats the start and end times through
 * formatTime, which treats them as seconds. clone relies on Object.clone, a shallow copy, so the
 * category list object is shared between a copy and its source.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The ProgramInfo class contain information that being relative with a certain program
 * or shows, such like a movie play info, together with the data of its TV channel.
 *
 */
public class ProgramInfo implements Parcelable, Cloneable {
    private static final String TAG = ProgramInfo.class.getSimpleName();

    /****************** program related data ***********************/
    private String programCode;
    private int programType;
    private long timestamp;
    private String programName;
    private String programUrl;
    /**
     * UTC time in seconds.
     */
    private long startTime;
    /**
     * UTC time in seconds.
     */
    private long endTime;
    private long duration;

    private int serialNum;
    private int totalNum;
    private String programDesc;

    //those channel related data
    private long channelId;

    private String channelName;
    private String channelLogo;
    private String channelSid;
    private int channelLevel;

    // The content category of the ProgramInfo.
    private List<Integer> categoryIds;


    /**
     * Used only by CREATOR to rebuild an instance from a Parcel.
     */
    private ProgramInfo(Parcel in) {
        readFromParcel(in);
    }

    public ProgramInfo() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only the first category id is printed, and the list must hold at least one entry
        // whenever it is non-null.
        sb.append("ProgramInfo  [channelId: ").append(channelId)
                .append(", channelLevel: ").append(channelLevel)
                .append(", channelLogo: ").append(channelLogo)
                .append(", channelName: ").append(channelName)
                .append(", channelSID: ").append(channelSid)
                .append(", duration: ").append(duration)
                .append(", endTime: ").append(formatTime(endTime))
                .append(", startTime: ").append(formatTime(startTime))
                .append(", ProgramCode: ").append(programCode)
                .append(", programName: ").append(programName)
                .append(", programUrl: ").append(programUrl)
                .append(", programType: ").append(programType)
                .append(", serialNum: ").append(serialNum)
                .append(", totalNum: ").append(totalNum)
                .append(", categoryId: ").append(categoryIds != null ? categoryIds.get(0) : null)
                .append("]");
        return sb.toString();
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static String formatTime(long time) {
        // Seconds are multiplied by 1000 because DateFormat.format takes milliseconds, and the
        // result is shown in the device's local time zone. For example, 60 becomes 60000 ms, one
        // minute after the epoch. The kk pattern gives hours 1 to 24, so midnight prints as 24.
        return (String) DateFormat.format("yyyy-MM-dd kk:mm:ss", time * 1000);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programCode);
        dest.writeInt(programType);
        dest.writeLong(timestamp);
        dest.writeString(programName);
        dest.writeString(programUrl);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeInt(serialNum);
        dest.writeInt(totalNum);
        dest.writeString(programDesc);
        dest.writeLong(channelId);
        dest.writeString(channelName);
        dest.writeString(channelLogo);
        dest.writeString(channelSid);
        dest.writeInt(channelLevel);
        // A null list is written as size 0. Since readFromParcel skips the list on 0, both a null
        // and an empty list come back as null through CREATOR.
        int size = categoryIds != null ? categoryIds.size() : 0;
        dest.writeInt(size);

        for (int i = 0; i < size; i++) {
            dest.writeInt(categoryIds.get(i));
        }
    }

    /**
     * Must mirror writeToParcel field for field. A change to the order in one method has to be
     * made in the other, or every later field reads the wrong bytes.
     */
    public void readFromParcel(Parcel in) {
        programCode = in.readString();
        programType = in.readInt();
        timestamp = in.readLong();
        programName = in.readString();
        programUrl = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        serialNum = in.readInt();
        totalNum = in.readInt();
        programDesc = in.readString();
        channelId = in.readLong();
        channelName = in.readString();
        channelLogo = in.readString();
        channelSid = in.readString();
        channelLevel = in.readInt();
        int size = in.readInt();

        // A count of zero or less skips the list and leaves categoryIds as it was. When called on
        // a reused object, an earlier list survives.
        if (size > 0) {
            categoryIds = new ArrayList<Integer>();

            for (int i = 0; i < size; i++) {
                categoryIds.add(in.readInt());
            }
        }
    }

    public static final Parcelable.Creator<ProgramInfo> CREATOR = new Parcelable.Creator<ProgramInfo>() {
        public ProgramInfo createFromParcel(Parcel in) {
            return new ProgramInfo(in);
        }

        public ProgramInfo[] newArray(int size) {
            return new ProgramInfo[size];
        }
    };

}
