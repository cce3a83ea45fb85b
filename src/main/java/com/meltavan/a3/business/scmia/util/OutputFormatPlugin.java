package com.meltavan.a3.business.scmia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值输出格式
 */
public class OutputFormatPlugin {

	/**
	 * 按精度比较数值文本与数值
	 * @param value 数值文本
	 * @param number 比较的数值
	 * @param precision 小数位数
	 * @return 小于、等于、大于分别为-1、0、1
	 */
	public static int compare(String value, int number, String precision) {
		int scale = Integer.parseInt(precision);
		return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP)
				.compareTo(BigDecimal.valueOf(number).setScale(scale));
	}
}
