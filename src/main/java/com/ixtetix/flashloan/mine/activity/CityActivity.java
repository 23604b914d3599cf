package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.base.BaseActivity;
import com.ixtetix.flashloan.mine.adapter.CityAdapter;
import com.ixtetix.flashloan.mine.bean.CityBean;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择: 一级为直辖市和省, 省再进二级城市列表 (SecondLevelCityActivity)。
 * 标题由 extra "" 给出; 返回 "result" 为选中的城市, 经过省份时 "firstCity" 为该省。
 */
public class CityActivity extends BaseActivity {
    private static final int SECOND_LEVEL = 1;
    private TextView titleView;
    private ImageView titleBackView;
    private ListView listView;
    private List<CityBean> cityList = new ArrayList<>();
    private CityBean firstCity;

    /** 城市数据 (assets/city.json, 与接口返回同形: details.all 为一级列表, subs 为下级) */
    public static String loadCityJson(Context context) {
        try (InputStream in = context.getAssets().open("city.json")) {
            byte[] data = new byte[in.available()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city;
    }

    @Override
    public void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        String title = getIntent().getStringExtra("");
        titleView.setText(TextUtils.isEmpty(title) ? "选择城市" : title);
        listView = (ListView) findViewById(R.id.lv_city);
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
                CityBean bean = cityList.get(position);
                if (bean.getSubs() != null && bean.getSubs().size() > 0) {
                    firstCity = bean;
                    Intent intent = new Intent(CityActivity.this, SecondLevelCityActivity.class);
                    intent.putExtra("subs", (Serializable) new ArrayList<>(bean.getSubs()));
                    startActivityForResult(intent, SECOND_LEVEL);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        try {
            String all = new JSONObject(loadCityJson(this)).optJSONObject("details").optJSONArray("all").toString();
            cityList = new Gson().fromJson(all, new TypeToken<List<CityBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setAdapter(new CityAdapter(this, cityList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SECOND_LEVEL && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("result", data.getSerializableExtra("result"));
            intent.putExtra("firstCity", firstCity);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
