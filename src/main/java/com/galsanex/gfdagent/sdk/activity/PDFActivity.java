package com.galsanex.gfdagent.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanex.gfd_sdk.R;
import com.galsanex.gfdagent.sdk.activity.base.BaseActivity;
import com.galsanex.treefinancetools.PreferenceUtils;
import com.galsanex.treefinancetools.StringUtils;
import com.galsanex.treefinancetools.ToastUtils;
import com.galsanex.treefinancetools.ViewUtils;
import com.galsanex.treefinancetools.pdfviewer.adapter.PDFPagerAdapter;
import com.galsanex.treefinancetools.pdfviewer.extendviewpager.VerticalRemotePDFViewPager;
import com.galsanex.treefinancetools.pdfviewer.remote.DownloadFile;
import com.galsanex.treefinancetools.pdfviewer.util.FileUtil;

import java.io.File;

public class PDFActivity extends BaseActivity implements DownloadFile.Listener {

    RelativeLayout headerLayout;
    TextView titleView;
    FrameLayout pdfRootLayout;
    VerticalRemotePDFViewPager pdfViewPager;
    PDFPagerAdapter pdfAdapter;
    ProgressBar progressBar;

    String pdfUrl;
    String pdfTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocomp_pdf);
        initViews();
        setupBackButton();
    }

    private void setupBackButton() {
        ImageButton btn = (ImageButton) findViewById(R.id.ibtn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        btn.setColorFilter(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));
    }

    public void exitActivity() {
        finish();
    }

    protected void initViews() {
        headerLayout = (RelativeLayout) ViewUtils.findViewById(this, R.id.llyt_header);
        progressBar = (ProgressBar) ViewUtils.findViewById(this, R.id.progress_layout);
        pdfRootLayout = (FrameLayout) ViewUtils.findViewById(this, R.id.remote_pdf_root);
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        pdfTitle = getIntent().getStringExtra("pdfTitle");
        titleView = (TextView) findViewById(R.id.tv_title);

        // 设置颜色
        headerLayout.setBackgroundColor(PreferenceUtils.getPrefInt(this, "agent_navbar_background_COLOR",
                getResources().getColor(R.color.infocomp_bg_header_creditman)));
        titleView.setTextColor(PreferenceUtils.getPrefInt(this, "agent_navbar_title_btn_COLOR", getResources().getColor(R.color.infocomp_yellow)));

        if (StringUtils.isNotTrimBlank(pdfTitle)) {
            titleView.setText(pdfTitle);
        }
        if (StringUtils.isTrimBlankOrNull(pdfUrl)) {
            showLoadFailure();
        } else {
            showProgress();
            initPdfViewPager();
        }

    }

    protected void initPdfViewPager() {
        pdfViewPager = new VerticalRemotePDFViewPager(this, pdfUrl, this);
        pdfViewPager.setId(R.id.tf_pdfViewPager);
    }

    void showLoadFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(PDFActivity.this, "加载失败，请重试。");
                finish();
            }
        });
    }

    public void showProgress() {
        ViewUtils.setGone(progressBar, false);
    }

    public void hideProgress() {
        ViewUtils.setGone(progressBar, true);
    }

    @Override
    public void onFailure(Exception e) {
        showLoadFailure();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    public void onSuccess(String url, String absolutePath) {
        hideProgress();
        pdfAdapter = new PDFPagerAdapter(this, new File(getCacheDir(), FileUtil.extractFileNameFromURL(url)).getAbsolutePath());
        pdfViewPager.setAdapter(pdfAdapter);
        pdfRootLayout.removeAllViewsInLayout();
        pdfRootLayout.addView(pdfViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
