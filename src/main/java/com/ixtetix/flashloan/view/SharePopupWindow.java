package com.ixtetix.flashloan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.bean.ShareBean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享面板: 微信好友、朋友圈、QQ、QQ空间, 点击后用 ShareSDK 分享 ShareBean 的内容, 结果回调给 PlatformActionListener。
 */
public class SharePopupWindow extends PopupWindow {

    private final Context context;
    private PlatformActionListener platformActionListener;
    private ShareBean shareBean;

    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void setShareBean(ShareBean shareBean) {
        this.shareBean = shareBean;
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.share_popup_window, null);
        bind(view, R.id.share_wechat, "Wechat");
        bind(view, R.id.share_wechat_moments, "WechatMoments");
        bind(view, R.id.share_qq, "QQ");
        bind(view, R.id.share_qzone, "QZone");
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void initShareParams() {
        initView();
    }

    private void bind(View root, int id, final String platformName) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(platformName);
                dismiss();
            }
        });
    }

    private void share(String platformName) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (shareBean != null) {
            params.setTitle(shareBean.getTitle());
            params.setTitleUrl(shareBean.getUrl());
            params.setText(shareBean.getText());
            params.setUrl(shareBean.getUrl());
            params.setImageUrl(shareBean.getImageUrl());
        }
        params.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(params);
    }
}
