/*
 * Tints drawables with a primary color string read from preferences; when no color is saved,
 * drawables stay as they are. Stateful tinting uses a slightly transparent version of the color
 * while pressed and the full color in every other state.
 */
package com.daldetec.loan.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.daldetec.maf.util.PreferenceUtil;

public class ThemeUtil {

    public static void tintViewBackground(View view, boolean stateful) {
        if (null != view) {
            applyTint(view.getContext(), view.getBackground(), stateful);
        }
    }

    public static void applyTint(Context context, Drawable drawable, boolean stateful) {
        String primaryColor = getPrimaryColor(context);
        if (null == primaryColor || null == drawable) {
            return;
        }
        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything else.
        int color = Color.parseColor(primaryColor);
        if (!stateful) {
            DrawableCompat.setTint(drawable, color);
        } else {
            // 通过颜色改变来模拟按钮的按下和抬起效果
            int[][] states = {
                    {android.R.attr.state_pressed},
                    {}
            };
            // The pressed color keeps the RGB but uses alpha 0xEE, e.g. #FF3366 becomes #EEFF3366;
            // the default entry keeps the parsed color, alpha included.
            int[] stateColors = {
                    Color.argb(0xEE, Color.red(color), Color.green(color), Color.blue(color)),
                    color
            };
            ColorStateList csl = new ColorStateList(states, stateColors);
            DrawableCompat.setTintList(drawable, csl);
        }
    }

    @Nullable
    public static String getPrimaryColor(Context context) {
        // The null default means an unset color returns null, which makes applyTint return without
        // tinting.
        return PreferenceUtil.load(context.getApplicationContext(), "primary_color", null);
    }
}
