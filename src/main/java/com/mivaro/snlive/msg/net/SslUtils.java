/*
 * Replaces the default socket factory for every HttpsURLConnection opened afterwards with one from
 * an SSLContext whose only trust manager hands each certificate check to the platform's default
 * X509 trust manager. If no such manager can be found, the wrapper rejects every chain rather than
 * accepting it. Errors during installation are printed and leave the previous factory in place.
 */
package com.mivaro.snlive.msg.net;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    /**
     * 安装一个使用系统默认证书校验的SSLFactory
     */
    public static void installTrustAll() {
        try {
            TrustManager[] trustAllManagers = new TrustManager[]{new TrustAllManager()};
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, trustAllManagers, null);
            // Process-wide: this affects all later HttpsURLConnection instances, including those
            // HttpRetryClient opens for https URLs.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (KeyManagementException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * 使用系统默认的证书校验
     */
    static class TrustAllManager implements TrustManager, X509TrustManager {

        /**
         * Resolved once for each wrapper instance; it is null if the default factory offers no
         * X509 manager or fails to load.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // Returns the first X509 manager found and ignores any others.
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (KeyStoreException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array, not null, when there is no delegate.
            return delegate != null ? delegate.getAcceptedIssuers() : new X509Certificate[0];
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // With no delegate, every server chain is rejected.
            if (delegate == null) {
                throw new CertificateException("No X509TrustManager available");
            }
            delegate.checkServerTrusted(certs, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("No X509TrustManager available");
            }
            delegate.checkClientTrusted(certs, authType);
        }
    }
}
