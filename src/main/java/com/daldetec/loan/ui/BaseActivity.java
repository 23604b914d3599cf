/*
 * Base class for the SDK's activities. In onCreate it initialises the shared SDK context, sets up
 * the API client, lifecycle and page-statistics singletons, and creates a loading dialog. It also
 * offers a title bar with a back button for layouts that include one. In onDestroy it clears
 * keyboard references to this activity, records the page, and hides and releases the loading view
 * around the framework teardown. Subclasses override getPageTitle to name the page.
 */
package com.daldetec.loan.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.SdkContext;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.common.PageStatistics;
import com.daldetec.loan.common.loading.LoadingDialog2;
import com.daldetec.loan.common.loading.LoadingView;
import com.daldetec.loan.common.loading.LoadingViewProvider;
import com.daldetec.loan.log.Logger;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.util.PageTracker;
import com.daldetec.maf.app.AppLifecycleTracker;

import java.lang.reflect.Field;

/**
 * 基础Activity
 * 
 */
public class BaseActivity extends FragmentActivity implements LoadingViewProvider {
	protected AppLifecycleTracker appTracker;
	protected ApiClient apiClient;
	private LoadingDialog2 loadingView;
	protected PageStatistics pageTracker;

	/** 页面标题 */
	protected String pageTitle = "";
	private TextView titleView;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is read before super.onCreate, so an override of getPageTitle must not rely on
		// anything set up in onCreate.
		pageTitle = getPageTitle();
		super.onCreate(savedInstanceState);
		SdkContext.initialize(getApplicationContext());
		Logger.logError("[" + getClass().getSimpleName() + "] onCreate...");
		initServices();
		pageTracker.onActivityCreate(this);
		loadingView = new LoadingDialog2(this);
	}

	/**
	 * 初始化标题栏
	 */
	protected void initTitleBar() {
		// Needs a layout that is already set and contains title_textview and back_btn, so call it
		// after setContentView.
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText(getPageTitle());
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * 返回上级页面
	 */
	protected void goBack() {
		finish();
	}

	/**
	 * 设置标题，子类可直接调用
	 */
	protected void setTitleText(String title) {
		// Does nothing until initTitleBar has found the title view.
		if(titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * 设置返回事件
	 */
	protected void setBackClickListener(View.OnClickListener listener) {
		// Unlike setTitleText, this needs initTitleBar to have run first, because backButton is
		// null until then.
		backButton.setOnClickListener(listener);
	}

	/**
	 * 获取页面标题配置
	 */
	protected String getPageTitle(){
		return this.getClass().getSimpleName();
	}

	private void initServices() {
		appTracker = AppLifecycleTracker.getInstance();
		apiClient = ApiClient.getInstance();
		pageTracker = PageStatistics.getInstance();
	}

	@Override
	protected void onDestroy() {
		hideSoftKeyboard(this);
		PageTracker.trackActivity(this);
		hideLoading();
		loadingView.release();
		super.onDestroy();
		// Runs after super.onDestroy, so the statistics record the destroy only once the framework
		// teardown has finished.
		pageTracker.onActivityDestroy(this);
	}

	protected void trackResume() {
	    pageTracker.trackResume();
    }

	/**
   	 * 清除InputMethodManager中引用当前context的View，避免内存泄漏
   	 * 
   	 * @param context
   	 */
   	public static void hideSoftKeyboard(Context context) {
   		if (context == null) {
   			return;
   		}
   		InputMethodManager m = (InputMethodManager) context
   				.getSystemService(Context.INPUT_METHOD_SERVICE);
   		if (m == null) {
   			return;
   		}
   		// Each named InputMethodManager field is read by reflection. A field holding a view of
   		// this context is cleared, a view of another context ends the whole scan, and a missing
   		// field or access failure is printed and skipped.
   		String mFieldNames[] = new String[] {
   				"mCurRootView",
   				"mServedView",
   				"mNextServedView",
   		};
   		for (String mFieldName : mFieldNames) {
   			try {
   				Field field = m.getClass().getDeclaredField(mFieldName);
   				if (!field.isAccessible()) {
   					field.setAccessible(true);
   				}
   				Object obj = field.get(m);
   				if (obj == null) {
   					continue;
   				} else if (obj instanceof View) {
   					View v = (View) obj;
   					Context c = v.getContext();
   					// Compares the exact context object, so a view created with a wrapping context
   					// does not match.
   					if (c == context) {
   						field.set(m, null);
   					} else {
   						return;
   					}
   				}
   			} catch (Throwable throwable) {
   				throwable.printStackTrace();
   			}
   		}
   	}

	@Override
	public LoadingView getLoadingView() {
		// Returns the LoadingDialog2 created in onCreate; before onCreate it is null.
		return loadingView;
	}

	protected void showLoading() {
		LoadingManager.getInstance().show(this);
	}

	protected void hideLoading() {
		LoadingManager.getInstance().hide(this);
	}
}
