/*
 * Holds one service type and its address list from an address response. toString prints the type
 * and then each address followed by a semicolon.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import java.util.List;

public class AddressInfo {

    public String addressType;

    public List<String> addressList;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("addresstype:");
        sb.append(addressType);
        sb.append("addressList:");
        for (String str : addressList) {
            sb.append(str);
            sb.append(";");
        }
        sb.append("}");
        return sb.toString();
    }
}
