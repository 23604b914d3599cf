/*
 * Shows a per-period repayment breakdown as an expandable list. The launcher passes a list of
 * PayFeeResult.Data under the key "extra_data". onCreate takes that list from the saved state when
 * there is one, or from the intent otherwise. loadRepaymentGroups then turns each entry into a
 * RepaymentGroup on a background thread. A group is one period with a title and a total line, and
 * its children are RepaymentItem rows for capital, interest and the optional fees. PeriodAdapter
 * serves these groups and rows to the ExpandableListView and swaps the group arrow icon to match
 * the expansion state.
 */
package com.daldetec.loan.v3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ViewHolderUtils;
import com.daldetec.loan.model.PayFeeResult;
import com.daldetec.loan.ui.BaseActivity;

import java.util.ArrayList;

public class LoanPeriodRepaymentListActivity extends BaseActivity {
    /**
     * The periods being shown. onSaveInstanceState writes this list back under the same key the
     * intent uses, so a recreated activity reads it from the bundle.
     */
    private ArrayList<PayFeeResult.Data> data;
    private ExpandableListView listView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a caller pass a Context that is not an Activity, which Android
     * requires when starting an activity from outside one.
     */
    public static void start(Context context, ArrayList<PayFeeResult.Data> payFeeResultList) {
        Intent i = new Intent(context, LoanPeriodRepaymentListActivity.class);
        i.putExtra("extra_data", payFeeResultList);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override protected String getPageTitle() {
        return "每月还款明细";
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_loan_period_repayment_list);
        initTitleBar();
        // A non-null saved state means the activity is being recreated, so the list comes from the
        // bundle written in onSaveInstanceState rather than from the launching intent.
        if (savedInstanceState != null) {
            data = savedInstanceState.getParcelableArrayList("extra_data");
        } else {
            data = getIntent().getParcelableArrayListExtra("extra_data");
        }
        // The layout's view with id android.R.id.list is cast to ExpandableListView, so it must be
        // one.
        listView = (ExpandableListView) findViewById(android.R.id.list);
        // This runs after listView is assigned because the task's result handler sets the adapter
        // on it.
        loadRepaymentGroups();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("extra_data", data);
    }

    /**
     * Shows the loading indicator and passes data to an AsyncTask as its single parameter. The
     * task builds the groups in doInBackground, then on the main thread sets the adapter and hides
     * the indicator.
     */
    public void loadRepaymentGroups() {
        showLoading();
        new AsyncTask<ArrayList<PayFeeResult.Data>, Void, ArrayList<RepaymentGroup>>() {
            @Override protected ArrayList<RepaymentGroup> doInBackground(ArrayList<PayFeeResult.Data>... params) {
                return buildGroups(params);
            }

            @Override protected void onPostExecute(ArrayList<RepaymentGroup> repaymentGroups) {
                handleResult(repaymentGroups);
            }

            // Only params[0] is read. Each input entry becomes exactly one group, in the same
            // order, so an empty input gives an empty list and a list with no groups. A null data
            // list makes the for-each loop throw.
            protected ArrayList<RepaymentGroup> buildGroups(ArrayList<PayFeeResult.Data>[] params) {
                ArrayList<PayFeeResult.Data> payFeeResultList = params[0];
                ArrayList<RepaymentGroup> result = new ArrayList<RepaymentGroup>();
                for (PayFeeResult.Data payFeeResult : payFeeResultList) {
                    result.add(RepaymentGroup.fromData(payFeeResult));
                }
                return result;
            }

            // This is reached through onPostExecute, so it runs on the main thread, where the
            // views may be touched. hideLoading is called only after the adapter has been set.
            protected void handleResult(ArrayList<RepaymentGroup> repaymentGroups) {
                super.onPostExecute(repaymentGroups);
                showGroups(repaymentGroups);
                hideLoading();
            }
        }.execute(data);
    }

    /**
     * A new adapter is created on each load, replacing the previous one rather than updating it.
     */
    private void showGroups(ArrayList<RepaymentGroup> repaymentGroups) {
        listView.setAdapter(new PeriodAdapter(this, repaymentGroups));
    }

    /**
     * One period row. title is the period label, content is the total text, and items are the
     * child rows shown when the group is expanded.
     */
    static class RepaymentGroup {
        public String title;
        public String content;
        public ArrayList<RepaymentItem> items = new ArrayList<RepaymentItem>();

        public RepaymentGroup(String title, String content, ArrayList<RepaymentItem> period) {
            this.title = title;
            this.content = content;
            // The items are copied into the group's own list, so later changes to the list that
            // was passed in do not show here.
            items.addAll(period);
        }

        public static RepaymentGroup fromData(PayFeeResult.Data payFeeResult) {
            // Example: payMonth "3", totalLabel "Total: " and total "1200.00" give the title "第3期"
            // and the content "Total: 1200.00". The label and the amount are joined with no
            // separator.
            return new RepaymentGroup(String.format("第%s期", payFeeResult.payMonth),
                    payFeeResult.totalLabel + payFeeResult.total,
                    RepaymentItem.buildItems(payFeeResult));
        }

        static class RepaymentItem {
            public String label;
            public String value;
            /**
             * True for the service charge and guarantee fee rows, false for the capital and
             * interest rows.
             */
            boolean isFee;

            private RepaymentItem(String label, String value, boolean isFee) {
                this.label = label;
                this.value = value;
                this.isFee = isFee;
            }

            /**
             * Capital and interest are always added, in that order. The service charge and
             * guarantee fee follow only when their show flags are set. A group therefore has two
             * to four children in this fixed order, and the initial capacity of 4 matches that
             * maximum.
             */
            public static ArrayList<RepaymentItem> buildItems(PayFeeResult.Data payFeeResult) {
                ArrayList<RepaymentItem> items = new ArrayList<RepaymentItem>(4);
                items.add(new RepaymentItem(payFeeResult.capitalLabel, payFeeResult.capital, false));

                items.add(new RepaymentItem(payFeeResult.interestLabel, payFeeResult.interest, false));
                if (payFeeResult.isShowServiceCharge) {
                    items.add(new RepaymentItem(payFeeResult.serviceChargeLabel, payFeeResult.serviceCharge, true));
                }
                if (payFeeResult.isShowGuaranteeFee) {
                    items.add(new RepaymentItem(payFeeResult.guaranteeFeeLabel, payFeeResult.guaranteeFee, true));
                }
                return items;
            }
        }
    }

    /**
     * Serves groups and their items to the ExpandableListView by position. It keeps a reference to
     * the list it is given and does not copy it.
     */
    static class PeriodAdapter extends BaseExpandableListAdapter {
        private ArrayList<RepaymentGroup> groups;
        private LayoutInflater inflater;

        @Override public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        public PeriodAdapter(Context context, ArrayList<RepaymentGroup> repaymentGroups) {
            groups = repaymentGroups;
            inflater = LayoutInflater.from(context);
        }

        @Override public int getGroupCount() {
            return groups.size();
        }

        /**
         * Equals the group's item count, which is two to four for groups built by buildItems.
         */
        @Override public int getChildrenCount(int groupPosition) {
            return getGroupItem(groupPosition).items.size();
        }

        public RepaymentGroup getGroupItem(int position) {
            return groups.get(position);
        }

        public RepaymentGroup.RepaymentItem getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).items.get(childPosition);
        }

        @Override public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override public long getChildId(int groupPosition, int childPosition) {
            return groupPosition + childPosition;
        }

        /**
         * Returns false because the ids above come from positions and so are not stable.
         */
        @Override public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView when one is given and inflates the group layout otherwise. The views
         * are looked up through ViewHolderUtils.findViewIn on every bind. The arrow icon is chosen
         * from isExpanded, so it flips when the list redraws the group after it expands or
         * collapses.
         */
        @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ppd_item_list_group_period_repayment, null);
            }
            TextView title = (TextView) ViewHolderUtils.findViewIn(convertView, R.id.item_title);
            TextView content = (TextView) ViewHolderUtils.findViewIn(convertView, R.id.item_content);
            RepaymentGroup item = getGroupItem(groupPosition);
            title.setText(item.title);
            content.setText(item.content);
            ImageView arrow = ((ImageView) ViewHolderUtils.findViewIn(convertView, R.id.item_indicator));
            arrow.setImageResource(isExpanded ? R.drawable.ppd_arrowup : R.drawable.ppd_arrowdown);
            return convertView;
        }

        /**
         * Built the same way as the group view. The item's label fills the title view and its
         * value fills the content view.
         */
        @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ppd_item_list_child_period_repayment, null);
            }
            TextView title = (TextView) ViewHolderUtils.findViewIn(convertView, R.id.item_title);
            TextView content = (TextView) ViewHolderUtils.findViewIn(convertView, R.id.item_content);
            RepaymentGroup.RepaymentItem item = getChildItem(groupPosition, childPosition);
            title.setText(item.label);
            content.setText(item.value);
            return convertView;
        }

        /**
         * Returning false makes child rows unselectable, so they are display-only.
         */
        @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
