package com.ixtetix.flashloan.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.bean.OrderDetail;

import java.util.List;

/**
 * 分期还款计划: 每期的期数、金额、到期日与还款按钮。
 * bill_status: -10 逾期、10 待还(可还), 11 未到还款期, 其他为已还; 订单 whether_pay 为 1 时由用户还款, 否则自动扣款。
 */
public class OrderDetailStagesAdapter extends BaseAdapter {

    public interface Callback {
        void onRepayClick(OrderDetail.StagesListBean stage);
    }

    private final Context context;
    private final List<OrderDetail.StagesListBean> stages;
    private final OrderDetail orderDetail;
    private final Callback callback;

    public OrderDetailStagesAdapter(Context context, List<OrderDetail.StagesListBean> stages, OrderDetail orderDetail, Callback callback) {
        this.context = context;
        this.stages = stages;
        this.orderDetail = orderDetail;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return stages == null ? 0 : stages.size();
    }

    @Override
    public Object getItem(int position) {
        return stages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_stage, parent, false);
        }
        final OrderDetail.StagesListBean stage = stages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_stage_index)).setText("第" + stage.getTerm_index() + "期");
        ((TextView) convertView.findViewById(R.id.tv_stage_amount)).setText(String.format("%.2f元", stage.getAmount()));
        ((TextView) convertView.findViewById(R.id.tv_stage_due)).setText(stage.getDue_time());
        Button button = (Button) convertView.findViewById(R.id.btn_stage_repay);
        boolean userPays = orderDetail.getWhether_pay() == 1;
        switch (stage.getBill_status()) {
            case -10:
                button.setText(userPays ? "还款-逾期" : "自动扣款-逾期");
                button.setEnabled(userPays);
                break;
            case 10:
                button.setText(userPays ? "还款" : "自动扣款");
                button.setEnabled(userPays);
                break;
            case 11:
                button.setText(userPays ? "还款" : "自动扣款");
                button.setEnabled(false);
                break;
            default:
                button.setText("已还款");
                button.setEnabled(false);
                break;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRepayClick(stage);
            }
        });
        return convertView;
    }
}
