package com.daldetec.loan.v2.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.CitySpinnerAdapter;
import com.daldetec.loan.adapter.ProvinceSpinnerAdapter;
import com.daldetec.loan.callback.ProcessCallback;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.Province;
import com.daldetec.loan.session.ApiEndpoints;
import com.daldetec.loan.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择所在城市 (本地库的省份、城市), 保存 (SaveUserCity)
 */
public class SelectCityActivity extends BaseActivity {

    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private List<Province> provinces;
    private List<City> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_v2_activity_select_city);
        initTitleBar();
        provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
        citySpinner = (Spinner) findViewById(R.id.city_spinner);
        SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
        provinces = DaldeTecDao.getProvinceList(db);
        DaldeTecDBHelper.closeDatabase(db);
        provinceSpinner.setAdapter(new ProvinceSpinnerAdapter(this, provinces));
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
                cities = DaldeTecDao.getCityListByProvinceId(db, String.valueOf(provinces.get(position).getProvinceId()));
                DaldeTecDBHelper.closeDatabase(db);
                citySpinner.setAdapter(new CitySpinnerAdapter(SelectCityActivity.this, cities));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCity();
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "所在城市";
    }

    private void saveCity() {
        if (cities == null || cities.isEmpty()) {
            appTracker.showMessage("请选择所在城市");
            return;
        }
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ProvinceId", String.valueOf(provinces.get(provinceSpinner.getSelectedItemPosition()).getProvinceId()));
        params.put("CityId", String.valueOf(cities.get(citySpinner.getSelectedItemPosition()).getCityID()));
        showLoading();
        apiClient.request(this, ApiEndpoints.getInstance().saveUserCityUrl, params, new ProcessCallback() {
            @Override
            public void onResponse(int code, String result) {
                hideLoading();
                if (code == 0) {
                    finish();
                } else {
                    try {
                        appTracker.showMessage(new JSONObject(result).optString("ResultMessage", "保存失败"));
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
