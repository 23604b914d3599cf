/*
 * Returns a context's own loading view when the context provides one, else NO_OP, so callers can
 * show and hide without a check.
 */
package com.daldetec.loan.common.loading;

import android.content.Context;

public class LoadingViews {

    public static LoadingView obtain(Context context) {
        if (context instanceof LoadingViewProvider) {
            return ((LoadingViewProvider) context).getLoadingView();
        }
        return LoadingView.NO_OP;
    }
}
