/*
 * Shows one category's goods as a paged list inside a pull-to-refresh layout, fetched by POST with
 * categoryId and page. Setup and the first load wait until the view is created and the page is
 * visible. setUserVisibleHint handles pages whose pos is not 0, and initView handles pos 0. Both
 * paths run initData, initAdapter, initRefresh, startRefresh and initEvent in that order, and
 * startRefresh fires onRefresh, which calls loadData. isLoad stops a second setup once data has
 * arrived. loadData parses on a background executor and posts its UI work to handler, while
 * loadMore parses inside the callback.
 */
package com.zalviren.goods.module.main.fragment.goods.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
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
import com.zalviren.goods.module.main.fragment.goods.adapter.GoodsCollectListener;
import com.zalviren.goods.module.main.fragment.goods.adapter.GoodsListAdapter;
import com.zalviren.goods.module.main.fragment.goods.bean.GoodsListBean;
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

public class HomeGoodsListFragment extends BaseFragment{

	@BindView(R.id.refresh_layout)
	TwinklingRefreshLayout refreshLayout;

	@BindView(R.id.home_live_recycler)
	RecyclerView homeLiveRecycler;
	private GoodsListAdapter mAdapter;
	Unbinder unbinder;
	/**
	 * Page last requested; loadData resets it to 1 and loadMore raises it before each request.
	 */
	private int pageIndex=1;
	private String categoryId;
	private int pos;

	private GoodsListBean goodsListBean;
	/**
	 * Set once the views are bound, so a visibility hint that arrives earlier does not touch
	 * unbound views.
	 */
	private boolean isCreate=false;
	/**
	 * True after a first page with items was shown or after any load-more reply; while true,
	 * neither setUserVisibleHint nor initView sets up and loads again.
	 */
	private boolean isLoad = false;
	/**
	 * Last visibility hint, kept for initView, which gets no hint argument of its own.
	 */
	private boolean isVisible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=super.onCreateView(inflater,container,savedInstanceState);
		unbinder = ButterKnife.bind(this, view);
		isCreate=true;
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			isVisible = true;
		}else {
			isVisible = false;
		}
		// initData runs first because it reads pos from the arguments; only then can the pos check
		// tell this page apart from the pos 0 page that initView sets up.
		if(isVisibleToUser&isCreate&(!isLoad)){
			initData();
			if(pos!=0){//只有pos!=0的时候才会在这里执行，pos==0的页面在initView中加载
				initAdapter();
				initRefresh();
				refreshLayout.startRefresh();
				initEvent();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// mAdapter exists only after initAdapter, so for a page that was never shown the timer
			// call throws and the exception is dropped; unbind has already run by then.
			unbinder.unbind();
			mAdapter.cancelAllTimers();
		}catch (Exception e){

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_ry;
	}

	@Override
	protected void initView() {
		LogUtil.e("货源pos",""+pos);
		// pos keeps its default 0 until initData reads the arguments, so this branch is taken
		// whenever initData has not yet run.
		if(pos == 0){
			if(isVisible&isCreate&(!isLoad)){
				initData();
				initAdapter();
				initRefresh();
				refreshLayout.startRefresh();
				initEvent();
			}
		}
	}

	private void initData() {
		Bundle bundle = getArguments();
		// getString followed by toString needs the categoryId argument to be present, or this
		// throws.
		categoryId = bundle.getString("categoryId").toString();
		pos = bundle.getInt("pos");
		LogUtil.e("categoryId",categoryId);
		LogUtil.e("货源pos",""+pos);
	}

	private void initAdapter(){
		//创建默认的线性LayoutManager
		homeLiveRecycler.setLayoutManager(new LinearLayoutManager(mContext));
		mAdapter = new GoodsListAdapter(mContext, 0);
		homeLiveRecycler.setAdapter(mAdapter);
	}

	private void initRefresh(){
		//将刷新头部添加进去
		SinaRefreshView header = new SinaRefreshView(mContext);
		header.setArrowResource(R.mipmap.refresh_arrow);
		TextView tv = header.findViewById(R.id.tv);
		tv.setTextSize(14);
		refreshLayout.setHeaderView(header);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				Log.e("TAG","上拉刷新");
				// Clearing isLoad first means a refresh that fails or returns no items leaves the
				// page open to setup again on its next visibility hint.
				isLoad = false;
				loadData();
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				Log.e("TAG","下拉刷新");
				isLoad = false;//false时才刷新加载数据
				loadMore();
			}
		});
	}
	private void loadData() {
		// A refresh always restarts at page 1, so the next loadMore asks for page 2.
		pageIndex=1;
		Map<String, String> map = new HashMap<>();
		map.put("categoryId", categoryId);
		map.put("page", String.valueOf(pageIndex));
		LogUtil.e("TAG","pageIndex:"+pageIndex);
		NetworkManager.INSTANCE.post("https://app-backend.example/daihuo/api/goods/hyIndex", map, new OnRequestCallBack() {
			@Override
			public void onOk(int code, String result, String msg) {
				LogCatUtil.e("货源商品列表","货源商品列表首页response:"+result);
				MainApplication.getInstance().getExecutor(5).execute(new Runnable() {
					@Override
					public void run() {
						// Parsed on the application's executor rather than the callback thread;
						// the adapter and refresh layout are touched only inside the Runnables
						// posted to handler.
						goodsListBean = GsonUtils.jsonToBean(result, GoodsListBean.class);
						LogCatUtil.e("tag111","thread-name11111111111:"+Thread.currentThread().getName());
						if (ValidateUtils.isValidate(goodsListBean)){
							handler.post(new Runnable() {
								@Override
								public void run() {
									LogCatUtil.e("tag111","thread-name2222222222222:"+Thread.currentThread().getName());
									// Old rows are cleared only when count is above 0, so a reply
									// with count 0 keeps them; isLoad turns true only when items
									// were actually added.
									if (goodsListBean!=null&&goodsListBean.getCount()>0){
										mAdapter.clear();
										if (goodsListBean.getList().size()>0){
											isLoad = true;
											mAdapter.addAll(goodsListBean.getList());
										}
									}
									// On a valid reply the header closes 500 ms later, on an
									// unparsed one at once; refreshLayout is null-checked because
									// ButterKnife's unbind clears bound views once the view is
									// destroyed.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (refreshLayout!=null){
												refreshLayout.finishRefreshing();
											}

										}
									}, 500);
								}
							});
						}else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (refreshLayout!=null){
										refreshLayout.finishRefreshing();
									}
								}
							});
						}
					}
				}) ;

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// isLoad stays false, so the page loads again when it next becomes visible.
				isLoad = false;
				showToast(errorMessage);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (refreshLayout!=null){
							refreshLayout.finishRefreshing();
						}

					}
				}, 500);
			}
		});
	}
	/**
	 * pageIndex is raised before the request, so a page with no list, a reply that does not parse
	 * or a failed request is undone by pageIndex-- and the same page is requested again next time.
	 */
	private void loadMore() {
		Map<String, String> map = new HashMap<>();
		pageIndex++;
		map.put("categoryId", categoryId);
		map.put("page", String.valueOf(pageIndex));
		LogUtil.e("TAG","pageIndex:"+pageIndex);
		NetworkManager.INSTANCE.post("https://app-backend.example/daihuo/api/goods/hyIndex", map, new OnRequestCallBack() {
			@Override
			public void onOk(int code, String result, String msg) {
				isLoad = true;
				LogCatUtil.e("货源商品列表","货源商品列表更多response:"+result);
				goodsListBean = GsonUtils.jsonToBean(result, GoodsListBean.class);
				if (ValidateUtils.isValidate(goodsListBean)) {
					// Example: pageIndex 3 is raised to 4; if count is above 0 but the list is
					// missing, pageIndex drops back to 3 and the end-of-data toast shows, while a
					// count of 0 or less adds nothing and leaves it at 4.
					if (goodsListBean.getCount()>0){
						if (ValidateUtils.isValidate(goodsListBean.getList())){
							if (goodsListBean.getList().size()>0){
								mAdapter.addAll(goodsListBean.getList());
							}
						}else{
							pageIndex--;
							showToast("当前数据已经全部加载完毕");
						}
					}
				}else {
					pageIndex--;
				}

				// The load-more footer closes 500 ms later whatever the outcome.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (refreshLayout!=null){
							refreshLayout.finishLoadmore();
						}
					}
				}, 500);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				isLoad = false;
				pageIndex--;
				showToast(errorMessage);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (refreshLayout!=null){
							refreshLayout.finishLoadmore();
						}
					}
				}, 500);
			}
		});
	}
	private void initEvent(){
		// Must run after initAdapter, since it hands that same adapter to GoodsCollectListener.
		mAdapter.setShoucanListener(new GoodsCollectListener(mContext, mAdapter));
	}
}
