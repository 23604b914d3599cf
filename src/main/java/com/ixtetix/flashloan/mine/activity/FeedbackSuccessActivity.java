/*
 * A thank-you screen shown after feedback is submitted, which displays an image from the
 * "wx_image_url" extra. initData downloads the bitmap on a background thread and posts message 101
 * to the main-thread handler, which sets it on the ImageView. The button logs a TCAgent event,
 * copies a fixed account name to the clipboard and shows a toast. It then posts message 100 with
 * an 1800 ms delay, and that message launches another app's launcher activity. If that app is
 * missing, a toast says so.
 */
package com.ixtetix.flashloan.mine.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FeedbackSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backView;
    private TextView submitButton;
    private String wxImageUrl;
    private Bitmap wxBitmap;
    private ImageView wxImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_success;
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.sm_setting_roast_feedback_str));

        backView = (ImageView) findViewById(R.id.title_back_iv);
        submitButton = (TextView) findViewById(R.id.feedback_success_button);
        wxImageView = (ImageView) findViewById(R.id.feedback_success_wx);
    }

    @Override
    public void bindListener() {
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

        wxImageUrl = getIntent().getStringExtra("wx_image_url");
        // Network I/O cannot run on the main thread, so the download runs here, and the view is
        // updated only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                wxBitmap = downloadBitmap(wxImageUrl);
                // The message is sent even when the download failed; the null bitmap then leaves
                // the ImageView empty.
                handler.sendEmptyMessage(101);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.feedback_success_button:
                TCAgent.onEvent(this, "反馈建议关注微信");
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("shandai", "shandaiwx"));
                showToast("复制成功，即将跳转微信APP");
                // The 1800 ms delay lets the copy toast be seen before another app takes the
                // screen.
                handler.sendEmptyMessageDelayed(100, 1800);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    wxImageView.setImageBitmap(wxBitmap);
                    break;
                case 100:
                    try {
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // A new task flag is added because the target activity belongs to another
                        // application.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("您未安装微信");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下载bitmap
     */
    private Bitmap downloadBitmap(String uriStr) {
        // Returns null for a malformed or null URL and for any I/O failure. Callers get either a
        // decoded bitmap or null, never an exception.
        URL url = null;
        try {
            url = new URL(uriStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) {
            return null;
        }
        HttpURLConnection connection;
        Bitmap bitmap = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
