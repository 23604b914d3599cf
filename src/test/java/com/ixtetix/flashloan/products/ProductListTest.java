package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.LoanPlanFirstActivity;
import com.ixtetix.flashloan.main.activity.MoreLoanActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.bean.Institution;
import com.ixtetix.flashloan.main.fragment.HomeFragment;
import com.ixtetix.flashloan.main.fragment.HomeLoanFragment;
import com.ixtetix.flashloan.main.fragment.HomeNewFragment;
import com.ixtetix.flashloan.main.fragment.LoanCashFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页 B 的借款列表: 定位得到城市, 按城市列出机构; 换城市 (一级省份、二级城市)、换 tab、筛选与排序, 列表随服务端替身变化。
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void listFollowsTheCityTabAndFilter() {
        System.setProperty("baidu.location", "22.54,114.06");
        Screens.login(7201, "13800007201", 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TextView city = (TextView) host.findViewById(R.id.tv_position_name);
        Screens.until(() -> "深圳".contentEquals(city.getText()) && !names(host, R.id.listview_1).isEmpty());
        HomeLoanFragment loans = home.loanFragment;
        assertEquals("深圳", city.getText().toString());
        assertEquals("[闪电借, 现金卡, 信用贷, 深圳速贷]", names(host, R.id.listview_1).toString());
        assertEquals("额度高", ((TextView) host.findViewById(R.id.home_loan_tab2)).getText().toString());

        pickCity(host, "浙江", "杭州");
        assertEquals("杭州", city.getText().toString());
        assertEquals("[闪电借, 现金卡, 信用贷]", names(host, R.id.listview_1).toString());

        host.findViewById(R.id.home_screen_button).performClick();
        GridView amounts = (GridView) loans.sortPopUp.getContentView().findViewById(R.id.pop_laon_grid);
        GridView sorts = (GridView) loans.sortPopUp.getContentView().findViewById(R.id.pop_sort_grid);
        amounts.performItemClick(null, 3, 3);
        sorts.performItemClick(null, 2, 2);
        loans.sortPopUp.getContentView().findViewById(R.id.pop_sort_now).performClick();
        Screens.settle();
        assertEquals("[信用贷, 现金卡]", names(host, R.id.listview_1).toString());

        host.findViewById(R.id.home_loan_tab3).performClick();
        Screens.settle();
        assertEquals("[闪电借]", names(host, R.id.listview_3).toString());
        ((ListView) host.findViewById(R.id.listview_3)).performItemClick(null, 1, 1);
        Intent open = Screens.started(host, PartnerDetailsActivity.class);
        assertEquals(101, open.getIntExtra("id", 0));
        more(host.findViewById(R.id.listview_3)).performClick();
        Activity more = Screens.next(host, MoreLoanActivity.class);
        assertTrue(AppLauncher.texts(more.getWindow().getDecorView()).contains("大额分期"));

        host.findViewById(R.id.home_loan_tab5).performClick();
        Screens.settle();
        assertTrue(AppLauncher.texts(host.getWindow().getDecorView()).contains("您还未申请借款 快去拿钱吧"));

        pickCity(host, "西藏", "拉萨");
        assertTrue(AppLauncher.texts(host.getWindow().getDecorView()).contains("抱歉，您当前所在区域暂未开通借款业务"));
    }

    @Test
    public void cashTabListsTheLendersOfTheCityTheHomeLocates() {
        System.setProperty("baidu.location", "22.54,114.06");
        Screens.login(7202, "13800007202", 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeNewFragment.currentZoneId = 0;
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoanCashFragment())
                .add(android.R.id.content, new HomeNewFragment()).commitNow();
        Screens.until(() -> names(host, R.id.listview_1).size() == 4);
        assertEquals(440300, HomeNewFragment.currentZoneId);
        assertEquals("[闪电借, 现金卡, 信用贷, 深圳速贷]", names(host, R.id.listview_1).toString());
        host.findViewById(R.id.home_loan_tab2).performClick();
        Screens.settle();
        assertEquals("[现金卡, 信用贷]", names(host, R.id.listview_2).toString());
        host.findViewById(R.id.home_loan_tab1).performClick();
        host.findViewById(R.id.home_plan_btn_button).performClick();
        assertEquals("440300", Screens.started(host, LoanPlanFirstActivity.class).getStringExtra("zone_id"));
    }

    /** 列表末尾的 "更多借款" */
    private static TextView more(View list) {
        for (TextView text : Screens.all(list, TextView.class)) {
            if ("更多借款".contentEquals(text.getText())) {
                return text;
            }
        }
        throw new AssertionError("没有更多借款");
    }

    /** 首页的城市入口 */
    private static void pickCity(FragmentActivity host, String province, String name) {
        host.findViewById(R.id.ll_position).performClick();
        Screens.pickCity(host, province, name);
    }

    private static List<String> names(Activity host, int listId) {
        ListView list = (ListView) host.findViewById(listId);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            out.add(((Institution) adapter.getWrappedAdapter().getItem(i)).getName());
        }
        return out;
    }
}
