/*
 * Multiplies, divides and rounds doubles through BigDecimal values built from each number's
 * decimal string, so the arithmetic works on the printed digits rather than on binary
 * approximations, then converts the result back to double. round is division by 1 at the requested
 * scale.
 */
package cn.zenrerio.padbotlib.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class ArithUtils {

    /**
     * 乘法
     */
    public static double mul(double v1, double v2) {
        // Double.toString yields the short decimal form, so 0.1 enters as exactly 0.1 rather than
        // its binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 除法，结果保留scale位小数（四舍五入）
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half up, so div(1, 8, 2) turns 0.125 into 0.13; a zero divisor makes
        // BigDecimal.divide throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 四舍五入，保留scale位小数
     */
    public static double round(double v, int scale) {
        // round(2.345, 2) gives 2.35.
        return div(v, 1, scale);
    }
}
