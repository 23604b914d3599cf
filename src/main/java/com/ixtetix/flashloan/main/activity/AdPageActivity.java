/*
 * Shows a full-screen advertisement image described by a JSON string extra, counts down on screen,
 * and then moves on to MainActivity. parseIntent fills url, imgUrl, type and comingEvent from that
 * JSON, and initData loads the image and starts a main-thread Runnable that ticks until the
 * countdown reaches zero. Tapping the image stops the countdown and, depending on type, opens a
 * web page, MainActivity or a news detail screen. Tapping the skip area goes straight to
 * MainActivity. Every exit finishes this activity, and the Back key is ignored, so the page can
 * only be left through the timer or these taps.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.ComingEvent;
import com.ixtetix.flashloan.utils.SPUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class AdPageActivity extends BaseActivity implements View.OnClickListener{

    private Context context=this;

    private  String jsonStr;

    /**
     * Stays -1 if parsing fails. If the JSON parses but has no "type" key, optInt yields 0, which
     * onClick sends to the default MainActivity branch.
     */
    private int type=-1;
    private String url;
    private int pendingTag=-1;
    private LinearLayout passLayout;

    private TextView countdownText;
    private ImageView adImage;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private String imgUrl;

    private Handler handler;
    private Runnable countdownRunnable;

    /**
     * One value is shown per tick: starting from 3, the label shows 3, 2, 1 and then 0, after
     * which MainActivity opens.
     */
    private int countdown=3;//设置倒计时三秒

    private String activityJson;

    /**
     * Stays null unless the JSON carries a non-empty "activity" value, and the type 3 click
     * depends on it.
     */
    private ComingEvent comingEvent;

    /**
     * Reads the ad description from the "jsonStr" extra. Any exception from a missing or malformed
     * string is caught, so the fields keep their defaults (type -1, strings null) and the page
     * still runs.
     */
    @Override
    public void parseIntent() {
        super.parseIntent();
        Intent intent = getIntent();
        jsonStr = intent.getStringExtra("jsonStr");
        Log.e("jsonstr",""+jsonStr);
        try
        {
            JSONObject json = new JSONObject(jsonStr);
            url = json.optString("url");
            imgUrl = json.optString("img");
            type = json.optInt("type");
            activityJson = json.optString("activity");
            if(!TextUtils.isEmpty(activityJson)){
                comingEvent = new Gson().fromJson(json.optString("activity"), ComingEvent.class);
            }
        }catch(Exception e) {
            e.printStackTrace();
            System.out.print(e.getMessage());
        }
    }

    /**
     * Window features must be requested before the content view is set, so the no-title and
     * full-screen flags are applied here, before the layout id is handed back. On SDK 19 and below
     * the window keeps its default style.
     */
    @Override
    protected int getLayoutId() {
        if(Build.VERSION.SDK_INT>19) {//自己处理样式
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return R.layout.activity_ad_page;
    }

     /**
      * RGB_565 decodes at two bytes per pixel instead of four, halving bitmap memory. Memory and
      * disk caching let a repeat display of the same URL skip the download.
      */
     public void initImageLoader(){
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)	// 设置图片的解码类型
                .build();
    }

    @Override
    public void initViews() {
        passLayout=(LinearLayout)findViewById(R.id.ll_pass);
        adImage=(ImageView)findViewById(R.id.iv_ad);
        countdownText=(TextView)findViewById(R.id.tv_time);
    }

    @Override
    public void bindListeners() {
        adImage.setOnClickListener(this);
        passLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initImageLoader();
        // The Handler is bound to the main looper because the runnable updates a TextView and
        // starts activities.
        handler = new Handler(Looper.getMainLooper());
        imageLoader.displayImage(imgUrl, adImage,displayOptions);
        // Each run shows the current value, decrements it and reschedules itself 1200 ms later.
        // From 3 the screen shows 3, 2, 1, 0 and leaves about 3.6 seconds after the first tick.
        countdownRunnable=new Runnable() {
            @Override
            public void run() {
                Log.e("initData-count",""+countdown);
                if(countdown==0) {
                    countdownText.setText(""+countdown);
                    Intent intent=new Intent(AdPageActivity.this, MainActivity.class);
                    startActivity(intent);
                    AdPageActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    AdPageActivity.this.finish();
                }else {
                    countdownText.setText(""+countdown--);
                    handler.postDelayed(this, 1200);
                }
            }
        };
        // The first tick runs as soon as the main thread is free, so the starting number appears
        // without waiting 1200 ms.
        handler.post(countdownRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("img",""+imgUrl);
    }

    /**
     * Removing the pending tick keeps a queued run from starting MainActivity after this page is
     * destroyed. This relies on initData having created handler and imageLoader.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownRunnable);
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Consumes Back without calling super, so the ad cannot be dismissed with the Back key.
     */
    @Override
    public void onBackPressed() {
        return;
    }


    @Override
    public void onClick(View view) {
         switch (view.getId()){
             case R.id.iv_ad:
                 // Cancels the countdown first so the timer cannot also open MainActivity on top
                 // of the screen chosen here.
                 handler.removeCallbacks(countdownRunnable);
                 if (type == 1) {
                     Intent intent = new Intent(AdPageActivity.this, H5WebCommonActivity.class);
                     intent.putExtra("url", url);
                     intent.putExtra("title", "闪贷");
                     intent.putExtra("tag", 1);
                     startActivity(intent);
                 }else if (type == 2) {
                         Intent intent = new Intent(AdPageActivity.this, MainActivity.class);
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         // Saves 2 under "indexFragment" in preferences before MainActivity is
                         // launched, so whatever reads that key at startup sees the new value.
                         SPUtil.putInt(context, "indexFragment", 2, 4);
                         startActivity(intent);
                 } else if(type==3){
                     if (comingEvent == null) {
                         break;
                     }
                     Intent intent = new Intent(this, NewsDetailActivity.class);
                     Bundle bundle = new Bundle();
                     bundle.putParcelable("news", comingEvent);
                     intent.putExtras(bundle);
                     intent.putExtra("tag", 1);
                     startActivity(intent);
                }
                 else {
                         startActivity(new Intent(AdPageActivity.this, MainActivity.class));
                         AdPageActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                 }
                 // Each branch that reaches here closes the ad page, so it does not stay in the
                 // back stack under the new screen.
                 AdPageActivity.this.finish();
                 break;
             case R.id.ll_pass:
                 // Same cancellation as the image tap, followed by an immediate jump to
                 // MainActivity.
                 handler.removeCallbacks(countdownRunnable);
                 Intent intent=new Intent(AdPageActivity.this, MainActivity.class);
                 AdPageActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                 startActivity(intent);
                 AdPageActivity.this.finish();
                 break;
         }
    }
}
