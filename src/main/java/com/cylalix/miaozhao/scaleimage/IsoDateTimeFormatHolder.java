/*
 * Gives each thread its own lazily built SimpleDateFormat for dash-separated year-month-day dates
 * with 24-hour hours and minutes.
 */
package com.cylalix.miaozhao.scaleimage;

import java.text.SimpleDateFormat;

final class IsoDateTimeFormatHolder extends ThreadLocal
{

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
