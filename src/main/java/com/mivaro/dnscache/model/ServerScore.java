/*
 * Pairs a server name with a float weight, defaulting to empty and zero.
 */
package com.mivaro.dnscache.model;

public final class ServerScore {

    public String name = "";
    public float weight = 0;

    public ServerScore() {
        // empty
    }

}
