/*
 * Converts a raw Volley network response into the request's result type.
 */
package com.daldetec.module.network;

import com.android.volley.NetworkResponse;

public interface ResponseParser<T> {

    T parse(NetworkResponse response);

}
