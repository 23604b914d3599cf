/*
 * A fragment base class that takes shared instances for lifecycle tracking, API calls and loading
 * state when it is constructed, and records a screen name taken from its runtime class. Subclasses
 * call bindTitle after inflating a layout that has a title text view. The fragment reports itself
 * to PageTracker each time its view is destroyed.
 */
package com.daldetec.loan.auth;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.session.ApiClient;
import com.daldetec.loan.common.LoadingManager;
import com.daldetec.loan.util.PageTracker;
import com.daldetec.maf.app.AppLifecycleTracker;

public class BaseFragment2 extends Fragment {
    protected AppLifecycleTracker appTracker;
    protected ApiClient apiClient;
    private TextView titleView;
    protected LoadingManager loadingManager;
    protected String screenName;

    public BaseFragment2() {
        appTracker = AppLifecycleTracker.getInstance();

        apiClient = ApiClient.getInstance();
        loadingManager = LoadingManager.getInstance();
        // getScreenName is overridable, so an override runs here from the base constructor, before
        // the subclass's own fields are initialized.
        screenName = getScreenName();

    }

    protected void bindTitle(View rootView) {
        // The root view must contain R.id.title_textview; otherwise findViewById returns null and
        // setText throws.
        titleView = (TextView) rootView.findViewById(R.id.title_textview);
        titleView.setText(getScreenName());
    }

    protected String getScreenName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PageTracker.trackFragment(this);
    }

}
