package com.ixtetix.flashloan.main.activity;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.myapplication.MyApplication;

/**
 * 机构详情: 产品列表、借款计划、资讯和短信链接按机构 id 打开, 标题为机构名 (institutionName)。
 * 申请流程在产品与申请部分补全。
 */
public class PartnerDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner_details;
    }

    @Override
    public void initData() {
        MyApplication.getInstance().partnerDetailsActivity = this;
        initTitleBar(getIntent().getStringExtra("institutionName"));
    }
}
