/*
 * Builds a BaseRequest with the GET method and inherits its parsing and delivery unchanged.
 */
package com.ixtetix.flashloan.utils.volley;

public class GetRequest<T> extends BaseRequest<T> {

    public GetRequest(String url, Class<T> responseClass, OnVolleyResponseListener<T> listener) {
        super(Method.GET, url, responseClass, listener);
    }
}
