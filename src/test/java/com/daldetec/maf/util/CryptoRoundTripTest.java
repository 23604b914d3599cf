package com.daldetec.maf.util;

import com.daldetec.maf.utils.CipherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK's crypto and hashes: open-API RSA, the local cipher behind the session, MD5, timestamps. */
@RunWith(RobolectricTestRunner.class)
public class CryptoRoundTripTest {

    @Test
    public void rsaEncryptionOpensWithThePrivateKeyAndSignaturesVerifyWithThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = EncodeUtil.encode(pair.getPublic().getEncoded());
        String privateKey = EncodeUtil.encode(pair.getPrivate().getEncoded());

        String password = EncodeUtil.encode(CryptoUtil.encrypt("密码123".getBytes(StandardCharsets.UTF_8), publicKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("密码123", new String(cipher.doFinal(EncodeUtil.decode(password)), StandardCharsets.UTF_8));

        String sign = CryptoUtil.sign("AppIdtimestamp".getBytes(StandardCharsets.UTF_8), privateKey);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("AppIdtimestamp".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(EncodeUtil.decode(sign)));
        verifier.initVerify(pair.getPublic());
        verifier.update("AppIdtampered".getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(EncodeUtil.decode(sign)));
    }

    @Test
    public void theLocalCipherOpensWhatItSealed() throws Exception {
        assertEquals("ae_sprik-私钥", CipherUtils.decrypt(CipherUtils.encrypt("ae_sprik-私钥")));
    }

    @Test
    public void hashesAndTimestampsMatchTheirStandards() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.hash(""));

        assertEquals("1994-11-06 08:49:37", DateUtil.format(DateUtil.TIMESTAMP_FORMAT, 784111777000L));
        assertEquals(784111777000L, DateUtil.parse(DateUtil.DATE_HEADER_FORMAT, "Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(784111777000L, DateUtil.parse(DateUtil.TIMESTAMP_FORMAT, "1994-11-06 08:49:37"));
    }
}
