package com.cylalix.miaozhao;

import com.cylalix.miaozhao.util.VideoRecorder;

/**
 * This task is used to record how much time that the recorder has been used.
 */
class RecordTimerTask implements Runnable {

    final CameraRecorderActivity target;

    /**
     * Constructor
     *
     * @param activity the recorder activity whose state is updated
     */
    RecordTimerTask(CameraRecorderActivity activity) {
        target = activity;
    }


    @Override
    public void run() {
        // Each run counts one second. For example, 3725 gives 1 h, 2 min and 5 s, shown as
        // 01：02：05.
        target.elapsedSeconds++;
        target.hours = (target.elapsedSeconds / 60 / 60);
        target.minutes = (target.elapsedSeconds / 60) % 60;
        target.seconds = target.elapsedSeconds % 60;

        // 设置录分秒数的TextView
        String hourDis = null;
        String minuDis = null;
        String secoDis = null;
        // Values below 10 are zero-padded; hours of 100 or more show three digits.
        if (target.hours < 10) {
            hourDis = "0" + String.valueOf(target.hours);
        } else {
            hourDis = String.valueOf(target.hours);
        }

        if (target.minutes < 10) {
            minuDis = "0" + String.valueOf(target.minutes);
        } else {
            minuDis = String.valueOf(target.minutes);
        }

        if (target.seconds < 10) {
            secoDis = "0" + String.valueOf(target.seconds);
        } else {
            secoDis = String.valueOf(target.seconds);
        }
        target.tipView.setText(hourDis + "：" + minuDis + "：" + secoDis);

        // continue only while the elapsed seconds are below the record duration
        if (target.elapsedSeconds < VideoRecorder.getInstance().maxDurationSeconds) {
            target.handler.postDelayed(this, 1000);
        }
    }
}
