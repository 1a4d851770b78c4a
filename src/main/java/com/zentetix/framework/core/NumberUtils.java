package com.zentetix.framework.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

	/**
	 * The value with the given number of decimals: rounded half up when roundHalfUp is true
	 * (1.005 gives 1.01), else cut (1.009 gives 1.00).
	 */
	public static BigDecimal round(BigDecimal value, int decimals, boolean roundHalfUp) {
		// DOWN cuts toward zero, so -1.009 gives -1.00.
		return value.setScale(decimals, roundHalfUp ? RoundingMode.HALF_UP : RoundingMode.DOWN);
	}

	/**
	 * How many groups of size are needed for total items, e.g. 9 items in rows of 4 need 3 rows;
	 * 0 items need 0.
	 */
	public static int roundToNextInteger(int total, int size) {
		// size must be above 0, and total + size - 1 overflows for totals near Integer.MAX_VALUE.
		return (total + size - 1) / size;
	}
}
