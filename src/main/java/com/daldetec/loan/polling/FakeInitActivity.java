/*
 * Opened from the amount notification, this activity reruns the launch initialisation with the
 * stored mobile value and lives only while visible. It closes itself on an "action_dismiss"
 * broadcast and also finishes whenever it stops.
 */
package com.daldetec.loan.polling;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.daldetec.loan.PPDLoanAgent;
import com.daldetec.loan.session.UserSession;
import com.daldetec.maf.util.Md5Utils;

/**
 * 通知栏点击后的中转页面：重新发起初始化流程，收到"action_dismiss"广播后关闭
 */
public class FakeInitActivity extends Activity {

	DismissReceiver dismissReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is registered on each start, and onStop unregisters that same instance,
		// so each registration is paired with one removal.
		dismissReceiver = new DismissReceiver();
		registerReceiver(dismissReceiver, new IntentFilter("action_dismiss"));

		String encryptPhone = null;
		try {
			// Any failure in reading or converting the value is swallowed, and initLaunch then
			// receives null.
			encryptPhone = Md5Utils.decode(UserSession.getInstance().getPassedMobile(this));
		} catch (Exception e) {
		}
		PPDLoanAgent.getInstance().initLaunch(this, encryptPhone);
	}

	class DismissReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_dismiss".equals(intent.getAction())) {
				FakeInitActivity.this.finish();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(dismissReceiver);
		finish();
	}

}
