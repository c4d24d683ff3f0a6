/*
 * Hosts the five bottom tabs. All fragments are added hidden in one transaction at creation, and
 * showTab then hides the current one and shows the chosen one, so each fragment keeps its state
 * across switches. currentTab is the shared state, and a click maps to a tab by the clicked view's
 * position in the tab bar. At start it also fetches the upload token and stores it. The screen
 * listens on EventBus for an expired login, registering in onCreate and unregistering in
 * onDestroy.
 */
package com.zalviren.goods.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseActivity;
import com.zalviren.goods.module.gods.HomeFragment;
import com.zalviren.goods.module.live.ui.LiveFragment;
import com.zalviren.goods.module.message.ui.MessageFragment;
import com.zalviren.goods.module.mine.MineFragment;
import com.zalviren.goods.module.select.ui.SelectFragment;
import com.zalviren.goods.module.main.bean.UploadBean;
import com.zalviren.goods.module.main.event.LoginOutEvent;
import com.zalviren.goods.net.Apis;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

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
            new HomeFragment(),
            new SelectFragment(),
            new LiveFragment(),
            new MessageFragment(),
            new MineFragment()
    };
    /**
     * -1 means no tab shown yet, so the first showTab(0) has nothing to hide and is not skipped as
     * a repeat.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each fragment is added and hidden in the same transaction, so none appears before
        // showTab picks one.
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fl_content, fragment).hide(fragment);
        }
        transaction.commit();
        // Both transactions are committed in order, so the adds run before this show.
        showTab(0);
        getUploadToken();
    }

    @OnClick({R.id.tab_home, R.id.tab_select, R.id.tab_live, R.id.tab_message, R.id.tab_mine})
    public void onTabClicked(View view) {
        // The index is the view's child position in llTabBar, so the tab views must be direct
        // children in the array's order. For example, the third child maps to 2, which is
        // LiveFragment.
        showTab(llTabBar.indexOfChild(view));
    }

    private void showTab(int index) {
        // Tapping the tab already shown does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
        }
        transaction.show(fragments[index]).commit();
        currentTab = index;
        // Only the chosen child is marked selected; every other tab view is cleared.
        for (int i = 0; i < llTabBar.getChildCount(); i++) {
            llTabBar.getChildAt(i).setSelected(i == index);
        }
    }

    /** 七牛上传token：聊天图片和网页的上传都从 Settings "uploadBean" 读取，在第一次上传前存好 */
    private void getUploadToken() {
        NetworkManager.INSTANCE.post(Apis.uploadToken, new HashMap<>(), new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                // The three reply values are copied into a fresh UploadBean and stored as json,
                // replacing any earlier copy that upload code reads.
                UploadBean uploadBean = new UploadBean();
                uploadBean.setUptoken(GsonUtils.getStringFromJSON(response, "token"));
                uploadBean.setQiniuPrefix(GsonUtils.getStringFromJSON(response, "qiniuPrefix"));
                uploadBean.setQiniuDomain(GsonUtils.getStringFromJSON(response, "qiniuDomain"));
                Settings.setString("uploadBean", GsonUtils.serializedToJson(uploadBean));
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }

    /** 登录凭证失效（errno 1005） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginOutEvent event) {
        // Delivered on the main thread, so the dialog can be shown whichever thread posted the
        // event.
        showTokenInvalidHintDialog();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a screen being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
