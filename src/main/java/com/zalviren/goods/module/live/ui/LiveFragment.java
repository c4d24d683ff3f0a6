/*
 * Live tab screen. initView gives the search field a 14 dp hint that opens LiveSearchActivity,
 * sizes a status bar spacer, and builds four fixed category tabs over a ViewPager fed by
 * LiveListPageAdapter. reflex then shrinks each tab to its title width. Tapping live_top_right
 * fetches the live verification state, then opens StartLiveActivity or a verification web page
 * with the user's token appended.
 */
package com.zalviren.goods.module.live.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.category.bean.FirstCategoryBean;
import com.zalviren.goods.module.gods.bean.BannerBean;
import com.zalviren.goods.module.live.adapter.LiveListPageAdapter;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.UIUtil;
import com.zalviren.goods.web.ui.TencentWebViewActivity;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播页面
 */
public class LiveFragment extends BaseFragment {

    @BindView(R.id.et_search)
    TextView etSearch;
    Unbinder unbinder;
    @BindView(R.id.vv_status)
    View vv_status;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.live_top_right)
    LinearLayout liveTopRight;

    /**
     * Last confirmStatus read from a successful verify-state response, overwritten on each one and
     * used only to choose the next screen.
     */
    private String confirmStatus;

    private String keyword = "";
    private List<BannerBean> bannerBeanList = new ArrayList<>();
    private List<String> categoryList = new ArrayList<>();
    private List<String> categoryIdList = new ArrayList<>();

    private List<FirstCategoryBean> categoryBeanList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unbind is ignored, including the IllegalStateException ButterKnife
        // raises when bindings were already cleared.
        try {
            unbinder.unbind();
        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void initView() {
        SpannableString ss = new SpannableString("搜索");
        // The true flag makes 14 a dip size, and the span covers the whole two-character hint, so
        // the hint shows at 14 dp whatever the view's text size is.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        //用这个newSpannable.setSpan()对象来当做标签对这段文本（0-2）进行操作
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        etSearch.setHint(new SpannedString(ss));
        etSearch.setOnClickListener(view -> startActivity(LiveSearchActivity.class));

        // Strictly greater than KITKAT: API 20 and up show a spacer as tall as the status bar,
        // while KitKat and older hide it with GONE. The cast below expects vv_status to sit in a
        // LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vv_status.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight(mContext);
            vv_status.setLayoutParams(layoutParams);
            vv_status.setVisibility(View.VISIBLE);
        } else {
            vv_status.setVisibility(View.GONE);
        }

        getCategory();

    }

    private void getCategory() {
        // Titles and ids are parallel lists, where index i of one pairs with index i of the other.
        // So tab 0 gets id "1" and tab 3 gets id "4", and both lists must stay the same length.
        categoryList.add("推荐");
        categoryList.add("热门");
        categoryList.add("回看");
        categoryList.add("关注");

        categoryIdList.add("1");
        categoryIdList.add("2");
        categoryIdList.add("3");
        categoryIdList.add("4");

        setViewPager(categoryList, categoryIdList);
    }

    private LinearLayout.LayoutParams lp;

    private void setViewPager(List<String> categoryList, List<String> categoryIdList) {
        LiveListPageAdapter pageAdapter = new LiveListPageAdapter(getChildFragmentManager(), categoryList, categoryIdList);
        // A limit equal to the tab count, 4, covers every neighbour of any page, so each page
        // stays alive once created instead of being rebuilt on swipe.
        viewPager.setOffscreenPageLimit(categoryIdList.size());
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // reflex needs the tab views that setupWithViewPager creates, so it must come after it.
        reflex(tabLayout);
        viewPager.setCurrentItem(0);
    }


    /**
     * The post moves the work to a later UI thread message. The code relies on the tab strip being
     * child 0 and on each tab view having a private field named textView. If that field lookup or
     * access fails, only a stack trace is printed, and tabs left unprocessed keep their default
     * size.
     */
    public void reflex(final TabLayout tabLayout) {
        //适配Tablayout指示器长宽相等
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int dp10 = UIUtil.dp2px(tabLayout.getContext(), 10);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的textView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Padding is cleared so the tab's width equals the text width set below.
                        tabView.setPadding(0, 0, 0, 0);

                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        // A zero width means the text view is not laid out yet, and measure(0, 0)
                        // passes UNSPECIFIED specs to get the text's natural width. For example, a
                        // title measuring 84 px makes the tab 84 px wide, with dp10 as margin on
                        // each side.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为10dp  注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @OnClick({R.id.live_top_right})
    public void onViewClicked(View view) {
        // Only live_top_right is bound to this handler; any other id falls through the switch with
        // no effect.
        switch (view.getId()) {
            case R.id.live_top_right:
                getAuthState();
                break;
        }
    }

    private void getAuthState() {
        // Posts an empty parameter map; the progress shown here is hidden again in both onOk and
        // onError.
        showProgress();
        String url = "https://shop.example/daihuo/api/account/getVerifyState";
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.INSTANCE.post(url, params, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                hideProgress();
                /*回调函数*/
                LogCatUtil.e("直播认证状态", "直播认证状态response:" + response);
                confirmStatus = GsonUtils.getStringFromJSON(response, "confirmStatus");
                // Only the exact string "3" opens StartLiveActivity; any other value, including
                // null, leads to the web page, and putting the constant first keeps null from
                // throwing.
                if ("3".equals(confirmStatus)) {
                    startActivity(StartLiveActivity.class);
                } else {
                    String url = GsonUtils.getStringFromJSON(response, "url");
                    // Picks & or ? so that the token is appended correctly whether or not the path
                    // already carries a query. A response without url reads as "" here.
                    if (url.contains("?")) {
                        // For example, url "auth/page?step=1" becomes the fixed prefix plus
                        // "auth/page?step=1&token=" and the encoded token, while "auth/page" gets
                        // "?token=" instead.
                        TencentWebViewActivity.startActivity(mContext, "https://shop.example/daihuo/" + url + "&token=" + UserHelper.getUrlencodeToken());
                    } else {
                        TencentWebViewActivity.startActivity(mContext, "https://shop.example/daihuo/" + url + "?token=" + UserHelper.getUrlencodeToken());
                    }

                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                // On error the progress is hidden and the message is toasted; confirmStatus keeps
                // its previous value.
                showToast(errorMessage);
            }
        });
    }

}
