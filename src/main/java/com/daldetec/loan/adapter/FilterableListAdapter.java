/*
 * List adapter that shows a filtered subset of strings and reports a tapped string through
 * OnItemSelectListener. setData puts the same list in both allItems and filteredItems. The Filter
 * builds a new list of entries whose lower-cased text contains the lower-cased query, then
 * publishResults swaps filteredItems and redraws.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daldetec.loan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤列表
 */
public class FilterableListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setData is called. A non-empty query before then makes performFiltering throw
     * when it reads allItems.
     */
    private List<String> allItems;
    private List<String> filteredItems;
    private OnItemSelectListener listener;


    public FilterableListAdapter(Context context, OnItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // Counts 0 while no data has been set, so an empty list shows no rows instead of failing.
        return filteredItems != null ? filteredItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers get the chosen text only through the listener.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextView textView = null;
        if (view == null) {
            view = inflater.inflate(R.layout.ppd_layout_expandable_list_view_item_child_single_text, parent, false);
            textView = (TextView) view.findViewById(R.id.tv_expandable_list_view_item_child);
            // The TextView is kept as the row's tag, so reused rows skip findViewById.
            view.setTag(textView);
        } else {
            textView = (TextView) view.getTag();
        }
        final String item = filteredItems.get(position);
        textView.setText(item);
        // The click listener is set again on every bind, so a reused row reports its current
        // string and not the one it first held.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onSelected(item);
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<String> items;
            // An empty query returns the allItems list itself, not a copy, which restores the full
            // list.
            if (TextUtils.isEmpty(constraint))
                items = allItems;
            else {
                items = new ArrayList<String>();
                // Both sides are lower-cased with the default locale, so "Bei" matches an entry
                // containing "bei".
                String filter = constraint.toString().toLowerCase();

                for (int i = 0; i < allItems.size(); i++) {
                    String text = allItems.get(i);
                    if (text.toLowerCase().contains(filter.toString())) {
                        items.add(text);
                    }
                }
            }
            results.count = items.size();
            results.values = items;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (List<String>) results.values;
            notifyDataSetChanged();
        }
    };

    public void setData(List<String> all) {
        this.allItems = all;
        // Both fields point to the same list until a filter result replaces filteredItems.
        this.filteredItems = all;
        notifyDataSetChanged();
    }

    public interface OnItemSelectListener {
        void onSelected(String text);
    }

}
