package com.fenmevik.tv.dtv;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenmevik.tv.common.AbstractChannelInfo;

/**
 * An information class that represents a Digital channel.
 * 
 * 
 */
public final class DtvChannelInfo extends AbstractChannelInfo {
    
    /**
     * Android uses this to rebuild a DtvChannelInfo from a parcel. The private parcel constructor
     * applies the AbstractChannelInfo part first.
     */
    public static final Creator<DtvChannelInfo> CREATOR = new Creator<DtvChannelInfo>() {
        @Override
        public DtvChannelInfo createFromParcel(final Parcel in) {
            return createInstance(in);
        };
        
        @Override
        public DtvChannelInfo[] newArray(final int size) {
            return createArray(size);
        };
        
        protected DtvChannelInfo createInstance(final Parcel in) {
            return new DtvChannelInfo(in);
        };
        
        protected DtvChannelInfo[] createArray(final int size) {
            return new DtvChannelInfo[size];
        };
    };
    
    /**
     * Indicates the unique broadcaster service ID of the channel.
     */
    private int serviceId = -1;
    
    /**
     * Indicates the value of Network ID of the channel.
     */
    private int networkId = 0;
    
    /**
     * Indicates the transport stream id of the channel.
     */
    private int transportStreamId = -1;
    
    /**
     * The service type of the channel.
     */
    private int serviceType = 0;
    
    /**
     * The frequency of the channel.
     */
    private int frequency = -1;
    
    /**
     * The symbol rate of the channel.
     */
    private int symbolRate = -1;
    
    /**
     * The modulation of the channel.
     */
    private int modulation = -1;
    
    /**
     * Set this channel visibility.
     */
    private int hidden = -1; 
    
    /**
     * The logical number of channel
     */
    protected int logicalNumber = -1;
    
    /**
     * Empty constructor.
     */
    public DtvChannelInfo() {
        super();
    }
    
    /**
     * Private constructor that builds the <b>DtvChannelInfo</b> object from a parcel.
     * 
     * @param in
     *            The <b>Parcel</b> object representing an
     *            <b>DtvChannelInfo</b> object.
     */
    private DtvChannelInfo(final Parcel in) {
        // The field initialisers run before readFromParcel, so the -1 and 0 defaults are
        // overwritten by the parcel values.
        super();
        /* Build object from parcel */
        readFromParcel(in);
    }
    
    /**
     * Write this instance of <b>DtvChannelInfo</b> to a parcel object.
     * 
     * @param out
     *            The <b>Parcel</b> object to write to.
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass fields go first. readFromParcel also calls super first, so the two sides
        // stay aligned only while both keep the superclass block at the front.
        super.writeToParcel(out, flags);
        out.writeInt(serviceId);
        out.writeInt(networkId);
        out.writeInt(transportStreamId);
        out.writeInt(serviceType);
        out.writeInt(frequency);
        out.writeInt(symbolRate);
        out.writeInt(modulation);
        // logicalNumber is written before hidden, which is not their declaration order.
        // readFromParcel reads them in this same order.
        out.writeInt(logicalNumber);
        out.writeInt(hidden);
    }
    
    /**
     * Read this instance of <b>DtvChannelInfo</b> from a parcel object.
     * 
     * @param in
     *            The <b>Parcel</b> object to read from.
     */
    @Override
    public void readFromParcel(final Parcel in) {
        // This must consume exactly what writeToParcel produced, in the same order, starting with
        // the superclass block.
        super.readFromParcel(in);
        serviceId = in.readInt();
        networkId = in.readInt();
        transportStreamId = in.readInt();
        serviceType = in.readInt();
        frequency = in.readInt();
        symbolRate = in.readInt();
        modulation = in.readInt();
        logicalNumber = in.readInt();
        hidden = in.readInt();
    }
    
}
