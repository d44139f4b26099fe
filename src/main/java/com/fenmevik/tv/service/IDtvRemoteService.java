/*
 * Defines a cross-process Binder contract for a remote service, plus the two halves that carry
 * each call. Its methods exchange ints, longs, strings and Parcelable channel, audio, subtitle,
 * stats and EPG records. On the server, the Stub unpacks each incoming call from a Parcel and
 * calls the matching abstract method. On the client, the proxy packs arguments, sends them through
 * IBinder.transact and unpacks the reply. Both halves share one descriptor and one table of
 * transaction codes, and for every call the proxy must write, and the Stub read, the same fields
 * in the same order. asInterface chooses between a local object and a new proxy.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.fenmevik.tv.common.ChannelFilter;
import com.fenmevik.tv.dtv.DtvAudioInfo;
import com.fenmevik.tv.dtv.DtvChannelInfo;
import com.fenmevik.tv.dtv.DtvChannelsStats;
import com.fenmevik.tv.dtv.DtvScanParameters;
import com.fenmevik.tv.dtv.DtvSubtitleInfo;
import com.fenmevik.tv.dtv.EpgEventInfo;
import com.fenmevik.tv.dtv.FrequencyRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method declares RemoteException because, through the proxy, a call can fail in transport
 * or carry back an exception raised on the server. An object returned locally by asInterface is
 * called directly, with no Parcel involved.
 */
public interface IDtvRemoteService extends IInterface {


    /**
     * Server-side base class: a concrete service extends it, implements the interface methods and
     * is handed out as an IBinder. Incoming transactions arrive in onTransact, which decodes the
     * arguments and calls those methods on this same object. It also holds asInterface, the proxy
     * class, the descriptor and the transaction codes, so client and server compile against one
     * shared table.
     */
    public static abstract class Stub extends Binder implements IDtvRemoteService {

        /**
         * Converts an IBinder, for example one received when binding to the service, into the
         * interface type. A null binder gives null, so callers must handle a missing service
         * before using the result.
         */
        public static IDtvRemoteService asInterface(IBinder obj)  {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an owner only when the binder lives in this process and
            // is registered under the same descriptor. In that case calls skip marshalling
            // entirely: arguments are passed by reference, and changes the implementation makes to
            // argument objects are seen by the caller directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDtvRemoteService) {
                return (IDtvRemoteService) iin;
            } else {
                // Any other binder, usually a reference into another process, is wrapped in a new
                // proxy each time. The proxy keeps nothing but the binder, so several proxies over
                // one binder behave identically.
                return new Proxy2(obj);
            }
        }

        /**
         * Runs on a Binder thread of the serving process, not on the caller's thread, so
         * implementations can be entered by several clients at once. Each case reads arguments in
         * exactly the order the matching proxy method wrote them, calls the implementation, then
         * writes the status header and results. Returning true tells Binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {

                // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with
                // the descriptor and needs no token check, so a caller can identify the service
                // before making any real call.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startScan:
                    // enforceInterface reads the token that the proxy wrote first with
                    // writeInterfaceToken, and throws SecurityException if it is not this
                    // descriptor. That stops a parcel built for another interface from being
                    // decoded as these fields. Every following case begins the same way.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the caller passed null. Any non-zero value means
                    // the object's fields follow and are rebuilt by its CREATOR. For example, a
                    // proxy call with null sends only a 0, and startScan then receives null.
                    DtvScanParameters scanParams = (data.readInt() != 0) ? DtvScanParameters.CREATOR.createFromParcel(data)
                            : null;
                    int scanResult = startScan(scanParams);
                    // The success header must go in before any result, because the proxy's
                    // readException consumes it first. If the implementation throws instead, this
                    // line is never reached and Binder reports the exception in the reply, which
                    // readException rethrows in the client.
                    reply.writeNoException();
                    reply.writeInt(scanResult);
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_isReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean ready = isReady();
                    reply.writeNoException();
                    // Booleans cross as ints, true as 1 and false as 0. The proxy reads any
                    // non-zero value as true.
                    reply.writeInt((ready) ? 1 : 0);
                    return true;
                case TRANSACTION_queryFrequencyRange:
                    data.enforceInterface(DESCRIPTOR);
                    String modulation = data.readString();
                    // The caller's range object is never sent, only the string. The server
                    // therefore starts from a newly constructed FrequencyRange for the
                    // implementation to fill, and returns both the result code and that object.
                    FrequencyRange frequencyRange = new FrequencyRange();
                    int rangeResult = queryFrequencyRange(modulation, frequencyRange);
                    reply.writeNoException();
                    reply.writeInt(rangeResult);
                    // Written after the result int, with a 1 flag ahead of the contents, to match
                    // the proxy, which reads the result first and then the flag.
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is being
                    // written as a returned value.
                    if (frequencyRange != null) {
                        reply.writeInt(1);
                        frequencyRange.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_queryAudioInfo:
                    data.enforceInterface(DESCRIPTOR);
                    DtvAudioInfo audioInfo;
                    // An in-out argument. The caller's copy arrives here, or null, and the
                    // implementation may modify it. The same instance is then written back below,
                    // so the proxy can copy the changes into the caller's own object.
                    if ((0 != data.readInt())) {
                        audioInfo = DtvAudioInfo.CREATOR.createFromParcel(data);
                    } else {
                        audioInfo = null;
                    }
                    int audioResult = queryAudioInfo(audioInfo);
                    reply.writeNoException();
                    reply.writeInt(audioResult);
                    // A null received from the caller stays null, so only a 0 is written and the
                    // proxy leaves its side untouched. Otherwise the possibly modified object
                    // follows the result int.
                    if (audioInfo != null) {
                        reply.writeInt(1);
                        audioInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_checkValue:
                    data.enforceInterface(DESCRIPTOR);
                    // One int in, one int out. The marshalling only carries the values; their
                    // meaning belongs to the implementation. The same shape repeats in several
                    // cases below that differ only in transaction code and method called.
                    int property = data.readInt();
                    int checkResult = checkValue(property);
                    reply.writeNoException();
                    reply.writeInt(checkResult);
                    return true;
                case TRANSACTION_getTotalChannels:
                    data.enforceInterface(DESCRIPTOR);
                    int totalChannels = getTotalChannels();
                    reply.writeNoException();
                    reply.writeInt(totalChannels);
                    return true;
                case TRANSACTION_getSignal:
                    data.enforceInterface(DESCRIPTOR);
                    int signalParam = data.readInt();
                    int signal = getSignal(signalParam);
                    reply.writeNoException();
                    reply.writeInt(signal);
                    return true;
                case TRANSACTION_getChannelCount:
                    data.enforceInterface(DESCRIPTOR);
                    int channelCount = getChannelCount();
                    reply.writeNoException();
                    reply.writeInt(channelCount);
                    return true;
                case TRANSACTION_getProgramCount:
                    data.enforceInterface(DESCRIPTOR);
                    int programCount = getProgramCount();
                    reply.writeNoException();
                    reply.writeInt(programCount);
                    return true;
                case TRANSACTION_containsChannels:
                    data.enforceInterface(DESCRIPTOR);
                    ChannelFilter containsFilter;
                    if ((0 != data.readInt())) {
                        // The same 1/0 presence convention is used for ChannelFilter in the
                        // containsChannels, applyFilter, countChannels and getFilteredChannels
                        // cases. An implementation of any of them can therefore receive a null
                        // filter.
                        containsFilter = ChannelFilter.CREATOR.createFromParcel(data);
                    } else {
                        containsFilter = null;
                    }
                    boolean contains = containsChannels(containsFilter);
                    reply.writeNoException();
                    reply.writeInt(contains ? 1 : 0);
                    return true;
                case TRANSACTION_applyFilter:
                    data.enforceInterface(DESCRIPTOR);
                    ChannelFilter filterToApply;
                    if ((0 != data.readInt())) {
                        filterToApply = ChannelFilter.CREATOR.createFromParcel(data);
                    } else {
                        filterToApply = null;
                    }
                    boolean applied = applyFilter(filterToApply);
                    reply.writeNoException();
                    reply.writeInt(applied ? 1 : 0);
                    return true;
                case TRANSACTION_selectChannel:
                    data.enforceInterface(DESCRIPTOR);
                    int channelIndex = data.readInt();
                    int selectResult = selectChannel(channelIndex);
                    reply.writeNoException();
                    reply.writeInt(selectResult);
                    return true;
                case TRANSACTION_getLastError:
                    data.enforceInterface(DESCRIPTOR);
                    int lastError = getLastError();
                    reply.writeNoException();
                    reply.writeInt(lastError);
                    return true;
                case TRANSACTION_getFrequency:
                    data.enforceInterface(DESCRIPTOR);
                    int frequency = getFrequency();
                    reply.writeNoException();
                    reply.writeInt(frequency);
                    return true;
                case TRANSACTION_countChannels:
                    data.enforceInterface(DESCRIPTOR);
                    ChannelFilter countFilter;
                    if ((0 != data.readInt())) {
                        countFilter = ChannelFilter.CREATOR.createFromParcel(data);
                    } else {
                        countFilter = null;
                    }
                    int count = countChannels(countFilter);
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                case TRANSACTION_setRange:
                    data.enforceInterface(DESCRIPTOR);
                    // The two ints are read in the order the proxy wrote them, first then second.
                    // Swapping either the writes or these reads would silently exchange the two
                    // values rather than fail.
                    int rangeMin = data.readInt();
                    int rangeMax = data.readInt();
                    int setRangeResult = setRange(rangeMin, rangeMax);
                    reply.writeNoException();
                    reply.writeInt(setRangeResult);
                    return true;
                case TRANSACTION_getStringProperty:
                    data.enforceInterface(DESCRIPTOR);
                    int propertyType = data.readInt();
                    // readString yields null when the caller passed null. writeString encodes null
                    // differently from an empty string, so the two stay distinct here and in the
                    // returned string written below.
                    String propertyValue = data.readString();
                    String stringProperty = getStringProperty(propertyType,propertyValue);
                    reply.writeNoException();
                    reply.writeString(stringProperty);
                    return true;
                case TRANSACTION_setFlag:
                    data.enforceInterface(DESCRIPTOR);
                    int flag = data.readInt();
                    // The boolean arrives as an int, and any non-zero value means true. The proxy
                    // always sends 1 or 0.
                    boolean flagValue = (data.readInt() != 0);
                    int setFlagResult = setFlag(flag,flagValue);
                    reply.writeNoException();
                    reply.writeInt(setFlagResult);
                    return true;
                case TRANSACTION_getIndexAt:
                    data.enforceInterface(DESCRIPTOR);
                    int indexPosition = data.readInt();
                    int indexAt = getIndexAt(indexPosition);
                    reply.writeNoException();
                    reply.writeInt(indexAt);
                    return true;
                case TRANSACTION_getChannelInfo:
                    data.enforceInterface(DESCRIPTOR);
                    int channelInfoIndex = data.readInt();
                    DtvChannelInfo channelInfo = getChannelInfo(channelInfoIndex);
                    reply.writeNoException();
                    // An object result uses the same flag: 1 followed by the channel's fields, or
                    // only 0 when the implementation returns null. The proxy turns the 0 back into
                    // null.
                    if (channelInfo != null) {
                        reply.writeInt(1);
                        channelInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getFilteredChannels:
                    data.enforceInterface(DESCRIPTOR);
                    ChannelFilter channelFilter;
                    if (0 != data.readInt()) {
                        channelFilter = ChannelFilter.CREATOR.createFromParcel(data);
                    } else {
                        channelFilter = null;
                    }
                    List<DtvChannelInfo> filteredChannels = getFilteredChannels(channelFilter);
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each element behind its own
                    // 1/0 marker. A null list is written as a count of -1, which
                    // createTypedArrayList on the client turns back into null. An empty list
                    // arrives as an empty list.
                    reply.writeTypedList(filteredChannels);
                    return true;
                case TRANSACTION_getChannelsByType:
                    data.enforceInterface(DESCRIPTOR);
                    int streamType = data.readInt();
                    List<DtvChannelInfo> channelsByType = getChannelsByType(streamType);
                    reply.writeNoException();
                    reply.writeTypedList(channelsByType);
                    return true;
                case TRANSACTION_getSignalStrength:
                    data.enforceInterface(DESCRIPTOR);
                    int strengthIndex = data.readInt();
                    int signalStrength = getSignalStrength(strengthIndex);
                    reply.writeNoException();
                    reply.writeInt(signalStrength);
                    return true;
                case TRANSACTION_getAudioTrack:
                    data.enforceInterface(DESCRIPTOR);
                    int audioIndex = data.readInt();
                    int audioTrack = getAudioTrack(audioIndex);
                    reply.writeNoException();
                    reply.writeInt(audioTrack);
                    return true;
                case TRANSACTION_setValueAt:
                    data.enforceInterface(DESCRIPTOR);
                    int valuePosition = data.readInt();
                    int value = data.readInt();
                    int setValueResult = setValueAt(valuePosition,value);
                    reply.writeNoException();
                    reply.writeInt(setValueResult);
                    return true;
                case TRANSACTION_setParameter:
                    data.enforceInterface(DESCRIPTOR);
                    int parameterOffset = data.readInt();
                    int parameterValue = data.readInt();
                    int setParameterResult = setParameter(parameterOffset,parameterValue);
                    reply.writeNoException();
                    reply.writeInt(setParameterResult);
                    return true;
                case TRANSACTION_getErrorCode:
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = getErrorCode();
                    reply.writeNoException();
                    reply.writeInt(errorCode);
                    return true;
                case TRANSACTION_isEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    int enabledPosition = data.readInt();
                    boolean enabled = isEnabled(enabledPosition);
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                case TRANSACTION_getTimestamp:
                    data.enforceInterface(DESCRIPTOR);
                    long timestamp = getTimestamp();
                    reply.writeNoException();
                    // The timestamp is 64 bits, so it is written with writeLong and must be read
                    // with readLong. Reading it as an int would leave the rest of the reply
                    // misaligned.
                    reply.writeLong(timestamp);
                    return true;
                case TRANSACTION_isScanning:
                    data.enforceInterface(DESCRIPTOR);
                    boolean scanning = isScanning();
                    reply.writeNoException();
                    reply.writeInt(scanning ? 1 : 0);
                    return true;
                case TRANSACTION_isRunning:
                    data.enforceInterface(DESCRIPTOR);
                    boolean running = isRunning();
                    reply.writeNoException();
                    reply.writeInt(running ? 1 : 0);
                    return true;
                case TRANSACTION_setChannel:
                    data.enforceInterface(DESCRIPTOR);
                    DtvChannelInfo channel;
                    if ((0 != data.readInt())) {
                        channel = DtvChannelInfo.CREATOR.createFromParcel(data);
                    } else {
                        channel = null;
                    }
                    // Unlike the query cases, the channel is input only. The reply carries the
                    // boolean result but never the object, so changes the implementation makes to
                    // it are not seen by the caller.
                    boolean channelSet = setChannel(channel);
                    reply.writeNoException();
                    reply.writeInt(channelSet ? 1 : 0);
                    return true;
                case TRANSACTION_getLanguageIndex:
                    data.enforceInterface(DESCRIPTOR);
                    int languageType = data.readInt();
                    int languageIndex= getLanguageIndex(languageType);
                    reply.writeNoException();
                    reply.writeInt(languageIndex);
                    return true;
                case TRANSACTION_getCurrentPosition:
                    data.enforceInterface(DESCRIPTOR);
                    int currentPosition= getCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(currentPosition);
                    return true;
                case TRANSACTION_queryChannelStats:
                    data.enforceInterface(DESCRIPTOR);
                    DtvChannelsStats channelStats;
                    if ((0 != data.readInt())) {
                        channelStats = DtvChannelsStats.CREATOR.createFromParcel(data);
                    } else {
                        channelStats = null;
                    }
                    // Follows the same in-out pattern as queryAudioInfo: the result int comes
                    // first, then a flag and the stats object as the implementation left it.
                    int statsResult = queryChannelStats(channelStats);
                    reply.writeNoException();
                    reply.writeInt(statsResult);
                    if (channelStats != null) {
                        reply.writeInt(1);
                        channelStats.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_querySubtitleInfo:
                    data.enforceInterface(DESCRIPTOR);
                    DtvSubtitleInfo subtitleInfo;
                    if ((0 != data.readInt())) {
                        subtitleInfo = DtvSubtitleInfo.CREATOR.createFromParcel(data);
                    } else {
                        subtitleInfo = null;
                    }
                    // Another in-out call: the subtitle object comes back after the result only
                    // when a non-null one was received.
                    int subtitleResult = querySubtitleInfo(subtitleInfo);
                    reply.writeNoException();
                    reply.writeInt(subtitleResult);
                    if (subtitleInfo != null) {
                        reply.writeInt(1);
                        subtitleInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getSubtitleIndex:
                    data.enforceInterface(DESCRIPTOR);
                    int subtitlePosition = data.readInt();
                    int subtitleIndex = getSubtitleIndex(subtitlePosition);
                    reply.writeNoException();
                    reply.writeInt(subtitleIndex);
                    return true;
                case TRANSACTION_getTrackCount:
                    data.enforceInterface(DESCRIPTOR);
                    int trackCount = getTrackCount();
                    reply.writeNoException();
                    reply.writeInt(trackCount);
                    return true;
                case TRANSACTION_setLanguage:
                    data.enforceInterface(DESCRIPTOR);
                    // A null language string from the caller arrives as null and is passed on
                    // unchanged.
                    String language = data.readString();
                    int setLanguageResult = setLanguage(language);
                    reply.writeNoException();
                    reply.writeInt(setLanguageResult);
                    return true;
                case TRANSACTION_getEpgLength:
                    data.enforceInterface(DESCRIPTOR);
                    int epgPosition = data.readInt();
                    int epgLength = getEpgLength(epgPosition);
                    reply.writeNoException();
                    reply.writeInt(epgLength);
                    return true;
                case TRANSACTION_getInfoAt:
                    data.enforceInterface(DESCRIPTOR);
                    int infoPosition = data.readInt();
                    int infoAt = getInfoAt(infoPosition);
                    reply.writeNoException();
                    reply.writeInt(infoAt);
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    DtvServiceObserver observer;
                    // The observer arrives as a binder reference rather than as flattened data.
                    // readStrongBinder returns the caller's binder or null, and the observer
                    // stub's asInterface wraps it, so the implementation can call back into the
                    // client's process later.
                    observer = DtvServiceObserver.DtvServiceObserverStub.asInterface(data.readStrongBinder());
                    registerListener(observer);
                    // Although registerListener returns nothing, the status header is still
                    // written, so the proxy's readException has something to consume and can tell
                    // success from failure.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    DtvServiceObserver removedObserver;
                    // Decoded the same way as registration, from a binder reference that may be
                    // null.
                    removedObserver = DtvServiceObserver.DtvServiceObserverStub.asInterface(data.readStrongBinder());
                    unregisterListener(removedObserver);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getOffset:
                    data.enforceInterface(DESCRIPTOR);
                    int offsetChannel = data.readInt();
                    int offset = getOffset(offsetChannel);
                    reply.writeNoException();
                    reply.writeInt(offset);
                    return true;
                case TRANSACTION_setChannelList:
                    data.enforceInterface(DESCRIPTOR);
                    ArrayList<DtvChannelInfo> channelList;
                    // createTypedArrayList rebuilds the list from a count and per-element markers.
                    // A count of -1, sent for a null client list, yields null here, and a null
                    // element inside the list arrives as a null entry.
                    channelList = data.createTypedArrayList(DtvChannelInfo.CREATOR);
                    int setListResult = setChannelList(channelList);
                    reply.writeNoException();
                    reply.writeInt(setListResult);
                    return true;
                case TRANSACTION_getEpgEvents:
                    data.enforceInterface(DESCRIPTOR);
                    int epgChannel = data.readInt();
                    long epgStart = data.readLong();
                    // Reads int, long, int in that order, mirroring the proxy's writes. The long
                    // in the middle must be read with readLong, or the final int would be taken
                    // from the wrong bytes.
                    int epgCount = data.readInt();

                    List<EpgEventInfo> epgEvents= getEpgEvents(epgChannel,epgStart,epgCount);
                    reply.writeNoException();
                    reply.writeTypedList(epgEvents);
                    return true;
                case TRANSACTION_getEpgEventsFor:
                    data.enforceInterface(DESCRIPTOR);
                    int eventsChannel = data.readInt();

                    List<EpgEventInfo> channelEvents= getEpgEventsFor(eventsChannel);
                    reply.writeNoException();
                    reply.writeTypedList(channelEvents);
                    return true;
                case TRANSACTION_getEpgEventsByTime:
                    data.enforceInterface(DESCRIPTOR);
                    // Same int, long, int layout as the getEpgEvents case. The two cases differ
                    // only in the code that selects them and the method they call.
                    int timeDays = data.readInt();
                    long timeStart = data.readLong();
                    int timeCount = data.readInt();

                    List<EpgEventInfo> eventsByTime= getEpgEventsByTime(timeDays,timeStart,timeCount);
                    reply.writeNoException();
                    reply.writeTypedList(eventsByTime);
                    return true;
                case TRANSACTION_setArray:
                    data.enforceInterface(DESCRIPTOR);
                    int arrayPos = data.readInt();
                    // createIntArray reads a length and then that many ints. A null array from the
                    // caller was sent as length -1 and arrives as null, so setArray receives null
                    // in that case.
                    int[] arrayValues = data.createIntArray();
                    int setArrayResult= setArray(arrayPos,arrayValues);
                    reply.writeNoException();
                    reply.writeInt(setArrayResult);
                    return true;
            }
            // Any code not matched above goes to Binder's default handling. That handles the
            // framework's own codes and returns false for codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation, used when the service is in another process. Each method
         * packs the token and its arguments into a fresh Parcel, makes a blocking transact with
         * that method's code, and unpacks the reply in the order the Stub wrote it.
         */
        private static class Proxy2 implements IDtvRemoteService {
            /**
             * The proxy's only state: the binder every call is sent to. It is never replaced, so
             * once the service's process dies each later call throws a RemoteException
             * (DeadObjectException), and a new binder has to be obtained.
             */
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder. Passing this proxy to another call, or back
                // to asInterface, therefore hands on the same underlying reference.
                return remote;
            }

            @Override
            public int startScan(DtvScanParameters scanOptions) throws RemoteException {
                // Parcels come from a shared pool through obtain and must be returned with recycle
                // exactly once. The finally block below does that for both parcels whether the
                // call succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token has to be the first item written, because the Stub's
                    // enforceInterface reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the object's fields, or only 0 for null, matching the
                    // Stub's flag check. The 0 passed to writeToParcel marks an ordinary argument
                    // rather than a returned value.
                    if (scanOptions != null) {
                        data.writeInt(1);
                        scanOptions.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a normal two-way call: the calling thread blocks until the
                    // Stub has filled the reply. The wait therefore lasts as long as the
                    // server-side startScan takes to return.
                    remote.transact(TRANSACTION_startScan, data, _reply, 0);
                    // readException must come before any result. It consumes the status header
                    // written by writeNoException, or rethrows the exception the server reported,
                    // in which case no result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Recycling runs even when transact or readException throws, so the exception
                    // reaches the caller without leaving pooled parcels unreturned. _result is
                    // returned only on the normal path.
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is read as true. The Stub writes exactly 1 or 0.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int queryFrequencyRange(String modulation,FrequencyRange frequencyRange) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the string is sent. frequencyRange is purely an output here, and its
                    // current contents never leave this process.
                    data.writeString(modulation);
                    remote.transact(TRANSACTION_queryFrequencyRange, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // The Stub always creates a range, so it writes a 1 flag and the filled range
                    // after the result. readFromParcel then overwrites the caller's object in
                    // place, which means callers must pass a non-null frequencyRange.
                    if (0 != _reply.readInt()) {
                        frequencyRange.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int queryAudioInfo(DtvAudioInfo audioInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (audioInfo != null) {
                        data.writeInt(1);
                        audioInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_queryAudioInfo, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    if (0 != _reply.readInt()) {
                        // Copies the server's version back into the caller's own instance. The
                        // Stub writes a 1 only when it received a non-null object, which happens
                        // only when this proxy sent one, so audioInfo is non-null whenever this
                        // branch runs.
                        audioInfo.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }



            @Override
            public int checkValue(int property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(property);
                    this.remote.transact(TRANSACTION_checkValue, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getTotalChannels() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getTotalChannels, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            /**
             * Same single-int request and int reply as checkValue. Only the transaction code tells
             * the server which method to run.
             */
            @Override
            public int getSignal(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    this.remote.transact(TRANSACTION_getSignal, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getChannelCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getChannelCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getProgramCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getProgramCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean containsChannels(ChannelFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (filter != null) {
                        data.writeInt(1);
                        filter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_containsChannels, data, _reply, 0);
                    _reply.readException();
                    // The containsChannels and applyFilter proxies share this layout: an optional
                    // filter goes out, and a 1/0 boolean comes back.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean applyFilter(ChannelFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (filter != null) {
                        data.writeInt(1);
                        filter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_applyFilter, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int selectChannel(int channelId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes out unchanged. The Stub hands it to selectChannel and returns
                    // that method's int, so any range check on it happens on the server.
                    data.writeInt(channelId);
                    remote.transact(TRANSACTION_selectChannel, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getLastError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLastError, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getFrequency() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getFrequency, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int countChannels(ChannelFilter subset) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (subset != null) {
                        data.writeInt(1);
                        subset.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_countChannels, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;

            }

            @Override
            public int setRange(int index, int size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as index then size. The Stub reads them into its first and second
                    // ints and passes them to setRange in the same positions.
                    data.writeInt(index);
                    data.writeInt(size);
                    remote.transact(TRANSACTION_setRange, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getStringProperty(int type, String str) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(str);
                    this.remote.transact(TRANSACTION_getStringProperty, _data, _reply, 0);
                    _reply.readException();
                    // A null string returned by the implementation comes back as null, not as an
                    // empty string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setFlag(int flag, boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flag);
                    // The boolean is sent as 1 or 0 and decoded on the other side by comparing
                    // with zero.
                    _data.writeInt(enable ? 1 : 0);
                    this.remote.transact(TRANSACTION_setFlag, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getIndexAt(int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pos);
                    remote.transact(TRANSACTION_getIndexAt, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public DtvChannelInfo getChannelInfo(int idx) throws RemoteException  {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DtvChannelInfo _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(idx);
                    remote.transact(TRANSACTION_getChannelInfo, data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the implementation returned null, so this method can return
                    // null and callers must check for it. Otherwise a new DtvChannelInfo is built
                    // from the reply, a copy independent of the server's object.
                    if (0!=_reply.readInt()) {
                        _result = DtvChannelInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<DtvChannelInfo> getFilteredChannels(ChannelFilter filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<DtvChannelInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (filter != null) {
                        data.writeInt(1);
                        filter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getFilteredChannels, data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList returns null when the server returned a null list
                    // (count -1), and a new list otherwise. Callers must therefore handle a null
                    // result as well as an empty one.
                    _result = _reply.createTypedArrayList(DtvChannelInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<DtvChannelInfo> getChannelsByType(int fmt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<DtvChannelInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fmt);
                    this.remote.transact(TRANSACTION_getChannelsByType, _data, _reply, 0);
                    _reply.readException();
                    // Same null-or-list rule as getFilteredChannels, here chosen by a single int
                    // argument.
                    _result = _reply.createTypedArrayList(DtvChannelInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSignalStrength(int idx) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(idx);
                    this.remote.transact(TRANSACTION_getSignalStrength, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getAudioTrack(int idx) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(idx);
                    this.remote.transact(TRANSACTION_getAudioTrack, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setValueAt(int pos, int val) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    _data.writeInt(val);
                    this.remote.transact(TRANSACTION_setValueAt, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setParameter(int offset,int value)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(offset);
                    _data.writeInt(value);
                    this.remote.transact(TRANSACTION_setParameter, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getErrorCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getErrorCode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isEnabled(int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param);
                    this.remote.transact(TRANSACTION_isEnabled, _data, _reply, 0);
                    _reply.readException();
                    // Decoded like the other boolean replies: any non-zero value is true.
                    _result = _reply.readInt()!=0 ;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getTimestamp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getTimestamp, _data, _reply, 0);
                    _reply.readException();
                    // Read with readLong to match the Stub's writeLong, so all 64 bits cross
                    // unchanged.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isScanning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isScanning, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt()!=0 ;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt()!=0 ;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setChannel(DtvChannelInfo channel)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (channel != null) {
                        data.writeInt(1);
                        channel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setChannel, data, _reply, 0);
                    _reply.readException();
                    // Only the boolean comes back. The channel object is input only and is not
                    // updated from the reply.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getLanguageIndex(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_getLanguageIndex, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getCurrentPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getCurrentPosition, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int queryChannelStats(DtvChannelsStats stats) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (stats != null) {
                        data.writeInt(1);
                        stats.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_queryChannelStats, data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    if (0 != _reply.readInt()) {
                        // Same in-out pattern as queryAudioInfo: the stats object sent above is
                        // refreshed in place when the Stub returns it, which it does only for a
                        // non-null input.
                        stats.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int querySubtitleInfo(final DtvSubtitleInfo subti) throws RemoteException{

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (subti!=null){
                        _data.writeInt(1);
                        subti.writeToParcel(_data,0);
                    }else{
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_querySubtitleInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    if (0!=_reply.readInt()){
                        // Refreshes the caller's subtitle object in place, which is reached only
                        // when a non-null one was sent.
                        subti.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSubtitleIndex(int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    this.remote.transact(TRANSACTION_getSubtitleIndex, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getTrackCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getTrackCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setLanguage(final String language) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the Stub reads it back as null.
                    _data.writeString(language);
                    this.remote.transact(TRANSACTION_setLanguage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getEpgLength(int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    this.remote.transact(TRANSACTION_getEpgLength, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getInfoAt(int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    this.remote.transact(TRANSACTION_getInfoAt, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * There is no result to read, but readException still runs, so an exception thrown by
             * the server's registerListener reaches the caller.
             */
            @Override
            public void registerListener(final DtvServiceObserver observer) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The observer is sent as its binder, not as data, so the service gets a live
                    // reference it can call back through. A null observer is sent as a null
                    // binder.
                    _data.writeStrongBinder((observer != null) ? observer.asBinder() : null);
                    this.remote.transact(TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(final DtvServiceObserver listener) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the binder of the observer to remove. On the server side it arrives as
                    // a binder, not as this Java object.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    this.remote.transact(TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getOffset(int pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    this.remote.transact(TRANSACTION_getOffset, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setChannelList(List<DtvChannelInfo> clist) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the element count and each element behind a 1/0
                    // marker. A null list is sent as -1 and reaches setChannelList on the server
                    // as null.
                    _data.writeTypedList(clist);
                    this.remote.transact(TRANSACTION_setChannelList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;

            }

            @Override
            public List<EpgEventInfo> getEpgEvents(int channel,long startMillis,int num) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<EpgEventInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order int, long, int must match the Stub's readInt, readLong, readInt.
                    // For example, channel 3, start 1000 and num 5 go out as 3, then 1000 as a
                    // 64-bit value, then 5.
                    _data.writeInt(channel);
                    _data.writeLong(startMillis);
                    _data.writeInt(num);
                    this.remote.transact(TRANSACTION_getEpgEvents, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(EpgEventInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends one int and gets back a list in the same form as getEpgEvents, possibly null.
             */
            @Override
            public List<EpgEventInfo> getEpgEventsFor(int channel) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<EpgEventInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(channel);
                    this.remote.transact(TRANSACTION_getEpgEventsFor, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(EpgEventInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<EpgEventInfo> getEpgEventsByTime(int days,long startMillis,int num) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<EpgEventInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same wire layout as getEpgEvents; only the transaction code differs, and
                    // that code alone tells the server which method to call.
                    _data.writeInt(days);
                    _data.writeLong(startMillis);
                    _data.writeInt(num);
                    this.remote.transact(TRANSACTION_getEpgEventsByTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(EpgEventInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setArray(int pos, int[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pos);
                    // writeIntArray writes the length followed by each element, or -1 for a null
                    // array. For example, pos 2 with {4, 7} goes out as 2, then 2, 4, 7. The
                    // server receives a copy, and nothing is written back into the caller's array.
                    _data.writeIntArray(data);
                    this.remote.transact(TRANSACTION_setArray, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }


        /**
         * Written first in every request and checked by enforceInterface; also the key that
         * queryLocalInterface matches. Client and server must use exactly the same string, or
         * every call fails the token check.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IDtvRemoteService";


        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, which is 1, so
         * startScan is code 1 and setArray, at offset 49, is code 50. The proxy sends and the Stub
         * switches on these same constants. Inserting or reordering one shifts every code after
         * it, so a client compiled with a different table would reach the wrong method.
         */
        static final int TRANSACTION_startScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isReady = (Binder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_queryFrequencyRange = (Binder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_queryAudioInfo = (Binder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_checkValue = (Binder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getTotalChannels = (Binder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getSignal = (Binder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getChannelCount = (Binder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getProgramCount = (Binder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_containsChannels = (Binder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_applyFilter = (Binder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_selectChannel = (Binder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getLastError = (Binder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getFrequency = (Binder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_countChannels = (Binder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setRange = (Binder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getStringProperty = (Binder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_setFlag = (Binder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getIndexAt = (Binder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getChannelInfo = (Binder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getFilteredChannels = (Binder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getChannelsByType = (Binder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getSignalStrength = (Binder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_getAudioTrack = (Binder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_setValueAt = (Binder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_setParameter = (Binder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getErrorCode = (Binder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_isEnabled = (Binder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getTimestamp = (Binder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_isScanning = (Binder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_isRunning = (Binder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_setChannel = (Binder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_getLanguageIndex = (Binder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getCurrentPosition = (Binder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_queryChannelStats = (Binder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_querySubtitleInfo = (Binder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_getSubtitleIndex = (Binder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_getTrackCount = (Binder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_setLanguage = (Binder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_getEpgLength = (Binder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_getInfoAt = (Binder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_registerListener = (Binder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_unregisterListener = (Binder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_getOffset = (Binder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_setChannelList = (Binder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_getEpgEvents = (Binder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_getEpgEventsFor = (Binder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_getEpgEventsByTime = (Binder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_setArray= (Binder.FIRST_CALL_TRANSACTION + 49);

    }
    /**
     * Implemented by a Stub subclass in the serving process. Through the proxy, each of these
     * calls blocks until the server replies.
     */
    boolean isReady() throws RemoteException;


    /**
     * Takes an object that the server may change; through the proxy it is updated in place on
     * return. Passing null sends nothing, and nothing comes back.
     */
    int queryAudioInfo(DtvAudioInfo audioInfo) throws RemoteException ;

    /**
     * The second argument only receives data. Through the proxy it must be non-null and is filled
     * from the reply.
     */
    int queryFrequencyRange(String clientId, FrequencyRange frequencyRange) throws RemoteException ;

    int startScan(DtvScanParameters scanParams) throws RemoteException;

    int getFrequency() throws RemoteException;
    int getLastError() throws RemoteException;
    int getCurrentPosition() throws RemoteException;

    /**
     * May return null. Through the proxy, each call returns a new copy.
     */
    DtvChannelInfo getChannelInfo(int index) throws RemoteException ;

    int getChannelCount() throws RemoteException;
    int getProgramCount() throws RemoteException;


    long getTimestamp() throws RemoteException;


    /**
     * Through the proxy, either list may come back as null or empty, depending on what the
     * implementation returns.
     */
    List<DtvChannelInfo> getChannelsByType(int streamTypeFilter) throws RemoteException;
    List<DtvChannelInfo> getFilteredChannels(ChannelFilter filter) throws RemoteException;

    int countChannels(ChannelFilter filter) throws RemoteException;
    boolean containsChannels(ChannelFilter subset) throws RemoteException;
    boolean applyFilter(ChannelFilter filter) throws RemoteException;

    /**
     * The channel is input only; the boolean is the sole output.
     */
    boolean setChannel(DtvChannelInfo channel) throws RemoteException;
    int selectChannel(int index) throws RemoteException;

    int getIndexAt(int index) throws RemoteException;
    int setFlag(int flag, boolean value) throws RemoteException;
    boolean isEnabled(int position) throws RemoteException;



    boolean isScanning() throws RemoteException;
    boolean isRunning() throws RemoteException;

    int setParameter(int offset, int value) throws RemoteException;

    int getSignal(int param) throws RemoteException ;
    int getState() throws RemoteException;
    int getErrorCode() throws RemoteException;
    int checkValue(int property) throws RemoteException;
    int getTotalChannels() throws RemoteException;

    int getSignalStrength(int pos) throws RemoteException;

    int getAudioTrack(int idx) throws RemoteException;

    int setValueAt( int index, int value) throws RemoteException;
    int getLanguageIndex(int type) throws RemoteException;
    /**
     * Both take objects that are refreshed from the reply when non-null, in the same way as
     * queryAudioInfo.
     */
    int queryChannelStats(DtvChannelsStats stats) throws RemoteException;
    int querySubtitleInfo(DtvSubtitleInfo subti) throws RemoteException;
    int getSubtitleIndex(int pos) throws RemoteException;
    int getTrackCount() throws RemoteException;
    int setLanguage(String language) throws RemoteException;
    int getEpgLength(int pos) throws RemoteException;

    int getInfoAt(int pos) throws RemoteException;

    /**
     * The observer travels as a binder, so the service can call it from its own process.
     * unregisterListener sends that observer's binder for removal.
     */
    void registerListener(DtvServiceObserver observer) throws RemoteException;
    void unregisterListener(DtvServiceObserver observer) throws RemoteException;
    String getStringProperty(int type,String val) throws RemoteException;
    int getOffset(int channel) throws RemoteException;
    int setRange(int min,int max) throws RemoteException;

    /**
     * The list and its elements may be null, and a null list crosses to the server as null.
     */
    int setChannelList(final List<DtvChannelInfo> clist) throws RemoteException;

    /**
     * All three EPG queries return a list rebuilt on the client, possibly null. The first two
     * declared here send an int, long, int triple in that order.
     */
    List<EpgEventInfo> getEpgEvents(int days,long startMillis,int numDays) throws RemoteException;
    List<EpgEventInfo> getEpgEventsByTime(final int numDays, final long startMillis, final int stride) throws RemoteException;
    List<EpgEventInfo> getEpgEventsFor(int channelId) throws RemoteException ;

    /**
     * The array may be null and then crosses as null. Through the proxy its contents are copied,
     * so the service cannot change the caller's array.
     */
    int setArray(int flag,int[] value) throws RemoteException;
}
