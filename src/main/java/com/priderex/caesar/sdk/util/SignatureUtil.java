package com.priderex.caesar.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Map;

public class SignatureUtil {

    /**
     * 取得应用签名信息
     */
    public static String getFormattedSignature(Context context, String packageName) {
        String sign = null;
        try {
            X509Certificate cet = loadCertificate(context, packageName);
            sign = getSha1Fingerprint(cet);
            sign = addColons(sign);
        } catch (Exception e) {
            // 这里直接捕获异常，保证不影响后续处理
        }
        return sign;
    }

    private static String addColons(String sign) {
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < sign.length(); i++) {
            res.append(sign.charAt(i));
            if (i > 0 && i % 2 == 1 && i < sign.length() - 1) {
                res.append(":");
            }
        }
        return res.toString();
    }

    private static String getSha1Fingerprint(X509Certificate cet) {
        String res = null;
        try {
            res = toHexString(sha1(cet.getEncoded()));
        } catch (CertificateEncodingException e) {
            // 这直接捕获异常，保证不影响后续处理
        }
        return res;
    }

    /**
     * 更加详细地被签名信息
     */
    public static void putSignatureInfo(Context context, String packageName, Map<String, String> map) {
        try {
            X509Certificate cet = loadCertificate(context, packageName);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

            map.put("app_signature", addColons(getSha1Fingerprint(cet)));
            map.put("app_sign_version", String.valueOf(cet.getVersion()));
            map.put("app_sign_serial", cet.getSerialNumber().toString(16));// 16进制值
            map.put("app_sign_before", sdf.format(cet.getNotBefore()));
            map.put("app_sign_after", sdf.format(cet.getNotAfter()));
            map.put("app_sign_subject", cet.getSubjectDN().getName());
            map.put("app_sign_issuer", cet.getIssuerDN().getName());
            map.put("app_sign_alg", cet.getSigAlgName());
        } catch (Exception e) {
            // 这直接捕获异常，保证不影响后续处理
        }
        return;
    }

    private static byte[] sha1(byte[] bytes) {
        byte[] digestBytes = null;
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA1");
            digestBytes = sha256.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
        }

        return digestBytes;
    }

    private static String toHexString(byte[] bytes) {
        char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4]; // 右移4bit
            hexChars[j * 2 + 1] = hexArray[v & 0x0F]; // 其余两位
        }
        return new String(hexChars);
    }

    private static X509Certificate loadCertificate(Context context, String packageName) {
        X509Certificate cet = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(signature.toByteArray());
            cet = (X509Certificate) cf.generateCertificate(bais);
        } catch (Exception e) {
            // 这里直接捕获异常，保证不影响后续处理
        }
        return cet;
    }
}
