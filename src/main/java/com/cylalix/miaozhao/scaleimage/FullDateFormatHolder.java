/*
 * Gives each thread its own lazily built SimpleDateFormat for a Chinese-character year and month,
 * the day, and 24-hour time with seconds.
 */
package com.cylalix.miaozhao.scaleimage;

import java.text.SimpleDateFormat;

final class FullDateFormatHolder extends ThreadLocal
{

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
