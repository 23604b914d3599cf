package com.daldetec.loan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.Province;
import com.daldetec.loan.model.db.SchoolArea;
import com.daldetec.loan.model.db.SchoolName;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地库 ppd_city 的查询: 省份、城市、学校所在地区与学校
 */
public class DaldeTecDao {

    public static List<Province> getProvinceList(SQLiteDatabase db) {
        return provinces(db.rawQuery("SELECT province_id, province_name FROM province ORDER BY province_id", null));
    }

    /** 按名称前缀查省份, 例如 "浙江" */
    public static Province getProvinceByName(SQLiteDatabase db, String prefix) {
        List<Province> list = provinces(db.rawQuery("SELECT province_id, province_name FROM province WHERE province_name LIKE ? ORDER BY province_id LIMIT 1",
                new String[]{prefix + "%"}));
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<City> getCityListByProvinceId(SQLiteDatabase db, String provinceId) {
        return cities(db.rawQuery("SELECT city_id, city_name FROM city WHERE province_id = ? ORDER BY city_id", new String[]{provinceId}));
    }

    /** 按名称前缀查该省的城市, 例如 "杭州" */
    public static City getProvinceCityByName(SQLiteDatabase db, String provinceId, String prefix) {
        List<City> list = cities(db.rawQuery("SELECT city_id, city_name FROM city WHERE province_id = ? AND city_name LIKE ? ORDER BY city_id LIMIT 1",
                new String[]{provinceId, prefix + "%"}));
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<SchoolArea> getSchoolAreaList(SQLiteDatabase db) {
        List<SchoolArea> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT area FROM school ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                list.add(new SchoolArea(c.getString(0)));
            }
        }
        return list;
    }

    public static List<SchoolName> getSchoolNameListByProvinceName(SQLiteDatabase db, String area) {
        List<SchoolName> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT school FROM school WHERE area = ? ORDER BY rowid", new String[]{area == null ? "" : area})) {
            while (c.moveToNext()) {
                list.add(new SchoolName(c.getString(0)));
            }
        }
        return list;
    }

    private static List<Province> provinces(Cursor c) {
        List<Province> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(new Province(c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static List<City> cities(Cursor c) {
        List<City> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(new City(c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
