/*
 * Part of the server replacement (see StubServer): the flashloan API's envelope, shared by its area files.
 * Signed addresses carry auth_sig = md5(auth_tms + key)[8,24), auth_did, auth_uid; POST bodies are data= AES-128-CBC/PKCS5
 * (key = IV = the key's first 16 bytes), Base64; answers are {"rs_code","rs_msg","details": AES of a JSON}.
 * The key is the one handed to the device at registration, or the app's built-in key before that.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FlashloanCodec {
    public static final String DEFAULT_KEY = "sd2017flashloan!";
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    /** Registers the key handed to a device; later requests from it are signed and encrypted with it. */
    public static void setKey(String deviceId, String key) {
        KEYS.put(deviceId, key);
    }

    public static String key(Request request) {
        String did = request.param("auth_did");
        String key = did == null ? null : KEYS.get(did);
        return key == null ? DEFAULT_KEY : key;
    }

    /** True when the request carries a valid signature for its device's key. */
    public static boolean signed(Request request) {
        String sig = request.param("auth_sig");
        String tms = request.param("auth_tms");
        return sig != null && tms != null && sig.equals(md5(tms + key(request)).substring(8, 24));
    }

    /** The uid the signed query carries ("0" or null when logged out). */
    public static String uid(Request request) {
        return request.param("auth_uid");
    }

    /** What a signed call does with the request's parameters. */
    public interface Call {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** The call, when the request is signed; else 1002. */
    public static Object signed(Request request, Call call) throws Exception {
        if (!signed(request)) {
            return answer(request, 1002, "签名错误", null);
        }
        return call.handle(params(request));
    }

    /** Whether uid names a user (a logged-out caller sends 0 or nothing). */
    public static boolean isUid(String uid) {
        return uid != null && uid.matches("[1-9]\\d*");
    }

    /** The whole number s gives (a decimal is cut), or fallback. */
    public static int num(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The request's parameters: the plain ones, plus the fields of the decrypted data= JSON. */
    public static Map<String, String> params(Request request) throws Exception {
        Map<String, String> out = new LinkedHashMap<>(request.params());
        String data = out.remove("data");
        if (data != null && !data.isEmpty()) {
            JsonElement e = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, key(request), data));
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    out.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
                }
            }
        }
        return out;
    }

    /** An answer; details (any object, turned into JSON) is encrypted with the device's key. */
    public static String answer(Request request, int code, String msg, Object details) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("rs_code", code);
        o.addProperty("rs_msg", msg);
        if (details != null) {
            o.addProperty("details", aes(Cipher.ENCRYPT_MODE, key(request), GSON.toJson(details)));
        }
        return o.toString();
    }

    public static String ok(Request request, Object details) throws Exception {
        return answer(request, 1000, "成功", details);
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String aes(int mode, String key, String text) throws Exception {
        byte[] k = new byte[16];
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, k, 0, Math.min(src.length, 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
