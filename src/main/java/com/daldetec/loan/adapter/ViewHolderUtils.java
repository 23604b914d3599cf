package com.daldetec.loan.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的 ViewHolder: 查到的子 View 缓存在项的 tag 中
 */
public class ViewHolderUtils {

    @SuppressWarnings("unchecked")
    public static <K extends View> K findViewIn(View view, int id) {
        SparseArray<View> holder;
        if (view.getTag() instanceof SparseArray) {
            holder = (SparseArray<View>) view.getTag();
        } else {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (K) child;
    }
}
