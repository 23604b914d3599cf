/*
 * Base list adapter that holds a mutable list of items and one row layout, inflates a row or
 * reuses the one it is given, and hands each item to the subclass's bindItem. getView stores the
 * row in currentView before calling bindItem, so setItemText and findViewInCurrent used inside
 * bindItem act on the row being bound. setItems, addItem and clear change the list in place and
 * then call notifyDataSetChanged.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 数组适配器
 */
public abstract class ArrayItemAdapter<T> extends BaseAdapter {


    Context context;
    List<T> items;
    int layoutResId;

    protected LayoutInflater inflater;

    public ArrayItemAdapter(Context ctx, int layoutResId) {
        // Starts from an empty ArrayList so that addItem and setItems work before any data
        // arrives.
        this(ctx, new ArrayList<T>(), layoutResId);
    }

    public ArrayItemAdapter(Context ctx, List<T> items, int layoutResId) {
        this.context = ctx;
        // The list is kept by reference, so setItems and clear also empty or refill the list the
        // caller passed in.
        this.items = items;
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position is used as the id, so an item's id changes when items before it are added
        // or removed.
        return index;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null collection just clears the list, leaving the adapter empty.
     */
    public synchronized void setItems(Collection<? extends T> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    public synchronized void addItem(T item) {
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    View currentView;

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(layoutResId, parent, false);
        // currentView is meant only for the bindItem call that follows; after getView returns it
        // still points at the last row bound.
        this.currentView = view;
        bindItem(index, getItem(index));
        return view;
    }

    protected abstract void bindItem(int index, T item);

    public void setItemText(int id, CharSequence nameCharSeq) {
        TextView textView = findViewInCurrent(id);
        textView.setText(nameCharSeq);
    }

    public <K extends View> K findViewInCurrent(int id) {
        return ViewHolderUtils.findViewIn(currentView, id);
    }

    public <K extends View> K findViewIn(View view, int id) {
        return ViewHolderUtils.findViewIn(view, id);
    }

}
