/*
 * Fetches temporary OSS federation credentials with a blocking HttpURLConnection GET to the app's
 * "/oss/authorise" endpoint. It reads the JSON "data" object, stores the four credential values in
 * preferences and returns them as a FederationToken. The result is null on a non-200 status, any
 * request exception (including a call on the main thread) or a JSON parse error. Callers therefore
 * need to run it off the UI thread and handle null.
 */
package com.galsanex.gfdagent.sdk.model;

import com.alibaba.sdk.android.oss.model.FederationToken;
import com.galsanex.gfdagent.sdk.DsApi;
import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.treefinancetools.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FederationTokenGetter {

    private static FederationToken token = null;

    public static FederationToken getToken(){
        // Every call goes to the network; the static field is overwritten even with null.
        token = getTokenFromServer();
        return token;
    }

    /**
     * 从服务端获取token
     */
    private static FederationToken getTokenFromServer(){
        // The endpoint path is filled into appBaseUrl's format string, then DsApi adds its common
        // query parameters.
        String url = DsApi.appendCommonParams(String.format(DsApi.appBaseUrl, "/oss/authorise"), false);
        String result = httpGet(url);
        FederationToken returnToken = null;
        if(result == null){
            returnToken = null;
        }else{
            try {
                JSONObject jobj = new JSONObject(result);
                // Expected shape: {"data":{"ak":…,"sk":…,"tempToken":…,"expiration":<long>}}. All
                // four reads happen before any preference write, so a missing key throws before
                // anything is saved and null is returned.
                JSONObject data = jobj.getJSONObject("data");
                String akId = data.getString("ak");
                String akSecret = data.getString("sk");
                String stoken = data.getString("tempToken");
                long expiration = data.getLong("expiration");

                //保存到硬盘
                PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "accessKeyId", akId);
                PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "accessKeySecret", akSecret);
                PreferenceUtils.setPrefString(GFDAgent.getInstance().getAppContext(), "securityToken", stoken);
                PreferenceUtils.setPrefLong(GFDAgent.getInstance().getAppContext(), "expiration", expiration);

                returnToken = new FederationToken(akId, akSecret, stoken, expiration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnToken;
    }


    public static String httpGet(String url){
        java.net.URL urls = null;
        HttpURLConnection con = null;
        InputStream is = null;
        String resposeStr = null;
        try {
            urls = new java.net.URL(url);
            con = (HttpURLConnection) urls.openConnection();
            con.setDoInput(true);
            con.setDoOutput(false);
            con.setRequestMethod("GET");
            con.setConnectTimeout(15000);
            // Only a 200 response body is read; any other status returns null.
            if (con.getResponseCode() == 200) {
                is = con.getInputStream();
                resposeStr = convertStreamToString(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(is != null){
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing also discards a body that was already read.
                resposeStr = null;
            }
        }
        return resposeStr;
    }

    private static String convertStreamToString(InputStream is) throws IOException {
        // Uses the default charset. Each line gets "\n" appended, so "\r\n" endings become "\n"
        // and non-empty output always ends with a newline.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {

            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                throw e;
            }
        }
        return builder.toString();
    }
}
