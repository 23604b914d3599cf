package com.ixtetix.flashloan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款金额滑动条: 取值为给定的列表, 或从 min 到 max 每 gap 一档; 拖动时回调当前值, 松手时回调刷新监听。
 */
public class RangeBar extends View {

    /** 各页面所用的回调名不同, 滑动时都会被调用 */
    public interface OnRangeBarChangeListener {
        default void onValueChanged(String str) {
        }

        default void onRangeChanged(String text) {
        }

        default void onRangeBarChange(String curPosition) {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> values = new ArrayList<>();
    private int index;
    private boolean canMove = true;
    private Bitmap thumb;
    private OnRangeBarChangeListener listener;
    private OnRangeBarChangeListener refreshListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRefreshListener(OnRangeBarChangeListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setThumbImage(int resId) {
        canMove = true;
        thumb = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setCanMove(boolean canMove, int resId) {
        this.canMove = canMove;
        thumb = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    /**
     * @param list     取值列表, 为 null 时按 min、max、gap 生成
     * @param position 初始档位, -1 为第一档
     */
    public void setData(List<String> list, int min, int max, int gap, int position) {
        values.clear();
        if (list != null) {
            values.addAll(list);
        } else {
            for (int v = min; v <= max; v += Math.max(gap, 1)) {
                values.add(String.valueOf(v));
            }
        }
        index = position < 0 || position >= values.size() ? 0 : position;
        invalidate();
        notifyChanged();
    }

    public void setRange(List<String> list, int min, int max, int gap, int position) {
        setData(list, min, max, gap, position);
    }

    public void setRangeValues(List<String> list, int min, int max, int gap, int position) {
        setData(list, min, max, gap, position);
    }

    private void notifyChanged() {
        if (listener != null && !values.isEmpty()) {
            String value = values.get(index);
            listener.onValueChanged(value);
            listener.onRangeChanged(value);
            listener.onRangeBarChange(value);
        }
    }

    private float left() {
        return getPaddingLeft() + thumbHalf();
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbHalf();
    }

    private float thumbHalf() {
        return thumb != null ? thumb.getWidth() / 2f : 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove || values.size() < 2 || !isEnabled()) {
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        float fraction = (event.getX() - left()) / Math.max(1f, right() - left());
        int newIndex = Math.round(Math.max(0f, Math.min(1f, fraction)) * (values.size() - 1));
        if (newIndex != index) {
            index = newIndex;
            invalidate();
            notifyChanged();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && refreshListener != null) {
            refreshListener.onRangeChanged(values.get(index));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbHalf() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float x = values.size() < 2 ? left() : left() + (right() - left()) * index / (values.size() - 1);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawLine(left(), cy, right(), cy, paint);
        paint.setColor(Color.parseColor("#01cf99"));
        canvas.drawLine(left(), cy, x, cy, paint);
        if (thumb != null) {
            canvas.drawBitmap(thumb, x - thumb.getWidth() / 2f, cy - thumb.getHeight() / 2f, null);
        } else {
            canvas.drawCircle(x, cy, thumbHalf(), paint);
        }
    }
}
