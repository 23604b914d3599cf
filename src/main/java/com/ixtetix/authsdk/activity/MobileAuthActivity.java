package com.ixtetix.authsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtetix.authsdk.R;

public class MobileAuthActivity extends BaseActivity {

    private EditText nameEdit, idCardEdit, phoneEdit;
    private Button nextButton;
    private String appId, uid;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void initView() {
        appId = getIntent().getStringExtra("appId");
        uid = getIntent().getStringExtra("uid");
        setContentView(R.layout.activity_mobile);
        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.et_idcard);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        nextButton = (Button) findViewById(R.id.bt_next);
        nameEdit.setText(getIntent().getStringExtra("name"));
        idCardEdit.setText(getIntent().getStringExtra("idcard"));
        phoneEdit.setText(getIntent().getStringExtra("phone"));
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                if (name == null || name.equals("")) {
                    showToast("请输入姓名");
                    return;
                }
                String idCard = idCardEdit.getText().toString();
                if (idCard == null || idCard.equals("")) {
                    showToast("请输入身份证号");
                    return;
                }
                String phone = phoneEdit.getText().toString();
                if (phone == null || phone.equals("")) {
                    showToast("请输入手机号");
                    return;
                }
                Intent intent = new Intent(getActivity(), H5AuthActivity.class);
                intent.putExtra("appId", appId);
                intent.putExtra("uid", uid);
                intent.putExtra("type", "mobile");
                intent.putExtra("name", name);
                intent.putExtra("idcard", idCard);
                intent.putExtra("phone", phone);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void initData() {
    }


}
