package com.zalviren.goods.module.main.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalviren.goods.module.main.fragment.goods.ui.HomeGoodsListFragment;

import java.util.List;

/**
 * 首页分类页面: one goods list page a tab, titled by titles and given its category id ("categoryId")
 * and its position ("pos") as arguments.
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    /**
     * Titles and category ids are matched by index. The count comes from titles, so a shorter
     * categoryIdList throws in getItem.
     */
    private List<String> titles;
    private List<String> categoryIdList;

    public MainPageAdapter(FragmentManager fm, List<String> titles, List<String> categoryIdList) {
        super(fm);
        this.titles = titles;
        this.categoryIdList = categoryIdList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position that has no fragment yet, and reuses
        // the fragment afterwards.
        Fragment fragment = newPage();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryIdList.get(position));
        bundle.putInt("pos", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page of one category.
     */
    protected Fragment newPage() {
        return new HomeGoodsListFragment();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
