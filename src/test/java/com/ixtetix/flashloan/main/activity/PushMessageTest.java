package com.ixtetix.flashloan.main.activity;

import android.content.Intent;
import android.view.View;

import com.igexin.sdk.PushConsts;
import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.ixtetix.flashloan.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.FlashloanApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 个推: 收到 clientid 后上报; 透传消息 1003 强制下线, 1050 等点亮"我的"红点。 */
public class PushMessageTest extends AppStartTest {

    @Test
    public void forcedLogoutMessageSignsTheUserOut() throws Exception {
        loggedInMain("13800001401");
        String uid = NetConstantParams.getUid(context);
        int did = SPUtil.getInt(context, "did", 0, 1);
        getui(PushConsts.GET_CLIENTID, "clientid", "cid-" + uid);
        assertEquals("cid-" + uid, FlashloanApi.device(did).pushToken);

        FlashloanApi.forceLogout(uid, "您的账号已在其他设备登录");
        deliver("cid-" + uid);

        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertEquals("0", NetConstantParams.getUid(context));
        assertFalse(FlashloanApi.loggedIn(uid, did));
    }

    @Test
    public void orderNewsLightsTheRedDotOfMeUntilItIsOpened() throws Exception {
        MainActivity main = loggedInMain("13800001402");
        String uid = NetConstantParams.getUid(context);
        getui(PushConsts.GET_CLIENTID, "clientid", "cid-" + uid);
        assertEquals(View.GONE, MainActivity.msgIcon.getVisibility());

        FlashloanApi.notifyUser(uid, 1050, "您的借款有新进度");
        deliver("cid-" + uid);

        assertEquals(View.VISIBLE, MainActivity.msgIcon.getVisibility());
        assertEquals(1, SPUtil.getInt(context, uid, -1, 2));
        main.findViewById(R.id.rl_me).performClick();
        assertEquals(View.GONE, MainActivity.msgIcon.getVisibility());
    }

    /** 个推服务发给应用的广播。 */
    private void getui(int action, String key, Object value) {
        Intent intent = new Intent("com.igexin.sdk.action.flashloan");
        intent.putExtra(PushConsts.CMD_ACTION, action);
        if (value instanceof byte[]) {
            intent.putExtra(key, (byte[]) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        context.sendBroadcast(intent);
        AppLauncher.advance(500);
    }

    /** 个推把服务端发给这个 clientid 的最后一条消息送到。 */
    private void deliver(String clientId) {
        List<String> pushes = FlashloanApi.pushes(clientId);
        assertTrue("服务端没有推送", !pushes.isEmpty());
        getui(PushConsts.GET_MSG_DATA, "payload", pushes.get(pushes.size() - 1).getBytes(StandardCharsets.UTF_8));
    }
}
