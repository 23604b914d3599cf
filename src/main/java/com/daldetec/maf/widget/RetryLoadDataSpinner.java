package com.daldetec.maf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 数据需从网络加载的下拉框: 加载失败后点击不展开, 而是通知重新加载
 * ({@link OnTryLoadDataListener#onTryLoadData} 收到 {@link #ACTION_RELOAD}); 加载中点击无效。
 */
public class RetryLoadDataSpinner extends Spinner {

    private static final int ACTION_RELOAD = 1;

    public interface OnTryLoadDataListener {
        void onTryLoadData(int action);
    }

    private static final int LOADING = 0;
    private static final int LOADED = 1;
    private static final int FAILED = 2;

    private int state = LOADING;
    private OnTryLoadDataListener tryLoadDataListener;

    public RetryLoadDataSpinner(Context context) {
        super(context);
    }

    public RetryLoadDataSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RetryLoadDataSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTryLoadDataListener(OnTryLoadDataListener listener) {
        this.tryLoadDataListener = listener;
    }

    public void onLoadSucceeded() {
        state = LOADED;
    }

    public void onLoadFailed() {
        state = FAILED;
    }

    public void showLoadSuccess() {
        onLoadSucceeded();
    }

    public void showLoadFailed() {
        onLoadFailed();
    }

    @Override
    public boolean performClick() {
        if (state == LOADED) {
            return super.performClick();
        }
        if (state == FAILED && tryLoadDataListener != null) {
            state = LOADING;
            tryLoadDataListener.onTryLoadData(ACTION_RELOAD);
        }
        return true;
    }
}
