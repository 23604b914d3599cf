package com.ixtetix.flashloan.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.bean.Institution;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 借款产品列表: 图标、名称、额度、利率、放款时间、申请人数。
 * showTag 为 1 时置顶产品显示"推荐"; 显示申请按钮时(已申请列表), 点按钮记下位置并回调 applyListener。
 */
public class PartnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<Institution> institutions;
    private final int showTag;
    private final View.OnClickListener applyListener;
    private boolean showApplyButton;
    private int selectedPosition = -1;

    public PartnerAdapter(Context context, List<Institution> institutions, int showTag, View.OnClickListener applyListener) {
        this.context = context;
        this.institutions = institutions;
        this.showTag = showTag;
        this.applyListener = applyListener;
    }

    public void setShowApplyButton(boolean showApplyButton) {
        this.showApplyButton = showApplyButton;
    }

    /** 换成新的一页数据(列表对象不变, 页面持有的也随之更新) */
    public void setData(List<Institution> data) {
        institutions.clear();
        institutions.addAll(data);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return institutions.size();
    }

    @Override
    public Object getItem(int position) {
        return institutions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_partner, parent, false);
        }
        Institution item = institutions.get(position);
        ImageLoader.getInstance().displayImage(item.getImage(), (ImageView) convertView.findViewById(R.id.iv_partner_logo));
        ((TextView) convertView.findViewById(R.id.tv_partner_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_partner_money)).setText(item.getLoan_money());
        ((TextView) convertView.findViewById(R.id.tv_partner_rate)).setText(item.getRate_show());
        ((TextView) convertView.findViewById(R.id.tv_partner_time)).setText(item.getGive_time());
        ((TextView) convertView.findViewById(R.id.tv_partner_count)).setText(item.getSucc_count() + "人已申请");
        TextView labelView = (TextView) convertView.findViewById(R.id.tv_partner_label);
        labelView.setText(item.getExtra_label());
        labelView.setVisibility(TextUtils.isEmpty(item.getExtra_label()) ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.tv_partner_tag).setVisibility(showTag == 1 && item.getIs_top() == 1 ? View.VISIBLE : View.GONE);
        View applyButton = convertView.findViewById(R.id.btn_partner_apply);
        applyButton.setVisibility(showApplyButton ? View.VISIBLE : View.GONE);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                if (applyListener != null) {
                    applyListener.onClick(v);
                }
            }
        });
        return convertView;
    }
}
