package com.ixtetix.flashloan.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.bean.PartnerCondition;

import java.util.List;

/**
 * 订单详情的各行: 左边标题, 右边内容。
 */
public class OrderDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<PartnerCondition> conditions;

    public OrderDetailAdapter(Context context, List<PartnerCondition> conditions) {
        this.context = context;
        this.conditions = conditions;
    }

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_detail, parent, false);
        }
        PartnerCondition condition = conditions.get(position);
        ((TextView) convertView.findViewById(R.id.tv_condition_title)).setText(condition.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_condition_content)).setText(condition.getContent());
        return convertView;
    }
}
