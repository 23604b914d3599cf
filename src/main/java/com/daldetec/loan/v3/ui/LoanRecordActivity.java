/*
 * Lists the user's loan records. onCreate wires up the list and the adapter, then loadRecords
 * requests borrowRecordUrl with no parameters and parses the reply with fastjson into a
 * BaseResponse holding RecordEntity items. A status of 0 hands the data to showRecords, which
 * switches between the empty view and the list. Any other status, a parse failure or a network
 * error shows a toast instead. Tapping a row opens a follow-up screen chosen by the record's type,
 * and RecordAdapter colors each row by that same type.
 */
package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.VolleyError;
import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ArrayItemAdapter;
import com.daldetec.loan.callback.ErrorCallback;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.model.BaseResponse;
import com.daldetec.loan.model.RecordEntity;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class LoanRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    View emptyView;
    RecordAdapter adapter;

    @Override protected String getPageTitle() {
        return "借款记录";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_loan_record);

        initTitleBar();
        emptyView = findViewById(R.id.empty_view);
        // The screen starts with the list visible and the empty view hidden, so an empty list
        // shows while the request is pending.
        emptyView.setVisibility(View.GONE);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        showLoading();
        HashMap<String, String> map = new HashMap<String, String>(0);
        apiClient.request(this, ApiEndpoints.getInstance().borrowRecordUrl, map, new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                // Loading is hidden first, so every branch below, including the parse-failure
                // branch, ends with no spinner.
                hideLoading();
                try {
                    BaseResponse<List<RecordEntity>> response = JSON.parseObject(result, new TypeReference<BaseResponse<List<RecordEntity>>>() {
                    }.getType());
                    // Status 0 means success. Any other status shows the server's message text,
                    // and the list keeps whatever it already held.
                    if (response.status == 0) {
                        showRecords(response.data);
                    } else {
                        appTracker.showToast(response.message);
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing or showing the records ends here, and the
                    // result is only a toast.
                    appTracker.showToast("数据解析失败");
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(VolleyError error) {
                hideLoading();
                // A network failure hides the loading indicator and shows a fixed toast. The views
                // are not changed.
                appTracker.showToast("请求数据失败");
            }
        });
    }

    /**
     * A null or empty list swaps in the empty view. Otherwise the list is shown and the adapter
     * receives the records. Any Record implementation is accepted, and RecordEntity qualifies
     * because the response data is passed here directly.
     */
    private void showRecords(List<? extends Record> records) {
        if (records == null || records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(records);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Routes by record type. Type 0 opens ProgressActivity, types 1 and 2 open
        // RepaymentActivity, and any other type, such as 3 or 4, does nothing.
        int type = adapter.getItem(position).getType();
        switch (type) {
            case 0:
                startActivity(new Intent(this, ProgressActivity.class));
                break;
            case 1:
            case 2:
                startActivity(new Intent(this, RepaymentActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The values a row needs. getType drives both the row colors and the tap target.
     */
    public interface Record {
        int getType();

        String getDesc();

        String getRepaymentDate();

        String getPeriod();

        String getAmount();

        String getStatus();
    }

    static class RecordAdapter extends ArrayItemAdapter<Record> {
        /**
         * Accent colors for record types 0 to 4. Types missing from the table fall back to the
         * default in getTypeColor.
         */
        static final SparseIntArray typeColors;

        static {
            typeColors = new SparseIntArray(5);
            typeColors.put(0, Color.rgb(0x0b, 0x88, 0xca));
            typeColors.put(1, Color.rgb(0x24, 0x24, 0x24));
            typeColors.put(2, Color.rgb(0xe6, 0x66, 0x3f));
            typeColors.put(3, Color.rgb(0x99, 0x98, 0x9d));
            typeColors.put(4, Color.rgb(0x99, 0x98, 0x9d));
        }

        public RecordAdapter(Context context) {
            super(context, R.layout.ppd_item_list_loan_record);
        }

        @Override
        protected void bindItem(int position, Record item) {
            int type = item.getType();
            int typeColor = getTypeColor(type);
            int textColor = getTextColor(type);
            int bgColor = getBackgroundColor(type);

            TextView labelLoanPeriod = (TextView) findViewInCurrent(R.id.loan_period_ind);
            labelLoanPeriod.setTextColor(textColor);
            TextView labelRepaymentDate = (TextView) findViewInCurrent(R.id.repayment_date_ind);
            labelRepaymentDate.setTextColor(textColor);

            TextView desc = (TextView) findViewInCurrent(R.id.desc);
            desc.setText(item.getDesc());
            desc.setTextColor(textColor);
            TextView repaymentDate = (TextView) findViewInCurrent(R.id.repayment_date);
            repaymentDate.setText(item.getRepaymentDate());
            repaymentDate.setTextColor(textColor);
            TextView loanPeriod = (TextView) findViewInCurrent(R.id.loan_period);
            // The period gets a fixed months suffix, so "12" becomes "12 个月".
            loanPeriod.setText(item.getPeriod() + " 个月");
            loanPeriod.setTextColor(textColor);
            TextView amount = (TextView) findViewInCurrent(R.id.amount);
            amount.setTextColor(typeColor);
            amount.setText("￥" + item.getAmount());
            TextView status = (TextView) findViewInCurrent(R.id.status);
            status.setTextColor(typeColor);
            status.setText(item.getStatus());
            findViewInCurrent(R.id.frame).setBackgroundColor(bgColor);
        }

        private int getTypeColor(int type) {
            // Types outside the table, such as 5 or -1, get the same value as type 1.
            return typeColors.get(type, Color.rgb(0x24, 0x24, 0x24));
        }

        private int getBackgroundColor(int type) {
            // Types 3 and above share the gray background, and everything lower gets white.
            // getTextColor uses the same threshold.
            return (type >= 3) ? Color.rgb(0xf0, 0xf0, 0xf0) : Color.WHITE;
        }

        private int getTextColor(int type) {
            return (type >= 3) ? Color.rgb(0x99, 0x98, 0x9d) : Color.rgb(0x22, 0x22, 0x22);
        }
    }
}
