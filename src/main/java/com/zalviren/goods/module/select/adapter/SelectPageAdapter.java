/*
 * Keeps MainPageAdapter's titles, category ids and page arguments and swaps only the page type
 * through newPage, so every page still gets "categoryId" and "pos". Both lists must be the same
 * length, because getCount uses titles while getItem indexes categoryIdList.
 */
package com.zalviren.goods.module.select.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalviren.goods.module.main.adapter.MainPageAdapter;
import com.zalviren.goods.module.select.ui.SelectGoodsListFragment;

import java.util.List;

/**
 * 代选分类页面: the pages of MainPageAdapter, each a SelectGoodsListFragment.
 */
public class SelectPageAdapter extends MainPageAdapter {

    public SelectPageAdapter(FragmentManager fm, List<String> titles, List<String> categoryIdList) {
        super(fm, titles, categoryIdList);
    }

    @Override
    protected Fragment newPage() {
        return new SelectGoodsListFragment();
    }
}
