/*
 * Callback pair through which BaseRequest reports a parsed result or a Volley error.
 */
package com.ixtetix.flashloan.utils.volley;

import com.android.volley.VolleyError;

public interface OnVolleyResponseListener<T> {

    void onSuccess(T response);

    void onError(VolleyError error);
}
