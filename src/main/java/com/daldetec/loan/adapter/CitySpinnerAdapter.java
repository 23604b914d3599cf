/*
 * Spinner adapter over a list of City objects that shows each city's name in android.R.id.text1 of
 * ppd_spinner_item. The closed view gets an arrow background picked by arrowStyle, and drop-down
 * rows get a background without an arrow. The list is held by reference, and the observer methods
 * do nothing, so a spinner is not told when that list changes.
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
import com.daldetec.loan.model.db.City;

import java.util.List;

public class CitySpinnerAdapter implements SpinnerAdapter {
    private Context context;
    private List<City> cities;
    /**
     * Only the value 1 picks the city arrow background; any other value, including the initial -1,
     * picks the plain spinner arrow.
     */
    private int arrowStyle = -1;

    public CitySpinnerAdapter(Context ctx, List<City> list) {
        super();
        this.context = ctx;
        this.cities = list;
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids are not stable across list changes, which
        // matches hasStableIds returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        City city = cities.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
            // The background is set only when a row is inflated, so a reused view keeps the
            // background it was created with.
            if (arrowStyle == 1)
                view.setBackgroundResource(R.drawable.ppd_city_arrow_btn);
            else
                view.setBackgroundResource(R.drawable.ppd_spinner_arrow);
        }
        TextView cityTx = (TextView) view.findViewById(android.R.id.text1);
        cityTx.setText(city.getCityName());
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
        City city = cities.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
            view.setBackgroundResource(R.drawable.ppd_spinner_no_arrow);
        }
        TextView cityTx = (TextView) view.findViewById(android.R.id.text1);
        // When the name is empty the text is left alone, so a reused drop-down row keeps whatever
        // text it showed before.
        if (!TextUtils.isEmpty(city.getCityName()))
            cityTx.setText(city.getCityName());

        return view;
    }
}
