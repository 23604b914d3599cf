package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.Intent;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 选择城市: 一级列表为省/直辖市 (assets/city.json), 有下级的转二级城市列表; 选中的 CityBean 以 "result" 返回。
 */
public class CityActivity extends BaseActivity {
    private ImageView titleBackView;
    private TextView titleView;
    private ListView listView;
    private List<CityBean> cityList = new ArrayList<>();

    /** 城市数据: {"details":{"all":[CityBean...]}} */
    public static String loadCityJson(Context context) {
        try (InputStream in = context.getAssets().open("city.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_second_level_city;
    }

    @Override
    public void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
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
                CityBean bean = cityList.get(position);
                if (bean.getSubs() == null || bean.getSubs().isEmpty()) {
                    returnCity(bean);
                } else {
                    Intent intent = new Intent(CityActivity.this, SecondLevelCityActivity.class);
                    intent.putExtra("subs", new ArrayList<>(bean.getSubs()));
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("");
        titleView.setText(title == null ? "选择城市" : title);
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
        if (resultCode == RESULT_OK && data != null) {
            returnCity((CityBean) data.getSerializableExtra("result"));
        }
    }

    private void returnCity(CityBean bean) {
        Intent intent = new Intent();
        intent.putExtra("result", bean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
