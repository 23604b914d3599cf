package com.daldetec.loan.v3.ui.entry;

import android.content.Context;

import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.ui.HybridWebClientActivity;

/**
 * 手机运营商认证 (H5)
 */
public class MobileAuthEntry {

    public static void open(Context context) {
        HybridWebClientActivity.launch(context, ApiEndpoints.baseUrl + "/h5/mobileauth");
    }
}
