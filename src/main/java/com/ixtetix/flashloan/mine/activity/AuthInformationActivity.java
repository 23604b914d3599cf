package com.ixtetix.flashloan.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.authsdk.HDAuthSdk;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.activity.DynamicFormActivity;
import com.ixtetix.flashloan.main.activity.H5ApplyActivity;
import com.ixtetix.flashloan.mine.adapter.AuthInforAdapter;
import com.ixtetix.flashloan.mine.bean.AuthInfor;
import com.ixtetix.flashloan.myapplication.MyApplication;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;
import com.ixtetix.flashloan.view.ListViewForScrollView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 授权认证: 各认证项 (基本信息、芝麻信用、运营商、京东、淘宝) 及其状态, 未认证的点开去认证 (HDAuthSdk)。
 * "我的" 打开时 (from 1) 只看状态; 申请表单打开时 (from 0, 带 xd_id、money、day、is_h5) 为该机构要求的认证,
 * 全部完成后提交申请: H5 机构转到其申请页, 其余把资料推送给机构。
 */
public class AuthInformationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backIv;
    private TextView titleTv;
    private ListViewForScrollView authListView;
    private Button submitBtn;

    private int from;
    private int xdId;
    private int isH5;
    private String name;
    private String money;
    private String day;
    private List<AuthInfor> authList = new ArrayList<>();

    @Override
    public void readIntent() {
        from = getIntent().getIntExtra("from", 1);
        xdId = getIntent().getIntExtra("xd_id", 0);
        isH5 = getIntent().getIntExtra("is_h5", 0);
        name = getIntent().getStringExtra("name");
        money = getIntent().getStringExtra("money");
        day = getIntent().getStringExtra("day");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_information;
    }

    @Override
    public void initViews() {
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        authListView = (ListViewForScrollView) findViewById(R.id.lv_auth);
        submitBtn = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListeners() {
        backIv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        authListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        MyApplication.getInstance().authInformationActivity = this;
        titleTv.setText("授权认证");
        submitBtn.setVisibility(from == 0 ? View.VISIBLE : View.GONE);
        HDAuthSdk.getInstance().init(this, "YOUR_AUTH_SDK_APP_KEY", NetConstantParams.getUid(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAuthList();
    }

    private void loadAuthList() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(this));
        params.put("xd_id", xdId);
        post(NetConstantParams.LOAN_AUTH_LIST_URL, params, new Answer() {
            @Override
            public void onDetails(String details) throws Exception {
                authList = new Gson().fromJson(new JSONObject(details).optJSONArray("auth_list").toString(),
                        new TypeToken<List<AuthInfor>>() {
                        }.getType());
                authListView.setAdapter(new AuthInforAdapter(AuthInformationActivity.this, authList));
                boolean done = true;
                for (AuthInfor infor : authList) {
                    done &= infor.getStatus() == 1 || "more_info".equals(infor.getIdent());
                }
                submitBtn.setEnabled(done);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthInfor infor = authList.get(position);
        if (infor.getStatus() == 1) {
            return;
        }
        String tel = SPUtil.get(this, "tel", "", 2);
        switch (infor.getIdent()) {
            case "base_info":
            case "more_info":
                Intent intent = new Intent(this, DynamicFormActivity.class);
                intent.putExtra("ident", infor.getIdent());
                intent.putExtra("xd_id", xdId);
                intent.putExtra("is_h5", 2);
                intent.putExtra("institutionName", name);
                startActivity(intent);
                break;
            case "zmop":
                HDAuthSdk.getInstance().authZmByPhone(tel);
                break;
            case "mobile":
                try {
                    JSONObject user = new JSONObject(SPUtil.get(this, "User", "{}", 2)).optJSONObject("nameValuePairs");
                    HDAuthSdk.getInstance().authMobile(tel, user == null ? "" : user.optString("username"),
                            user == null ? "" : user.optString("iden_card"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "jd":
            case "taobao":
                HDAuthSdk.getInstance().authModule(infor.getIdent());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_submit:
                submitApplication();
                break;
        }
    }

    /** 认证完成后提交申请 */
    private void submitApplication() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(this));
        params.put("xd_id", xdId);
        if (isH5 == 1) {
            params.put("money", money);
            params.put("term", day);
            post(NetConstantParams.h5ApplyUrl, params, new Answer() {
                @Override
                public void onDetails(String details) throws Exception {
                    Intent intent = new Intent(AuthInformationActivity.this, H5ApplyActivity.class);
                    intent.putExtra("title", name);
                    intent.putExtra("uid", NetConstantParams.getUid(AuthInformationActivity.this));
                    intent.putExtra("xd_id", xdId);
                    intent.putExtra("url", new JSONObject(details).optString("url"));
                    intent.putExtra("make_order", 1);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            params.put("type", 1);
            post(NetConstantParams.LOAN_APPLY_URL, params, new Answer() {
                @Override
                public void onDetails(String details) {
                    showToast("申请已提交");
                    finish();
                }
            });
        }
    }
}
