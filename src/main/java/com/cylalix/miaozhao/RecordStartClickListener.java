package com.cylalix.miaozhao;

import android.view.View;

import com.cylalix.miaozhao.util.VideoRecorder;

/**
 * This listener is used to handle Video start event
 */
class RecordStartClickListener implements View.OnClickListener {

    final CameraRecorderActivity target;

    /**
     * Constructor
     *
     * @param activity the recorder activity whose state is updated
     */
    RecordStartClickListener(CameraRecorderActivity activity) {
        target = activity;
    }


    @Override
    public void onClick(View v) {
        // Clicks while recording are ignored. The first timer tick is posted one second later,
        // only when startRecording succeeded.
        if (!target.recording) {
            target.recording = VideoRecorder.getInstance().startRecording(target, target.camera, target.surfaceView);
            // Start the elapsed time counter
            if (target.recording) {
                target.handler.postDelayed(target.recordTimer, 1000);
            }
        }
    }
}
