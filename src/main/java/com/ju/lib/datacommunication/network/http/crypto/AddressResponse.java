/*
 * Models the address-list response and converts it between three forms. parseXml reads the
 * server's XML reply, toJson writes the cached JSON form, and parseJson reads that JSON back.
 * toJson wraps each address in an object with an address key inside addressList, which is the
 * shape parseJson expects. Neither parser returns a partial result: parseXml gives null for empty
 * input or any parse error. parseJson gives null for empty input, a non-zero resultCode or an
 * empty service list.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import android.text.TextUtils;
import android.util.Xml;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ju.lib.datacommunication.network.http.log.HttpLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class AddressResponse {

    public int resultCode;

    public String domainVersion;

    public long timeStampRet;

    /**
     * Starts as an empty copy-on-write list, so a response with no appServiceList can still be
     * iterated. parseXml replaces it with a plain ArrayList when it sees that element.
     */
    public List<AddressInfo> appServiceList = new CopyOnWriteArrayList<>();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("resultCode:");
        sb.append(resultCode);
        sb.append(";");
        sb.append("timeStampRet:");
        sb.append(timeStampRet);
        sb.append(";");
        sb.append("domainVersion:");
        sb.append(domainVersion);
        sb.append(";");
        sb.append("appServiceList:");
        for (AddressInfo info : appServiceList) {
            sb.append("addressInfo:");
            sb.append(info.toString());
            sb.append(";");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * A missing resultCode reads as 0 through optInt and is accepted. timeStampRet uses getLong,
     * so a missing value throws JSONException instead of defaulting. A missing or empty
     * appServiceList makes the whole result null.
     */
    public static AddressResponse parseJson(String content) throws JSONException {
        if (content == null || "".equals(content)) {
            return null;
        }
        JSONObject root = new JSONObject(content);
        int code = root.optInt("resultCode");
        if (code == 0) {
            AddressResponse addressResponse = new AddressResponse();
            addressResponse.resultCode = code;
            addressResponse.domainVersion = root.optString("domainVersion");
            addressResponse.timeStampRet = root.getLong("timeStampRet");
            List<AddressInfo> applist;

            JSONArray appServiceList = root.optJSONArray("appServiceList");
            if (appServiceList == null || appServiceList.length() == 0) {
                return null;
            } else {
                applist = new CopyOnWriteArrayList<>();
                AddressInfo appService;
                // Each service keeps its entries in source order. An entry that is not an object
                // becomes an empty string, so [{"address":"a"}, 5] gives ["a", ""]. A missing
                // addressList gives an empty list rather than null.
                for (int i = 0; i < appServiceList.length(); i++) {
                    appService = new AddressInfo();
                    JSONObject addressInfo = appServiceList.getJSONObject(i);
                    appService.addressType = addressInfo.optString("addressType");
                    JSONArray addressList = addressInfo.optJSONArray("addressList");
                    List<String> list = new ArrayList<>();
                    if (addressList != null) {
                        for (int j = 0; j < addressList.length(); j++) {
                            JSONObject add = addressList.optJSONObject(j);
                            if (add != null) {
                                list.add(add.optString("address"));
                            } else {
                                list.add("");
                            }
                        }
                    }
                    appService.addressList = list;
                    applist.add(appService);
                }
                addressResponse.appServiceList = applist;
            }
            return addressResponse;
        } else {
            return null;
        }
    }

    /**
     * Null input gives null. Null service or address lists are written as empty arrays. An empty
     * appServiceList written this way is read back by parseJson as null.
     */
    public static String toJson(AddressResponse addressResponse) throws JSONException {
        if (addressResponse == null) {
            return null;
        }
        JSONObject root = new JSONObject();
        root.put("resultCode", addressResponse.resultCode);
        root.put("domainVersion", addressResponse.domainVersion);
        root.put("timeStampRet", addressResponse.timeStampRet);
        JSONArray applist = new JSONArray();
        if (addressResponse.appServiceList != null) {
            for (AddressInfo info : addressResponse.appServiceList) {
                JSONObject obj = new JSONObject();
                obj.put("addressType", info.addressType);
                JSONArray addresslist = new JSONArray();
                if (info.addressList != null) {
                    for (String add : info.addressList) {
                        JSONObject addobj = new JSONObject();
                        addobj.put("address", add);
                        addresslist.put(addobj);
                    }
                }
                obj.put("addressList", addresslist);
                applist.put(obj);
            }
        }
        root.put("appServiceList", applist);
        return root.toString();
    }

    /**
     * Walks the XML events while holding the service list, current service and current address
     * list being filled. The tag names response, resultCode and timeStampRet match regardless of
     * case; all other names must match exactly. Any exception, including a non-numeric code, is
     * logged and yields null.
     */
    public static AddressResponse parseXml(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        HttpLogger.info("AddressResponse", "addresslist back:" + content);
        AddressResponse response = new AddressResponse();
        AddressInfo addressInfo = null;
        List<String> addressList = null;
        List<AddressInfo> appServiceList = null;
        InputStream inputStream = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            // 由android.util.Xml创建一个XmlPullParser实例
            XmlPullParser parser = Xml.newPullParser();
            // 设置输入流 并指定编码方式
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("response")) {
                            //do nothing
                        } else if (name.equalsIgnoreCase("resultCode")) {
                            String resultCode = parser.nextText();
                            if (resultCode != null && !resultCode.equals("")) {
                                response.resultCode = Integer.valueOf(resultCode);
                            }
                        } else if (name.equalsIgnoreCase("timeStampRet")) {
                            String mTimeStampRet = parser.nextText();
                            if (mTimeStampRet != null && !mTimeStampRet.equals("")) {
                                // The XML value is multiplied by 1000, so 12 becomes 12000. toJson
                                // saves the multiplied value and parseJson reads it back
                                // unchanged, so a cached response keeps the same number.
                                response.timeStampRet = Long.valueOf(mTimeStampRet) * 1000;
                            }
                        } else if (name.equals("domainVersion")) {
                            String mDomainVersion = parser.nextText();
                            if (mDomainVersion != null && !mDomainVersion.equals("")) {
                                response.domainVersion = mDomainVersion;
                            }
                        } else if (name.equals("appServiceList")) {
                            appServiceList = new ArrayList<>();
                        } else if (name.equals("addressInfo")) {
                            addressInfo = new AddressInfo();
                        } else if (name.equals("addressType")) {
                            String addressType = parser.nextText();
                            if (addressType != null && !addressType.equals("")) {
                                // Type and address values are stored only after their enclosing
                                // addressInfo and addressList start tags have created the holders.
                                // Without those, the exception is caught below and the method
                                // returns null.
                                addressInfo.addressType = addressType;
                            }
                        } else if (name.equals("addressList")) {
                            addressList = new ArrayList<>();
                        } else if (name.equals("address")) {
                            String mAddress = parser.nextText();
                            if (mAddress != null && !mAddress.equals("")) {
                                // Empty address elements are skipped here, while parseJson keeps
                                // empty entries as empty strings.
                                addressList.add(mAddress);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String end_name = parser.getName();
                        // Closing addressList attaches the collected addresses to the current
                        // service and clears the holder, so the next list starts fresh.
                        if (end_name.equals("addressList")) {
                            addressInfo.addressList = addressList;
                            addressList = null;
                        }
                        // Closing addressInfo appends the finished service. Closing appServiceList
                        // publishes the whole list on the response.
                        if (end_name.equalsIgnoreCase("addressInfo")) {
                            appServiceList.add(addressInfo);
                            addressInfo = null;
                        } else if (end_name.equalsIgnoreCase("appServiceList")) {
                            response.appServiceList = appServiceList;
                            appServiceList = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // A reply without a resultCode element still returns a response, with resultCode left
            // at 0.
            return response;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return null;
    }

}
