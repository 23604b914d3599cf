/*
 * A bottom-anchored dialog for picking a province and then a city. Both lists sit side by side in
 * a horizontal scroll view, each one screen wide, and the code scrolls between them because touch
 * scrolling is blocked. Lists are filled by async tasks that query the SQLite database opened in
 * onCreate and closed in onDestroy. Picking a province loads its cities and slides to the city
 * list. Picking a city sends both selections to the target fragment through onActivityResult and
 * closes the dialog.
 */
package com.daldetec.loan.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.model.db.City;
import com.daldetec.loan.model.db.Province;
import com.daldetec.loan.util.DisplayUtils;
import com.daldetec.maf.widget.LocationChooseList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LocationChooseDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    HorizontalScrollView scrollContainer;
    LocationChooseList provinceList;
    LocationChooseList cityList;

    Button previousButton;
    TextView titleView;

    Province selectedProvince;
    City selectedCity;
    SQLiteDatabase database;

    int panelWidth;
    int scrollOffset;

    /**
     * The fixed tag "LocationChoosePanel" makes a second call a no-op while a dialog is already
     * attached. The target fragment and requestCode receive the result in onItemClick.
     */
    public static void show(FragmentManager manager, Fragment target, int requestCode) {
        LocationChooseDialog dialog = (LocationChooseDialog) manager.findFragmentByTag("LocationChoosePanel");
        if (dialog == null) {
            dialog = new LocationChooseDialog();
            dialog.setTargetFragment(target, requestCode);
            dialog.show(manager, "LocationChoosePanel");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.init(getActivity());
        // panelWidth is the screen width. The container and both lists are sized to it, so
        // scrolling to x = panelWidth shows exactly the second list.
        panelWidth = DisplayUtils.screenWidth;
        // The database stays open for the whole fragment lifetime and is shared by every load task
        // started from this dialog.
        database = DaldeTecDBHelper.getInstance().openDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DaldeTecDBHelper.closeDatabase(database);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ppd_fragment_location_choose, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.ppd_dialog_anim_bottom);
        window.setGravity(Gravity.BOTTOM);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting the scroll delays it until the view has been laid out, so the offset saved in
        // onPause brings back the list that was showing.
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.scrollTo(scrollOffset, 0);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers which list was on screen, either 0 for provinces or panelWidth for cities, for
        // restoration in onResume.
        scrollOffset = scrollContainer.getScrollX();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setClickable(true);
        scrollContainer = (HorizontalScrollView) view.findViewById(R.id.list_container);
        // The container is square: panelWidth wide and panelWidth tall.
        scrollContainer.setLayoutParams(new LinearLayout.LayoutParams(panelWidth, panelWidth));
        // 禁止手动滑动，只通过代码切换省份/城市列表
        scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        provinceList = (LocationChooseList) view.findViewById(R.id.province_list);
        cityList = (LocationChooseList) view.findViewById(R.id.city_list);

        setPanelWidth(provinceList);
        setPanelWidth(cityList);

        provinceList.setOnItemClickListener(this);
        cityList.setOnItemClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        previousButton = (Button) view.findViewById(R.id.previous_btn);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceStep();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With nothing selected, the dialog starts on the province list. Otherwise it reopens on
        // the city list and reloads the cities of the remembered province, which requires
        // selectedProvince to be set.
        if (selectedProvince == null && selectedCity == null) {
            showProvinceStep();
            loadProvinces(database, new LocationLoadTask.ResultCallback2<List<ProvinceItem>>() {
                @Override
                public void onResult(List<ProvinceItem> list) {
                    provinceList.setItems(list);
                }
            });
        } else {
            showCityStep();
            loadCities(database, selectedProvince.getProvinceId(), new LocationLoadTask.ResultCallback2<List<CityItem>>() {
                @Override
                public void onResult(List<CityItem> list) {
                    cityList.setItems(list);
                }
            });
        }
    }

    /**
     * Keeps the view's inflated layout params and only replaces the width, so the view must
     * already have layout params.
     */
    private void setPanelWidth(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = panelWidth;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Runs the DAO query on a background thread, wraps each Province in a ProvinceItem, and hands
     * the list to the callback on the main thread. The result is an empty list if the database
     * reference has been cleared.
     */
    static void loadProvinces(SQLiteDatabase database, LocationLoadTask.ResultCallback2<List<ProvinceItem>> callback) {
        new LocationLoadTask<List<ProvinceItem>>(database, callback) {
            @Override
            public List<ProvinceItem> loadData(SQLiteDatabase database) {
                return queryProvinces(database);
            }

            public List<ProvinceItem> queryProvinces(SQLiteDatabase database) {
                return ProvinceItem.fromProvinces(DaldeTecDao.getProvinceList(database));
            }

            @Override
            protected List<ProvinceItem> emptyResult() {
                return Collections.emptyList();
            }
        }.execute();
    }

    static void loadCities(SQLiteDatabase database, int province,
                           LocationLoadTask.ResultCallback2<List<CityItem>> callback) {
        new LocationLoadTask<List<CityItem>>(database, callback) {
            @Override
            public List<CityItem> loadData(SQLiteDatabase database) {
                return queryCities(database);
            }

            public List<CityItem> queryCities(SQLiteDatabase database) {
                // The DAO takes the province id as a String, so the int is concatenated with ""
                // (for example, 11 becomes "11").
                return CityItem.fromCities(DaldeTecDao.getCityListByProvinceId(database, province + ""));
            }

            @Override
            protected List<CityItem> emptyResult() {
                return Collections.emptyList();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.province_list) {
            // getItemData returns the Province wrapped by the clicked ProvinceItem, which is kept
            // for the city step and the result.
            selectedProvince = (Province) provinceList.getItemData(position);
            // The load is async and the scroll starts at once, so the city list stays empty until
            // the task delivers; showProvinceStep cleared it when the user went back.
            loadCities(database, selectedProvince.getProvinceId(), new LocationLoadTask.ResultCallback2<List<CityItem>>() {
                @Override
                public void onResult(List<CityItem> list) {
                    cityList.setItems(list);
                }
            });
            showCityStep();
        } else {
            selectedCity = (City) cityList.getItemData(position);
            Fragment target = getTargetFragment();
            // Without a target fragment, the city is recorded but no result is sent and the dialog
            // stays open.
            if (target != null) {
                Intent data = new Intent();
                data.putExtra("out_province", selectedProvince);
                data.putExtra("out_city", selectedCity);
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                // Dismissing while allowing state loss avoids an exception if the host's state has
                // already been saved.
                dismissAllowingStateLoss();
            }
        }
    }

    private void showCityStep() {
        titleView.setText("选择城市");
        previousButton.setVisibility(View.VISIBLE);
        // Scrolling by one panel width brings the city list into view.
        scrollContainer.smoothScrollTo(panelWidth, 0);
    }

    private void showProvinceStep() {
        titleView.setText("选择省份");
        previousButton.setVisibility(View.INVISIBLE);
        scrollContainer.smoothScrollTo(0, 0);
        // Clears the city selection and list so the next province never shows the previous
        // province's cities.
        selectedCity = null;
        cityList.clear();
    }

    /**
     * Adapts a Province for LocationChooseList, displaying its province name.
     */
    static class ProvinceItem extends LocationChooseList.Item<Province> {

        public ProvinceItem(Province province) {
            super(province);
        }

        @Override
        public String getText() {
            return getData().getProvinceName();
        }

        /**
         * Keeps the iteration order of the input; an empty collection gives an empty list.
         */
        public static List<ProvinceItem> fromProvinces(Collection<? extends Province> provinces) {
            List<ProvinceItem> result = new ArrayList<>(provinces.size());

            for (Province province : provinces) {
                result.add(new ProvinceItem(province));
            }

            return result;
        }
    }

    /**
     * Adapts a City for LocationChooseList, displaying its city name.
     */
    static class CityItem extends LocationChooseList.Item<City> {

        public CityItem(City city) {
            super(city);
        }

        @Override
        public String getText() {
            return getData().getCityName();
        }

        public static List<CityItem> fromCities(Collection<? extends City> cities) {
            List<CityItem> result = new ArrayList<>(cities.size());

            for (City city : cities) {
                result.add(new CityItem(city));
            }

            return result;
        }
    }

    /**
     * Base async loader: the database is held only weakly. doInBackground runs loadData, or
     * emptyResult if the reference is gone. onPostExecute calls the callback on the main thread
     * only while the database is still reachable.
     */
    abstract static class LocationLoadTask<T> extends AsyncTask<Object, Void, T> {
        private WeakReference<SQLiteDatabase> databaseRef;
        private ResultCallback2 callback;

        public LocationLoadTask(@NonNull SQLiteDatabase database, ResultCallback2<? extends T> callback) {
            this.databaseRef = new WeakReference<>(database);
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(T result) {
            // If the database reference has been cleared by the time loading finishes, the result
            // is dropped and the callback never runs.
            if (databaseRef.get() != null) {
                callback.onResult(result);
            }
        }

        /**
         * The default is null; the province and city loaders above override this with an empty
         * list.
         */
        protected T emptyResult() {
            return null;
        }

        @Override
        protected final T doInBackground(Object... params) {
            SQLiteDatabase database = databaseRef.get();
            return database == null ? emptyResult() : loadData(database);
        }

        protected abstract T loadData(SQLiteDatabase database);

        /**
         * Receives the loaded result on the main thread.
         */
        public interface ResultCallback2<T> {
            void onResult(T result);
        }
    }
}
