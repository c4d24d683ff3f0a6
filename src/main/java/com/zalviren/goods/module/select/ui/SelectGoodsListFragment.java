/*
 * Shows one pager page: the goods of a single category in a two-column grid with pull-to-refresh
 * and load-more. The arguments categoryId and pos select the category and the page's index. The
 * first load is lazy and runs only once the view exists and the page is visible; page 0 starts it
 * from initView and other pages from setUserVisibleHint. isLoad stops a repeat once a refresh has
 * filled the list. loadData resets to page 1 and replaces the contents, while loadMore advances
 * pageIndex and appends, stepping it back when a page fails or brings nothing. The refresh and
 * load-more indicators close 500 ms after most replies.
 */
package com.zalviren.goods.module.select.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.module.main.fragment.goods.bean.GoodsListBean;
import com.zalviren.goods.module.select.adapter.SelectGoodsListAdapter;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ValidateUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.HashMap;
import java.util.Map;

public class SelectGoodsListFragment extends BaseFragment {
    /**
     * Stays null until initAdapter runs on the first lazy load.
     */
    protected SelectGoodsListAdapter mAdapter;
    @BindView(R.id.home_live_recycler)
    RecyclerView homeLiveRecycler;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    Unbinder unbinder;

    /**
     * The page number of the latest request: 1 after each refresh, raised by each loadMore and
     * lowered when a load-more fails.
     */
    private int pageIndex = 1;
    private GoodsListBean goodsListBean;
    private String categoryId;
    /**
     * isCreate turns true once the view exists, isLoad turns true when a refresh put at least one
     * item in, and isVisible mirrors the last visibility hint.
     */
    private boolean isCreate = false;
    private boolean isLoad = false;
    private boolean isVisible = false;
    /**
     * This page's index in the pager, read from the pos argument; index 0 loads through initView.
     */
    private int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        isCreate = true;
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_goods_list;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records visibility first, so that initView can read it for page 0.
        if (isVisibleToUser) {
            isVisible = true;
        } else {
            isVisible = false;
        }
        // Reading the arguments here sets pos before the check below, even when the view does not
        // exist yet.
        initData();
        if (isVisibleToUser) {
            // The non-short-circuit & gives the same result here as &&: load only when the view
            // exists and no refresh has filled the list yet.
            if (isCreate & !isLoad) {
                initData();
                // 第0页由initView加载
                if (pos != 0) {
                    initAdapter();
                    initRefresh();
                    refreshLayout.startRefresh();
                }
            }
        }
    }


    @Override
    protected void initView() {
        // Page 0 loads here only when it is already marked visible and its view exists, e.g. the
        // first tab shown when the pager is set up.
        if (pos == 0 && isVisible) {
            if (isCreate & !isLoad) {
                initData();
                initAdapter();
                initRefresh();
                refreshLayout.startRefresh();
            }
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Requires both arguments; without a categoryId string, getString returns null and
        // toString throws a NullPointerException.
        categoryId = bundle.getString("categoryId").toString();
        pos = bundle.getInt("pos");
    }

    private void initAdapter() {
        // Two columns per row.
        homeLiveRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        mAdapter = new SelectGoodsListAdapter(mContext);
        homeLiveRecycler.setAdapter(mAdapter);
    }

    private void initRefresh() {
        SinaRefreshView header = new SinaRefreshView(mContext);
        header.setArrowResource(R.mipmap.refresh_arrow);
        // Looks up the header's own text view by the id tv inside the library header to set its
        // size to 14.
        TextView headTextView = (TextView) header.findViewById(R.id.tv);
        headTextView.setTextSize(14);
        refreshLayout.setHeaderView(header);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                Log.e("TAG", "上拉刷新");
                // Cleared at the start of every refresh so the flag reflects only this refresh's
                // outcome.
                isLoad = false;
                loadData();//数据加载业务逻辑代码
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                Log.e("TAG", "下拉刷新");
                loadMore();
            }
        });
        // Starting the refresh here triggers onRefresh, which calls loadData, so setting up the
        // refresh also starts the first load.
        refreshLayout.startRefresh();
    }

    private void loadData() {
        try {
            // A refresh always restarts at page 1, so the next loadMore asks for page 2.
            pageIndex = 1;
            final Map<String, String> map = new HashMap<>();
            map.put("categoryId", categoryId);
            map.put("page", String.valueOf(pageIndex));
            LogUtil.e("TAG", "pageIndex:" + pageIndex);
            NetworkManager.INSTANCE.post("https://app.example/daihuo/api/goods/jxIndex", map, new OnRequestCallBack() {
                @Override
                public void onOk(int code, final String response, String msg) {
                    MainApplication.getInstance().getExecutor(5).execute(new Runnable() {
                        @Override
                        public void run() {
                            LogCatUtil.e("精选商品列表", "精选商品列表首页response:" + response);
                            // goodsListBean is shared with loadMore, so it holds whichever reply
                            // was parsed last.
                            goodsListBean = GsonUtils.jsonToBean(response, GoodsListBean.class);
                            if (ValidateUtils.isValidate(goodsListBean)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (goodsListBean != null) {
                                            // The adapter is cleared only when count is above
                                            // zero, so a reply with count zero leaves the old
                                            // items shown.
                                            if (goodsListBean.getCount() > 0) {
                                                mAdapter.clear();
                                                if (goodsListBean.getList().size() > 0) {
                                                    // isLoad becomes true only when items arrive, so an
                                                    // empty first reply lets the next visibility change
                                                    // try again.
                                                    isLoad = true;
                                                    mAdapter.addAll(goodsListBean.getList());
                                                }
                                            }
                                        }
                                        // Closes the refresh header after 500 ms. The null check
                                        // covers a view that was destroyed and unbound in the
                                        // meantime.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (refreshLayout != null) {
                                                    refreshLayout.finishRefreshing();
                                                }
                                            }
                                        }, 500);
                                    }
                                });
                            } else {
                                // When the reply cannot be parsed into a valid bean, the header
                                // closes right away with no delay.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (refreshLayout != null) {
                                            refreshLayout.finishRefreshing();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Reset so that the page retries its first load on the next visibility change.
                    isLoad = false;
                    showToast(errorMessage);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefreshing();
                            }
                        }
                    }, 500);
                }
            });
        } catch (Exception e) {

        }


    }

    private void loadMore() {
        try {
            Map<String, String> map = new HashMap<>();
            // The counter moves forward before the request. For example, after a refresh it is 1
            // and this asks for page 2; if page 2 brings nothing, it goes back to 1, so the next
            // pull asks for page 2 again.
            pageIndex++;
            map.put("categoryId", categoryId);
            map.put("page", String.valueOf(pageIndex));
            LogUtil.e("TAG", "pageIndex:" + pageIndex);
            NetworkManager.INSTANCE.post("https://app.example/daihuo/api/goods/jxIndex", map, new OnRequestCallBack() {
                @Override
                public void onOk(int code, String response, String msg) {
                    LogCatUtil.e("精选商品列表", "精选商品列表更多response:" + response);
                    goodsListBean = GsonUtils.jsonToBean(response, GoodsListBean.class);
                    if (ValidateUtils.isValidate(goodsListBean)) {
                        // When count is zero or below, nothing is appended and pageIndex keeps its
                        // increment.
                        if (goodsListBean.getCount() > 0) {
                            if (ValidateUtils.isValidate(goodsListBean.getList())) {
                                if (goodsListBean.getList().size() > 0) {
                                    mAdapter.addAll(goodsListBean.getList());
                                }
                            } else {
                                // A positive count with no valid list is taken as the end of the
                                // data, so the counter steps back to the last page that held
                                // items.
                                showToast("当前数据已经全部加载完毕");
                                pageIndex--;
                            }
                        }
                    } else {
                        pageIndex--;
                    }
                    // Closes the load-more footer 500 ms after the reply, whatever its content.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null) {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    }, 500);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showToast(errorMessage);
                    // Steps back so that the failed page is requested again on the next pull.
                    pageIndex--;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null) {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    }, 500);
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets refreshLayout and the recycler to null; the delayed close callbacks check
        // refreshLayout for that. Any exception, for example from a null unbinder, is swallowed.
        try {
            //fragment onDestroyView  中调用 ButterKnife的解绑方法:
            unbinder.unbind();
        } catch (Exception e) {
        }
    }
}
