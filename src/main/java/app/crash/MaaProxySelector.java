/*
 * Chooses proxies for a URI. When StringBuilderUtil.isEnabled() is false and the URI is non-null,
 * it asks MAAService for a proxy; otherwise it defers to the default ProxySelector.
 */
package app.crash;

import ct0000.text.StringBuilderUtil;

import com.mivaro.statistics.MAAService;
import com.mivaro.statistics.beans.HttpInformationEntry;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class MaaProxySelector extends ProxySelector {

    public static MaaProxySelector INSTANCE = new MaaProxySelector();

    /**
     * Weak connection activation selector.
     *
     * @param uri Request URI to obtain proxy if exists
     * @see java.net.ProxySelector#select(URI)
     *
     * @return List of proxy servers
     */
    @Override
    public List<Proxy> select(URI uri) {
        List<Proxy> result = null;
        if (!StringBuilderUtil.isEnabled() && null != uri) {
            Proxy weakProxy = MAAService.getMaaProxy(uri);
            if (null != weakProxy && HttpInformationEntry.hasEntry()) {
                // Reports to MAAService for the current HTTP entry; the flag is true only when a
                // real proxy, not NO_PROXY, was returned.
                MAAService.setMaaFastByProxy(HttpInformationEntry.getEntry(), weakProxy != Proxy.NO_PROXY);
            }

            // A null result or NO_PROXY falls back to the default selector; any other proxy is
            // returned as the only choice.
            if (null == weakProxy || weakProxy == Proxy.NO_PROXY) {
                result = ProxySelector.getDefault().select(uri);
            } else {
                result = Collections.singletonList(weakProxy);
            }
        }else {
            result = ProxySelector.getDefault().select(uri);
        }
        return result;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException failure) {
        // Only validates its arguments; a failed connection is not recorded.
        if (null == uri || null == address || null == failure) {
            throw new IllegalArgumentException();
        }
    }
}
