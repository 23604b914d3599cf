package com.daldetec.loan.v3.ui;

import com.android.volley.VolleyError;
import com.daldetec.loan.adapter.ScheduleStepAdapter;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.session.ApiEndpoints;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 借款进度: 从 LoanSchedule 接口取各步骤 (Title, Content, Status 0 未到 / 1 进行中 / 2 已完成)
 */
public class ProgressActivity extends LoanScheduleActivity {

    @Override
    protected void onStart() {
        super.onStart();
        loadSchedule();
    }

    @Override
    void loadSchedule() {
        showLoading();
        apiClient.request(this, ApiEndpoints.getInstance().loanScheduleUrl, new HashMap<String, String>(0), new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                hideLoading();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray steps = json.optJSONArray("Content");
                    if (code != 0 || steps == null) {
                        showError(json.optString("ResultMessage", "借款进度查询失败"));
                        return;
                    }
                    ArrayList<ScheduleStepAdapter.StepItem> items = new ArrayList<>();
                    for (int i = 0; i < steps.length(); i++) {
                        JSONObject step = steps.getJSONObject(i);
                        int status = step.optInt("Status");
                        ScheduleStepAdapter.StepItem item = new ScheduleStepAdapter.StepItem(step.optString("Title"),
                                step.optString("Content", null), status, status);
                        item.highlighted = status == 1;
                        item.showBottomLine = i < steps.length() - 1;
                        items.add(item);
                    }
                    showItems(items);
                    showList();
                } catch (Exception e) {
                    showError("借款进度查询失败");
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                showError("网络请求失败");
            }
        });
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }
}
