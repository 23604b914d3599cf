package com.ixtetix.flashloan.main.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.adapter.OrderDetailAdapter;
import com.ixtetix.flashloan.main.bean.Institution;
import com.ixtetix.flashloan.main.bean.PartnerCondition;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构详情: 产品列表、借款计划、资讯和启动页链接按机构 id (extra "id") 打开, 标题为机构名 (institutionName)。
 * 显示额度、利率、期限、放款时间与申请条件; "立即申请" 未登录时先登录, 再到授权登录页 (AuthorizationAgreementActivity)。
 */
public class PartnerDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView titleTv;
    private ImageView logoIv;
    private TextView nameTv;
    private TextView moneyTv;
    private TextView rateTv;
    private TextView termTv;
    private TextView timeTv;
    private ListViewForScrollView conditionList;
    private Button applyBtn;

    private int xdId;
    private String institutionName;
    private Institution institution;
    private int isH5;

    @Override
    public void readIntent() {
        xdId = getIntent().getIntExtra("id", -1);
        institutionName = getIntent().getStringExtra("institutionName");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner_details;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        logoIv = (ImageView) findViewById(R.id.iv_logo);
        nameTv = (TextView) findViewById(R.id.tv_name);
        moneyTv = (TextView) findViewById(R.id.tv_money);
        rateTv = (TextView) findViewById(R.id.tv_rate);
        termTv = (TextView) findViewById(R.id.tv_term);
        timeTv = (TextView) findViewById(R.id.tv_time);
        conditionList = (ListViewForScrollView) findViewById(R.id.lv_condition);
        applyBtn = (Button) findViewById(R.id.btn_apply);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        MyApplication.getInstance().partnerDetailsActivity = this;
        titleTv.setText(institutionName);
        applyBtn.setEnabled(false);
        loadDetail();
    }

    /** 机构详情 */
    private void loadDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(this));
        params.put("xd_id", xdId);
        post(NetConstantParams.xdDetailUrl, params, new Answer() {
            @Override
            public void onDetails(String details) throws Exception {
                isH5 = new JSONObject(details).optInt("is_h5");
                showDetail(new Gson().fromJson(details, Institution.class));
            }
        });
    }

    private void showDetail(Institution item) {
        institution = item;
        institutionName = item.getName();
        titleTv.setText(item.getName());
        ImageLoader.getInstance().displayImage(item.getImage(), logoIv);
        nameTv.setText(item.getName());
        moneyTv.setText(item.getLoan_money());
        rateTv.setText(item.getRate_show() + " " + item.getRate());
        termTv.setText(item.getDate_min() + "-" + item.getDate_max() + "天");
        timeTv.setText(item.getGive_time());
        List<PartnerCondition> conditions = new ArrayList<>();
        addCondition(conditions, "申请条件", item.getStuff());
        addCondition(conditions, "审核说明", item.getExamine());
        addCondition(conditions, "还款方式", item.getRepayment());
        addCondition(conditions, "申请攻略", item.getStrategy());
        conditionList.setAdapter(new OrderDetailAdapter(this, conditions));
        applyBtn.setEnabled(true);
        applyBtn.setText("1".equals(item.getIs_confirm_apply()) ? "再次申请" : "立即申请");
    }

    private void addCondition(List<PartnerCondition> conditions, String title, String content) {
        if (!TextUtils.isEmpty(content)) {
            PartnerCondition condition = new PartnerCondition();
            condition.setTitle(title);
            condition.setContent(content);
            conditions.add(condition);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_apply:
                if ("0".equals(NetConstantParams.getUid(this))) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1001);
                } else {
                    openAuthorization();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && institution != null) {
            openAuthorization();
        }
    }

    /** 授权登录: 机构的表单类型、H5 与下单方式, 以及用户状态 (登录时保存的 user_status) */
    private void openAuthorization() {
        Intent intent = new Intent(this, AuthorizationAgreementActivity.class);
        intent.putExtra("agree", institution.getAgree());
        intent.putExtra("img", institution.getImage());
        intent.putExtra("institutionName", institution.getName());
        intent.putExtra("which_form", institution.getWhich_form());
        intent.putExtra("xd_id", institution.getId());
        intent.putExtra("is_h5", isH5);
        intent.putExtra("make_order", institution.getMake_order());
        intent.putExtra("authen_book", institution.getAuthen_book());
        intent.putExtra("linkman_book", institution.getLinkman_book());
        intent.putExtra("device_book", institution.getDevice_book());
        intent.putExtra("userstatus", SPUtil.getInt(this, "user_status", 1, 2));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance().partnerDetailsActivity == this) {
            MyApplication.getInstance().partnerDetailsActivity = null;
        }
    }
}
