/*
 * Gives each thread its own lazily built SimpleDateFormat for 24-hour hours and minutes, built on
 * first get() through initialValue.
 */
package com.cylalix.miaozhao.scaleimage;

import java.text.SimpleDateFormat;

final class HourMinuteFormatHolder extends ThreadLocal
{

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm");
        }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
