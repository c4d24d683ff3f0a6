/*
 * Shows a paged list of live rooms fetched from the room-list endpoint, filtered by a title that
 * startSearch sets. A refresh calls loadData, which clears the adapter and fills it with page 1. A
 * load-more gesture calls loadMore, which appends the next page, but only when the last reply's
 * hasNext is "1". Both loads share liveRoomListBean, pageIndex and title, and each reply
 * overwrites liveRoomListBean. Tapping a row asks for storage, camera and audio permissions and,
 * once granted, opens PullLiveActvitiy with that row's room. initView runs initAdapter before
 * initEvent because the click listener is set on mAdapter.
 */
package com.zalviren.goods.module.live.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.module.live.bean.LiveRoomListBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LiveSearchFragment extends BaseFragment {

    /**
     * Created in initAdapter. loadData replaces its contents, loadMore appends to them, and the
     * click handler reads rooms back by position.
     */
    protected RecyclerArrayAdapter mAdapter;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.home_live_recycler)
    RecyclerView homeLiveRecycler;
    Unbinder unbinder;
    private Timer timer;
    private long time;
    /**
     * Holds the last parsed reply from either loadData or loadMore, and onLoadMore reads its
     * hasNext flag. It stays null until the first reply, so a load-more before then only shows the
     * toast.
     */
    private LiveRoomListBean liveRoomListBean;
    /**
     * The page number sent as "start" on load-more. loadData requests page 1 and resets this.
     */
    private int pageIndex = 1;
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_goods_list;
    }

    @Override
    protected void initView() {
        initAdapter();
        initRefresh();
        initEvent();
    }

    private void initAdapter() {
        homeLiveRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        homeLiveRecycler.setAdapter(mAdapter = new RecyclerArrayAdapter<LiveRoomListBean.RoomList>(mContext) {

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

                // Inflated against parent without attaching, because the RecyclerView adds the row
                // itself.
                return new ViewHolder(LayoutInflater.from(LiveSearchFragment.this.mContext).inflate(R.layout.item_live_list, parent, false));
            }

            class ViewHolder extends BaseViewHolder<LiveRoomListBean.RoomList> {
                ImageView iv_cover;
                ImageView iv_avatar;
                TextView tv_name;
                TextView tv_location;
                TextView tv_discount_price;
                TextView tv_title;
                TextView tv_audience;


                public ViewHolder(View itemView) {
                    super(itemView);
                    iv_cover = itemView.findViewById(R.id.iv_cover);
                    iv_avatar = itemView.findViewById(R.id.iv_avatar);
                    tv_name = itemView.findViewById(R.id.tv_name);
                    tv_location = itemView.findViewById(R.id.tv_locaion);
                    tv_discount_price = itemView.findViewById(R.id.tv_discount_price);
                    tv_title = itemView.findViewById(R.id.tv_title);
                    tv_audience = itemView.findViewById(R.id.tv_audience);
                }

                /**
                 * Each text or image is set only when its field is non-empty. The viewer count is
                 * always written with the suffix, so a count of 120 shows as 120观看.
                 */
                @Override
                public void setData(LiveRoomListBean.RoomList data) {
                    if (!TextUtils.isEmpty(data.getHeadImg())) {
                        GlideHelper.INSTANCE.loadAvatar(iv_avatar, data.getHeadImg());
                    }
                    if (!TextUtils.isEmpty(data.getBanner())) {
                        GlideHelper.INSTANCE.loadImage(iv_cover, data.getBanner(), 15);
                    }
                    if (!TextUtils.isEmpty(data.getAnchorName())) {
                        tv_name.setText(data.getAnchorName());
                    }
                    if (!TextUtils.isEmpty(data.getCity())) {
                        tv_location.setText(data.getCity());
                    }
                    if (!TextUtils.isEmpty(data.getTitle())) {
                        tv_title.setText(data.getTitle());
                    }
                    tv_audience.setText(data.getViewerCount() + "观看");
                }
            }
        });
    }

    private void initRefresh() {
        SinaRefreshView header = new SinaRefreshView(mContext);
        header.setArrowResource(R.mipmap.refresh_arrow);
        ((TextView) header.findViewById(R.id.tv)).setTextSize(14);
        refreshLayout.setHeaderView(header);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // Runs on a pull-down and when startSearch calls startRefresh. The header closes after
            // a fixed 500 ms, whether or not the request has replied.
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                Log.e("TAG", "上拉刷新");
                loadData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);

            }

            // The footer closes after 500 ms whatever happens. The request itself is sent only
            // when the previous reply allows it.
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                Log.e("TAG", "下拉刷新");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 500);
                // The last reply says whether there is a next page.
                if (liveRoomListBean != null && "1".equals(liveRoomListBean.getHasNext())) {
                    loadMore();
                } else {
                    showToast("当前数据已经全部加载完毕");
                }

            }
        });
    }

    /**
     * Search text sent as "title" on every request. It is empty until startSearch sets it.
     */
    private String title = "";

    /**
     * Always asks for start=1 and resets pageIndex, so the next load-more asks for page 2. On
     * success the list is cleared before the new rows are added, so a new search replaces the old
     * results. On error the list is kept and only a toast appears.
     */
    private void loadData() {
        pageIndex = 1;
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("title", title);
        map.put("start", "1");
        LogUtil.e("TAG", "pageIndex:" + pageIndex);
        NetworkManager.INSTANCE.post("https://api.example/daihuo/api/live/getRoomList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("直播列表", "直播列表首页response:" + response);
                // The reply is stored before the adapter is touched, so its hasNext decides
                // whether the next load-more is sent.
                liveRoomListBean = GsonUtils.jsonToBean(response, LiveRoomListBean.class);
                mAdapter.clear();
                mAdapter.addAll(liveRoomListBean.getRoomList());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showToast(errorMessage);
            }
        });
    }


    /**
     * Increments first, then requests. From pageIndex 1 the first call asks for start=2. An empty
     * page resets pageIndex to 0 and leaves the list unchanged; an error steps it back.
     */
    private void loadMore() {
        Map<String, String> map = new HashMap<>();
        pageIndex++;
        map.put("type", "1");
        map.put("title", title);
        map.put("start", String.valueOf(pageIndex));
        LogUtil.e("TAG", "pageIndex:" + pageIndex);
        NetworkManager.INSTANCE.post("https://api.example/daihuo/api/live/getRoomList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("直播列表", "直播列表更多response:" + response);
                liveRoomListBean = GsonUtils.jsonToBean(response, LiveRoomListBean.class);
                // Only a non-empty page is appended. In either branch liveRoomListBean already
                // holds this reply, so an empty page also updates hasNext.
                if (liveRoomListBean.getRoomList().size() > 0) {
                    mAdapter.addAll(liveRoomListBean.getRoomList());
                } else {
                    showToast("数据已经全部加载完成");
                    pageIndex = 0;
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showToast(errorMessage);
                // Steps back after a failure: if start=3 fails, pageIndex returns to 2, so the
                // next load-more asks for 3 again.
                pageIndex--;
            }
        });
    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The clicked position is captured here and used later, in onSucceed, to look the
                // room up in the adapter.
                AndPermission.with(mContext)
                        .requestCode(300)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                // 这里使用AndPermission默认的diyalog，你也可以自定义Dialog。
                                AndPermission.rationaleDialog(mContext, rationale).show();
                            }
                        })
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                //直接跳转到观看直播页面
                                Intent intent = new Intent(mContext, PullLiveActvitiy.class);
                                // The tapped row's room, from the adapter. The room must be
                                // Serializable to go into the Intent.
                                intent.putExtra("roomList", (Serializable) mAdapter.getAllData().get(position));
                                startActivity(intent);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                // A denial opens the library's settings dialog with code 400
                                // instead of the live page.
                                AndPermission.defaultSettingDialog(mContext, 400).show();
                            }
                        })
                        .start();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the @BindView fields against the root view returned by BaseFragment and keeps the
        // Unbinder for onDestroyView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields. Any exception raised in this block, including
        // one from unbind, is ignored.
        try {
            unbinder.unbind();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Stores the query, then starts the refresh, which fires onRefresh and so loadData with the
     * new title. The view must already be created, since refreshLayout is a bound view.
     */
    public void startSearch(String title) {
        this.title = title;
        refreshLayout.startRefresh();
    }
}
