/*
 * Wraps one HiClient and passes it to each new DefaultBuilder, so every request built through this
 * provider runs on that same client.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.DefaultBuilder;
import com.ju.lib.datacommunication.network.http.core.HiClient;

class DefaultHttpProvider implements HttpProvider {

    private final HiClient core;

    public DefaultHttpProvider(HiClient client) {
        this.core = client;
    }

    @Override
    public HiClient getCore() {
        return core;
    }

    @Override
    public DefaultBuilder newRequestBuilder() {
        return new DefaultBuilder(core);
    }
}
