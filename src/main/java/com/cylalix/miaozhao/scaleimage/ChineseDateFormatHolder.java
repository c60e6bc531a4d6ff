/*
 * Gives each thread its own lazily built SimpleDateFormat for dates written with literal Chinese
 * year, month and day characters.
 */
package com.cylalix.miaozhao.scaleimage;

import java.text.SimpleDateFormat;

final class ChineseDateFormatHolder extends ThreadLocal
{

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy年MM月dd日");
        }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
