package com.ju.lib.datacommunication.network.http.core.signature;

public interface SignatureVerifier {

    /**
     * @param content with embed signature
     * @return content without signature
     */
    public String verifyAndExtract(String content) throws SignatureException;

    /**
     * @param content without signature
     * @return content without signature
     */
    public String verify(String content, String signature) throws SignatureException;

}
