/*
 * Spinner adapter over one of seven fixed option tables, chosen by a type code in the constructor.
 * Each entry is a Dictionary that pairs a stored int value with a label, and each table is keyed
 * by list position starting at 0. The stored value often differs from the position, so
 * findPositionByValue maps a saved value back to the row to select. Rows use ppd_spinner_item; the
 * closed view's background depends on the type, and drop-down rows use a background without an
 * arrow.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.model.Dictionary;

public class DictionarySpinnerAdapter implements SpinnerAdapter {
    private Context context;
    private SparseArray<Dictionary> options;
    /**
     * The type must be 1 to 7. For any other value options stays null, and the first call to
     * getCount or getView throws a NullPointerException.
     */
    private int dictType = -1;


    public DictionarySpinnerAdapter(Context ctx, int type) {
        super();
        this.context = ctx;
        this.dictType = type;
        switch (dictType) {
            case 1:
                this.options = dictionaryTable1;
                break;
            case 2:
                this.options = dictionaryTable2;
                break;
            case 3:
                this.options = dictionaryTable3;
                break;
            case 4:
                this.options = dictionaryTable4;
                break;
            case 5:
                this.options = dictionaryTable5;
                break;
            case 6:
                this.options = dictionaryTable6;
                break;
            case 7:
                this.options = dictionaryTable7;
                break;
        }
    }

    /**
     * Each table is an anonymous SparseArray subclass filled in its instance initializer. The
     * tables are static, so every adapter of the same type shares one instance.
     */
    static SparseArray<Dictionary> dictionaryTable1 = new SparseArray<Dictionary>() {
        {
            // Position 0 holds a placeholder entry with value -1. Every table except table 6
            // starts this way, so for those tables a result of -1 means nothing has been chosen.
            put(0, new Dictionary(-1, "请选择"));
            put(1, new Dictionary(1, "未婚"));
            put(2, new Dictionary(2, "已婚"));
            put(3, new Dictionary(3, "离婚"));
            put(4, new Dictionary(4, "丧偶"));
            put(5, new Dictionary(5, "其他"));
        }
    };

    static SparseArray<Dictionary> dictionaryTable2 = new SparseArray<Dictionary>() {
        {
            put(0, new Dictionary(-1, "请选择"));
            // In this table each value equals its position, so value 4 is found at position 4.
            put(1, new Dictionary(1, "研究生及以上"));
            put(2, new Dictionary(2, "本科"));
            put(3, new Dictionary(3, "大专"));
            put(4, new Dictionary(4, "高中"));
            put(5, new Dictionary(5, "中专"));
            put(6, new Dictionary(6, "初中及以下"));

        }
    };

    static SparseArray<Dictionary> dictionaryTable3 = new SparseArray<Dictionary>() {
        {
            put(0, new Dictionary(-1, "请选择"));
            // Values run from 101 to 106 at positions 1 to 6, so the saved value must go through
            // findPositionByValue: value 103 is found at position 3.
            put(1, new Dictionary(101, "实体经营"));
            put(2, new Dictionary(102, "网商经营"));
            put(3, new Dictionary(103, "个人消费"));
            put(4, new Dictionary(104, "累积信用"));
            put(5, new Dictionary(105, "网贷体验"));
            put(6, new Dictionary(106, "其他"));
        }
    };

    static SparseArray<Dictionary> dictionaryTable4 = new SparseArray<Dictionary>() {
        {
            put(0, new Dictionary(-1, "请选择"));
            put(1, new Dictionary(1, "半年以内"));
            put(2, new Dictionary(2, "一年以内"));
            put(3, new Dictionary(3, "2年以内"));
            put(4, new Dictionary(4, "3年以内"));
            put(5, new Dictionary(5, "3年以上"));

        }
    };

    static SparseArray<Dictionary> dictionaryTable5 = new SparseArray<Dictionary>() {
        {
            put(0, new Dictionary(-1, "请选择"));
            put(1, new Dictionary(1, "工薪族"));
            put(2, new Dictionary(2, "私营业主"));
            put(3, new Dictionary(3, "网店卖家"));
            // Position 4 holds value 5 and no entry has value 4, so findPositionByValue(4) returns
            // -1.
            put(4, new Dictionary(5, "其他"));
        }
    };

    static SparseArray<Dictionary> dictionaryTable6 = new SparseArray<Dictionary>() {
        {
            // This table has no placeholder, so position 0 is a real choice with value 101, and a
            // fresh spinner shows that choice as selected.
            put(0, new Dictionary(101, "实体经营"));
            put(1, new Dictionary(102, "网商经营"));
            put(2, new Dictionary(103, "个人消费"));
            put(3, new Dictionary(104, "累积信用"));
            put(4, new Dictionary(105, "网贷体验"));
            put(5, new Dictionary(106, "其他"));
        }
    };

    static SparseArray<Dictionary> dictionaryTable7 = new SparseArray<Dictionary>() {
        {
            put(0, new Dictionary(-1, "请选择"));
            put(1, new Dictionary(1, "配偶"));
            put(2, new Dictionary(3, "父母"));
            put(3, new Dictionary(4, "兄弟姐妹"));
            // Keys are put out of order, but SparseArray orders by key. Position 4 ends up holding
            // value 7, positions 5 and 6 hold values 5 and 6, and no entry has value 2.
            put(5, new Dictionary(5, "朋友"));
            put(6, new Dictionary(6, "同事"));
            put(4, new Dictionary(7, "其他亲戚"));
        }
    };


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        // get looks up by key, not by index. This matches the position only because every table
        // uses the keys 0 to n-1 with no gaps.
        return options.get(position);
    }

    // 按 value 查找位置，找不到返回 -1
    public int findPositionByValue(int value) {
        // A linear scan by key from 0 to size-1. For example, in table 7 value 7 is found at i = 4
        // and value 2 gives -1.
        for (int i = 0; i < options.size(); i++)
            if (options.get(i).getValue() == value)
                return i;
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so a spinner's selected id tells nothing; callers read the
        // position or the item instead.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dictionary dictionary = options.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
            // Type 6 gets its own background. Like the other adapters, this happens only when the
            // row is inflated, so reused views keep their first background.
            if (dictType == 6)
                view.setBackgroundResource(R.drawable.ppd_spinner_01);
            else
                view.setBackgroundResource(R.drawable.ppd_spinner_arrow);
        }
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(dictionary.getText());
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
        Dictionary dictionary = options.get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ppd_spinner_item, parent, false);
            view.setBackgroundResource(R.drawable.ppd_spinner_no_arrow);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // An empty label leaves the old text in place on a reused drop-down row.
        if (!TextUtils.isEmpty(dictionary.getText()))
            tv.setText(dictionary.getText());

        return view;
    }
}
