/*
 * Animates a TextView's text from a start number to an end number over a set duration. The view is
 * held weakly, so a pending animation does not keep it alive, and updates stop having an effect
 * once it is collected. Devices below Honeycomb show the end value at once with no animation.
 */
package com.daldetec.loan.verify;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 从某个数字递增显示到某个数字的动画
 */
public class CountUpAnimator {
    final int startValue;
    final int endValue;
    final long duration;
    WeakReference<TextView> viewRef;

    public CountUpAnimator(TextView view, int endValue, long duration) {
        // Starts counting from 0.
        this(view, endValue, duration, 0);
    }

    public CountUpAnimator(TextView view, int endValue, long duration, int startValue) {
        viewRef = new WeakReference<TextView>(view);
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // ofInt yields whole numbers between the two ends, so counting from 0 to 100 shows
            // intermediate integers on each frame until it reaches 100.
            ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(11)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    showValue((Integer)animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            showValue(endValue);
        }
    }

    private void showValue(int value) {
        TextView view = viewRef.get();
        if (view != null) {
            // Concatenating with "" writes the plain decimal form, so 1234 shows as "1234".
            view.setText("" + value);
        }
    }
}
