package com.daldetec.maf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份/城市选择列表: 每行显示一个 {@link Item} 的文字, {@link #getItemData} 取回该行的数据。
 */
public class LocationChooseList extends ListView {

    /** 列表项: 数据及其显示文字 */
    public abstract static class Item<T> {
        private final T data;

        public Item(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public abstract String getText();
    }

    private final List<Item<?>> items = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item<?> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(items.get(position).getText());
            return view;
        }
    };

    public LocationChooseList(Context context) {
        this(context, null);
    }

    public LocationChooseList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setItems(List<? extends Item<?>> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        setSelection(0);
    }

    public void clear() {
        setItems(null);
    }

    public Object getItemData(int position) {
        return items.get(position).getData();
    }
}
