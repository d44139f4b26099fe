/*
 * Fetches the address list from the server and keeps a JSON copy in ADDRESS.json under the given
 * directory. fetchFromServer sends signed parameters with the known domain version, parses the XML
 * reply, and saves it to disk only when resultCode is 0. loadFromFile reads that saved copy back
 * through AddressResponse.parseJson.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import com.ju.lib.datacommunication.network.http.HttpClient;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.RequestSigner;
import com.ju.lib.datacommunication.network.http.core.signature.RsaSignatureVerifier;
import com.ju.lib.datacommunication.network.http.log.HttpLogger;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AddressStore {

    private String filePath;
    private String appVersion;
    private String deviceId;

    public AddressStore(String saveFilePath, String appVersion, String deviceId) {
        this.filePath = saveFilePath + "/ADDRESS.json";
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }

    /**
     * Common parameters are added before signing, so the signature covers all of them; the sign
     * value itself is added to the request separately. The request goes through the shared
     * HttpClient provider. Returns null when the call fails or has no body. A response with a
     * non-zero resultCode is returned but not saved.
     */
    public AddressResponse fetchFromServer(String domainV) throws HttpException {
        Map<String, String> map = new HashMap<>();
        map.put("domainVersion", domainV);
        addCommonParams(map);
        HiResponse response = HttpClient.getInstance().newRequestBuilder()
                .url("http://address-api.example/pds/getAppPlatformDomainList").params(map)
                .param("sign", RequestSigner.signParams(map,
                        RequestSigner.getPublicKey()))
                .verifier(new RsaSignatureVerifier())
                .execute();

        AddressResponse addressResponse = null;

        if (response != null && response.isSuccessful()) {
            if (response.getBody() != null) {
                // The body content is passed to parseXml as the XML reply text.
                String filePath = response.getBody().getContent();
                HttpLogger.info(TAG, "filepath:" + filePath);
                addressResponse = AddressResponse.parseXml(filePath);
                try {
                    if (addressResponse != null && addressResponse.resultCode == 0) {
                        HttpLogger.info(TAG, "filepath:" + this.filePath);
                        saveToFile(addressResponse);
                    }
                } catch (Exception e) {
                    HttpLogger.info(TAG, "save file fail:" + e.toString());
                }
            }
        }
        return addressResponse;
    }

    private static final String TAG = "DynamicAddressManager";

    private void saveToFile(AddressResponse response) throws JSONException {
        String content = AddressResponse.toJson(response);
        HttpLogger.info(TAG, "save file content:" + content);
        FileUtils.saveToFile(content, filePath);
        HttpLogger.info(TAG, "save file success");
    }

    /**
     * Throws FileNotFoundException when the file is absent, which DynamicAddressManager uses to
     * start an immediate server fetch. An empty file gives null.
     */
    public AddressResponse loadFromFile() throws FileNotFoundException, JSONException {
        AddressResponse response = null;
        if (FileUtils.fileExists(filePath)) {
            String content = FileUtils.readFromFile2(filePath);
            HttpLogger.info(TAG, "read from file success:" + content);
            if (content != null && !"".equals(content)) {
                response = AddressResponse.parseJson(content);
            }
        } else {
            throw new FileNotFoundException("file not found");
        }
        HttpLogger.info(TAG, "read from file success");
        return response;
    }

    private void addCommonParams(Map<String, String> map) {
        map.put("appVersion", "" + appVersion);
        map.put("refAppKey", "YOUR_REF_APP_KEY");
        map.put("version", "7.4");
        // The timestamp is sent in whole seconds through integer division, so 1234567 ms becomes
        // "1234".
        map.put("timeStamp", (System.currentTimeMillis() / 1000 + ""));
        map.put("format", "0");
        map.put("languageId", "0");
        map.put("sourceType", "1");
        map.put("deviceId", deviceId);
    }
}
