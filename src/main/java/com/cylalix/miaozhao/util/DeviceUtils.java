/*
 * Device queries for Android: the phone's device identifier through TelephonyManager, external
 * storage state and root path, and Build.DEVICE. A static initializer runs the shell mount command
 * once when the class loads and keeps one mount point from its output in a private field.
 */
package com.cylalix.miaozhao.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceUtils
{
    /**
     * Second mount point collected by the static block; stays empty when fewer than two were found
     * or the command failed.
     */
    private static String mountPoint;

    static
    {
        mountPoint = "";

        try
        {
            // Execute the mount command on Runtime so that we can read the
            // output
            Process process = Runtime.getRuntime().exec("mount");
            InputStream inputstream = process.getInputStream();
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
            String mounts = "";

            // Read the output from the command
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            String line;

            // Each kept line is split on single spaces, and its second token, the mount point, is
            // appended to a space-separated list.
            while ((line = bufferedreader.readLine()) != null)
            {
                // Make sure to ignore any secure or asec related mount points
                if (line.contains("secure") || line.contains("asec"))
                {
                    continue;
                }

                if (line.contains(""))
                {
                    String[] pars = line.split(" ");
                    if (pars != null && pars.length > 1)
                    {
                        if (mounts.equals(""))
                            mounts = mounts.concat(pars[1]);
                        else
                            mounts = mounts.concat(" " + pars[1]);
                    }
                }
                else if (line.contains("fuse"))
                {
                    String[] pars = line.split(" ");

                    if (mounts.equals(""))
                        mounts = mounts.concat(pars[1]);
                    else
                        mounts = mounts.concat(" " + pars[1]);
                }
            }
            bufferedreader.close();
            process.destroy();

            // Picks the second collected entry: for lines "rootfs / ..." and "tmpfs /dev ...",
            // mounts is "/ /dev" and mountPoint becomes "/dev"; a single entry has no space, so
            // the field stays empty.
            if (!mounts.equals("") && mounts.contains(" "))
            {
                String[] mount = mounts.split(" ");
                mountPoint = mount[1];
            }
        } catch (Exception e)
        {
            // A failure starting or reading the process is only logged, and mountPoint stays
            // empty.
            AppLog.logException(e.toString(), e);
        }

    }

    public static String getDeviceId(final Context context)
    {
        // Needs the READ_PHONE_STATE permission; a null identifier is returned as is.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static boolean isSdCardMounted()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static String getExternalStoragePath()
    {
        return Environment.getExternalStorageDirectory().toString();
    }

    
    public static String getDeviceIdOrUnknown(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Falls back to "unKnown" when the identifier is null or the literal text "null".
        return StringUtils.nullToDefault(telephonyManager.getDeviceId(), "unKnown");
    }

    /**
     * 得到设备的型号
     */
    public static String getDeviceModel()
    {
        // Build.DEVICE is the device's design name, which differs from the marketed Build.MODEL
        // string.
        return Build.DEVICE;
    }
}
