package com.cylalix.miaozhao;

import com.cylalix.miaozhao.util.VideoSavedListener;

/**
 * This listener is used to handle Video stop event
 */
class RecordStopListener implements VideoSavedListener {

    final CameraRecorderActivity target;


    /**
     * Constructor
     *
     * @param activity the recorder activity whose state is updated
     */
    RecordStopListener(CameraRecorderActivity activity) {
        target = activity;
    }

    @Override
    public void onVideoSaved(String path, String fileName, long duration) {
        target.recording = false;
        target.showSaveDialog();


    }
}
