package com.cylalix.miaozhao;

import android.content.DialogInterface;

/**
 * This listener dismisses the dialog and finishes the recorder activity.
 */
class FinishDialogListener implements DialogInterface.OnClickListener {

    final CameraRecorderActivity target;

    /**
     * Constructor
     *
     * @param activity the recorder activity to finish
     */
    FinishDialogListener(CameraRecorderActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first. No result is set, so the caller sees RESULT_CANCELED.
        dialog.dismiss();
        target.finish();
    }
}
