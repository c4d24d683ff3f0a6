package com.zalviren.goods.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseActivity;
import com.zalviren.goods.module.main.event.LoginOutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 首页：底部五个tab（首页、代选、直播、消息、我的），每个tab的fragment只创建一次，切换时显示或隐藏。
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.ll_tab_bar)
    LinearLayout llTabBar;

    /** The tabs' fragments, in the bar's order: Home, Select, Live, Messages, Mine. */
    private final Fragment[] fragments = {
            null,
            null,
            null,
            null,
            null
    };
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.add(R.id.fl_content, fragment).hide(fragment);
            }
        }
        transaction.commit();
        showTab(0);
    }

    @OnClick({R.id.tab_home, R.id.tab_select, R.id.tab_live, R.id.tab_message, R.id.tab_mine})
    public void onTabClicked(View view) {
        showTab(llTabBar.indexOfChild(view));
    }

    private void showTab(int index) {
        if (index == currentTab || fragments[index] == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
        }
        transaction.show(fragments[index]).commit();
        currentTab = index;
        for (int i = 0; i < llTabBar.getChildCount(); i++) {
            llTabBar.getChildAt(i).setSelected(i == index);
        }
    }

    /** 登录凭证失效（errno 1005） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginOutEvent event) {
        showTokenInvalidHintDialog();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
