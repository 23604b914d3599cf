/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (ShareSDK is served by no registry).
 * Keeps one Platform object per platform name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
