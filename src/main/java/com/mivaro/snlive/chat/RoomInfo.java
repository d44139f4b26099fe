/*
 * Serializable bag of named string extras backed by a HashMap. Looking up a missing name returns
 * null, and putting the same name again overwrites the earlier value.
 */
package com.mivaro.snlive.chat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RoomInfo implements Serializable {

    private Map<String,String> extras = new HashMap<>();

    public void putExtra(String name, String value) {
        extras.put(name,value);
    }

    public String getStringExtra(String name) {
        return extras.get(name);
    }
}
