package com.ixtetix.flashloan.main.adapter;

import android.content.Context;

import com.ixtetix.flashloan.main.bean.Institution;

import java.util.List;

/**
 * A 版首页的借款产品列表, 与 PartnerAdapter 同样的行。
 */
public class PartnerAAdapter extends PartnerAdapter {

    public PartnerAAdapter(Context context, List<Institution> institutions, int showTag) {
        super(context, institutions, showTag, null);
    }
}
