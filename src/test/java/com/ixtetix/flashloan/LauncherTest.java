package com.ixtetix.flashloan;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.ixtetix.flashloan.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launchedActivityShowsTheAppsLoadingDialogFromItsResources() throws Exception {
        Activity activity = AppLauncher.launch(FragmentActivity.class.getName(), "from=test");
        assertEquals("test", activity.getIntent().getStringExtra("from"));

        LoadingDialog.showWithMessage(activity, "正在加载...", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppLauncher.describe(activity).contains("dialog: [正在加载...]"));
        LoadingDialog.dismiss();
    }
}
