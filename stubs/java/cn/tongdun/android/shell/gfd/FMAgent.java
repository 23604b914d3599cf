/*
 * Stand-in for the Tongdun device-fingerprint SDK (cn.tongdun.android.shell, not served by the
 * registry). The real SDK collects the device's traits and returns them as an opaque "black box"
 * string that the server hands to Tongdun; this plain stand-in builds the black box from the
 * device's model, Android version and Android id, Base64-encoded.
 */
package cn.tongdun.android.shell.gfd;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import cn.tongdun.android.shell.gfd.exception.FMException;

import java.nio.charset.StandardCharsets;

public class FMAgent {
    private static String env;

    public static void init(Context context, String environment) throws FMException {
        if (context == null) {
            throw new FMException("context is null");
        }
        env = environment;
    }

    /** The black box of this device; empty until init. */
    public static String onEvent(Context context) {
        if (env == null) {
            return "";
        }
        String traits = env + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Base64.encodeToString(traits.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
