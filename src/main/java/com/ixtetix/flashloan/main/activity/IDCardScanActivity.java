package com.ixtetix.flashloan.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.ixtetix.flashloan.base.BaseActivity;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;

/**
 * 身份证扫描: 用商汤 OCR 扫身份证正面, 以 "result" = "姓名-身份证号" 返回; 取消或失败时不返回结果。
 */
public class IDCardScanActivity extends BaseActivity {

    @Override
    public void initData() {
        Intent intent = new Intent(this, IDCardActivity.class);
        intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
        intent.putExtra("com.sensetime.card.scanTips", "请将身份证正面放入扫描框内");
        intent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            IDCard card = data.getParcelableExtra("com.sensetime.card.scanResult");
            Intent result = new Intent();
            result.putExtra("result", card.getStrName() + "-" + card.getStrID());
            setResult(RESULT_OK, result);
        } else {
            showToast("扫描被取消");
        }
        finish();
    }
}
