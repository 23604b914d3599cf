package com.galsanex.treefinancetools.pdfviewer.extendviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.galsanex.treefinancetools.pdfviewer.remote.DownloadFile;
import com.galsanex.treefinancetools.pdfviewer.util.FileUtil;

import java.io.File;

/**
 * 上下翻页的 PDF ViewPager: 建好后即把远程 PDF 下载到缓存目录 (文件名取自 url), 下载结果交给 listener
 */
public class VerticalRemotePDFViewPager extends ViewPager {

    public VerticalRemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // 抵消横向滑动, 改为纵向
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
        String destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl)).getAbsolutePath();
        new DownloadFile(listener).download(pdfUrl, destination);
    }

    /** 把纵向手势换成 ViewPager 认得的横向手势 */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
