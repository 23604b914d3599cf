package com.galsanex.gfdagent.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.galsanex.cordova.engine.SystemWebView;

/**
 * 下拉即重新加载的 WebView
 */
public class PullToRefreshWebView extends PullToRefreshBase<SystemWebView> {

    private static final OnRefreshListener<SystemWebView> RELOAD_ON_REFRESH = new OnRefreshListener<SystemWebView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SystemWebView> refreshView) {
            refreshView.getRefreshableView().reload();
        }
    };

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(RELOAD_ON_REFRESH);
    }

    @Override
    protected SystemWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new SystemWebView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }
}
