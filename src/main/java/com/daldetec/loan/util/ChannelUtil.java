/*
 * Keeps the current channel and a per-channel list of image URLs in preferences, and loads one of
 * those images into an ImageView when the static channel switch is on. The content map is stored
 * as one JSON string under "_channel_content" and parsed whole on every lookup. Once past its null
 * and switch checks, loadChannelImage also starts SDK initialization whether or not an image was
 * found.
 */
package com.daldetec.loan.util;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daldetec.loan.LoanSdk;
import com.daldetec.maf.util.PreferenceUtil;
import com.daldetec.module.imagecache.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelUtil {

    /**
     * Process-wide flag, false until setChannelEnabled(true); being a plain static it is not
     * persisted and starts false again in a new process.
     */
    private static boolean channelEnabled = false;

    public static void setChannelEnabled(boolean enabled) {
        ChannelUtil.channelEnabled = enabled;
    }

    public static boolean isChannelEnabled() {
        return channelEnabled;
    }

    public static void saveChannelContent(Context context, HashMap<String, ArrayList<String>> values) {
        // A null map is saved as "{}" so later loads parse an empty map instead of failing.
        if (null == values) {
            values = new HashMap<String, ArrayList<String>>(0);
        }
        PreferenceUtil.save(context, "_channel_content", JSON.toJSONString(values));
    }

    public static ArrayList<String> loadChannelContent(Context context, String channel) {
        // With nothing saved, "{}" parses to an empty map and the lookup gives null.
        String data = PreferenceUtil.load(context, "_channel_content", "{}");
        ArrayList<String> result = null;
        try {
            HashMap<String, ArrayList<String>> map = JSON.parseObject(data,
                    new TypeReference<HashMap<String, List<String>>>() {
                    }.getType());
            // Parse failures are swallowed and leave result null; callers treat null as having no
            // images.
            result = map.get(channel);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static void saveChannel(Context context, String channel) {
        PreferenceUtil.save(context, "_channel", channel);
    }

    public static String loadChannel(Context context) {
        // The default "-1" is used as a map key in the content lookup just like any saved channel.
        return PreferenceUtil.load(context, "_channel", "-1");
    }

    public static void loadChannelImage(ImageView imageView, int imageIndex) {
        if (null == imageView || !ChannelUtil.isChannelEnabled()) {
            return;
        }
        String channel = ChannelUtil.loadChannel(imageView.getContext());
        ArrayList<String> images = ChannelUtil.loadChannelContent(imageView.getContext(), channel);
        if (null != images && !images.isEmpty()) {
            // An index past the end falls back to the first image, e.g. index 3 with two images
            // loads element 0; a negative index is passed through unchanged.
            if (imageIndex >= images.size()) {
                imageIndex = 0;
            }
            ImageLoaderHelper.getInstance().load(imageView, images.get(imageIndex));
        }
        LoanSdk.getInstance().startInitialization(imageView.getContext().getApplicationContext());
    }
}
