/*
 * Small string helpers for streams, null defaults, emptiness, URL schemes and path segments.
 */
package com.cylalix.miaozhao.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils
{
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static byte[] emptyBytes = new byte[] {};

    public static String readStream(InputStream is) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        // Joins lines with their terminators removed, decoding with the platform default charset;
        // the stream is not closed here.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            sb.append(line);
        }
        return sb.toString();
    }

    public static String nullToDefault(String s, String def)
    {
        // The literal text "null" counts as missing too.
        return (s == null || s.equals("null")) ? def : s;
    }

    public static boolean isEmpty(String string)
    {
        return string == null || "".equals(string);
    }

    public static boolean isRemoteUrl(String url)
    {
        // Case-sensitive prefix check; a null url throws.
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static String getLastPathSegment(String path)
    {
        // split drops trailing empty strings, so "a/b/" yields "b", and a path without slashes
        // yields itself.
        String[] pathSegments = path.split("\\/");
        return pathSegments[pathSegments.length - 1];
    }
}
