package com.ixtetix.flashloan.mine.activity;

import android.os.Bundle;

import com.ixtetix.flashloan.main.bean.DynamicFormBean;

/**
 * 个人信息的文字项编辑 (个人信息四个 tab 打开): 由 requestCode 确定提交的字段及其校验,
 * 校验、提交 (updateUserInfoUrl)、刷新本地用户信息与返回 "result" 同动态表单的文字项。
 */
public class ChangeEdittextActivity extends DyInformationEdittextActivity {

    /** requestCode → 字段名、标题、校验正则、错误提示 */
    private static final String[][] FIELDS = {
            {"101", "address", "详细地址", ".{4,60}", "请填写详细地址"},
            {"4", "card_no", "银行卡号", "\\d{16,19}", "请输入正确的银行卡号"},
            {"31", "company_address", "单位地址", ".{4,60}", "请填写单位地址"},
            {"8", "company_name", "单位名称", ".{2,40}", "请填写单位名称"},
            {"32", "grade", "学制", "[1-9]", "请输入正确的学制(年)"},
            {"33", "school_name", "学校名称", ".{2,40}", "请填写学校名称"},
            {"12", "salary_bank_public", "工作收入", "\\d{1,7}", "请输入正确的金额"},
            {"13", "salary_bank_other", "其他收入", "\\d{1,7}", "请输入正确的金额"},
            {"102", "otherloan", "其他贷款", "\\d{1,7}", "请输入正确的金额"},
            {"107", "credit_limit", "信用卡额度", "\\d{1,7}", "请输入正确的金额"},
            {"23", "sos_name", "紧急联系人姓名", "[\\u4e00-\\u9fa5·]{2,15}", "请输入正确的姓名"},
            {"24", "sos_phone", "紧急联系人手机号", "1\\d{10}", "请输入正确的手机号"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String code = "" + getIntent().getIntExtra("requestCode", 0);
        for (String[] f : FIELDS) {
            if (f[0].equals(code)) {
                DynamicFormBean.FieldsBean field = new DynamicFormBean.FieldsBean();
                field.setKey(f[1]);
                String title = getIntent().getStringExtra("title");
                field.setName(title == null ? f[2] : title);
                field.setRegex(f[3]);
                field.setError(f[4]);
                field.setEmptymsg("请填写" + field.getName());
                getIntent().putExtra("key", field);
            }
        }
        CharSequence content = getIntent().getCharSequenceExtra("content");
        getIntent().putExtra("content", content == null ? null : content.toString());
        super.onCreate(savedInstanceState);
    }
}
