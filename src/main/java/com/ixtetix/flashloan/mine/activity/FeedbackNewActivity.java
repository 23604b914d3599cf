package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.adapter.TagsGridAdapter;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.StatisticsUtil;
import com.ixtetix.flashloan.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈: 选择问题标签、填写内容与联系方式后提交, 成功后进入反馈成功页 (关注微信公众号)。
 */
public class FeedbackNewActivity extends BaseActivity implements View.OnClickListener {

    /** 反馈标签 */
    public static class Tag {
        private String title;
        private boolean selected;

        public Tag(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private Context context = this;
    private NoScrollGridView tagsGrid;
    private EditText contentEdit;
    private EditText contactEdit;
    private Button submitButton;
    private TagsGridAdapter tagsAdapter;
    private ArrayList<Tag> tags = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_new;
    }

    @Override
    public void initViews() {
        tagsGrid = (NoScrollGridView) findViewById(R.id.feedback_tags_grid);
        contentEdit = (EditText) findViewById(R.id.feedback_content_et);
        contactEdit = (EditText) findViewById(R.id.feedback_contact_et);
        submitButton = (Button) findViewById(R.id.feedback_submit_btn);
    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
        tagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tagsAdapter.toggleSelected(position);
            }
        });
    }

    @Override
    public void initData() {
        initTitleBar(getString(R.string.sm_setting_roast_feedback_str));
        for (String title : getResources().getStringArray(R.array.feedback_tags)) {
            tags.add(new Tag(title));
        }
        tagsAdapter = new TagsGridAdapter(context, tags);
        tagsGrid.setAdapter(tagsAdapter);
    }

    /** 提交 */
    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写反馈内容");
        } else if (!NetWorkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.check_network));
        } else {
            StatisticsUtil.onEvent("feedback_submit", "");
            submitFeedback(content, contactEdit.getText().toString().trim());
        }
    }

    private void submitFeedback(String content, String contact) {
        StringBuilder selected = new StringBuilder();
        for (Tag tag : tags) {
            if (tag.isSelected()) {
                selected.append(selected.length() > 0 ? "," : "").append(tag.getTitle());
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", NetConstantParams.getUid(context));
        params.put("tags", selected.toString());
        params.put("content", content);
        params.put("contact", contact);
        post(NetConstantParams.feedbackUrl, params, new Answer() {
            @Override
            public void onDetails(String details) throws Exception {
                Intent intent = new Intent(context, FeedbackSuccessActivity.class);
                intent.putExtra("wx_image_url", new JSONObject(details).optString("wx_image_url"));
                startActivity(intent);
                finish();
            }
        });
    }
}
