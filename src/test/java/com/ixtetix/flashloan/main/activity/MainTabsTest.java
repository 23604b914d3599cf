package com.ixtetix.flashloan.main.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.fragment.CreditFragment;
import com.ixtetix.flashloan.main.fragment.DiscuzFragment;
import com.ixtetix.flashloan.main.fragment.EventsFragment;
import com.ixtetix.flashloan.main.fragment.LoanCashFragment;
import com.ixtetix.flashloan.main.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FlashloanApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 首页五个 tab 之间切换; 论坛 tab 要先登录; 有新版本时提示更新。 */
public class MainTabsTest extends AppStartTest {

    @Test
    public void tabsShowTheirPagesAndTheForumAsksALoggedOutUserToLogIn() throws Exception {
        MainActivity main = (MainActivity) fromSplash();

        main.findViewById(R.id.rl_events).performClick();
        AppLauncher.advance(300);
        assertShown(MainActivity.eventsFragment, EventsFragment.class);
        main.findViewById(R.id.rl_me).performClick();
        AppLauncher.advance(300);
        assertShown(MainActivity.meFragment, MeFragment.class);
        main.findViewById(R.id.rl_credit).performClick();
        AppLauncher.advance(300);
        assertShown(MainActivity.creditFragment, "A".equals(MainActivity.homeType) ? LoanCashFragment.class : CreditFragment.class);
        assertEquals("A".equals(MainActivity.homeType) ? "贷款" : "信用", ((TextView) main.findViewById(R.id.tv_credit)).getText());
        main.findViewById(R.id.rl_loan).performClick();
        AppLauncher.advance(300);
        assertShown(MainActivity.homeFragment, MainActivity.homeFragment.getClass());
        assertTrue(MainActivity.meFragment.isHidden());

        main.findViewById(R.id.rl_discuz).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(MainActivity.discuzFragment);
    }

    @Test
    public void afterLoginTheForumTabOpensTheForumSignedIn() throws Exception {
        loggedInMain("13800001301");
        AppLauncher.advance(500);

        assertShown(MainActivity.discuzFragment, DiscuzFragment.class);
        String loaded = shadowOf((android.webkit.WebView) MainActivity.discuzFragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/flashloan/forum?token="));
    }

    @Test
    public void aNewerVersionIsOfferedWhenTheHomeOpens() throws Exception {
        FlashloanApi.publishVersion(2, "修复了已知问题", System.getProperty(StubServer.PROPERTY) + "/flashloan/page/activity");
        try {
            fromSplash();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != null && dialog.isShowing());
            assertTrue(AppLauncher.texts(dialog.getWindow().getDecorView()).contains("修复了已知问题"));
        } finally {
            FlashloanApi.publishVersion(1, "", "");
        }
    }

    private static void assertShown(Fragment fragment, Class<?> type) {
        assertTrue(type.getSimpleName() + " 不是 " + fragment, type.isInstance(fragment));
        assertTrue(fragment.isAdded() && !fragment.isHidden());
    }
}
