/*
 * Closes the given ImageZoomFragmentActivity when clicked; the activity attaches it to its back
 * button.
 */
package com.cylalix.miaozhao.scaleimage;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ImageZoomFragmentActivity activity;

    CloseClickListener(ImageZoomFragmentActivity a) {
        activity = a;
    }

    public void onClick(View arg0) {
        activity.finish();
    }
}
