/*
 * Converts dp to pixels with the display density, rounding to nearest: 3 dp at density 1.5 gives
 * 4.5, plus 0.5 is 5.0, cast to 5.
 */
package com.renbenix.util;

import android.content.Context;

public class UnitConversionUtil {

	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
