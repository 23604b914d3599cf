/*
 * Volley request filter that cancels requests whose tag equals the subclass's filter tag, except
 * those whose URL is in PageTracker's whitelist.
 */
package com.daldetec.loan.util;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.daldetec.loan.log.Logger;

public abstract class TagCancelFilter implements RequestQueue.RequestFilter {

    @Override
    public boolean apply(Request<?> request) {
        Logger.logDebug("VolleyRequestFilter", "### " + this.toString());
        String url = request.getUrl();
        // The whitelist check comes first, so a whitelisted URL is kept even when its tag matches.
        if (PageTracker.isWhitelisted(url)) {
            Logger.logDebug("VolleyRequestFilter",
                    String.format("### DO NOT cancel white request : [url -> %s]", url));
            return false;
        }
        // equals is called on the filter tag, so getFilterTag must not return null; a request with
        // a null tag simply does not match.
        boolean cancel = getFilterTag().equals(request.getTag());
        if (cancel) {
            Logger.logDebug("VolleyRequestFilter",
                    String.format("### DO cancel request : [url -> %s]", url));
        }
        return cancel;
    }

    @NonNull
    public abstract Object getFilterTag();
}
