package com.daldetec.loan;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.daldetec.loan.custom.view.HybridWebView;
import com.daldetec.loan.ui.AreaChoiceActivity;
import com.daldetec.loan.ui.SchoolChoiceActivity;
import com.daldetec.loan.v3.ui.HybridWebClientActivity;
import com.daldetec.loan.v3.ui.entry.MoreInfoEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.LendingAccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SDK 内的 H5 页面: 页面脚本经注入的 JS 模块调用 SDK 的选择页、本地存储与签名请求. */
public class H5PageJobTest extends SdkTest {

    @Test
    public void moreInfoPageChoosesAreaAndSchoolAndSavesThemThroughTheSignedChannel() throws Exception {
        String mobile = LoanUser.signIn();
        MoreInfoEntry.open(RuntimeEnvironment.getApplication());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HybridWebClientActivity client = Robolectric.buildActivity(HybridWebClientActivity.class, start).setup().get();
        try (PageScript page = new PageScript((HybridWebView) client.findViewById(R.id.webView),
                "Http", "DataStorage", "WebAction", "Step")) {
            page.pump();

            page.run("chooseSchool()"); // 还没选地区
            assertEquals("请先选择学校所在地区", ShadowToast.getTextOfLatestToast());

            page.run("chooseArea()");
            pick(client, AreaChoiceActivity.class, R.id.et_area_choise_key_words, R.id.lv_area_choise_match, "浙江", "浙江省", page);
            page.run("chooseSchool()");
            pick(client, SchoolChoiceActivity.class, R.id.et_school_choice_key_words, R.id.lv_school_choice_match, "浙江大", "浙江大学", page);
            assertEquals("浙江省", page.run("info.SchoolArea").toString());
            assertEquals("浙江大学", page.run("info.SchoolName").toString());
            // 页面存的值含引号与百分号: 读回时原样交回页面
            page.run("var note; function onNote(v) { note = v; } DataStorage.save('note', \"St. Mary's 100%\"); DataStorage.get('note', 'onNote')");
            assertEquals("St. Mary's 100%", page.run("note").toString());

            page.run("save()");
            assertEquals("学校信息已保存", ShadowToast.getTextOfLatestToast());
            assertTrue(client.isFinishing());
            assertEquals("浙江省 浙江大学", LendingAccountApi.school(mobile));
        }
    }

    /** 页面跳到选择页 (startActivityForResult), 在选择页搜索并点选, 结果交回页面 */
    private static void pick(HybridWebClientActivity client, Class<? extends Activity> picker, int searchId, int matchId,
                             String keyword, String choice, PageScript page) {
        ShadowActivity.IntentForResult request = shadowOf(client).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(picker, request.intent).setup().get();
        EditText search = (EditText) chooser.findViewById(searchId);
        LoanUser.await(search::isEnabled); // 本地库加载完成
        search.setText(keyword);
        ListView matches = (ListView) chooser.findViewById(matchId);
        LoanUser.await(() -> matches.getAdapter().getCount() > 0);
        matches.getAdapter().getView(0, null, matches).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(choice, shadowOf(chooser).getResultIntent().getStringExtra(
                picker == AreaChoiceActivity.class ? "school_area" : "school_name"));
        shadowOf(client).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        page.pump();
    }
}
