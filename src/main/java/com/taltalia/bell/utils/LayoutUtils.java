/*
 * Decides text direction from the default locale alone, not from any view's own layout direction.
 */
package com.taltalia.bell.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutUtils {
    /**
     * True when the default locale is written right to left.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
