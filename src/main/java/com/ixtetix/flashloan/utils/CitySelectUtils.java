/*
 * Looks up a district id in the city JSON from CityActivity.loadCityJson and returns the matching
 * CityBean. If a TextView is given, it also writes the display name into it. The JSON's
 * details.all array is parsed with Gson into top-level beans, and each of them holds its children
 * in getSubs. A first pass matches top-level entries on the first four digits of the id, and a
 * second pass falls back to the first three. Inside a matched entry the result is the child whose
 * full id equals zoneId, or the entry itself when it has no children; null means no match or a
 * JSON parse failure.
 */
package com.ixtetix.flashloan.utils;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtetix.flashloan.mine.activity.CityActivity;
import com.ixtetix.flashloan.mine.bean.CityBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据区县id查找城市，并可把所属名称显示到textView上
 */
public class CitySelectUtils {

    public static CityBean findZone(int zoneId, Context context, TextView textView) {
        CityBean cityBean = null;
        List<CityBean> list;
        try {
            JSONObject object = new JSONObject(CityActivity.loadCityJson(context));
            JSONObject optJson = object.optJSONObject("details");
            String all = optJson.optJSONArray("all").toString();
            Gson gson = new Gson();
            list = gson.fromJson(all, new TypeToken<List<CityBean>>() {
            }.getType());
            for (int i = 0; i < list.size(); i++) {
                String value = String.valueOf(list.get(i).getZone_id());
                // Only ids longer than four digits take part. For zoneId 110105 the prefix "1101"
                // is compared with the first four digits of each top-level id.
                if (String.valueOf(zoneId).length() > 4 && value.substring(0, 4).equals(String.valueOf(zoneId).substring(0, 4))) {
                    List<CityBean> childrenList = list.get(i).getSubs();
                    // A top-level entry with no children is itself the result, so only its own
                    // name is shown.
                    if (childrenList.size() == 0) {
                        cityBean = list.get(i);
                        if (textView != null) {
                            textView.setText(cityBean.getZone_name());
                        }
                    } else {
                        for (int j = 0; j < childrenList.size(); j++) {
                            if (String.valueOf(childrenList.get(j).getZone_id()).equals(String.valueOf(zoneId))) {
                                cityBean = childrenList.get(j);
                                if (textView != null) {
                                    // The label is the parent's name, a hyphen, then the child's
                                    // name.
                                    textView.setText(list.get(i).getZone_name() + "-" + cityBean.getZone_name());
                                }
                                break;
                            }

                        }
                    }
                    // The pass stops at the first prefix match even if none of that entry's
                    // children matched. cityBean can then still be null, and the three-digit pass
                    // below runs.
                    break;
                }
            }
            if (cityBean != null) {
                return cityBean;
            }
            for (int i = 0; i < list.size(); i++) {
                String value = String.valueOf(list.get(i).getZone_id());
                // The fallback compares only the first three digits. Unlike the first pass, it
                // returns from the first matching entry straight away, which gives null if none of
                // that entry's children has the exact id.
                if (String.valueOf(zoneId).length() > 4 && value.substring(0, 3).equals(String.valueOf(zoneId).substring(0, 3))) {
                    List<CityBean> childrenList = list.get(i).getSubs();
                    if (childrenList.size() == 0) {
                        cityBean = list.get(i);
                        if (textView != null) {
                            textView.setText(cityBean.getZone_name());
                        }
                        return cityBean;
                    } else {
                        for (int j = 0; j < childrenList.size(); j++) {
                            if (String.valueOf(childrenList.get(j).getZone_id()).equals(String.valueOf(zoneId))) {
                                cityBean = childrenList.get(j);
                                if (textView != null) {
                                    textView.setText(list.get(i).getZone_name() + "-" + cityBean.getZone_name());
                                }
                                break;
                            }
                        }
                        return cityBean;
                    }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityBean;
    }


}
