package com.ixtetix.flashloan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 只有图的按钮 (返回、关闭、筛选等): 在图上再写出它的文字, 即布局里的 android:contentDescription,
 * 图只是一块纯色形状时也看得出是什么按钮; 代码换图时, 图有自己的文字 (字符串 word_图名) 就换成它的。
 * 是 ImageButton (也就是 ImageView), 代码按哪一种取它都行; 不用按钮的默认样式, 所以没有背景, 与原来的 ImageView 一样。
 */
public class WordImageButton extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint.setColor(0xff333333);
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (resId != 0) {
            int word = getResources().getIdentifier("word_" + getResources().getResourceEntryName(resId), "string",
                    getContext().getPackageName());
            if (word != 0) {
                setContentDescription(getResources().getString(word));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence word = getContentDescription();
        int width = word == null ? 0 : (int) Math.ceil(paint.measureText(word.toString()));
        if (getMeasuredWidth() < width) {
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - metrics.ascent - metrics.descent) / 2f, paint);
        }
    }
}
