/*
 * Converts density-independent pixels to pixels with the context's display metrics: at density
 * 2.0, 8 dp gives 16 px.
 */
package br.garleno.dist.bonafont.hod.utils;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
