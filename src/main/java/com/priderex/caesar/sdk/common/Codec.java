package com.priderex.caesar.sdk.common;

import android.util.Base64;

/**
 * Base64 编解码, flags 同 {@link Base64} (2 = NO_WRAP)
 */
public class Codec {

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
