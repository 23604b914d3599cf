/*
 * Builds a notification entry from JSON. optString yields "" for missing keys, and a null object
 * leaves all four fields null.
 */
package com.galsanex.gfdagent.sdk.model;

import org.json.JSONObject;

public class NotificationModel {

    public String destinationAndroidClass;
    public String image;
    public String title;
    public String url;

    public NotificationModel(JSONObject jsonObject) {

        if(jsonObject != null){
            this.destinationAndroidClass = jsonObject.optString("destinationAndroidClass");
            this.image = jsonObject.optString("image");
            this.title = jsonObject.optString("title");
            this.url = jsonObject.optString("url");
        }
    }
}
