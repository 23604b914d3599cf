package com.ixtetix.authsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtetix.authsdk.R;

public class ZMInputActivity extends BaseActivity {

    private EditText nameEdit, idCardEdit, phoneEdit;
    private Button nextButton, phoneTypeButton, nameTypeButton;
    private LinearLayout phoneLayout, nameLayout;

    private int ways = 1;
    private String appId, uid;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void initView() {
        appId = getIntent().getStringExtra("appId");
        uid = getIntent().getStringExtra("uid");
        setContentView(R.layout.activity_zm_input);
        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.et_idcard);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        nextButton = (Button) findViewById(R.id.bt_next);
        phoneTypeButton = (Button) findViewById(R.id.bt_type_phone);
        nameTypeButton = (Button) findViewById(R.id.bt_type_name);
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phone);
        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        phoneEdit.setText(getIntent().getStringExtra("phone"));
    }

    @Override
    protected void initListener() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZMAuthActivity.class);
                switch (ways) {
                    case 1:
                        String phone = phoneEdit.getText().toString();
                        if (phone == null || phone.equals("")) {
                            showToast("请输入手机号");
                            return;
                        }
                        intent.putExtra("phone", phone);
                        intent.putExtra("ways", ways);
                        break;
                    case 2:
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
                        intent.putExtra("name", name);
                        intent.putExtra("idcard", idCard);
                        intent.putExtra("ways", ways);
                        break;
                    }
                    intent.putExtra("appId", appId);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    finish();
            }
        });

        phoneTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ways = 1;
                phoneLayout.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.GONE);
                phoneTypeButton.setBackgroundColor(getResources().getColor(R.color.color_f39100));
                nameTypeButton.setBackgroundColor(getResources().getColor(R.color.color_999999));
            }
        });

        nameTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ways = 2;
                phoneLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
                phoneTypeButton.setBackgroundColor(getResources().getColor(R.color.color_999999));
                nameTypeButton.setBackgroundColor(getResources().getColor(R.color.color_f39100));
            }
        });
    }

    @Override
    protected void initData() {
    }


}
