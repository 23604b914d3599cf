/*
 * Spinner adapter over a fixed array of two loan-term labels, shown in android.R.id.text1 of
 * ppd_spinner_item. getItem returns the label string, and each row's id is 0, so callers read the
 * position (0 or 1) or the string itself. The closed view is inflated with its padding removed;
 * drop-down rows use a background without an arrow.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.daldetec.loan.R;

public class LoanTermSpinnerAdapter implements SpinnerAdapter {


    private Context context;
    private String[] values;

    public LoanTermSpinnerAdapter(Context ctx) {
        super();
        this.context = ctx;
        // The array is built once and never replaced, so the count is always 2.
        values = new String[]{"三个月", "六个月"};
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // Each row returns id 0; only the position tells the two terms apart.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String value = values[position];
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
            // Padding is cleared only when the view is first inflated. A reused view already has
            // no padding, because only views from this method come back as convertView.
            view.setPadding(0, 0, 0, 0);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(value);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String value = values[position];
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
            // Only drop-down rows get the background without an arrow; the closed view keeps the
            // layout's own background.
            view.setBackgroundResource(R.drawable.ppd_spinner_no_arrow);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(value);

        return view;
    }

}
