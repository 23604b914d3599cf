package com.ixtetix.flashloan.mine.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;

/**
 * 补充资料的文字编辑: 以 "content" 为初值, 保存时把填写的内容作为 "result" 交回 (由补充资料页统一提交)。
 */
public class InformationEdittextActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private TextView rightTitleView;
    private EditText editText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_edittext;
    }

    @Override
    public void initView() {
        backView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        rightTitleView = (TextView) findViewById(R.id.right_title_tv);
        editText = (EditText) findViewById(R.id.et);
        titleView.setText("补充资料");
        rightTitleView.setText("保存");
        rightTitleView.setVisibility(View.VISIBLE);
        CharSequence content = getIntent().getCharSequenceExtra("content");
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
        backView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_title_tv) {
            String value = editText.getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                showToast("内容不能为空");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("result", value);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
