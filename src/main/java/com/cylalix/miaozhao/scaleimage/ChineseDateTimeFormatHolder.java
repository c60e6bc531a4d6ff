/*
 * Gives each thread its own lazily built SimpleDateFormat for a Chinese-character date followed by
 * 24-hour hours and minutes.
 */
package com.cylalix.miaozhao.scaleimage;

import java.text.SimpleDateFormat;

final class ChineseDateTimeFormatHolder extends ThreadLocal
{

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
