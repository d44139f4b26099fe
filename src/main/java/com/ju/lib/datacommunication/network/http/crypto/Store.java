/*
 * Declares clearing a store and reading a String by a file argument.
 */
package com.ju.lib.datacommunication.network.http.crypto;

public interface Store {
    void clear();
    String read(String file);
}
