/*
 * Base screen for loan progress. It sets up a step list backed by ScheduleStepAdapter, an empty
 * view and a refresh button, and leaves fetching to subclasses through loadSchedule. The empty
 * view and the refresh button both call loadSchedule. The package-private helpers showItems,
 * showList, showError and showEmpty let subclass code fill the list and switch visibility. The
 * quit dialog reports its button clicks back through the MessageDialog.ButtonsClickCallback
 * methods, and each one records an analytics event before dismissing the dialog.
 */
package com.daldetec.loan.v3.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.ScheduleStepAdapter;
import com.daldetec.loan.ui.BaseActivity;
import com.daldetec.loan.v3.dialog.MessageDialog;
import com.daldetec.loan.v3.dialog.ScheduleDialog;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

import java.util.ArrayList;

/**
 * 借款进度.
 */
public abstract class LoanScheduleActivity  extends BaseActivity implements MessageDialog.ButtonsClickCallback {
    private ListView listView;
    private View emptyView;
    private ScheduleStepAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppd_activity_loan_schedule);
        initTitleBar();
        emptyView = findViewById(android.R.id.empty);
        // The empty view shares refreshListener with the refresh button, so tapping the empty view
        // retries the load.
        emptyView.setOnClickListener(refreshListener);
        listView = (ListView) findViewById(R.id.schedule_list);
        listView.setAdapter(adapter = new ScheduleStepAdapter(this));
        findViewById(R.id.pro_refrsh).setOnClickListener(refreshListener);
        // The empty view starts hidden. onCreate does not call loadSchedule itself.
        emptyView.setVisibility(View.GONE);
    }

    @Override protected String getPageTitle() {
        return "借款进度";
    }

    abstract void loadSchedule();

    void showItems(ArrayList<ScheduleStepAdapter.StepItem> stepItems) {
        adapter.setItems(stepItems);
    }

    /**
     * Only changes visibility. The items come from showItems.
     */
    void showList() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading indicator and shows the message. Only when the adapter has no items does
     * it hide the list and reveal the empty view, so a failed refresh keeps earlier steps on
     * screen. The list is set to INVISIBLE, not GONE, so it keeps its layout space.
     */
    void showError(String errorMsg) {
        hideLoading();
        appTracker.showMessage(errorMsg);
        if(adapter.isEmpty()){
            listView.setVisibility(View.INVISIBLE);
            showEmpty();
        }
    }

    void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    void showQuitDialog() {
        // Records a quit-click event, then shows ScheduleDialog with its title taken from string
        // resources.
        EventTracker.track(Event.newWizBuilder("wiz_schedule", Event.EventNames.click(new String[]{"quit"}), "借款进度页面-退出")
                .status("-1").toJson());
        MessageDialog.showDialog(getSupportFragmentManager(), ScheduleDialog.class, getString(R.string.ppd_dialog_schedule_title));
    }

    /**
     * This field is initialized when the instance is constructed, before onCreate runs, so it is
     * already set when onCreate attaches it.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            loadSchedule();
        }
    };

    /**
     * The positive button keeps the user on this page. It only records the event and dismisses the
     * dialog. dismissAllowingStateLoss avoids the exception a plain dismiss throws after the state
     * has been saved.
     */
    @Override public void onPositiveClick(DialogFragment dialog) {
        EventTracker.track(Event.newWizBuilder("wiz_schedule", Event.EventNames.click(new String[]{"quit", "fake"}), "借款进度页面-退出-继续")
                .status("-1").toJson());
        dialog.dismissAllowingStateLoss();
    }

    @Override public void onNegativeClick(DialogFragment dialog) {
        EventTracker.track(Event.newWizBuilder("wiz_schedule", Event.EventNames.click(new String[]{"quit", "real"}), "借款进度页面-退出-暂时离开")
                .status("-1").toJson());
        dialog.dismissAllowingStateLoss();
        // Calling super skips any onBackPressed override in a subclass, so choosing to leave goes
        // straight to BaseActivity's back handling.
        super.onBackPressed();
    }
}
