/*
 * Divides two longs with BigDecimal, rounded HALF_UP to two significant digits: 200/3 gives 67.0
 * and 1/3 gives 0.33; a zero divisor throws ArithmeticException.
 */
package com.cylalix.miaozhao.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class MathUtils
{
    /**
     * BigDecimal除 return double，保留两位有效数字
     */
    public static double divideWithPrecision(long dividend, long divisor)
    {
        BigDecimal bigDividend = BigDecimal.valueOf(dividend);
        BigDecimal bigDivisor = BigDecimal.valueOf(divisor);

        BigDecimal quotient = bigDividend.divide(bigDivisor, new MathContext(2));

        return quotient.doubleValue();
    }

}
