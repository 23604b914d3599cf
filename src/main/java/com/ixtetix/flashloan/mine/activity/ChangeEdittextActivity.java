package com.ixtetix.flashloan.mine.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;

/**
 * 个人资料的文字项编辑: 标题 (title)、原内容 (content), 保存后以 "result" 返回。
 */
public class ChangeEdittextActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_edittext;
    }

    @Override
    public void initData() {
        initTitleBar(getIntent().getStringExtra("title"));
        TextView saveTv = (TextView) findViewById(R.id.right_title_tv);
        saveTv.setText("保存");
        saveTv.setVisibility(View.VISIBLE);
        saveTv.setOnClickListener(this);
        contentEt = (EditText) findViewById(R.id.content_et);
        CharSequence content = getIntent().getCharSequenceExtra("content");
        if (!TextUtils.isEmpty(content)) {
            contentEt.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        String value = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            showToast("请输入内容");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", value);
        setResult(RESULT_OK, intent);
        finish();
    }
}
