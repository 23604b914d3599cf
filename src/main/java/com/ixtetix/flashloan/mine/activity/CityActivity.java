package com.ixtetix.flashloan.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.mine.bean.CityBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 选择城市: 一级列表为省/直辖市 (assets/city.json), 有下级的转二级城市列表; 选中的 CityBean 以 "result" 返回。
 */
public class CityActivity extends SecondLevelCityActivity {
    private ArrayList<CityBean> provinces = new ArrayList<>();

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
    public void initData() {
        try {
            String all = new JSONObject(loadCityJson(this)).optJSONObject("details").optJSONArray("all").toString();
            provinces = new Gson().fromJson(all, new TypeToken<ArrayList<CityBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        getIntent().putExtra("subs", provinces);
        super.initData();
        String title = getIntent().getStringExtra("");
        if (title != null) {
            ((TextView) findViewById(R.id.title_tv)).setText(title);
        }
        ((ListView) findViewById(R.id.secondary_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean bean = provinces.get(position);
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
