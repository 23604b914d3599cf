/*
 * Shows a list of cities that the caller passes in as a serialized list under the extra "subs",
 * and returns the city the user taps. The tapped CityBean goes back to the caller under the key
 * "result" with RESULT_OK, and the screen then closes. The title back arrow closes it with no
 * result.
 */
package com.ixtetix.flashloan.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.adapter.CityAdapter;
import com.ixtetix.flashloan.mine.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级城市列表
 */
public class SecondLevelCityActivity extends BaseActivity {
    private TextView titleView;
    private ImageView titleBackView;
    private ListView listView;
    /**
     * Starts as an empty list, but initData replaces it with the list from the intent, which is
     * also the list the adapter shows.
     */
    private List<CityBean> cityList = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_second_level_city;
    }

    @Override
    public void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("选择城市");
        listView = (ListView) findViewById(R.id.secondary_lv);
    }

    @Override
    public void setListeners() {
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click listener reads the cityList field at click time, so it sees the list
                // initData assigned, and position lines up with the adapter built from that same
                // list.
                CityBean bean = cityList.get(position);
                Intent intent = new Intent();
                // The caller reads the chosen city from the "result" extra in its activity result;
                // leaving by the back arrow sets no result.
                intent.putExtra("result", bean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        cityList = (List<CityBean>) getIntent().getSerializableExtra("subs");
        CityAdapter adapter = new CityAdapter(this, cityList);
        listView.setAdapter(adapter);
    }
}
