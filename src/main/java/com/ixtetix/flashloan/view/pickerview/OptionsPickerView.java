package com.ixtetix.flashloan.view.pickerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtetix.flashloan.R;

import java.util.ArrayList;

/**
 * 底部选项选择器: 盖在页面内容上, 滚轮选一项后点"确定"回调所选下标。
 */
public class OptionsPickerView {

    /** 点"确定"后回调所选下标 */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final ViewGroup decorView;
    private final View rootView;
    private final NumberPicker wheel;
    private final TextView titleView;
    private boolean cancelable;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Activity activity) {
        decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = LayoutInflater.from(activity).inflate(R.layout.pickerview_options, decorView, false);
        wheel = (NumberPicker) rootView.findViewById(R.id.pickerview_wheel);
        titleView = (TextView) rootView.findViewById(R.id.pickerview_title);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        rootView.findViewById(R.id.pickerview_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        rootView.findViewById(R.id.pickerview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.pickerview_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(wheel.getValue(), 0, 0);
                }
            }
        });
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setPicker(ArrayList<String> options) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, options.size() - 1));
        if (!options.isEmpty()) {
            wheel.setDisplayedValues(options.toArray(new String[0]));
        }
        wheel.setValue(0);
    }

    public void setCyclic(boolean cyclic) {
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void show() {
        if (!isShowing()) {
            decorView.addView(rootView);
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        if (isShowing()) {
            decorView.removeView(rootView);
        }
    }
}
