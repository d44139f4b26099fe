/*
 * Contract for an HTTP provider: it exposes the shared HiClient core and creates request builders
 * bound to that core.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.DefaultBuilder;
import com.ju.lib.datacommunication.network.http.core.HiClient;

public interface HttpProvider {

    HiClient getCore();

    DefaultBuilder newRequestBuilder();
}
