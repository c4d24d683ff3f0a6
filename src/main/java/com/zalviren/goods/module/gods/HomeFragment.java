/*
 * Runs the home screen. initView pushes the top bar below the status bar, styles the search hint,
 * and starts two POST requests. The category reply appends server categories after three fixed
 * tabs, builds the ViewPager and its TabLayout, then resizes each tab through reflection so the
 * indicator matches the text width. The banner reply fills a ConvenientBanner that advances every
 * 3000 ms and opens the tapped item's link in a web view. categoryList and categoryIdList are
 * parallel lists that must stay index-aligned, because the adapter receives both together. The
 * click handler routes the search box, the category entry and two dialogs.
 */
package com.zalviren.goods.module.gods;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.google.gson.reflect.TypeToken;
import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.category.CategoryActivity;
import com.zalviren.goods.module.category.bean.FirstCategoryBean;
import com.zalviren.goods.module.gods.bean.BannerBean;
import com.zalviren.goods.module.gods.widget.PublishDialog;
import com.zalviren.goods.module.gods.widget.WishDialog;
import com.zalviren.goods.module.main.adapter.MainPageAdapter;
import com.zalviren.goods.module.search.ui.SearchActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.UIUtil;
import com.zalviren.goods.utils.ValidateUtils;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.web.ui.TencentWebViewActivity;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment{
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.home_ll_left)
    LinearLayout homeLlLeft;
    @BindView(R.id.home_top_right)
    LinearLayout homeTopRight;
    @BindView(R.id.ll_fenlei)
    LinearLayout llFenlei;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.convenientBanner)
    ConvenientBanner convenientBanner;
    /**
     * Set in onCreateView and released in onDestroyView. Once unbound, the bound views are null,
     * which the network callbacks check before touching the UI.
     */
    Unbinder unbinder;
    @BindView(R.id.rl_top)
    RelativeLayout rl_top;

    /**
     * The same list object is handed to the banner and read by its click listener, so a page
     * position indexes both the same way.
     */
    private List<BannerBean> bannerBeanList = new ArrayList<>();
    /**
     * Tab titles. Entry i is described by entry i of categoryIdList.
     */
    private List<String> categoryList = new ArrayList<>();
    private List<String> categoryIdList = new ArrayList<>();
    private List<FirstCategoryBean> categoryBeanList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields to the root view returned by the base class.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unbind is swallowed, so a second unbind or a null unbinder cannot
        // crash teardown.
        try {
            unbinder.unbind();
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        SpannableString ss = new SpannableString("搜索");//定义hint的值
        // The span sizes only the hint, at 14sp, independent of the EditText's own text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only on API levels above KITKAT is the top bar given a top margin equal to the status
        // bar height, so the bar is not drawn under the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){//沉浸式

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
            lp.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
            rl_top.setLayoutParams(lp);
        }

        // The cursor is hidden because tapping the box opens SearchActivity instead of taking
        // input here.
        etSearch.setCursorVisible(false);
        etSearch.setHint(new SpannedString(ss));
        // The two requests run independently and may reply in either order. They write to separate
        // lists.
        getCategory();
        getBanner();
    }

    /**
     * Appends the fixed entries without clearing either list first, so each call adds three more
     * tabs. It is meant to run once per view.
     */
    private void getCategory(){
        //固定的前三个分类
        categoryList.add("推荐");
        categoryList.add("热门");
        categoryList.add("上新");
        // Negative ids mark the three fixed tabs and are passed to the adapter in the same
        // positions as their titles.
        categoryIdList.add("-1");
        categoryIdList.add("-2");
        categoryIdList.add("-3");
        NetworkManager.INSTANCE.post("https://shop.example/mall/api/catalog/index", new HashMap<>(), new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                LogCatUtil.e("分类", "分类response:" + response);
                // The view may have been destroyed (and unbound) before the reply came.
                if (viewPager == null) {
                    return;
                }
                // 此处解析返回的categoryList字段生成Bean
                String categotyList = GsonUtils.getStringFromJSON(response, "categoryList");
                // If the key is missing or empty, nothing is added and setViewPager never runs, so
                // the pager stays without tabs.
                if (!TextUtils.isEmpty(categotyList)){
                    // Cleared so the bean list holds only this reply. The title and id lists are
                    // not cleared.
                    categoryBeanList.clear();
                    categoryBeanList.addAll(GsonUtils.jsonToBeanList(categotyList, new TypeToken<List<FirstCategoryBean>>(){}.getType()));
                    // Only when this check passes are titles appended and the pager built.
                    // Otherwise the parsed beans are kept but show no tabs.
                    if (ValidateUtils.isValidate(categotyList)){
                        // For example, server categories {id 5, "A"} and {id 9, "B"} give titles
                        // 推荐, 热门, 上新, A, B and ids -1, -2, -3, 5, 9.
                        for (int i = 0; i < categoryBeanList.size(); i++){
                            categoryList.add(categoryBeanList.get(i).getName());
                            categoryIdList.add(String.valueOf(categoryBeanList.get(i).getId()));
                        }
                        setViewPager(categoryList, categoryIdList);
                    }

                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (viewPager == null) {
                    return;
                }
                // Code -999 is shown in a modal dialog; every other error code is shown as a
                // toast.
                if (errorCode == -999) {
                    DialogUtils.showHitDialog(mContext, "提示", errorMessage);
                } else {
                    showToast(errorMessage);
                }
            }
        });
    }

    private void setViewPager(List<String> categoryList, List<String> categoryIdList) {
        MainPageAdapter pageAdapter = new MainPageAdapter(getChildFragmentManager(), categoryList, categoryIdList);
        // The offscreen limit equals the tab count, so every page stays created. With 5 tabs the
        // limit is 5.
        viewPager.setOffscreenPageLimit(categoryIdList.size());//预加载全部页面
        viewPager.setAdapter(pageAdapter);
        // This creates one tab per adapter page. reflex must run afterwards, because it walks
        // those tab views.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        reflex(tabLayout);
        viewPager.setCurrentItem(0);
    }

    //tablayout使用时反射，让指示器宽度与文字宽度一致
    public void reflex(final TabLayout tabLayout) {
        //线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    int dp10 = UIUtil.dp2px(tabLayout.getContext(), 10);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的textView属性  tab的字数不固定一定用反射取textView
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //字多宽线就多宽，所以测量mTextView的宽度
                        int width = mTextView.getWidth();

                        if (width == 0) {
                            // Passing 0 for both specs means UNSPECIFIED, which yields the text's
                            // natural width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab左右间距为10dp  注意这里不能使用Padding 因为线的宽度是根据
                        //tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The tab becomes exactly as wide as its text, with margins instead of
                        // padding. At density 3, a tab with 84px of text is 84px wide with 30px on
                        // each side, so the indicator spans 84px.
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
    @OnClick({R.id.et_search, R.id.home_ll_left, R.id.home_top_right, R.id.ll_fenlei})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.et_search:
                Intent searchIntent = new Intent(mContext, SearchActivity.class);
                // The same "type" extra, "0", is passed here and to CategoryActivity below.
                searchIntent.putExtra("type", "0");
                startActivity(searchIntent);
                break;
            case R.id.home_ll_left:
                WishDialog.newInstance().show(getChildFragmentManager(), "dialog");
                break;
            case R.id.home_top_right:
                PublishDialog.newInstance(new PublishDialog.onLinearLaYoutClickListener() {
                    @Override
                    public void onClick(int type) {
                        // Type 1 needs the seller to confirm a dialog first; any other type opens
                        // the release page directly. Both build the same URL from the type and the
                        // URL-encoded token.
                        if (type == 1){
                            DialogUtils.showDefaultDialog(mContext, "", "本平台仅支持有售后服务的卖家进行发布", new DialogUtils.DialogImpl() {
                                @Override
                                public void onOk() {
                                    super.onOk();
                                    TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/goods/release?type=" + type + "&token=" +
                                            UserHelper.getUrlencodeToken());
                                }
                            });
                        }else {
                            TencentWebViewActivity.startActivity(mContext, "https://shop.example/mall//h5/#/goods/release?type=" + type + "&token=" +
                                    UserHelper.getUrlencodeToken());
                        }

                    }
                }).show(getChildFragmentManager(), "dialog");
                break;
            case R.id.ll_fenlei:
                Intent intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);
                break;
        }
    }
    private void initBranner(List<BannerBean> data) {
        // If the reply arrives after the view is destroyed, convenientBanner is null. The
        // resulting exception is swallowed by the empty catch.
        try {
            // Each page gets its own BannerView holder, created on demand by the library.
            convenientBanner.setPages(new CBViewHolderCreator<BannerView>() {
                @Override
                public BannerView createHolder() {
                    return new BannerView();
                }
            }, data);
            convenientBanner.setOnItemClickListener(position ->
                    TencentWebViewActivity.startActivity(mContext, bannerBeanList.get(position).getLink()));
            if (convenientBanner != null) {
                // Starts auto-advancing, one page every 3000 ms.
                convenientBanner.startTurning(3000);
            }
        } catch (Exception e) {
        }
    }
    public class BannerView implements Holder<BannerBean> {

        /**
         * Kept from createView so UpdateUI can find the image inside this holder's own page.
         */
        private View view;

        @Override
        public View createView(Context context) {
            // Inflated without a parent, so the banner supplies the layout params when it adds the
            // view.
            view = LayoutInflater.from(context).inflate(R.layout.item_main_banner, null);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, BannerBean data) {
            ImageView imageView = (ImageView) view.findViewById(R.id.story_img);

            GlideHelper.INSTANCE.loadImage(imageView, data.getImage_url());
        }
    }
    private void getBanner() {
        NetworkManager.INSTANCE.post("https://shop.example/mall/api/index/banner", new HashMap<>(), new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("首页-轮播", "response:" + response);
                // 此处解析返回的banner字段生成Bean
                String banner = GsonUtils.getStringFromJSON(response, "banner");
                // Cleared before refilling so positions match the latest reply. Unlike the
                // category callback, there is no viewPager check here; initBranner's catch covers
                // a destroyed view.
                bannerBeanList.clear();
                bannerBeanList.addAll(GsonUtils.jsonToBeanList(banner, new TypeToken<List<BannerBean>>() {
                }.getType()));
                initBranner(bannerBeanList);

            }

            // Failures are ignored, so the banner simply stays empty.
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }
}
