package com.cylalix.miaozhao.scaleimage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.t;

import java.util.ArrayList;

public class ImagePagerAdapter extends t {

    private ArrayList pages;

    public ImagePagerAdapter(FragmentManager fm, ArrayList pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment a(int position) {
        String[] url = (String[])pages.get(position);
        return ImageZoomFragment.newInstance(url);
    }

    @Override
    public int b() {
        return pages.size();
    }

}
