package com.cylalix.miaozhao;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.hejun.zhangbaoxun.R;
import com.cylalix.miaozhao.model.ProfileInfo;
import com.cylalix.miaozhao.network.Downloadable;
import com.cylalix.miaozhao.util.DeviceUtils;

/**
 * This listener is used to handle Service download event
 */
class DownloadClickListener implements DialogInterface.OnClickListener {

    final MainActivity target;
    final String downloadUrl;
    final ProfileInfo updateInfo;

    /**
     * Constructor
     *
     * @param activity MainActivity
     * @param url      Download url
     * @param info     update info whose app version names the download
     */
    DownloadClickListener(MainActivity activity, String url, ProfileInfo info) {
        target = activity;
        downloadUrl = url;
        updateInfo = info;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A download starts only when an SD card is mounted; otherwise a long toast is shown.
        if ((DeviceUtils.isSdCardMounted())) {
            // Dots in the app version become underscores before it is used. For example, "2.1.0"
            // becomes "2_1_0".
            Downloadable downloadable = new Downloadable(downloadUrl, target.getString(R.string.app_name),
                    updateInfo.getAppVersion().replace(".", "_"));
            Intent intent = new Intent();
            // The service is started by action string, with the Downloadable carried under
            // "action_download_apk".
            intent.setAction("com_hejun_zhangbaoxun_action_service_download");
            intent.setPackage(target.getPackageName());
            intent.putExtra("action_download_apk", downloadable);
            target.startService(intent);
        } else {
            Toast.makeText(target.getBaseContext(), R.string.alert_no_sdcard, Toast.LENGTH_LONG)
                    .show();

        }
    }
}
