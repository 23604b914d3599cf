package com.ixtetix.flashloan.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.IdcardValidator;
import com.ixtetix.flashloan.utils.SPUtil;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 身份证识别 (一键拍摄): 扫描身份证正面 (商汤 IDCardActivity) 填入姓名与身份证号, 也可手动填写;
 * 保存时校验, 存到服务端并刷新本地用户信息后以 "result" = "姓名-身份证号" 交回。标题由 extra "" 给出。
 */
public class IDCardScanActivity extends BaseActivity implements View.OnClickListener {
    private static final int SCAN = 100;
    private ImageView backView;
    private TextView titleView;
    private TextView rightTitleView;
    private EditText nameEdit;
    private EditText idcardEdit;
    private Button scanButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_scan;
    }

    @Override
    public void initViews() {
        backView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        rightTitleView = (TextView) findViewById(R.id.right_title_tv);
        nameEdit = (EditText) findViewById(R.id.et_name);
        idcardEdit = (EditText) findViewById(R.id.et_idcard);
        scanButton = (Button) findViewById(R.id.btn_scan);
        String title = getIntent().getStringExtra("");
        titleView.setText(TextUtils.isEmpty(title) ? "身份证识别" : title);
        rightTitleView.setText("保存");
        rightTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListeners() {
        backView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_scan:
                Intent intent = new Intent(this, IDCardActivity.class);
                intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
                intent.putExtra("com.sensetime.card.scanTips", "请将身份证正面放入扫描框内");
                intent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(intent, SCAN);
                break;
            case R.id.right_title_tv:
                save();
                break;
        }
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        String idcard = idcardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请填写姓名");
        } else if (!new IdcardValidator().isValidIdcard(idcard)) {
            showToast("请输入正确的身份证号");
        } else {
            // 同其他编辑页: 先存到服务端, 再刷新本地的用户信息 (SP 2 的 "User"), 然后交回结果
            final Map<String, Object> params = new HashMap<>();
            params.put("uid", NetConstantParams.getUid(this));
            params.put("username", name);
            params.put("iden_card", idcard.toUpperCase());
            post(NetConstantParams.UPDATE_INFO_URL, params, saved -> post(NetConstantParams.USER_INFO_URL, params, user -> {
                SPUtil.putString(this, "User", new Gson().toJson(new JSONObject(user)), 2);
                Intent intent = new Intent();
                intent.putExtra("result", name + "-" + idcard.toUpperCase());
                setResult(RESULT_OK, intent);
                finish();
            }));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN) {
            return;
        }
        if (resultCode == 1 && data != null) {
            IDCard card = data.getParcelableExtra("com.sensetime.card.scanResult");
            if (card != null && card.getSide() == IDCard.Side.FRONT) {
                nameEdit.setText(card.getStrName());
                idcardEdit.setText(card.getStrID());
            }
        } else {
            showToast("扫描被取消, 请手动填写");
        }
    }
}
