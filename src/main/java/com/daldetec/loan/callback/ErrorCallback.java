/*
 * Carries the Volley error back to the caller when a network request fails.
 */
package com.daldetec.loan.callback;

import com.android.volley.VolleyError;

public interface ErrorCallback{
    void error(VolleyError error);
}
