/*
 * Grid adapter for a fixed array of text labels where exactly one position is drawn as selected.
 * Selection starts at position 0. setSelectedPosition stores a new index and triggers a redraw,
 * and getView colours each cell by comparing its position with that index.
 */
package com.ixtetix.flashloan.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

public class HomeLoanGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first label is highlighted before any selection. An index outside the
     * array highlights no cell.
     */
    private int selectedPosition = 0;
    private String[] items;
    private ViewHolder holder;

    public HomeLoanGridAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Calls notifyDataSetChanged so that visible cells rebind and the highlight moves at once.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.loan_sort_grid_item, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(items[position]);
        // Both branches set the background and text colour, because a recycled cell may carry the
        // other state from its previous position.
        if (position == selectedPosition) {
            holder.label.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_01d79f_ebfffa_2dp));
            holder.label.setTextColor(context.getResources().getColor(R.color.color_01cf99));
        } else {
            holder.label.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_d5d5d5_fff_2dp));
            holder.label.setTextColor(context.getResources().getColor(R.color.color_666666));
        }

        return convertView;
    }

    class ViewHolder {
        TextView label;
    }
}
