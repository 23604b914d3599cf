package com.daldetec.loan.js.module.impl;

import android.webkit.JavascriptInterface;

import com.daldetec.loan.js.JsInject;
import com.daldetec.loan.js.module.Step;

public class StepModule implements JsInject, Step {

    private Step mStep;

    public StepModule(Step step) {
        this.mStep = step;
    }

    @Override
    public String getNameSpace() {
        return "Step";
    }

    @Override
    @JavascriptInterface
    public void next(String navigator) {
        mStep.next(navigator);
    }
}
