package com.ixtetix.flashloan.main.activity;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;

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
        final String key = NetConstantParams.getSignKey(this);
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(this));
        params.put("id", "" + getIntent().getIntExtra("order_id", 0));
        params.put("type", "2");
        PostRequest<String> request = new PostRequest<>(NetConstantParams.ORDER_H5_URL + NetConstantParams.buildAuthQuery(this),
                String.class, new OnVolleyResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("rs_code") == 1000) {
                        webView.loadUrl(new JSONObject(AESUtil.getInstance().decrypt(key, json.optString("details"))).optString("url"));
                    } else {
                        showToast(json.optString("rs_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                showToast("很抱歉，没有找到网络！");
            }
        });
        request.setParseJson(false);
        request.addEncryptedData(key, params);
        VolleyManager.addRequest(request, null);
    }
}
