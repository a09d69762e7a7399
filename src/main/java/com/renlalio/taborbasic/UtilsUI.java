/*
 * Color helper. 0xFF336699 darkened by 0.8 gives 0xFF28517A, because the int cast truncates each
 * channel toward zero.
 */
package com.renlalio.taborbasic;

import android.graphics.Color;

public class UtilsUI {

	/**
	 * The color with red, green and blue each multiplied by factor; alpha is kept.
	 */
	public static int darker(int color, double factor) {
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
				(int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
	}

}
