package com.daldetec.loan.v3.ui.feature;

import android.content.Context;

import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.ui.HybridWebClientActivity;

/**
 * 账户页的更多功能 (H5)
 */
public class FeatureLauncher {

    public static void launch(Context context) {
        HybridWebClientActivity.launch(context, ApiEndpoints.baseUrl + "/h5/morefunc");
    }
}
