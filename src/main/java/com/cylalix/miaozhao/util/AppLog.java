/*
 * Thin wrappers over android.util.Log that always log under the fixed tag "hosa"; the parameter
 * named tag becomes the message text.
 */
package com.cylalix.miaozhao.util;

import android.util.Log;

public class AppLog
{
    public static void logDebug(String message)
    {
        if ( true )
        {
            Log.d("hosa", message);
        }
    }

    public static void logException(String tag, Throwable e)
    {
        if ( true )
        {
            Log.e("hosa", tag, e);
        }
    }

    public static void logError(String tag)
    {
        if ( true )
        {
            Log.e("hosa", tag);
        }
    }
}
