package com.ixtetix.authsdk.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditDataBean implements Serializable {

    private String name;
    private String code;
    private String host;
    private String category;

    private Args args;

    public CreditDataBean(String json) {
        try {
            JSONObject object = new JSONObject(json);
            setName(object.optString("name"));
            setCode(object.optString("code"));
            setHost(object.optString("host"));
            setCategory(object.optString("category"));
            setArgs(new Args(object.optString("args")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Args getArgs() {
        return args;
    }

    public void setArgs(Args args) {
        this.args = args;
    }

    public class Args implements Serializable {

        private int loginType;
        private String subType;
        private String logo;
        private String succUrl;
        private String jsIn;
        private String url;
        private String redirectUrl;
        private String useWebLogin;
        private String userAgent;

        public Args(String json) {
            try {
                JSONObject object = new JSONObject(json);
                setLoginType(object.optInt("loginType"));
                setSubType(object.optString("subType"));
                setLogo(object.optString("logo"));
                setSuccUrl(object.optString("succUrl"));
                setJsIn(object.optString("jsIn"));
                setUrl(object.optString("url"));
                setRedirectUrl(object.optString("redirectUrl"));
                setUseWebLogin(object.optString("useWebLogin"));
                setUserAgent(object.optString("userAgent"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getSuccUrl() {
            return succUrl;
        }

        public void setSuccUrl(String succUrl) {
            this.succUrl = succUrl;
        }

        public String getJsIn() {
            return jsIn;
        }

        public void setJsIn(String jsIn) {
            this.jsIn = jsIn;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public void setUseWebLogin(String useWebLogin) {
            this.useWebLogin = useWebLogin;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }
    }

}
