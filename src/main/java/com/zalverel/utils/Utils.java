/*
 * Stateless helpers for dp conversion, colour parsing, and text-direction and screen-size checks,
 * plus a static menu shared across screens.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.view.Menu;

import java.util.Locale;

public class Utils {
    /** Copy of the drawer menu for screens that don't build their own. */
    public static Menu menu;

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives
        // 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int safeParseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static boolean isRTL() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTablet(Context context) {
        // Both large and xlarge layouts count, because the masked size is compared with >=.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
