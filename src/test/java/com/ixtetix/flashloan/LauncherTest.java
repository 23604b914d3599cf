package com.ixtetix.flashloan;

import android.app.Activity;

import com.ixtetix.flashloan.main.activity.AdPageActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.fragment.HomeFragment;
import com.ixtetix.flashloan.main.fragment.HomeNewFragment;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.FlashloanApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 启动: 启动页注册设备、按 A/B 方案进首页; 记住的用户自动登录; 缓存了开屏广告时先看广告。 */
public class LauncherTest extends AppStartTest {

    @Test
    public void firstStartRegistersTheDeviceAndOpensTheHomeOfItsVariant() throws Exception {
        Activity next = fromSplash();

        assertTrue(next instanceof MainActivity);
        int did = SPUtil.getInt(context, "did", 0, 1);
        FlashloanApi.Device device = FlashloanApi.device(did);
        assertNotNull("设备没有注册", device);
        assertEquals(device.key, NetConstantParams.getSignKey(context));
        assertEquals(FlashloanApi.homeVariant(did), MainActivity.homeType);
        Class<?> home = "A".equals(MainActivity.homeType) ? HomeNewFragment.class : HomeFragment.class;
        assertTrue(home.isInstance(MainActivity.homeFragment));
        assertTrue(MainActivity.homeFragment.isAdded() && !MainActivity.homeFragment.isHidden());
    }

    @Test
    public void firstStartWhoseDeviceRegistrationIsRefusedStillLeavesTheSplash() throws Exception {
        FlashloanApi.refuseDevices(true);
        try {
            assertTrue(fromSplash() instanceof MainActivity);
        } finally {
            FlashloanApi.refuseDevices(false);
        }
        assertEquals(0, SPUtil.getInt(context, "did", 0, 1));
    }

    @Test
    public void savedUserIsSignedInAgainUntilTheServerEndsItsSession() throws Exception {
        loggedInMain("13800001101");
        String uid = NetConstantParams.getUid(context);
        SPUtil.putString(context, "User", "", 2);
        AppLauncher.close();

        assertTrue(fromSplash() instanceof MainActivity);
        assertTrue(SPUtil.getString(context, "User", "", 2).contains("13800001101"));
        assertEquals(uid, NetConstantParams.getUid(context));

        FlashloanApi.forceLogout(uid, "账号已在其他设备登录");
        AppLauncher.close();
        assertTrue(fromSplash() instanceof MainActivity);
        assertEquals("0", NetConstantParams.getUid(context));
    }

    @Test
    public void cachedSplashAdIsShownBeforeTheHome() throws Exception {
        String page = System.getProperty(StubServer.PROPERTY) + "/flashloan/page/activity";
        FlashloanApi.publishScreenAd(1, page, System.currentTimeMillis() / 1000 + 24 * 3600);
        try {
            showsTheCachedAd(page);
        } finally {
            FlashloanApi.withdrawScreenAd();
        }
    }

    private void showsTheCachedAd(String page) throws Exception {
        fromSplash();
        String img = new JSONObject(SPUtil.getString(context, "screeninfo", "", 1)).optString("img");
        for (int i = 0; i < 50 && !ImageLoader.getInstance().getDiskCache().get(img).exists(); i++) {
            AppLauncher.advance(100);
        }
        AppLauncher.close();

        Activity ad = fromSplash();
        assertTrue(ad instanceof AdPageActivity);
        assertEquals(page, new JSONObject(ad.getIntent().getStringExtra("jsonStr")).optString("url"));
        assertFalse(AppLauncher.texts(ad.getWindow().getDecorView()).isEmpty());
        assertTrue(AppLauncher.next(waitForNext(ad)) instanceof MainActivity);
        assertTrue(ad.isFinishing());
    }
}
