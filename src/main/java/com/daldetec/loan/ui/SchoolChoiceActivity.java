/*
 * Lets the user pick a school from those stored for the area saved in the "school_area"
 * preference. A background task queries the database and builds a flat list of names for
 * searching. It also groups the names under the uppercase first letter of their pinyin, sorts them
 * and publishes the index letters to the side bar. Back on the UI thread it fills both adapters,
 * shows the side bar and enables search, which stay hidden and disabled until then. Typing filters
 * the flat list shown over the grouped list, and picking a name from either list returns it as the
 * "school_name" result extra, stores it in preferences and finishes.
 */
package com.daldetec.loan.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.adapter.FilterableListAdapter;
import com.daldetec.loan.adapter.GroupedAreaAdapter;
import com.daldetec.loan.custom.view.SideBar;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.model.db.SchoolName;
import com.daldetec.loan.util.PinyinDictionary;
import com.daldetec.maf.util.PreferenceUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SchoolChoiceActivity extends BaseActivity {
	private EditText searchInput;
	private ImageView clearButton;
	private ListView matchList;
	private ExpandableListView groupList;
	private SideBar sideBar;
	private GroupedAreaAdapter groupAdapter;
	private FilterableListAdapter matchAdapter;
	/**
	 * Written by the background task and handed to matchAdapter in applyGroups; it is null if the
	 * query failed.
	 */
	private List<String> schoolNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_school_choice);
		initTitleBar();
		initViews();
		loadSchools();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getPageTitle() {
		return "选择学校";
	}

	private void initViews() {
		initSearch();
		initClearButton();
		initMatchList();
		initGroupList();
		initSideBar();
	}

	private void initSearch() {
		searchInput = (EditText) findViewById(R.id.et_school_choice_key_words);
		// Stays disabled until applyGroups has loaded matchAdapter, so no filtering runs before
		// the data exists.
		searchInput.setEnabled(false);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text hides the match list and the clear button, which reveals the grouped
				// list again; otherwise the adapter's filter runs on the new text.
				if (TextUtils.isEmpty(s)) {
					matchList.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					matchList.setVisibility(View.VISIBLE);
					matchAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable input) {

			}
		});
	}

	private void initClearButton() {
		clearButton = (ImageView) findViewById(R.id.iv_school_choice_key_words_clean);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers onTextChanged with empty input, which hides the match
				// list and this button.
				searchInput.setText(null);
			}
		});
	}

	private void initMatchList() {
		matchList = (ListView) findViewById(R.id.lv_school_choice_match);
		matchAdapter = new FilterableListAdapter(this, itemClickListener);
		matchList.setAdapter(matchAdapter);
	}

	private void initGroupList() {
		groupList = (ExpandableListView) findViewById(R.id.elv_school_choice_group);
		groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		        // Returning true consumes the tap, so the list's default expand/collapse on group
		        // clicks never happens.
		        return true;
			}
		});
		groupAdapter = new GroupedAreaAdapter(this, groupList, itemClickListener);
		groupList.setAdapter(groupAdapter);
	}
	
	private void initSideBar() {
		sideBar = (SideBar) findViewById(R.id.sb_school_choice_index);
		sideBar.setVisibility(View.GONE);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
            	// The adapter maps the touched index letter to its group position, and the list
            	// scrolls to that group.
            	int position = groupAdapter.getGroupPositionByLetter(s);
                groupList.setSelectedGroup(position);
            }
        });
        TextView tv = (TextView) findViewById(R.id.tv_school_choice_index);
        sideBar.setTextView(tv);
	}
	
	private void loadSchools() {
		SchoolLoadTask task = new SchoolLoadTask();
		// From Honeycomb on, plain execute runs tasks one at a time; the thread pool lets this
		// load start without waiting behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Opens the database, queries the schools for the saved area and closes it; any exception is
	 * printed and null is returned.
	 */
	private List<SchoolName> querySchoolNames() {
		List<SchoolName> schools = null;
		try {
			String area = PreferenceUtil.getString(SdkContext.getContext(), "school_area");
			SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
			schools = DaldeTecDao.getSchoolNameListByProvinceName(db, area);
			DaldeTecDBHelper.closeDatabase(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schools;
	}
	
	/**
	 * Keeps the query order, and returns null when the input is null.
	 */
	private List<String> toNameList(List<SchoolName> schools) {
		List<String> names = null;
		if (schools != null) {
			names = new ArrayList<String>();
			for (int i=0; i<schools.size(); i++) {
				names.add(schools.get(i).getSchool());
			}
		}
		return names;
	}
	
	/**
	 * Groups names by the first character of their lowercase pinyin, uppercased, so a name whose
	 * pinyin starts with "bei" goes under "B". If the first token is not converted to pinyin, the
	 * key is the name's own first character uppercased.
	 */
	private HashMap<String, List<String>> groupByInitial(List<SchoolName> schools) {
		HashMap<String, List<String>> groups = null;
		if (schools != null) {
			groups = new HashMap<String, List<String>>();
			for (SchoolName school : schools) {
				String pinyin = toPinyin(school.getSchool());
				// 重庆 is read "chongqing", not "zhongqing"
				if (!TextUtils.isEmpty(pinyin) && pinyin.startsWith("zhongqing")) {
					pinyin = pinyin.replace("zhongqing", "chongqing");
				}
				String key = String.valueOf(pinyin.toUpperCase().charAt(0));
				if (groups.containsKey(key)) {
					groups.get(key).add(school.getSchool());
				} else {
					List<String> group = new ArrayList<String>();
					group.add(school.getSchool());
					groups.put(key, group);
				}
			}
		}
		return groups;
	}
	
	/**
	 * Object[] keys are sorted by their natural String order, so "A" comes before "B". Each
	 * group's names are sorted in place with a Chinese-locale Collator.
	 */
	private List<GroupedAreaAdapter.AreaGroup> buildGroups(HashMap<String, List<String>> groupMap) {
		List<GroupedAreaAdapter.AreaGroup> groups = null;
		if (groupMap != null) {
			groups = new ArrayList<GroupedAreaAdapter.AreaGroup>();
			Object[] keyArray = groupMap.keySet().toArray();
			Arrays.sort(keyArray);
			for (int i=0; i<keyArray.length; i++) {
				GroupedAreaAdapter.AreaGroup group = new GroupedAreaAdapter.AreaGroup();
				group.key = String.valueOf(keyArray[i]);
				List<String> names = groupMap.get(keyArray[i]);
				Collections.sort(names, Collator.getInstance(Locale.CHINA));
				group.items = names;
				groups.add(group);
			}
		}
		return groups;
	}
	
	/**
	 * Keeps the group order, so index letter i always refers to group i.
	 */
	private String[] toIndexArray(List<GroupedAreaAdapter.AreaGroup> groups) {
		String[] index = new String[groups.size()];
		for (int i=0; i<groups.size(); i++) {
			index[i] = groups.get(i).key;
		}
		return index;
	}
	
	/**
	 * Converted tokens contribute their pinyin and other tokens their original text, and the whole
	 * result is lowercased; null or empty tokens give "".
	 */
	private String toPinyin(String name) {
		List<PinyinDictionary.PinyinToken> tokens = PinyinDictionary.getInstance().tokenize(name);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (PinyinDictionary.PinyinToken token : tokens) {
				// type 2: use the pinyin, otherwise keep the original text
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}
	
    /**
     * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the
     * UI thread.
     */
    public class SchoolLoadTask extends AsyncTask<Void, String[], List<GroupedAreaAdapter.AreaGroup>> {
        @Override
        protected List<GroupedAreaAdapter.AreaGroup> doInBackground(Void... params) {
        	return loadInBackground(params);
        }

		@Override
		protected void onPostExecute(List<GroupedAreaAdapter.AreaGroup> result) {
			applyGroups(result);
		}

		@Override
		protected void onProgressUpdate(String[]... values) {
			showIndexLetters(values);
		}

        protected List<GroupedAreaAdapter.AreaGroup> loadInBackground(Void... params) {
        	List<SchoolName> schools = querySchoolNames();
        	// Assigned on the worker thread and read only in applyGroups, which runs after the
        	// task completes.
        	schoolNames = toNameList(schools);
        	HashMap<String, List<String>> schoolMap = groupByInitial(schools);
        	List<GroupedAreaAdapter.AreaGroup> groups = buildGroups(schoolMap);
        	if (groups != null) {
        		// Published before the groups are returned, so the side bar letters are set before
        		// the lists are filled.
        		publishProgress(toIndexArray(groups));
        	}
        	return groups;
        }
        
        protected void showIndexLetters(String[]... values) {
        	String[] index = values[0];
			if (sideBar != null) {
	        	// letters is a static field on SideBar, shared by every instance; postInvalidate
	        	// redraws the bar with the new letters.
	        	SideBar.letters = index;
	        	sideBar.postInvalidate();
			}
		}
		
        /**
         * Runs on the UI thread after loading; groups and schoolNames are passed through even when
         * they are null.
         */
        protected void applyGroups(List<GroupedAreaAdapter.AreaGroup> groups) {
			groupAdapter.setGroups(groups);
			sideBar.setVisibility(View.VISIBLE);
			searchInput.setEnabled(true);
			matchAdapter.setData(schoolNames);
		}
    }

	/**
	 * Shared by both adapters: it returns the name as the result, stores it under "school_name"
	 * and closes the screen.
	 */
	private FilterableListAdapter.OnItemSelectListener itemClickListener = new FilterableListAdapter.OnItemSelectListener() {
		@Override
		public void onSelected(String name) {
			Intent data = new Intent();
			data.putExtra("school_name", name);
			setResult(RESULT_OK, data);
			PreferenceUtil.putString(SdkContext.getContext(), "school_name", name);
			finish();
		}
	};
}
