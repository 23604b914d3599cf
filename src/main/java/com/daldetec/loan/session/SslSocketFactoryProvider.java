package com.daldetec.loan.session;

import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 只信任 SDK 自带证书 (raw/a) 的 SSL 工厂
 */
public class SslSocketFactoryProvider {

    private static SSLSocketFactory socketFactory;

    public static synchronized SSLSocketFactory getSslSocketFactory() throws Exception {
        if (socketFactory == null) {
            createSocketFactory(SdkContext.getContext().getResources().openRawResource(R.raw.a));
        }
        return socketFactory;
    }

    /** 用证书流 (PEM 或 DER) 建工厂 */
    public static synchronized SSLSocketFactory createSocketFactory(InputStream certificates) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        try (InputStream in = certificates) {
            int index = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + index++, certificate);
            }
            if (index == 0) {
                throw new IllegalArgumentException("no certificate");
            }
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        socketFactory = context.getSocketFactory();
        return socketFactory;
    }
}
