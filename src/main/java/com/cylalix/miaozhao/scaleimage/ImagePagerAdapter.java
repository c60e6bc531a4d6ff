/*
 * Feeds a view pager one ImageZoomFragment per entry of pages, handing each fragment that entry's
 * string array. The page count is the list size, and the list is kept by reference, so changes to
 * it show up in later getItem and getCount calls.
 */
package com.cylalix.miaozhao.scaleimage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String[]> pages;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<String[]> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        String[] url = pages.get(position);
        return ImageZoomFragment.newInstance(url);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

}
