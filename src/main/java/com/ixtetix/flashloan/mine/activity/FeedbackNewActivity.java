package com.ixtetix.flashloan.mine.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;

/**
 * 意见反馈: 由"我的"打开。提交在"我的"与反馈部分补全。
 */
public class FeedbackNewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_new;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleTv.setText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
