/*
 * Holds the logged-in user's id, name and token, read from the preferences keys "userId",
 * "ds_userName" and "token" at construction. Setters change only the in-memory fields, not
 * preferences. Each getter reloads its value from preferences when the held value is blank.
 */
package com.galsanex.gfdagent.sdk.model;

import com.galsanex.gfdagent.sdk.GFDAgent;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.StringUtils;

public class LoginUserInfo {

    /*用户Id*/
    private String userId;

    /**用户名**/
    private String userName;

    /**用户登入标识**/
    private String token;

    public LoginUserInfo() {
        this.userId = PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "userId", "");
        this.userName = PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "ds_userName", "");
        this.token = PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "token", "");
    }

    public String getToken() {

        // The token is re-read from preferences whenever the user name is blank, even if the token
        // already holds a value. With a non-blank name, the held token is returned unchanged.
        if(StringUtils.isTrimBlank(this.userName)){
            this.token = PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "token", "");
        }
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        if(StringUtils.isTrimBlank(this.userName)){
            this.userName = PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "ds_userName", "");
        }
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        if(StringUtils.isTrimBlank(this.userId)){
            this.userId = PreferenceUtils.getPrefString(GFDAgent.getInstance().getAppContext(), "userId", "");
        }
        return this.userId;
    }

    public void setUserId(String userId) {

        this.userId = userId;
    }
}
