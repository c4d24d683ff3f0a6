/*
 * Runs the profile tab. Each time the fragment resumes or is shown again, it starts the
 * pull-to-refresh. The refresh listener calls loadData, which posts for the account info and fills
 * the avatar, name, signature, counters and service number, and shows or hides the surveyor row.
 * Most rows open an H5 page in the web view with the URL-encoded token appended. The service row
 * dials the number shown on it, and logout clears the stored login flags and starts the login
 * page. ButterKnife binds the views in onCreateView and releases them in onDestroyView.
 */
package com.zalviren.goods.module.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.module.mine.bean.UserInfoBean;
import com.zalviren.goods.module.mine.survevor.ui.SurvevorListActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.Settings;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.widget.MineItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.HashMap;

public class MineFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.vv_status)
    View vv_status;
    private LinearLayout.LayoutParams lp;
    @BindView(R.id.ll_notice)
    LinearLayout ll_notice;
    /**
     * Read once, when the fragment instance is constructed; the click handlers below call
     * UserHelper.getUrlencodeToken() again on every click instead of using this value.
     */
    private String urlencodeToken = UserHelper.getUrlencodeToken();
    /**
     * 头像
     */
    @BindView(R.id.avatar_iv)
    ImageView avatarIv;
    /**
     * 姓名
     */
    @BindView(R.id.tv_name)
    TextView tvName;
    /**
     * 签名
     */
    @BindView(R.id.tv_sign)
    TextView tvSign;
    /**
     * Go by the click handler: this row opens the feedback page.
     */
    @BindView(R.id.mine_message)
    MineItemLayout mineMessage;
    /**
     * 关注数量
     */
    @BindView(R.id.tv_num_notice)
    TextView tv_num_notice;
    /**
     * Its right text shows the publish count, and tapping it opens the release list.
     */
    @BindView(R.id.mina_fb)
    MineItemLayout minaFb;
    /**
     * Right text shows the sale count from the server; tapping opens the sell centre.
     */
    @BindView(R.id.mine_user_mai)
    MineItemLayout mineUserMai;
    /**
     * Right text shows the buy count from the server; tapping opens the buy centre.
     */
    @BindView(R.id.mine_user_ma)
    MineItemLayout mineUserMa;
    /**
     * 收藏数量
     */
    @BindView(R.id.tv_num_collect)
    TextView tvNumCollect;
    /**
     * 足迹数量
     */
    @BindView(R.id.tv_num_foot)
    TextView tvNumFoot;
    @BindView(R.id.mine_location)
    MineItemLayout mineLocation;
    /**
     * Its right text holds the service phone sent by the server, and the dial handler reads that
     * text back, so the two must stay in step.
     */
    @BindView(R.id.mine_kefu)
    MineItemLayout mineKefu;

    @BindView(R.id.rl_author_info)
    RelativeLayout rlAuthorInfo;

    @BindView(R.id.ll_collect)
    LinearLayout llCollect;
    @BindView(R.id.ll_foot)
    LinearLayout llFoot;
    /**
     * 测绘员端入口
     */
    @BindView(R.id.mine_user_surveyor)
    MineItemLayout mine_user_surveyor;

    /**
     * Set in onCreateView and released in onDestroyView; it stays null if binding never ran.
     */
    Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab5;
    }

    @Override
    protected void initView() {
        // Sizes the spacer to the status bar height so the header starts below the bar. The cast
        // needs vv_status to sit directly in a LinearLayout, or it throws ClassCastException.
        lp = (LinearLayout.LayoutParams) vv_status.getLayoutParams();
        lp.height = StatusBarUtil.getStatusBarHeight(mContext);
        vv_status.setLayoutParams(lp);
        // The listener set here is what turns the startRefresh calls in onResume and
        // onHiddenChanged into a loadData request.
        initRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from any page opened below fetches the
        // profile and counters again.
        refreshLayout.startRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity shows and hides its tabs, which doesn't resume them: reload when the tab is shown.
        if (!hidden) {
            refreshLayout.startRefresh();
        }
    }

    private void initRefresh() {
        SinaRefreshView headerView = new SinaRefreshView(mContext);
        headerView.setArrowResource(R.mipmap.refresh_arrow);
        TextView textView = headerView.findViewById(R.id.tv);
        textView.setTextSize(14);
        refreshLayout.setHeaderView(headerView);
        // Only pull-down refresh is used; there is no load-more at the bottom.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                Log.e("TAG", "上拉刷新");
                loadData();
                // The spinner is closed after a fixed 500 ms whether or not the request has
                // returned, and the views update whenever the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }


    private void loadData() {
        // Posts an empty parameter map; this method adds no token or user id.
        NetworkManager.INSTANCE.post("https://shop.example/mall/api/account/getAccountInfo", new HashMap<>(), new OnRequestCallBack() {
            @Override
            public void onOk(int code, String respnse, String message) {
                LogCatUtil.e("个人信息", "个人信息respnse:" + respnse);
                // The response carries the user under the "accountInfo" key; if the key is missing
                // or fails to parse, the bean is null and every view keeps its old values. A reply
                // after the view was destroyed (and unbound) has no views to fill.
                String accountInfo = GsonUtils.getStringFromJSON(respnse, "accountInfo");
                UserInfoBean userInfoBean = GsonUtils.jsonToBean(accountInfo, UserInfoBean.class);
                if (userInfoBean != null && getView() != null) {
                    // Avatar, nickname and signature are overwritten only when non-empty, so a
                    // blank field keeps the last shown value.
                    if (!TextUtils.isEmpty(userInfoBean.getHeadUrl())) {
                        GlideHelper.INSTANCE.loadAvatar(avatarIv, userInfoBean.getHeadUrl());
                    }
                    if (!TextUtils.isEmpty(userInfoBean.getNickName())) {
                        tvName.setText(userInfoBean.getNickName());
                    }
                    if (!TextUtils.isEmpty(userInfoBean.getSignature())) {
                        tvSign.setText(userInfoBean.getSignature());
                    }
                    // Appending "" turns the count into a String, so setText never takes it as a
                    // string resource id.
                    tvNumCollect.setText(userInfoBean.getCollectNumber() + "");
                    // Saved without the empty check used above, so a blank avatar or nickname from
                    // the server replaces the stored value even though the views keep their old
                    // text.
                    UserHelper.saveAvatar(userInfoBean.getHeadUrl());
                    UserHelper.saveNickName(userInfoBean.getNickName());
                    if (!TextUtils.isEmpty(userInfoBean.getCustPhone())) {
                        mineKefu.setRightText(userInfoBean.getCustPhone());
                    }
                    //关注人数
                    tv_num_notice.setText(userInfoBean.getAttentionNumber() + "");
                    //发布人数
                    minaFb.setRightText(userInfoBean.getPublishNumber() + "");
                    //我卖出
                    mineUserMai.setRightText(userInfoBean.getSaleNumber() + "");
                    //我买到
                    mineUserMa.setRightText(userInfoBean.getBuyNummber() + "");
                    //足迹
                    tvNumFoot.setText(userInfoBean.getFootPrintNummber() + "");
                    //测绘认证
                    if ("1".equals(userInfoBean.getIsFinishedReport())) {
                        // The notice mark shows only when isFinishedReport is exactly "1"; null or
                        // any other value clears it.
                        mine_user_surveyor.setMessageNoticeVisible(true);
                    } else {
                        mine_user_surveyor.setMessageNoticeVisible(false);
                    }
                    // The row hides only for isReporter "0"; null, a missing field or any other
                    // value shows it.
                    if ("0".equals(userInfoBean.getIsReporter())) {
                        mine_user_surveyor.setVisibility(View.GONE);
                    } else {
                        mine_user_surveyor.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Failures are ignored: the views keep their old values, and the 500 ms timer still
            // closes the spinner.
            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Each of the 14 ids bound here has its own case below, and the web cases fetch the token at
     * click time.
     */
    @OnClick({R.id.rl_author_info, R.id.ll_notice, R.id.mina_fb, R.id.mine_user_mai, R.id.mine_user_ma, R.id.ll_collect, R.id.ll_foot, R.id.mine_location, R.id.mine_message, R.id.mine_kefu, R.id.mine_user_surveyor, R.id.mine_user_wallet, R.id.mine_setting, R.id.ll_login_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_author_info://个人资料
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/myInfo?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.ll_notice://关注list
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/myAttention?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.mina_fb://发布list
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/myRelease?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.mine_user_mai://我卖出
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/sellCenter?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.mine_user_ma://我买到
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/buyCenter?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.ll_collect://收藏list
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/myCollect?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.ll_foot://足迹list
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/myFootprint?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.mine_location: // 地址list
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/addressList?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.mine_message:// 意见反馈
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/feedback?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.mine_kefu://客服电话
                // Builds the number from the row's right text, so before any reply it dials
                // whatever text the layout started with. ACTION_DIAL only opens the dialer and
                // places no call.
                Intent intentKefu = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mineKefu.getRightText().toString()));
                intentKefu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentKefu);
                break;
            //测绘员端
            case R.id.mine_user_surveyor:
                startActivity(SurvevorListActivity.class);
                break;
            //我的钱包
            case R.id.mine_user_wallet:
                TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/my/wallet?token=" + UserHelper.getUrlencodeToken());
                break;
            case R.id.mine_setting://设置
                startActivity(SettingActivity.class);
                break;
            //退出登录
            case R.id.ll_login_out:
                // The isLogin and bindPhone settings are emptied before UserHelper.loginOut clears
                // the rest of the user state.
                Settings.setString("isLogin", "");
                Settings.setString("bindPhone", "");
                UserHelper.loginOut();
                showToast("退出登录成功");
                Intent intentLogin = new Intent(mContext, LoginActivity.class);
                // Sends isLoginOut as "1", the same extra that SettingActivity's logout sends.
                intentLogin.putExtra("isLoginOut", "1");
                startActivity(intentLogin);
                // Closes the host through the base class's finishActivity, whereas SettingActivity
                // calls MainApplication.finishAllActivity.
                finishActivity();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come after the base class inflates the view; the bound fields are null
        // until then.
        unbinder = ButterKnife.bind(MineFragment.this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws IllegalStateException when called a second time, and a null unbinder
        // throws NullPointerException; both are swallowed here.
        try {
            unbinder.unbind();
        } catch (Exception e) {

        }
    }
}
