/*
 * Keeps the activity's title in step with the ViewPager, showing the selected page's 1-based
 * position and the list size; the scroll callbacks do nothing.
 */
package com.cylalix.miaozhao.scaleimage;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final ImageZoomFragmentActivity activity;

    PageChangeListener(ImageZoomFragmentActivity a) {
        activity = a;
    }

    public void onPageSelected(int position) {
        // position is 0-based, so page 0 of 4 shows 1 and 4.
        activity.titleText.setText("第" + (position + 1) + "张，共"
                + activity.imageList.size() +
                "张");
    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int position) {
    }
}
