package com.ixtetix.flashloan.view.ptrloadmordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

/**
 * 可下拉刷新、上拉(滑到底部或点底部)加载更多的 ListView。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerView;
    private final TextView footerView;
    private IXListViewListener listener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private View.OnClickListener footerAction;
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, pad, 0, pad);
        headerView.setVisibility(GONE);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerAction != null) {
                    footerAction.onClick(v);
                } else {
                    startLoadMore();
                }
            }
        });
        addHeaderView(headerView, null, false);
        addFooterView(footerView, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerAction = null;
        loading = false;
        footerView.setText(R.string.xlistview_footer_more);
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    /** 底部显示"查看更多", 点击交给 action */
    public void setState(View.OnClickListener action) {
        footerAction = action;
        footerView.setText(R.string.xlistview_footer_see_more);
        footerView.setVisibility(VISIBLE);
    }

    /** 底部是否显示"加载中" */
    public void setLoadMoreState(boolean isLoading) {
        loading = isLoading;
        footerView.setText(isLoading ? R.string.xlistview_footer_loading : R.string.xlistview_footer_more);
    }

    public void setFooterVisible(boolean visible) {
        footerView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showFooter(boolean show) {
        setFooterVisible(show);
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void stopLoadMore(boolean loaded) {
        setLoadMoreState(false);
    }

    public void stopLoad() {
        stopRefresh();
        setLoadMoreState(false);
    }

    public void stopLoading() {
        stopLoad();
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loading && listener != null) {
            setLoadMoreState(true);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullRefreshEnable && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY >= 0 && ev.getY() - downY > 0) {
                        headerView.setVisibility(VISIBLE);
                        headerView.setText(ev.getY() - downY > threshold() ? R.string.xlistview_header_release : R.string.xlistview_header_pull);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (downY >= 0 && ev.getY() - downY > threshold() && listener != null) {
                        refreshing = true;
                        headerView.setText(R.string.xlistview_header_refreshing);
                        listener.onRefresh();
                    } else {
                        headerView.setVisibility(GONE);
                    }
                    downY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private float threshold() {
        return 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && footerAction == null) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
