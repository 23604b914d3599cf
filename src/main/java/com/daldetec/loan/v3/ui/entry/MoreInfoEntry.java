package com.daldetec.loan.v3.ui.entry;

import android.content.Context;

import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.v3.ui.HybridWebClientActivity;

/**
 * 补充更多信息 (H5)
 */
public class MoreInfoEntry {

    public static void open(Context context) {
        HybridWebClientActivity.launch(context, ApiEndpoints.baseUrl + "/h5/moreinfo");
    }
}
