package com.zalviren.goods.base;

import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * Activity with a layout: onCreate sets getLayoutId() as the content view, binds ButterKnife to it,
 * then calls initView(), initData() and initListener() in that order. The hooks are empty here;
 * subclasses override the ones they need.
 */
public abstract class AppBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called before any view exists, so it must not touch views.
        setContentView(getLayoutId());
        // Binding must follow setContentView so the views exist, and it must precede the hooks
        // that use the bound fields.
        ButterKnife.bind(this);
        initView();
        initData();
        initListener();
    }

    /**
     * @return 布局id
     */
    protected abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }
}
