package com.ixtetix.flashloan.credit;

import android.app.Activity;
import android.widget.PopupWindow;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.view.SharePopupWindow;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share panel a screen opened: shares to WeChat and keeps what ShareSDK was given, then tells the screen. */
final class SharedTo implements PlatformActionListener {
    final PopupWindow popup;
    HashMap<String, Object> params;
    private final PlatformActionListener screen;

    private SharedTo(PopupWindow popup, PlatformActionListener screen) {
        this.popup = popup;
        this.screen = screen;
    }

    static SharedTo capture(Activity screen) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof SharePopupWindow && popup.isShowing());
        SharedTo shared = new SharedTo(popup, (PlatformActionListener) screen);
        ((SharePopupWindow) popup).setPlatformActionListener(shared);
        popup.getContentView().findViewById(R.id.share_wechat).performClick();
        AppLauncher.idle(50);
        return shared;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        params = res;
        screen.onComplete(platform, action, res);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        screen.onError(platform, action, t);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        screen.onCancel(platform, action);
    }
}
