package com.ixtetix.flashloan.mine.activity;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;

/**
 * 意见反馈: 由"我的"打开。提交在"我的"与反馈部分补全。
 */
public class FeedbackNewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_new;
    }

    @Override
    public void initData() {
        initTitleBar("意见反馈");
    }
}
