/*
 * Shows or hides the activity header on each pager click. It uses INVISIBLE, so the header keeps
 * its space, and it does nothing once onDestroy has cleared headView.
 */
package com.cylalix.miaozhao.scaleimage;

import android.util.Log;
import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final ImageZoomFragmentActivity activity;

    ToggleClickListener (ImageZoomFragmentActivity a) {
        activity = a;
    }

    public void onClick(View v) {
        if (activity.headView != null) {
            Log.d("AffairDetailViewImagesActivity", "onClick(View v)");
            if (activity.headView.getVisibility() != View.VISIBLE) {
                activity.headView.setVisibility(View.VISIBLE);
            } else {
                activity.headView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
