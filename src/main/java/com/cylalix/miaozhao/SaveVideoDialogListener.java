package com.cylalix.miaozhao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cylalix.miaozhao.util.VideoRecorder;

/**
 * This listener is used to handle when save the Video file was clicked.
 */
class SaveVideoDialogListener implements DialogInterface.OnClickListener {

    final CameraRecorderActivity target;

    /**
     * Constructor
     *
     * @param activity the recorder activity that returns the video path
     */
    SaveVideoDialogListener(CameraRecorderActivity activity) {
        target = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The recorder's output file path is returned under "videoPath" with RESULT_OK, and the
        // caller reads it once this activity finishes.
        Intent intent = new Intent();
        // 把视频文件路径返回给上级界面
        intent.putExtra("videoPath", VideoRecorder.getInstance().getOutputFile().getAbsolutePath());
        // 销毁自己
        target.setResult(Activity.RESULT_OK, intent);
        target.finish();

    }
}
