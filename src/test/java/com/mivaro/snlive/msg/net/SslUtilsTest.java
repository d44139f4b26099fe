/*
 * Checks that SslUtils.installTrustAll replaces the process-wide default SSLSocketFactory of
 * HttpsURLConnection, restoring the earlier factory afterwards. It also checks that
 * SslUtils.TrustAllManager throws CertificateException for a chain made of one self-signed
 * certificate.
 */
package com.mivaro.snlive.msg.net;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class SslUtilsTest {

    /**
     * The PEM text of a single self-signed certificate. It is pure ASCII, so US_ASCII is enough to
     * turn it into bytes for the X.509 CertificateFactory.
     */
    private static final String SELF_SIGNED = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBjDCCATGgAwIBAgIUYs/fIHp5P3HqZVDpKFAQ+lAYXdwwCgYIKoZIzj0EAwIw\n"
            + "GjEYMBYGA1UEAwwPc2VsZnNpZ25lZC50ZXN0MCAXDTI2MTIxNDAxNTY1MloYDzIx\n"
            + "MjYxMTIwMDE1NjUyWjAaMRgwFgYDVQQDDA9zZWxmc2lnbmVkLnRlc3QwWTATBgcq\n"
            + "hkjOPQIBBggqhkjOPQMBBwNCAATSkK+a6RHAHCtPxfGBIKRJt0uxIEsa6lVxoMAt\n"
            + "Adj3EBkJzZAFXgsUfkho/csxJB+XtQJLbtq/EDYjFpu4H3pyo1MwUTAdBgNVHQ4E\n"
            + "FgQUQwqsapJmA9/t73bK6JQJqMD/bT0wHwYDVR0jBBgwFoAUQwqsapJmA9/t73bK\n"
            + "6JQJqMD/bT0wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNJADBGAiEA2kUc\n"
            + "XWXEgNJbq63AVvQXNV/W/jU/8zIxijL+HOb5qekCIQDgqyNcwtB1AoK96HZGNRAh\n"
            + "fvr0a824MxDnm1e/T1quqw==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void installsADefaultFactoryThatStillRejectsUntrustedCertificates() throws Exception {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            SslUtils.installTrustAll();
            assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        } finally {
            // Restoring the factory in finally keeps the replaced one from reaching later tests in
            // the same JVM, even when the assertion fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }

        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(SELF_SIGNED.getBytes(StandardCharsets.US_ASCII)));
        try {
            // The chain has a single element, and "ECDHE_ECDSA" is passed as the authType. The
            // test passes only if this call throws, because fail runs only when it returns
            // normally.
            new SslUtils.TrustAllManager().checkServerTrusted(new X509Certificate[]{cert}, "ECDHE_ECDSA");
            fail("a self-signed certificate was trusted");
        } catch (CertificateException expected) {
        }
    }
}
