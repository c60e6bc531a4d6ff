package com.cylalix.miaozhao.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class MathUtils
{
    /**
     * BigDecimal除 return double，保留两位有效数字
     */
    public static double divideWithPrecision(long param1, long param2)
    {
        BigDecimal bigParam1 = BigDecimal.valueOf(param1);
        BigDecimal bigParam2 = BigDecimal.valueOf(param2);

        BigDecimal scale = bigParam1.divide(bigParam2, new MathContext(2));

        return scale.doubleValue();
    }

}
