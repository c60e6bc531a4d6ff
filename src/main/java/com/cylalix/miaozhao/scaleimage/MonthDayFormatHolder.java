/*
 * Gives each thread its own month-and-day SimpleDateFormat, since that class is not thread-safe.
 */
package com.cylalix.miaozhao.scaleimage;

import java.text.SimpleDateFormat;

final class MonthDayFormatHolder extends ThreadLocal
{

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("MM月dd日");
        }

    /**
     * Runs on a thread's first get(); the raw ThreadLocal returns Object, so callers must cast.
     */
    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
