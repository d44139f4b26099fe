package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * The ConfigValue class holds a single config value. Its {@code type} tells which
 * of the value fields (integer, int array, range, byte array, boolean or string)
 * are in use and written to a parcel.
 */
public class ConfigValue implements Parcelable {

    /**
     * None type of value.
     *
     */
    public static final int TYPE_NONE          = 0;

    /**
     * Integer type of value.
     *
     */
    public static final int TYPE_INT           = 1;

    /**
     * Integer and range type of value.
     *
     */
    public static final int TYPE_INT_AND_RANGE = 7;

    /**
     * Int array type of value.
     *
     */
    public static final int TYPE_LIST          = 8;

    /**
     * Range type of value.
     *
     */
    public static final int TYPE_RANGE         = 14;

    /**
     * Custom data type of value.
     *
     */
    public static final int TYPE_CUSTOM        = 16;

    /**
     * String type of value.
     *
     */
    public static final int TYPE_STRING        = 32;

    /**
     * Boolean type of value.
     *
     */
    public static final int TYPE_BOOL          = 64;

    /**
     * Integer and list type of value.
     *
     */
    public static final int TYPE_INT_AND_LIST  = 128;

    //int
    private Integer intValue;

    //int array
    private int[] intArrayValue;

    //byte array
    private byte[] byteArrayValue;

    //boolean
    private Boolean booleanValue;

    //string
    private String stringValue;

    //type indicates the data type of value.
    private int type;

    //min/max is associated with the range types
    private Integer minValue;
    private Integer maxValue;

    public static final Parcelable.Creator<ConfigValue> CREATOR = new Parcelable.Creator<ConfigValue>() {
        public ConfigValue createFromParcel(Parcel in) {
            return new ConfigValue(in);
        }

        public ConfigValue[] newArray(int size) {
            return new ConfigValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private ConfigValue(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The constructor of ConfigValue. The {@code type} will be set to {@code 0} by default.
     */
    public ConfigValue() {
        // 0 is TYPE_NONE, so a fresh value parcels as the type int alone.
        type = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type goes first because the reader uses it to pick which fields follow. Every block here
        // must match readFromParcel in both condition and order.
        dest.writeInt(type);
        if(type == TYPE_INT || type == TYPE_INT_AND_RANGE || type == TYPE_INT_AND_LIST) {
            // Auto-unboxing: intValue must be set for these types or this throws
            // NullPointerException.
            dest.writeInt(intValue);
        }
        if(type == TYPE_INT_AND_LIST || type == TYPE_LIST || type == TYPE_RANGE) {
            // TYPE_RANGE carries the int array as well as min/max.
            dest.writeIntArray(intArrayValue);
        }
        if(type == TYPE_CUSTOM) {
            dest.writeByteArray(byteArrayValue);
        }

        if(type == TYPE_BOOL) {
            // booleanValue must be set for TYPE_BOOL; it goes out as 1 or 0.
            int value = booleanValue ? 1 : 0;
            dest.writeInt(value);
        }

        if(type == TYPE_STRING) {
            dest.writeString(stringValue);
        }
        // Bounds are written last. A null bound is sent as Integer.MIN_VALUE or Integer.MAX_VALUE,
        // so it reads back non-null, e.g. an unset max returns as 2147483647.
        if(type == TYPE_INT_AND_RANGE || type == TYPE_RANGE) {
            int min = minValue == null ? Integer.MIN_VALUE : (int) minValue;
            dest.writeInt(min);

            int max = maxValue == null ? Integer.MAX_VALUE : (int) maxValue;
            dest.writeInt(max);
        }
    }

    /**
     * Fields not used by the read type are left as they were, so reusing an instance can keep
     * stale values from an earlier read.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        // TYPE_NONE and unlisted types read nothing after the type int.
        if(type == TYPE_INT || type == TYPE_INT_AND_RANGE || type == TYPE_INT_AND_LIST) {
            intValue = in.readInt();
        }
        if(type == TYPE_INT_AND_LIST || type == TYPE_LIST || type == TYPE_RANGE) {
            intArrayValue = in.createIntArray();
        }
        if(type == TYPE_CUSTOM) {
            byteArrayValue = in.createByteArray();
        }
        if(type == TYPE_BOOL) {
            booleanValue = in.readInt() == 1 ? true : false;
        }
        if(type == TYPE_STRING) {
            stringValue = in.readString();
        }
        if(type == TYPE_INT_AND_RANGE || type == TYPE_RANGE) {
            minValue = in.readInt();
            maxValue = in.readInt();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ConfigValue [type=");
        sb.append(type);
        // TYPE_NONE and unknown types print only the type.
        switch(type) {
            case TYPE_INT:
                sb.append(", intValue=");
                sb.append(intValue);
                break;

            case TYPE_STRING:
                sb.append(", stringValue=");
                sb.append(stringValue);
                break;

            case TYPE_BOOL:
                sb.append(", booleanValue=");
                sb.append(booleanValue);
                break;
            case TYPE_INT_AND_LIST:
                sb.append(", intValue=");
                sb.append(intValue);
                sb.append(", intArrayValue=");
                sb.append(Arrays.toString(intArrayValue));
                break;
            case TYPE_LIST:
                sb.append(", intArrayValue=");
                sb.append(Arrays.toString(intArrayValue));
                break;
            case TYPE_INT_AND_RANGE:
                sb.append(", intValue=");
                sb.append(intValue);
                sb.append(", minValue=");
                sb.append(minValue);
                sb.append(", maxValue=");
                sb.append(maxValue);
                break;
            case TYPE_RANGE:
                sb.append(", intArrayValue=");
                sb.append(Arrays.toString(intArrayValue));
                sb.append(", minValue=");
                sb.append(minValue);
                sb.append(", maxValue=");
                sb.append(maxValue);
                break;
            case TYPE_CUSTOM:
                sb.append(", byteArrayValue=");
                sb.append(Arrays.toString(byteArrayValue));
                break;
        }
        sb.append("]");
        return sb.toString();
    }
}
