/*
 * Spinner adapter over a list of Province objects that shows each province's name in
 * android.R.id.text1 of ppd_spinner_item. When a name is empty, both the closed view and the
 * drop-down rows show a fixed label instead. Drop-down rows get a background without an arrow, and
 * the closed view keeps the layout's background. The list is held by reference, and observers are
 * not told about changes to it.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.model.db.Province;

import java.util.List;

public class ProvinceSpinnerAdapter implements SpinnerAdapter {

    private Context context;
    private List<Province> provinces;
    private int selection = -1;


    public ProvinceSpinnerAdapter(Context ctx, List<Province> list) {
        super();
        this.context = ctx;
        this.provinces = list;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so the id of a province depends on where it sits in the
        // list.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Province province = provinces.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // The text is set on both branches, so unlike the city adapter a reused row never keeps
        // stale text.
        if (TextUtils.isEmpty(province.getProvinceName()))
            tv.setText("开户省份");
        else
            tv.setText(province.getProvinceName());

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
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
        Province province = provinces.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
            // The background is set only on inflate, so drop-down views reused here keep the
            // arrow-less background.
            view.setBackgroundResource(R.drawable.ppd_spinner_no_arrow);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // Same fallback as the closed view, so a province with an empty name looks the same in
        // both places.
        if (TextUtils.isEmpty(province.getProvinceName()))
            tv.setText("开户省份");
        else
            tv.setText(province.getProvinceName());

        return view;
    }
}
