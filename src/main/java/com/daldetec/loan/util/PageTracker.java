/*
 * Derives request tags from listener class names and, when a page is tracked, cancels pending
 * requests tagged with that page's class name. URLs in the whitelist are kept out of that
 * cancellation by TagCancelFilter.
 */
package com.daldetec.loan.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.daldetec.loan.session.ApiClient;

import java.util.Set;

public class PageTracker {

    /**
     * Null means no URL is whitelisted, so isWhitelisted returns false for any input.
     */
    private static Set<String> whitelistedUrls = null;

    public static boolean isWhitelisted(String url) {
        return null != whitelistedUrls && whitelistedUrls.contains(url);
    }

    public static String buildRequestTag(String url,
                                         Response.Listener<?> successListener, Response.ErrorListener errorListener) {
        return resolveTag(url, successListener, errorListener);
    }

    /**
     * The success listener is tried first; if it is null or its string form has no "$", the error
     * listener is tried, and "__UNKNOWN" is used when both fail.
     */
    private static String resolveTag(String url, Object successListener, Object errorListener) {
        String tag;
        try {
            tag = extractClassName(successListener);
        } catch (Exception e) {
            try {
                tag = extractClassName(errorListener);
            } catch (Exception e2) {
                tag = "__UNKNOWN";
            }
        }
        return tag;
    }

    private static String extractClassName(Object listener) throws Exception {
        String cls = listener.toString();
        // For a listener whose toString is "com.example.LoginActivity$1@1a2b" this gives
        // "com.example.LoginActivity"; with no "$", indexOf is -1 and substring throws, which
        // resolveTag catches.
        return cls.substring(0, cls.indexOf("$"));
    }

    public static void trackActivity(Activity activity) {
        reportPageView(activity);
    }

    public static void trackFragment(Fragment fragment) {
        reportPageView(fragment);
    }

    private static void reportPageView(@NonNull Object object) {
        String className = object.getClass().getName();
        // The full class name is the cancel tag, matching tags that buildRequestTag derives from
        // listeners declared inside that page class.
        ApiClient.getInstance().cancelRequests(className);
    }
}
