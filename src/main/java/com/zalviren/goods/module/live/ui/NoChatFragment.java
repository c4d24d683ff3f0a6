/*
 * Inflates an empty layout; both live activities place it at pager index 0, before the chat page.
 */
package com.zalviren.goods.module.live.ui;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;

public class NoChatFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nochat;
    }

    @Override
    protected void initView() {

    }
}
