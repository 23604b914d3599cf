/*
 * Stand-in for SenseTime's ID-card scanning screen (com.sensetime.idcard.IDCardActivity), served by no registry.
 * Recognition needs an activated SenseTime licence (STService); the stand-in licence service always refuses,
 * so this screen ends at once with result 0 ("cancelled"), as the real one does when it cannot scan.
 */
package com.sensetime.idcard;

import android.app.Activity;
import android.os.Bundle;

import com.sensetime.service.STService;

public class IDCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!STService.getInstance(this).isActivated()) {
            setResult(0);
        }
        finish();
    }
}
