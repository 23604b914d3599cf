package com.daldetec.loan.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 借款进度的一步: 左侧画时间线 (上一段线、圆点、下一段线), 右侧为内容
 * 状态 0 未到, 1 进行中, 2 已完成
 */
public class ScheduleStepView extends LinearLayout {

    private static final int[] COLORS = {Color.LTGRAY, 0xFFFF8800, 0xFF01D79F};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean firstStep;
    private boolean showBottomLine = true;
    private int bodyStatus;
    private int indicatorStatus;

    public ScheduleStepView(Context context) {
        this(context, null);
    }

    public ScheduleStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        if (getPaddingLeft() == 0) {
            setPadding((int) (32 * density), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    public void setFirstStep(boolean firstStep) {
        this.firstStep = firstStep;
        invalidate();
    }

    public void setShowOrHideBottomLineOfCircle(boolean show) {
        this.showBottomLine = show;
        invalidate();
    }

    public void setBodyStatus(int status) {
        this.bodyStatus = status;
        invalidate();
    }

    public void setIndicatorStatus(int status) {
        this.indicatorStatus = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = 16 * density;
        float y = getPaddingTop() + 10 * density;
        paint.setStrokeWidth(2 * density);
        paint.setColor(color(bodyStatus));
        if (!firstStep) {
            canvas.drawLine(x, 0, x, y, paint);
        }
        if (showBottomLine) {
            canvas.drawLine(x, y, x, getHeight(), paint);
        }
        paint.setColor(color(indicatorStatus));
        canvas.drawCircle(x, y, 5 * density, paint);
    }

    private static int color(int status) {
        return COLORS[Math.max(0, Math.min(COLORS.length - 1, status))];
    }
}
