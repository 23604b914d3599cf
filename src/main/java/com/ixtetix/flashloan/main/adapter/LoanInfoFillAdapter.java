package com.ixtetix.flashloan.main.adapter;

import android.content.Context;

import com.ixtetix.flashloan.mine.adapter.AuthInforAdapter;
import com.ixtetix.flashloan.mine.bean.AuthInfor;

import java.util.List;

/**
 * 借款信息列表: 各认证项及其状态, 即认证信息列表(AuthInforAdapter)。
 */
public class LoanInfoFillAdapter extends AuthInforAdapter {

    public LoanInfoFillAdapter(Context context, List<AuthInfor> infors) {
        super(context, infors);
    }
}
