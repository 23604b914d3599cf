/*
 * Describes one third-party authorization item, tells whether it is bound, and finds its drawable
 * by a name built from its id.
 */
package com.daldetec.loan.model;

import android.content.res.Resources;

import com.alibaba.fastjson.annotation.JSONField;
import com.daldetec.loan.SdkContext;

/**
 * 认证对象
 */
public class ThirdPartAuth {

    public static final String STATUS_BIND = "1";
    public static final String STATUS_UNBIND = "2";

    @JSONField(name = "auth_id")
    public String id;

    @JSONField(name = "auth_name")
    public String title;

    @JSONField(name = "bind_status")
    public String bindStatus;

    @JSONField(name = "description")
    public String desc;

    public boolean isBind() {
        return STATUS_BIND.equalsIgnoreCase(bindStatus);
    }

    /**
     * Read once when the class loads, so SdkContext must already hold a context before this class
     * is first used.
     */
    private static final String PACKAGE_NAME = SdkContext.getContext().getPackageName();

    public int getIconResId() {
        Resources resources = SdkContext.getContext().getResources();
        // An id of 3 looks up ppd_ic_third_part_auth_3; getIdentifier returns 0 when no such
        // drawable exists.
        return resources.getIdentifier(getIconName(), "drawable", PACKAGE_NAME);
    }

    private String getIconName() {
        return "ppd_ic_third_part_auth_" + id;
    }
}
