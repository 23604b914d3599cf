/*
 * Runs a three-step wizard that shows one fragment per step (RealNameFragment,
 * IdCardPortraitFragment, PersonalInfoOtherFragment) in a single container. The starting step
 * comes from the intent extra "current_tab_step", and refreshTab applies a step by setting the
 * title, enabling the tab indicators up to that step and swapping in its fragment. onCode only
 * moves the step forward. A back press opens a confirmation dialog whose text and analytics events
 * depend on the current step, and the activity finishes only after a confirmed quit or a second
 * back press while that dialog is showing.
 */
package com.daldetec.loan.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.auth.IdCardPortraitFragment;
import com.daldetec.loan.auth.PersonalInfoOtherFragment;
import com.daldetec.loan.auth.RealNameFragment;
import com.daldetec.loan.callback.IntCallback;
import com.daldetec.loan.custom.view.ConfirmDialog;
import com.daldetec.loan.v3.ui.DCPermissionRequestActivity;
import com.daldetec.module.analytics.Event;
import com.daldetec.module.analytics.EventTracker;

/**
 * 个人信息设置界面
 */
public class PersonalInfoActivity extends DCPermissionRequestActivity implements IntCallback {

	/**
	 * Indicator views for the second and third tabs; they stay null until findTabViews runs, and
	 * setTabsEnabled only toggles their enabled state.
	 */
	private TextView portraitLine, portraitText, otherLine, otherText;
    /**
     * Holds the confirmation dialog built by onBackPressed; each button handler dismisses it and
     * sets it back to null.
     */
    private ConfirmDialog exitDialog;
	
	/**
	 * Expected range is 1 to 3; any other value gets the step-1 title and all tabs disabled, and
	 * showFragment leaves the container unchanged.
	 */
	private int currentStep = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_personal_info);
		// A missing extra falls back to step 1.
		currentStep = getIntent().getIntExtra("current_tab_step", 1);
		initTitleBar();
		setTitleText(getTabTitle(currentStep));
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// findTabViews must run before refreshTab, because setTabsEnabled dereferences the tab
		// fields without null checks.
		setupTabs();
	}

	public void requestDataCollection() {
		requestDataPermission(false);
	}

	@Override
	protected void onCollectionStart() {

	}

    @Override
    public void onBackPressed() {
        // A back press while the dialog is already visible leaves at once; otherwise a new dialog
        // is built for the current step.
        if (exitDialog != null && exitDialog.isVisible()) {
            super.onBackPressed();
        } else {
            exitDialog = new ConfirmDialog();
            // Any step other than 2 or 3 falls through to the step-1 texts and event.
            if (currentStep == 3) {
                EventTracker.track(Event.newWizBuilder("wiz_info_basic", Event.EventNames.click(new String[]{"quit"}), "完善更多信息退出认证对话框").setValue("-1").build());
                exitDialog.setTitle("离完成借款申请只有一步之遥\n确认要放弃完善资料？");
            } else if (currentStep == 2) {
                EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventNames.click(new String[]{"quit"}), "肖像认证退出认证对话框").setValue("-1").build());
                exitDialog.setTitle("确定要放弃肖像认证？");
                exitDialog.setMessage("（已填写的资料将无法保存）");
            } else {
                EventTracker.track(Event.newWizBuilder("wiz_realname_auth", Event.EventNames.click(new String[]{"quit"}), "实名认证退出认证对话框").setValue("-1").build());
                exitDialog.setTitle("确定要放弃实名认证？");
                exitDialog.setMessage("（已填写的资料将无法保存）");
            }
            exitDialog.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads currentStep when the button is clicked, not when the dialog was built;
                    // a step outside 1 to 3 tracks no event.
                    if (currentStep == 1) {
                        EventTracker.track(Event.newWizBuilder("wiz_realname_auth", Event.EventNames.click(new String[]{"quit", "real"}), "实名认证放弃").setValue("-1").build());
                    } else if (currentStep == 2) {
                        EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventNames.click(new String[]{"quit", "real"}), "肖像认证放弃").setValue("-1").build());
                    } else if (currentStep == 3) {
                        EventTracker.track(Event.newWizBuilder("wiz_info_basic", Event.EventNames.click(new String[]{"quit", "real"}), "完善信息放弃").setValue("-1").build());
                    }
                    // Calls the superclass directly, because calling this override would open a
                    // new dialog instead of leaving.
                    PersonalInfoActivity.super.onBackPressed();
                    exitDialog.dismiss();
                    exitDialog = null;
                }
            });
            // Continuing only closes the dialog and stays on the current step.
            exitDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (currentStep == 1) {
                        EventTracker.track(Event.newWizBuilder("wiz_realname_auth", Event.EventNames.click(new String[]{"quit", "fake"}), "实名认证继续").setValue("-1").build());
                    } else if (currentStep == 2) {
                        EventTracker.track(Event.newWizBuilder("wiz_idcard_auth", Event.EventNames.click(new String[]{"quit", "fake"}), "肖像认证继续").setValue("-1").build());
                    } else if (currentStep == 3) {
                        EventTracker.track(Event.newWizBuilder("wiz_info_basic", Event.EventNames.click(new String[]{"quit", "fake"}), "完善信息继续").setValue("-1").build());
                    }
                    exitDialog.dismiss();
                    exitDialog = null;
                }
            });
            exitDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

	private void setupTabs() {
		findTabViews();
		refreshTab(currentStep);
	}

	private void findTabViews() {
		portraitLine = (TextView) findViewById(R.id.tv_personal_info_tab_line_portrait);
		portraitText = (TextView) findViewById(R.id.tv_personal_info_tab_text_portrait);
		otherLine = (TextView) findViewById(R.id.tv_personal_info_tab_line_other);
		otherText = (TextView) findViewById(R.id.tv_personal_info_tab_text_other);
	}

	/**
	 * The fragment is tagged with its class name, so an instance already in the fragment manager
	 * (for example after the activity is recreated) is reused instead of creating a second one;
	 * newInstance needs a public no-argument constructor, and if it fails the stack trace is
	 * printed and the container is left as it was.
	 */
	private void showFragment(int step) {
		Class<? extends Fragment> fragmentClazz = null;
		switch (step) {
		case 1:
			fragmentClazz = RealNameFragment.class;
			break;
		case 2:
			fragmentClazz = IdCardPortraitFragment.class;
			break;
		case 3:
			fragmentClazz = PersonalInfoOtherFragment.class;
			break;
		}
		if (fragmentClazz != null) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClazz.getName());
			if (fragment == null) {
				try {
					fragment = fragmentClazz.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			if (fragment != null) {
				// commitAllowingStateLoss lets the swap happen even after the activity state has
				// been saved, at the cost that the change may be lost if that state is restored.
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment, fragmentClazz.getName()).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Enables tabs cumulatively: step 2 enables the portrait pair, and step 3 enables both the
	 * portrait and the other pair.
	 */
	private void setTabsEnabled(int step) {
		switch (step) {
		case 1:
			portraitLine.setEnabled(false);
			portraitText.setEnabled(false);
			otherLine.setEnabled(false);
			otherText.setEnabled(false);
			break;
		case 2:
			portraitLine.setEnabled(true);
			portraitText.setEnabled(true);
			otherLine.setEnabled(false);
			otherText.setEnabled(false);
			break;
		case 3:
			portraitLine.setEnabled(true);
			portraitText.setEnabled(true);
			otherLine.setEnabled(true);
			otherText.setEnabled(true);
			break;
		default:
			portraitLine.setEnabled(false);
			portraitText.setEnabled(false);
			otherLine.setEnabled(false);
			otherText.setEnabled(false);
			break;
		}
	}

	private String getTabTitle(int step) {
		String title = null;
		switch (step) {
		case 1:
			title = getString(R.string.ppd_string_personal_info_tab_text_real_name);
			break;
		case 2:
			title = getString(R.string.ppd_string_personal_info_tab_text_portrait);
			break;
		case 3:
			title = getString(R.string.ppd_string_personal_info_tab_text_other);
			break;
		default:
			title = getString(R.string.ppd_string_personal_info_tab_text_real_name);
			break;
		}
		return title;
	}

	private void refreshTab(int step) {
		setTitleText(getTabTitle(step));
		setTabsEnabled(step);
		showFragment(step);
	}

	/**
	 * Moves only forward. For example, from step 1, onCode(3) jumps straight to step 3; at step 2,
	 * onCode(1) or onCode(2) does nothing; once at step 3, every call is ignored.
	 */
	@Override
	public void onCode(int step) {
		if (currentStep < 3) {
			if (currentStep < step) {
				currentStep = step;
				refreshTab(currentStep);
			}
		}
	}
}
