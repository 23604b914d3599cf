/*
 * Shows a credit-card web page inside the fragment, with the page address supplied by the server.
 * loadCreditPage sends a signed, encrypted POST to creditUrl; on rs_code 1000 the details are
 * decrypted, and their url field is stored and loaded into the WebView. Links followed from that
 * page open H5WebCommonActivity instead of navigating in place, and downloads go to an ACTION_VIEW
 * intent. With no network, a request error or a code other than 1000, the WebView is hidden and a
 * tip is shown that retries on tap. The page is requested in initData and again on each onResume
 * while the fragment is visible to the user.
 */
package com.ixtetix.flashloan.main.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseFragment;
import com.ixtetix.flashloan.main.activity.H5WebCommonActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.AESUtil;
import com.ixtetix.flashloan.utils.MD5Util;
import com.ixtetix.flashloan.utils.NetWorkUtils;
import com.ixtetix.flashloan.utils.volley.OnVolleyResponseListener;
import com.ixtetix.flashloan.utils.volley.PostRequest;
import com.ixtetix.flashloan.utils.volley.VolleyManager;
import com.ixtetix.flashloan.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeCreditFragment extends BaseFragment {

    public static final String TAG=HomeCreditFragment.class.getSimpleName();
    private WebView webView;
    private TextView tipsTv;
    /**
     * The last page address received from the server.
     */
    private String url;

    private ProgressBar progressBar;
    RelativeLayout titleBar;
    private ImageView backIv;
    private TextView titleTv;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the web page layout with its title bar and back icon hidden, so the title text
        // set below is not shown.
        View view=inflater.inflate(R.layout.activity_h5_web,container,false);
        titleBar= (RelativeLayout) view.findViewById(R.id.rl_title_bar);
        titleBar.setVisibility(View.GONE);
        backIv= (ImageView) view.findViewById(R.id.title_back_iv);
        backIv.setVisibility(View.GONE);
        titleTv= (TextView) view.findViewById(R.id.title_tv);
        titleTv.setText("信用卡");
        tipsTv= (TextView) view.findViewById(R.id.tv_tips);
        // The tip text doubles as a retry button for the whole request.
        tipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCreditPage();
            }
        });
        progressBar= (ProgressBar) view.findViewById(R.id.web_view_progressbar);
        progressBar.setVisibility(View.GONE);
        webView= (WebView) view.findViewById(R.id.web_view);

        return view;
    }

    @Override
    public void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Downloads are not handled in the WebView; the URL is handed to the system through an
        // ACTION_VIEW intent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A loading dialog is shown for each page start and dismissed in onPageFinished.
                LoadingDialog.show(getActivity(),true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView on its page. Each link instead opens
                // H5WebCommonActivity with the fixed title and "cf" as the from extra.
                Intent intent=new Intent(getActivity(),H5WebCommonActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title","信用卡");
                intent.putExtra("from","cf");
                startActivity(intent);
                return true;
            }
        });


        // removeJavascriptInterface exists only from API 11 (HONEYCOMB), hence the check. The
        // three named interfaces are removed before any page is loaded.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            removeJsInterfaces();
        }

        loadCreditPage();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the page address on each resume, but only while the fragment is marked visible
        // to the user.
        if (getUserVisibleHint()){
            loadCreditPage();
        }
    }

    private void loadCreditPage(){
        if (!NetWorkUtils.isNetworkAvailable()){
            webView.setVisibility(View.GONE);
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText("加载失败，请稍后重试");
            return;
        }
        String uid=NetConstantParams.getUid(getActivity());
        // Signed as in the news list: Unix seconds followed by signKey, hashed with MD5. If
        // hashing throws, auth stays empty.
        long tms=System.currentTimeMillis()/1000;
        final String signKey= NetConstantParams.getSignKey(getActivity());
        String signString=tms+signKey;
        String did= NetConstantParams.getDeviceId(getActivity());
        String auth="";
        try {
            // the request signature is the middle 16 characters of the MD5 hex digest
            auth = MD5Util.md5(signString).substring(8,24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String requestUrl= NetConstantParams.creditUrl+auth+"&auth_tms="+tms+"&auth_did="+did+"&auth_uid="+uid;
        Map<String,Object> params=new HashMap<>();
        // The body carries a single temp entry and is encrypted with signKey.
        params.put("temp","temp");

        PostRequest request=new PostRequest<>(requestUrl, String.class, new OnVolleyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                String s= (String) response;
                parseCreditResponse(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                webView.setVisibility(View.GONE);
                tipsTv.setVisibility(View.VISIBLE);
                tipsTv.setText("加载失败，请稍后再试");
                
            }

            public void parseCreditResponse(String response){
                try {
                    JSONObject object=new JSONObject(response);
                    int rs_code=object.optInt("rs_code");
                    String details=object.optString("details");
                    if (rs_code==1000){
                        // signKey decrypts the reply too, so it is captured as final for this
                        // callback.
                        String detailsClear=AESUtil.getInstance().decrypt(signKey,details);
                        System.out.println(TAG+" details received");
                        // Empty decrypted text leaves the current views as they are.
                        if (!TextUtils.isEmpty(detailsClear)){
                            JSONObject object1 = new JSONObject(detailsClear);
                            url=object1.optString("url");
                            webView.setVisibility(View.VISIBLE);
                            tipsTv.setVisibility(View.GONE);
                            webView.loadUrl(url);
                        }
                    }else {
                        // A non-success code shows the same retry tip as a request error.
                        webView.setVisibility(View.GONE);
                        tipsTv.setVisibility(View.VISIBLE);
                        tipsTv.setText("加载失败，请稍后再试");
                    }
                } catch (Exception e) {
                    // Parse or decryption errors are only printed; the views keep their current
                    // state.
                    e.printStackTrace();
                }
            }
        });
        request.setParseJson(false);
        request.addEncryptedData(signKey,params);
        VolleyManager.addRequest(request,null);
    }

    @Override
    public void initListeners() {

    }

    private void removeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
