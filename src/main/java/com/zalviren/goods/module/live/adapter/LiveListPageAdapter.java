/*
 * Serves the pages of the live section: the page count and tab titles come from titles, and each
 * page gets the category id at its position under the key "type". Positions 0 and 1 become live
 * list fragments, and positions 2 and 3 become playback fragments. setPrimaryItem records the view
 * of the page currently shown, so the host can reach it through getmCurrentView.
 */
package com.zalviren.goods.module.live.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalviren.goods.module.live.ui.LiveListFragment;
import com.zalviren.goods.module.live.ui.LivePlayBackFragment;

import java.util.List;

/**
 * 直播
 *
 */

public class LiveListPageAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    /**
     * Read by page position, so it needs at least as many entries as the highest page index that
     * is used.
     */
    private List<String> categoryIdList;
    private View mCurrentView;

    public LiveListPageAdapter(FragmentManager fm, List<String> title, List<String> categoryIdList) {
        super(fm);
        this.titles = title;
        this.categoryIdList = categoryIdList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("type", categoryIdList.get(position));
                fragment = new LiveListFragment();
                fragment.setArguments(bundle);
                break;
            case 2:
            case 3:
                Bundle bundle2 = new Bundle();
                bundle2.putString("type",categoryIdList.get(position));
                fragment = new LivePlayBackFragment();
                fragment.setArguments(bundle2);
                break;
            // Positions past 3 create no fragment, so getItem returns null for them even if titles
            // has more entries.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The primary page's own view: the order of the container's children is not tied to the
        // page position.
        mCurrentView = ((Fragment) object).getView();
    }

    /**
     * 如果要在Activity 中获得 Fragment中的View对象,需要添加以下方法
     */
    public View getmCurrentView() {
        // Null until setPrimaryItem first runs, and null while the primary fragment has no view
        // yet.
        return mCurrentView;
    }


    @Override
    public int getCount() {
        // The number of titles sets the page count; categoryIdList is not checked against it.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
