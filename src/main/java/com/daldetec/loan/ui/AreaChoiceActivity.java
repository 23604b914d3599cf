/*
 * Lets the user pick a school area in two ways: by typing, which filters a flat list of all area
 * names, or from a list grouped by the first letter of each name's pinyin with a side letter
 * index. An AsyncTask reads the areas from the local database and builds the names and sorted
 * groups off the main thread. It pushes the group letters to the side bar through a progress
 * update, and on completion fills both adapters and enables the search box. A pick from either
 * list returns the name in the "school_area" result extra and also saves it to preferences under
 * that key.
 */
package com.daldetec.loan.ui;

import android.app.Activity;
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
import com.daldetec.loan.model.db.SchoolArea;
import com.daldetec.loan.util.PinyinDictionary;
import com.daldetec.maf.util.PreferenceUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 大学所在地选择页面，部分业务逻辑也在此处
 * 
 */
public class AreaChoiceActivity extends BaseActivity{
	/** 用户输入关键词输入框 */
	private EditText searchInput;
	/** 清除按钮控件 */
	private ImageView clearButton;
	/** 用户输入关键词输入提示，仅在用户输入时显示 */
	private ListView matchListView;
	/** 分组区域 */
	private ExpandableListView groupListView;
	/** 右侧索引控件，加载完成前隐藏 */
	private SideBar sideBar;
	/** 分组组件适配 */
	private GroupedAreaAdapter groupAdapter;
	/** 自动提示组件适配 */
	private FilterableListAdapter matchAdapter;
	/** 原始区域数据列表，在后台加载时准备，用于提供匹配关键字 */
	private List<String> allAreaNames;
	/** 自动提示列表项事件回调，应用于两个列表(自动提示或分区列表) */
	private FilterableListAdapter.OnItemSelectListener matchSelectListener = new FilterableListAdapter.OnItemSelectListener() {
		// Both adapters share this listener, so a tap in either list ends the activity with
		// RESULT_OK.
		@Override
		public void onSelected(String value) {
			Intent intent = new Intent();
			intent.putExtra("school_area", value);
			setResult(Activity.RESULT_OK, intent);
			PreferenceUtil.putString(SdkContext.getContext(), "school_area", value);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_area_choice);
		initTitleBar();
		// Recover all components 完成所有组件初始化工作
		initViews();
		// Load areas from local database 通过后台线程任务执行
		loadAreas();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置标题栏文字
	 */
	@Override
	protected String getPageTitle(){
		return "选择地区";
	}

	/**
	 * 完成所有组件初始化
	 */
	private void initViews() {
		initSearchInput();
		initClearButton();
		initMatchList();
		initGroupList();
		initSideBar();
	}

	/**
	 * 初始化搜索输入框
	 */
	private void initSearchInput(){
		searchInput = (EditText) findViewById(R.id.et_area_choise_key_words);
		// Stays disabled until applyLoadedGroups has given the match adapter its names, so typing
		// can't begin before there is data to filter.
		searchInput.setEnabled(false);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入框关键字变化时，进行自动增量过滤
				if (TextUtils.isEmpty(s)) {
					// Emptying the text, including through the clear button, which sets it to
					// null, hides both the suggestion list and the clear button.
					matchListView.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					matchListView.setVisibility(View.VISIBLE);
					matchAdapter.getFilter().filter(s);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 初始化清除按钮
	 */
	private void initClearButton(){
		clearButton = (ImageView) findViewById(R.id.iv_area_choice_key_words_clean);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText(null);
			}
		});
	}

	/**
	 * 初始化匹配列表
	 */
	private void initMatchList(){
		matchListView = (ListView) findViewById(R.id.lv_area_choise_match);
		matchAdapter = new FilterableListAdapter(this, matchSelectListener);
		matchListView.setAdapter(matchAdapter);
	}

	/**
	 * 初始化分组列表
	 */
	private void initGroupList(){
		groupListView = (ExpandableListView) findViewById(R.id.elv_area_choise_group);
		groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 拦截分组点击，不做折叠处理
				return true;
			}
		});
		groupAdapter = new GroupedAreaAdapter(this, groupListView, matchSelectListener);
		groupListView.setAdapter(groupAdapter);
	}

	/**
	 * 初始化侧边索引条
	 */
	private void initSideBar(){
		sideBar = (SideBar) findViewById(R.id.sb_area_choise_index);
		// Hidden until the load completes; applyLoadedGroups makes it visible.
		sideBar.setVisibility(View.GONE);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter to a group index through the adapter, then moves the
				// list to that group.
				int pos = groupAdapter.getGroupPositionByLetter(s);
				groupListView.setSelectedGroup(pos);
			}
		});
		TextView label = (TextView) findViewById(R.id.tv_area_choise_index);
		sideBar.setTextView(label);
	}

	/**
	 * 加载区域，并准备适配数据
	 */
	private void loadAreas() {
		AreaLoadTask task = new AreaLoadTask();
		// From Honeycomb on, execute() runs AsyncTasks one at a time. The thread pool executor
		// lets this load run alongside other tasks instead of waiting in that queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * 从本地库查询全部所在地区的记录
	 */
	private List<SchoolArea> queryAreaRecords() {
		List<SchoolArea> records = null;
		try {
			SQLiteDatabase db = DaldeTecDBHelper.getInstance().openDatabase();
			records = DaldeTecDao.getSchoolAreaList(db);
			// Any exception is printed and leaves records null. extractAreaNames, groupByInitial,
			// buildGroupItems and extractGroupTitles each then return null in turn.
			DaldeTecDBHelper.closeDatabase(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 从区域记录中提取区域名称，并用于关键字输入自动完成
	 */
	private List<String> extractAreaNames(List<SchoolArea> records) {
		List<String> areaNames = null;
		if (records != null) {
			areaNames = new ArrayList<>();
			for (int ii = 0; ii < records.size(); ++ii) {
				areaNames.add(records.get(ii).getArea());
			}
		}
		return areaNames;
	}

	/**
	 * 按区域名称拼音的首字母分组
	 * 例如:北京归入B组
	 */
	private HashMap<String, List<String>> groupByInitial(List<SchoolArea> records) {
		// 逐一分析区域名称拼音，并按照首字母分组
		HashMap<String, List<String>> groups = null;
		if (records != null) {
			groups = new HashMap<>();
			for (SchoolArea sa : records) {
				String spell = toPinyin(sa.getArea());
				// For this one spelling, "zh" is replaced by "ch", giving "chongqingshi", so the
				// name is grouped under C instead of Z.
				if("zhongqingshi".equals(spell)){
					spell = spell.replace("zh", "ch");
				}
				// Only the case is changed, so a spelling that starts with a non-letter keeps that
				// character as its group key.
				String groupTitle = String.valueOf(spell.toUpperCase().charAt(0));
				if (groups.containsKey(groupTitle)) {
					groups.get(groupTitle).add(sa.getArea());
				} else {
					List<String> list = new ArrayList<>();
					list.add(sa.getArea());
					groups.put(groupTitle, list);
				}
			}
		}
		return groups;
	}

	/**
	 * 转换地区拼音
	 */
	private String toPinyin(String src) {
		List<PinyinDictionary.PinyinToken> tokens = PinyinDictionary.getInstance().tokenize(src);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (PinyinDictionary.PinyinToken token : tokens) {
				// Type 2 tokens add their target text and every other token adds its source text.
				// A null or empty token list yields an empty string.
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
	 * 根据分组的地区生成分组列表项
	 */
	private List<GroupedAreaAdapter.AreaGroup> buildGroupItems(HashMap<String, List<String>> groups) {
		List<GroupedAreaAdapter.AreaGroup> result = null;
		if (groups != null) {
			result = new ArrayList<>();
			Object keys[] = groups.keySet().toArray();
			// Keys are sorted in natural String order, so groups run A to Z, and this order also
			// becomes the side bar letters.
			Arrays.sort(keys);
			for (int ii = 0; ii < keys.length; ++ii) {
				GroupedAreaAdapter.AreaGroup kpg = new GroupedAreaAdapter.AreaGroup();
				kpg.key = String.valueOf(keys[ii]);
				List<String> children = groups.get(keys[ii]);
				// Sorts the map's own lists in place with the CHINA locale collator, so names
				// within a group follow that collation rather than code point order.
				Collections.sort(children, Collator.getInstance(Locale.CHINA));
				kpg.items = children;
				result.add(kpg);
			}
		}
		return result;
	}

	/**
	 * 从分组集合中提取分组名称列表
	 */
	private String[] extractGroupTitles(List<GroupedAreaAdapter.AreaGroup> groups) {
		String[] keys = null;
		if (groups != null) {
			// Entry i is the key of group i, so the side bar letters follow the group order.
			keys = new String[groups.size()];
			for (int ii = 0; ii < groups.size(); ++ii) {
				keys[ii] = groups.get(ii).key;
			}
		}
		return keys;
	}

	/**
	 * 后台线程加载地区信息，并执行区域关键词相关的一系列准备工作
	 * 
	 */
	public class AreaLoadTask extends AsyncTask<Void, String[], List<GroupedAreaAdapter.AreaGroup>> {
		@Override
		protected List<GroupedAreaAdapter.AreaGroup> doInBackground(Void... params) {
			return loadInBackground(params);
		}
		@Override
		protected void onProgressUpdate(String[]... values) {
			updateSideBarIndex(values);
		}
		@Override
		protected void onPostExecute(List<GroupedAreaAdapter.AreaGroup> states) {
			applyLoadedGroups(states);
		}

		/**
		 * 后台执行实际内容
		 */
		protected List<GroupedAreaAdapter.AreaGroup> loadInBackground(Void... params) {
			// 从本地库查询全部所在地区的记录
			List<SchoolArea> records = queryAreaRecords();
			// 从区域记录中提取区域名称，并用于关键字输入自动完成
			allAreaNames = extractAreaNames(records);
			// 逐一分析区域名称拼音，并按照首字母分组
			HashMap<String, List<String>> groups = groupByInitial(records);
			// 根据分组的地区生成分组列表项
			List<GroupedAreaAdapter.AreaGroup> result = buildGroupItems(groups);
			// 进度通知，更新右侧索引条
			publishProgress(extractGroupTitles(result));
			// publishProgress was posted before this result is delivered, so the side bar letters
			// are set before onPostExecute applies the groups.
			return result;
		}

		/**
		 * 更新分隔索引条
		 */
		protected void updateSideBarIndex(String[]... values) {
			// Only the first array is used. It is null when loading failed, and the side bar then
			// keeps its current letters.
			String keys[] = values[0];
			if (sideBar != null && keys != null) {
				// letters is a static field of SideBar, so this changes the index for every
				// SideBar, not only this one.
				SideBar.letters = keys;
				sideBar.postInvalidate();
			}
		}

		/**
		 * 加载完成后，显示范围分组，并更新自动完成内容
		 */
		protected void applyLoadedGroups(List<GroupedAreaAdapter.AreaGroup> states) {
			// Runs on the main thread; states is null when the database query failed.
			groupAdapter.setGroups(states);
			sideBar.setVisibility(View.VISIBLE);
			searchInput.setEnabled(true);
			// The names arrive together with the enabled search box, so filtering starts only once
			// the full name list is in place.
			matchAdapter.setData(allAreaNames);
		}
	}
}
