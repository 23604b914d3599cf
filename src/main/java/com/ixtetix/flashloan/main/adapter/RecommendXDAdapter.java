package com.ixtetix.flashloan.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.bean.OrderDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单详情里"为你推荐"的机构: 图标与名称。
 */
public class RecommendXDAdapter extends BaseAdapter {

    private final Context context;
    private final List<OrderDetail.RecommendXD> list;

    public RecommendXDAdapter(Context context, List<OrderDetail.RecommendXD> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_xd, parent, false);
        }
        OrderDetail.RecommendXD xd = list.get(position);
        ImageLoader.getInstance().displayImage(xd.getXindai_logo(), (ImageView) convertView.findViewById(R.id.iv_recommend_logo));
        ((TextView) convertView.findViewById(R.id.tv_recommend_name)).setText(xd.getName());
        return convertView;
    }
}
