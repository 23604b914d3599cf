package com.ixtetix.flashloan.main.activity;

import com.ixtetix.flashloan.net.NetConstantParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5 还款: 按订单 id (order_id) 向 ORDER_H5_URL 取机构的还款页地址 (type 2) 并打开。
 */
public class H5RepaymentActivity extends H5CreditReportActivity {

    @Override
    public void initData() {
        initTitleBar("还款");
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(this));
        params.put("id", "" + getIntent().getIntExtra("order_id", 0));
        params.put("type", "2");
        post(NetConstantParams.ORDER_H5_URL, params, new Answer() {
            @Override
            public void onDetails(String details) throws Exception {
                webView.loadUrl(new JSONObject(details).optString("url"));
            }
        });
    }
}
