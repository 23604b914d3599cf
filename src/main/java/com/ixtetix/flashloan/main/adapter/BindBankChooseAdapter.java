package com.ixtetix.flashloan.main.adapter;

import android.content.Context;

import com.ixtetix.flashloan.main.bean.AuthBank;

import java.util.List;

/**
 * 已绑定的银行卡, 选中的一张打勾。
 */
public class BindBankChooseAdapter extends BindBankAdapter {

    private int selectedIndex;

    public BindBankChooseAdapter(Context context, List<AuthBank> banks) {
        super(context, banks);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected boolean isChecked(int position) {
        return position == selectedIndex;
    }
}
