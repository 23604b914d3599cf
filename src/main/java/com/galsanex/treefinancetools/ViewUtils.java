package com.galsanex.treefinancetools;

import android.app.Activity;
import android.view.View;

/**
 * 视图查找与显隐
 */
public class ViewUtils {

    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** gone 为 true 时 GONE, 否则 VISIBLE */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /** invisible 为 true 时 INVISIBLE, 否则 VISIBLE */
    public static void setInvisible(View view, boolean invisible) {
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
