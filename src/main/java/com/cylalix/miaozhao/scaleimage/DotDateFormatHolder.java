/*
 * Gives each thread its own lazily built SimpleDateFormat for dotted year.month.day dates, built
 * on first get() through initialValue.
 */
package com.cylalix.miaozhao.scaleimage;

import java.text.SimpleDateFormat;

final class DotDateFormatHolder extends ThreadLocal
{

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyy.MM.dd");
        }

    @Override
    protected Object initialValue() {
        return createFormat();
    }
}
