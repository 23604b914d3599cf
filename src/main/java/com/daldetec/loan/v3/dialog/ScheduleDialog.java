/*
 * MessageDialog variant whose positive and negative button labels come from the schedule string
 * resources.
 */
package com.daldetec.loan.v3.dialog;

import com.daldetec.loan.R;

public class ScheduleDialog extends MessageDialog {
	

	@Override
	public CharSequence getPositiveText() {
		return getString(R.string.ppd_dialog_schedule_btn_positive);
	}

	@Override
	public CharSequence getNegativeText() {
		return getString(R.string.ppd_dialog_schedule_btn_negative);
	}

}
