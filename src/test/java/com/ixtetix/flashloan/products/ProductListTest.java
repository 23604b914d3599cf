package com.ixtetix.flashloan.products;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.LoanPlanFirstActivity;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.main.activity.MoreLoanActivity;
import com.ixtetix.flashloan.main.activity.PartnerDetailsActivity;
import com.ixtetix.flashloan.main.bean.Institution;
import com.ixtetix.flashloan.main.fragment.HomeFragment;
import com.ixtetix.flashloan.main.fragment.HomeLoanFragment;
import com.ixtetix.flashloan.main.fragment.HomeNewFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 借款列表: 首页 B 定位得到城市, 按城市列出机构; 换城市 (一级省份、二级城市)、换 tab、筛选与排序, 列表随服务端替身变化;
 * 首页 A 定位后, 贷款 tab 列出该城市的机构。
 */
public class ProductListTest extends ProductsTest {

    @Test
    public void listFollowsTheCityTabAndFilter() throws Exception {
        MainActivity main = home("B", "22.54,114.06");
        login(main, "13800007201");
        HomeFragment home = (HomeFragment) MainActivity.homeFragment;
        HomeLoanFragment loans = home.loanFragment;
        View page = loans.getView();
        TextView city = (TextView) home.getView().findViewById(R.id.tv_position_name);
        until(() -> !names(page, R.id.listview_1).isEmpty());
        assertEquals("深圳", city.getText().toString());
        assertEquals("[闪电借, 现金卡, 信用贷, 深圳速贷]", names(page, R.id.listview_1).toString());
        assertEquals("额度高", ((TextView) page.findViewById(R.id.home_loan_tab2)).getText().toString());

        pickCity(main, home, "浙江", "杭州");
        assertEquals("杭州", city.getText().toString());
        assertEquals("[闪电借, 现金卡, 信用贷]", names(page, R.id.listview_1).toString());

        page.findViewById(R.id.home_screen_button).performClick();
        GridView amounts = (GridView) loans.sortPopUp.getContentView().findViewById(R.id.pop_laon_grid);
        GridView sorts = (GridView) loans.sortPopUp.getContentView().findViewById(R.id.pop_sort_grid);
        amounts.performItemClick(null, 3, 3);
        sorts.performItemClick(null, 2, 2);
        loans.sortPopUp.getContentView().findViewById(R.id.pop_sort_now).performClick();
        settle();
        assertEquals("[信用贷, 现金卡]", names(page, R.id.listview_1).toString());

        page.findViewById(R.id.home_loan_tab3).performClick();
        settle();
        assertEquals("[闪电借]", names(page, R.id.listview_3).toString());
        ((ListView) page.findViewById(R.id.listview_3)).performItemClick(null, 1, 1);
        Intent open = started(main, PartnerDetailsActivity.class);
        assertEquals(101, open.getIntExtra("id", 0));
        more(page.findViewById(R.id.listview_3)).performClick();
        Activity more = next(main, MoreLoanActivity.class);
        assertTrue(AppLauncher.texts(more.getWindow().getDecorView()).contains("大额分期"));

        page.findViewById(R.id.home_loan_tab5).performClick();
        settle();
        assertTrue(AppLauncher.texts(page).contains("您还未申请借款 快去拿钱吧"));

        pickCity(main, home, "西藏", "拉萨");
        assertTrue(AppLauncher.texts(page).contains("抱歉，您当前所在区域暂未开通借款业务"));
    }

    @Test
    public void cashTabListsTheLendersOfTheCityTheHomeLocates() throws Exception {
        MainActivity main = home("A", "22.54,114.06");
        login(main, "13800007202");
        until(() -> HomeNewFragment.currentZoneId != 0);
        assertEquals(440300, HomeNewFragment.currentZoneId);
        main.findViewById(R.id.rl_credit).performClick();
        settle();
        View page = MainActivity.creditFragment.getView();
        assertEquals("[闪电借, 现金卡, 信用贷, 深圳速贷]", names(page, R.id.listview_1).toString());
        page.findViewById(R.id.home_loan_tab2).performClick();
        settle();
        assertEquals("[现金卡, 信用贷]", names(page, R.id.listview_2).toString());
        page.findViewById(R.id.home_loan_tab1).performClick();
        page.findViewById(R.id.home_plan_btn_button).performClick();
        assertEquals("440300", started(main, LoanPlanFirstActivity.class).getStringExtra("zone_id"));
    }

    @Test
    public void cashTabSortButtonComesBackWithTheFirstTab() throws Exception {
        MainActivity main = home("A", "22.54,114.06");
        until(() -> HomeNewFragment.currentZoneId != 0);
        main.findViewById(R.id.rl_credit).performClick();
        settle();
        View page = MainActivity.creditFragment.getView();
        page.findViewById(R.id.home_loan_tab2).performClick();
        settle();
        assertEquals(View.GONE, page.findViewById(R.id.home_screen_button).getVisibility());
        page.findViewById(R.id.home_loan_tab1).performClick();
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_screen_button).getVisibility());
    }

    /** 列表末尾的 "更多借款" */
    private static TextView more(View list) {
        for (TextView text : all(list, TextView.class)) {
            if ("更多借款".contentEquals(text.getText())) {
                return text;
            }
        }
        throw new AssertionError("没有更多借款");
    }

    /** 首页的城市入口 */
    private static void pickCity(MainActivity main, HomeFragment home, String province, String name) {
        home.getView().findViewById(R.id.ll_position).performClick();
        pickCity(main, province, name);
    }

    private static List<String> names(View page, int listId) {
        ListView list = (ListView) page.findViewById(listId);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            out.add(((Institution) adapter.getWrappedAdapter().getItem(i)).getName());
        }
        return out;
    }
}
