/*
 * Stand-in for SenseTime's liveness-detection entry screen (com.sensetime.stlivenesslibrary.ui.LivenessNoteActivity),
 * served by no registry. Detection needs an activated SenseTime licence (STService), which the stand-in licence
 * service always refuses: the screen ends at once with RESULT_CANCELED.
 */
package com.sensetime.stlivenesslibrary.ui;

import android.app.Activity;
import android.os.Bundle;

import com.sensetime.service.STService;

public class LivenessNoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!STService.getInstance(this).isActivated()) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
