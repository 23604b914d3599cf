/*
 * Fills list rows from two parallel arrays, an icon resource id and a name for each position. The
 * icon array sets the row count, so the names array must be at least as long.
 */
package com.ixtetix.flashloan.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

public class MyDataAdapter extends BaseAdapter {

    private final Context context;
    private final int[] icons;
    private LayoutInflater inflater;
    private final String[] names;

    public MyDataAdapter(Context context, int[] icons, String[] names) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The count comes from icons alone. If names is shorter, binding a later row throws
        // ArrayIndexOutOfBoundsException.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, since no data object backs a row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_data_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.my_infor_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.my_data_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iconView.setImageResource(icons[position]);
        holder.nameView.setText(names[position]);

        return convertView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }

}
