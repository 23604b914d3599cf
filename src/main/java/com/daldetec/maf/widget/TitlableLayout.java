package com.daldetec.maf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带标题的纵向布局: 布局中的 android:title 显示为首行标题, 子视图排在其下。
 */
public class TitlableLayout extends LinearLayout {

    public TitlableLayout(Context context) {
        this(context, null);
    }

    public TitlableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        CharSequence title = a.getText(0);
        a.recycle();
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            addView(titleView);
        }
    }
}
