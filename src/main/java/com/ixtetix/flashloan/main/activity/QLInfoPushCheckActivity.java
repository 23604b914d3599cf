/*
 * Shows a waiting screen for one order until its information push is done, then sends the user on
 * to bank card binding. startWaiting starts a five-step countdown on the Handler, and when it ends
 * the button becomes a clickable refresh button. Tapping it posts an encrypted status request for
 * the order, and the reply either opens a binding screen and closes this one, or restarts the
 * countdown. The countdown state, the button's look and the last order detail are shared between
 * the Handler and the response callback, and all of them run on the main thread.
 */
package com.ixtetix.flashloan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.main.bean.OrderDetail;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.GifView;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QLInfoPushCheckActivity extends BaseActivity implements View.OnClickListener
{

    private Context context = this;

    /**
     * orderId comes from the "order_id" extra and is 0 if that extra is missing. bankId is taken
     * from each successful reply and passed to BindBankActivity as "xd_id".
     */
    private int orderId, bankId;

    /**
     * Replaced by each successful decrypted reply. The binding screen reads its extras from this
     * object.
     */
    private OrderDetail orderDetail;
    private ImageView titleBackView;
    private TextView titleView;
    private Button actionButton;
    private GifView loadingGif;

    @Override
    public void readIntentExtras()
    {
        super.readIntentExtras();
        orderId = getIntent().getIntExtra("order_id", 0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_info_push_check;
    }

    @Override
    public void initViews()
    {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        actionButton = (Button) findViewById(R.id.btn);
        loadingGif = (GifView) findViewById(R.id.gif);
    }

    @Override
    public void setListeners()
    {
        titleBackView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * Each 101 tick lowers the count before showing it. Starting from 5, the button shows 4, 3, 2
     * and 1, and the fifth tick, about 5.5 s after the first send, enables it.
     */
    private int countdown = 5;
    // 101: countdown tick; 102: restart the countdown after an unfinished status check
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 101:
                    countdown--;
                    if (countdown > 0)
                    {
                        actionButton.setText(countdown + "秒后可刷新");
                        // A new tick is queued only while the count is still positive, so exactly
                        // one chain of 101 messages runs and it stops at 0.
                        handler.sendEmptyMessageDelayed(101, 1100);
                    }
                    else
                    {
                        loadingGif.stop();
                        actionButton.setText("刷新页面");
                        actionButton.setTextColor(getResources().getColor(R.color.pure_white));
                        actionButton.setBackgroundResource(R.drawable.shape_3a4a5a_5dp);
                        // Re-enabling clicks here is what lets the button reach requestPushStatus
                        // again. Both startWaiting and case 102 disable it.
                        actionButton.setClickable(true);
                    }
                    break;

                case 102:
                    // The count is reset to 5 before the text is set, so the full count shows at
                    // once. startWaiting instead leaves the text unchanged until its first tick.
                    countdown = 5;
                    loadingGif.start();
                    actionButton.setText(countdown + "秒后可刷新");
                    actionButton.setTextColor(getResources().getColor(R.color.color_999999));
                    actionButton.setBackgroundResource(R.drawable.shape_999_fff_5dp);
                    actionButton.setClickable(false);
                    handler.sendEmptyMessageDelayed(101, 1100);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void startWaiting()
    {
        titleView.setText("等待绑卡");
        actionButton.setClickable(false);
        loadingGif.start();
        handler.sendEmptyMessageDelayed(101, 1100);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 请求信息推送状态
     */
    private void requestPushStatus()
    {
        Map<String, String> data = new HashMap<>();
        data.put("uid", NetConstantParams.getUid(context));
        data.put("id", "" + orderId);

        // The auth query goes on the URL, and the body is added below, encrypted with the sign
        // key. JSON parsing is turned off, so the callback gets the raw reply string.
        PostRequest<String> request = new PostRequest<>(NetConstantParams.orderDetailUrl + NetConstantParams.buildAuthQuery(context), String.class, new OnVolleyResponseListener<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                handleResponse(response);
            }

            @Override
            public void onError(VolleyError error)
            {
                // On a network error only the dialog is closed. The button stays clickable, so the
                // user can tap it to try again.
                LoadingDialog.dismiss();
            }

            public void handleResponse(String jsonStr)
            {
                LoadingDialog.dismiss();

                try
                {
                    JSONObject json = new JSONObject(jsonStr);
                    int rsCode = json.optInt("rs_code");
                    String rsMsg = json.optString("rs_msg");
                    String details = json.optString("details");

                    // Only rs_code 1000 carries the encrypted details, which are decrypted with
                    // the same sign key used for the request. Any other code shows rs_msg and
                    // leaves the button clickable.
                    if (rsCode == 1000)
                    {
                        String decryptDetais = AESUtil.getInstance().decrypt(NetConstantParams.getSignKey(context), details);

                        Gson gson = new Gson();
                        orderDetail = gson.fromJson(decryptDetais, OrderDetail.class);
                        bankId = orderDetail.getBank().getId();
                        int status = orderDetail.getInfo_pushed_status();

                        // A status of 1 leaves this screen. A non-null, non-empty bind card URL
                        // opens the web page, and otherwise the native binding screen gets the
                        // card list and bind type.
                        if (status == 1)
                        {
                            if ((orderDetail.getBindcard_data().getUrl() != null) && (!orderDetail.getBindcard_data().getUrl().equals("")))
                            {
                                Intent intent = new Intent(context, H5WebCommonActivity.class);
                                intent.putExtra("url", orderDetail.getBindcard_data().getUrl());
                                intent.putExtra("title", "绑定银行卡");
                                startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent();
                                intent.setClass(context, BindBankActivity.class);
                                intent.putExtra("order_id", orderDetail.getId());
                                intent.putExtra("xd_id", bankId);
                                intent.putExtra("bind_type", orderDetail.getBindcard_data().getBind_type());
                                intent.putExtra("list", (Serializable) orderDetail.getBindcard_data().getList());
                                startActivity(intent);
                            }

                            // Finishing after the new activity starts keeps Back from returning to
                            // this waiting screen.
                            finish();
                        }
                        else
                        {
                            // Any status other than 1 restarts the countdown through 102, which
                            // disables the button again until the count ends.
                            handler.sendEmptyMessage(102);
                        }
                    }
                    else
                    {
                        showMessage(rsMsg);
                    }
                }
                catch (Exception e)
                {
                    // Failures in decrypting or parsing are only printed. The dialog was already
                    // dismissed, and the button stays clickable.
                    e.printStackTrace();
                }
            }
        });
        // The dialog is shown before the request is queued, and both callbacks dismiss it.
        LoadingDialog.show(context, false);
        request.setParseJson(false);
        request.addEncryptedData(NetConstantParams.getSignKey(context), data);
        VolleyManager.addRequest(request, null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_back_iv:

                finish();

                break;
            case R.id.btn:

                requestPushStatus();
                break;

            default:
                break;
        }
    }
}
