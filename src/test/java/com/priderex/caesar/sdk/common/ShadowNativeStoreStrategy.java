package com.priderex.caesar.sdk.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * 宿主的一部分, 代替设备号 SDK 的本地库 libegis_security.so (这里没有): NativeStoreStrategy 不载入本地库,
 * 解密原样交回字节 (服务端替身 DeviceIdApi 只做 Base64). 由 src/test/resources/robolectric.properties 登记.
 */
@Implements(NativeStoreStrategy.class)
public class ShadowNativeStoreStrategy {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] dencrypted(byte[] acc, int leng) {
        return Arrays.copyOf(acc, leng);
    }
}
