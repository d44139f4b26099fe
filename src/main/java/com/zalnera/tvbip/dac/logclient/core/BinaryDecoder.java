package com.zalnera.tvbip.dac.logclient.core;

/**
 * Defines common decoding methods for byte array decoders.
 * 
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Decodes a byte array and returns the results as a byte array.
     * 
     * @param source
     *            A byte array which has been encoded with the appropriate encoder
     * @return a byte array that contains decoded content
     */
    byte[] decode(byte[] source);
}
