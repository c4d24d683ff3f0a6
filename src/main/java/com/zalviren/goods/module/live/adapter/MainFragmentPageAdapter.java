/*
 * Keeps the caller's list itself, so positions map straight to list indexes and the page count
 * follows the list size.
 */
package com.zalviren.goods.module.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 直播间页面：serves the given fragments as the pages, in list order.
 */
public class MainFragmentPageAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public MainFragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws from ArrayList.get.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
