/*
 * Click listener that opens the video recorder activity for a result with request code 6, then
 * dismisses the add-picture popup when it exists.
 */
package com.cylalix.miaozhao;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class OpenCameraClickListener implements OnClickListener {

    final MainActivity target;

    OpenCameraClickListener(MainActivity mainActivity) {
        target = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(target, CameraRecorderActivity.class);
        target.startActivityForResult(intent, 6);
        if (target.addPicPopup != null) {
            target.addPicPopup.dismiss();
        }
    }
}
