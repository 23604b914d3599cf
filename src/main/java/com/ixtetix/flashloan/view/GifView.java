package com.ixtetix.flashloan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixtetix.flashloan.R;

/**
 * 播放 GIF 的等待动画(raw/loading_gif), start 开始, stop 停在当前帧。
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;
    private boolean playing;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        movie = Movie.decodeStream(getResources().openRawResource(R.raw.loading_gif));
    }

    public void start() {
        playing = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        playing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        if (playing) {
            movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
        }
        movie.draw(canvas, 0, 0);
        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}
