package com.ixtetix.flashloan.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.bean.AuthBank;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 可绑定收款的银行: 图标、银行名, 点击进入填写卡信息。
 */
public class BindBankAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<AuthBank> banks;

    public BindBankAdapter(Context context, List<AuthBank> banks) {
        this.context = context;
        this.banks = banks;
    }

    @Override
    public int getCount() {
        return banks == null ? 0 : banks.size();
    }

    @Override
    public Object getItem(int position) {
        return banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_bank, parent, false);
        }
        AuthBank bank = banks.get(position);
        ImageLoader.getInstance().displayImage(bank.getLog_img(), (ImageView) convertView.findViewById(R.id.iv_bank_logo));
        ((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(bank.getName());
        TextView cardView = (TextView) convertView.findViewById(R.id.tv_bank_card);
        String card = bank.getBank_card();
        cardView.setText(card == null || card.length() < 4 ? "" : "尾号" + card.substring(card.length() - 4));
        convertView.findViewById(R.id.iv_bank_check).setVisibility(isChecked(position) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    protected boolean isChecked(int position) {
        return false;
    }
}
