/*
 * Builds the top-level goods-selection screen: a search box, a status-bar spacer, and a scrollable
 * tab strip over a ViewPager of goods categories. initView styles the search hint and spacer, then
 * getCategory adds three fixed tabs and requests the remote category list. The response is parsed
 * on a worker thread and handed back to the main thread through handler, where each category's
 * name and id are appended before the pager is built. After the tabs exist, reflex resizes each
 * tab view so its indicator matches the text width. Header clicks open the category screen, the
 * search screen, or a publish dialog.
 */
package com.zalviren.goods.module.select.ui;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.reflect.TypeToken;
import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.category.CategoryActivity;
import com.zalviren.goods.module.category.bean.FirstCategoryBean;
import com.zalviren.goods.module.gods.widget.PublishDialog;
import com.zalviren.goods.module.search.ui.SearchActivity;
import com.zalviren.goods.module.select.adapter.SelectPageAdapter;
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
import java.util.Map;

public class SelectFragment extends BaseFragment {
    /**
     * Tab titles. Index i here and index i in categoryIdList describe the same tab, and both lists
     * are passed together to the page adapter.
     */
    private List<String> categoryList = new ArrayList<>();
    private List<String> categoryIdList = new ArrayList<>();
    private List<FirstCategoryBean> categoryBeanList = new ArrayList<>();
    @BindView(R.id.ll_fenlei)
    LinearLayout llFenlei;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.select_top_right)
    LinearLayout selectTopRight;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    Unbinder unbinder;
    @BindView(R.id.vv_status)
    View vv_status;
    private LinearLayout.LayoutParams lp;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void initView() {
        // 搜索框文字大小设置
        SpannableString ss = new SpannableString("搜索");
        // The true flag makes 14 a dp value, so the hint has its own size regardless of the
        // EditText's text size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The cursor is hidden because a tap on the box opens SearchActivity instead of editing
        // here.
        etSearch.setCursorVisible(false);
        etSearch.setHint(new SpannedString(ss));

        // On versions above KITKAT, the spacer view takes the status bar height so the header
        // starts below it; on KITKAT and older, the spacer is removed from layout.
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
        // The three fixed tabs always come first, with ids -1, -2 and -3. Remote categories
        // follow, so two remote categories give five tabs at indices 0 to 4.
        categoryList.add("推荐");
        categoryList.add("热门");
        categoryList.add("上新");

        categoryIdList.add("-1");
        categoryIdList.add("-2");
        categoryIdList.add("-3");

        // Sent with no request fields.
        Map<String, String> params = new HashMap<>();
        NetworkManager.INSTANCE.post("https://app.example/daihuo/api/catalog/index", params, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("分类", "分类response:" + response);
                // Pulling the categoryList field out of the response runs on a worker thread, and
                // the UI work is posted back through handler.
                MainApplication.getInstance().getExecutor(5).execute(new Runnable() {
                    @Override
                    public void run() {
                        // Extracts the categoryList field of the response as a JSON string, which
                        // is turned into beans on the main thread below.
                        final String categotyList = GsonUtils.getStringFromJSON(response, "categoryList");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been destroyed (and unbound) before the reply came.
                                if (viewPager == null) {
                                    return;
                                }
                                // categoryBeanList holds only the latest reply's beans, while
                                // names and ids are appended to the title and id lists.
                                categoryBeanList.clear();
                                categoryBeanList.addAll(GsonUtils.jsonToBeanList(categotyList, new TypeToken<List<FirstCategoryBean>>() {
                                }.getType()));
                                // When the reply holds no categories, setViewPager is not called,
                                // so no pager or tabs appear, including the three fixed ones.
                                if (categoryBeanList.size() > 0) {
                                    for (int i = 0; i < categoryBeanList.size(); i++) {
                                        categoryList.add(categoryBeanList.get(i).getName());
                                        categoryIdList.add(categoryBeanList.get(i).getId() + "");
                                    }
                                    setViewPager(categoryList, categoryIdList);
                                }
                            }
                        });

                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On failure only the progress indicator is hidden and no pager is built.
                hideProgress();
            }
        });
    }

    private void setViewPager(List<String> categoryList, List<String> categoryIdList) {
        // Pages are nested fragments, so they are managed by this fragment's child
        // FragmentManager.
        SelectPageAdapter pageAdapter = new SelectPageAdapter(getChildFragmentManager(), categoryList, categoryIdList);
        // Setting the limit to the tab count keeps every created page alive while the user
        // switches tabs; with five tabs, the limit is five.
        viewPager.setOffscreenPageLimit(categoryIdList.size());
        viewPager.setAdapter(pageAdapter);
        // setupWithViewPager creates one tab per adapter page, so reflex can only run after this
        // line.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab views exist only after setupWithViewPager, so resizing must come after it.
        reflex(tabLayout);
        viewPager.setCurrentItem(0);//初次加载显示第0个位置
    }

    /**
     * Posted to the TabLayout so the resizing runs after the pending layout, when text widths are
     * more likely to be known. Tab views are reached as children of the TabLayout's first child,
     * and each tab's text view through its declared textView field. Only NoSuchFieldException and
     * IllegalAccessException are caught, and either one stops the loop for the remaining tabs.
     */
    public void reflex(final TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    // Converts 10 dp to pixels once; this value becomes the left and right margin
                    // of every tab.
                    int dp10 = UIUtil.dp2px(tabLayout.getContext(), 10);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的textView属性  tab的字数不固定一定用反射取textView
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Padding is cleared so the tab view is exactly as wide as its text.
                        tabView.setPadding(0, 0, 0, 0);

                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        // A text view that has not been laid out reports width 0; measure(0, 0)
                        // passes UNSPECIFIED in both directions and gives its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为10dp  注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Example: with text 56 px wide and dp10 equal to 30 px, the tab view is
                        // 56 px wide and takes 116 px of the strip including margins.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields to the root view created by BaseFragment; the returned
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound views to null, which is why the category callback checks viewPager
        // for null. Any exception here, for example when unbinder is null, is swallowed.
        try {
            //fragment onDestroyView  中调用 ButterKnife的解绑方法:
            unbinder.unbind();
        } catch (Exception e) {
        }
    }


    /**
     * The category screen and the search screen both receive type "1" as an extra.
     */
    @OnClick({R.id.ll_fenlei, R.id.et_search, R.id.select_top_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_fenlei:
                Intent categoryIntent = new Intent(mContext, CategoryActivity.class);
                categoryIntent.putExtra("type", "1");
                startActivity(categoryIntent);
                break;
            case R.id.et_search:
                Intent intent = new Intent(mContext, SearchActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.select_top_right:
                PublishDialog publishDialog = PublishDialog.newInstance(new PublishDialog.onLinearLaYoutClickListener() {
                    @Override
                    public void onClick(int type) {
                        // The type chosen in the dialog and the URL-encoded user token become
                        // query parameters of the release page opened in the in-app web view.
                        TencentWebViewActivity.startActivity(mContext, "https://app.example/daihuo//h5/#/goods/release?type=" + type + "&token=" + UserHelper.getUrlencodeToken());
                    }
                });
                // Shown through the child FragmentManager, so the dialog belongs to this fragment.
                publishDialog.show(getChildFragmentManager(), "dialog");
                break;
        }
    }
}
