/*
 * Concrete end of the self-typed generic chain: self() returns this, so every setter inherited
 * from BaseBuilder and HeaderBuilder returns DefaultBuilder, and build() defers to the parent.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiClient;
import com.ju.lib.datacommunication.network.http.core.HiResponse;

public final class DefaultBuilder extends HeaderBuilder<DefaultBuilder> {

    public DefaultBuilder(final HiClient client) {
        super(client);
    }

    @Override
    DefaultBuilder self() {
        return this;
    }

    /**
     * Build a hiResponse;
     *
     * @return hiResponse
     */
    @Override
    public HiResponse build() {
        return super.build();
    }
}
