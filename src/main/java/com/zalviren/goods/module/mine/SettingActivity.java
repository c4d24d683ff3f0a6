/*
 * Runs the settings screen. On start it shows the installed version name and the current cache
 * size. The click handler closes the screen on back, and for clear cache it asks for confirmation,
 * then wipes the cache and reads the size again. Check update only shows a toast, and logout
 * clears the user, closes every activity and starts the login page. The account, push, help and
 * about rows are bound to the handler but have no case, so tapping them does nothing.
 */
package com.zalviren.goods.module.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.utils.CacheUtil;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.VersionUtil;
import com.zalviren.goods.widget.MineItemLayout;

public class SettingActivity extends AppBaseActivity {
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.mine_clear_cache)
    MineItemLayout mineClearCache;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.mine_account_safe)
    MineItemLayout mine_account_safe;
    @BindView(R.id.mine_tuisong)
    MineItemLayout mineTuisong;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.mine_help)
    MineItemLayout mineHelp;
    @BindView(R.id.mina_about)
    MineItemLayout minaAbout;
    @BindView(R.id.mine_check_update)
    MineItemLayout mineCheckUpdate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        // The base setup runs first, before the rows are filled.
        super.initView();
        mineCheckUpdate.setRightText(VersionUtil.INSTANCE.getLocalVersionName(mContext));
        // The cache size is read once here and read again only after a clear, so it does not track
        // cache growth while the screen is open.
        mineClearCache.setRightText(CacheUtil.getCacheSize(mContext));
    }

    @OnClick({ R.id.ll_back,R.id.mine_clear_cache, R.id.btn_logout,R.id.mine_check_update,R.id.mine_account_safe,R.id.mine_tuisong,R.id.mine_help,R.id.mina_about})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.mine_check_update://检测更新
                showToast("当前功能尚未开放");
                break;
            case R.id.mine_clear_cache:
                // Any exception thrown while building or showing the dialog is swallowed, leaving
                // the screen unchanged.
                try {
                    DialogUtils.showDefaultDialog(mContext, "", "确定清除缓存？", new DialogUtils.DialogImpl() {
                        @Override
                        public void onOk() {
                            // Runs only when the user confirms. Reading the size again after
                            // cleaning lets the row show the new, smaller value.
                            CacheUtil.cleanAllCache(mContext);
                            showToast("清除完毕");
                            mineClearCache.setRightText(CacheUtil.getCacheSize(mContext));
                        }
                    });
                } catch (Exception e) {

                }
                break;
            case R.id.btn_logout:
                // Like the profile tab: the user state is cleared, every screen is closed and the
                // login page is started.
                UserHelper.loginOut();
                // Unlike the profile tab, this path does not empty the stored isLogin and
                // bindPhone settings.
                MainApplication.finishAllActivity();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("isLoginOut", "1");
                startActivity(intent);
                break;
        }
    }

}
