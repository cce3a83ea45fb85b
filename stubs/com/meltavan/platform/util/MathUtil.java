/* Stand-in for the web platform's class com.meltavan.platform.util.MathUtil. */
package com.meltavan.platform.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

	/** 四舍五入到scale位小数 */
	public static double round(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
