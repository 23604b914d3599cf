/*
 * Implements the data-collection upload hook by posting the given map as a signed request to the
 * API base URL joined with a relative path. The success callback receives the response JSON as
 * text, and a failure passes the Volley error through unchanged.
 */
package com.daldetec.loan.gather;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.module.datacollection.base.ResultCallback;
import com.daldetec.module.datacollection.base.UploadHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据采集上传
 *
 */
public class DataCollectionUploadHandler implements UploadHandler {

  @Override
  public void uploadData(
      final Map map,
      String url,
      final ResultCallback resultCallback) {
    // The incoming url is a path relative to the API base, so the two strings are simply
    // concatenated with no separator added.
    url = ApiEndpoints.baseUrl + url;
    ApiClient.getInstance().postSignedRequest(SdkContext.getContext(), url, map, 60L,  new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        resultCallback.uploadSuccess(response.toString());
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        resultCallback.uploadFail(error);
      }
    }, "data-collection");
  }


}
