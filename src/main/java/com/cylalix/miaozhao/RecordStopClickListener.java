package com.cylalix.miaozhao;

import android.view.View;

import com.cylalix.miaozhao.util.VideoRecorder;

/**
 * This listener is used to handle Video stop event
 */
class RecordStopClickListener implements View.OnClickListener {

    final CameraRecorderActivity target;

    /**
     * Constructor
     *
     * @param activity the recorder activity whose state is updated
     */
    RecordStopClickListener(CameraRecorderActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View v) {
        // This acts only while recording. Removing timerTask stops the one-second ticks that
        // RecordTimerTask keeps rescheduling.
        if (target.recording) {
            VideoRecorder.getInstance().stopRecording(target, target.camera);
            target.handler.removeCallbacks(target.recordTimer);
            target.showSaveDialog();
        }
    }
}
