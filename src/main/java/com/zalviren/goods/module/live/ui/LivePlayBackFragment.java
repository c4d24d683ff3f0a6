/*
 * Shows a two-column, paged grid of live or replay rooms from the room-list endpoint, filtered by
 * the "type" argument and by the current city when one is known. Nothing loads until the view is
 * bound in onCreateView and the fragment is then shown to the user. At that point
 * setUserVisibleHint reads the type, builds the adapter and the refresh header, and starts a
 * refresh. Pull-to-refresh restarts at page 1 and replaces the list, and load-more appends the
 * next page, both through the shared pageIndex and mAdapter. Tapping a card asks for storage,
 * camera and microphone permissions, then opens a video player for type "3" or the live pull
 * screen for any other type.
 */
package com.zalviren.goods.module.live.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.helper.LocationHelper;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.live.bean.LiveRoomListBean;
import com.zalviren.goods.module.main.fragment.video.ui.VideoActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ValidateUtils;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LivePlayBackFragment extends BaseFragment {
    @BindView(R.id.home_live_recycler)
    RecyclerView homeLiveRecycler;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    /**
     * One-based page number sent as "start". loadData resets it to 1 and loadMore moves it forward
     * by one.
     */
    private int pageIndex = 1;
    private int totalPages;
    /**
     * isCreate is set once the view is bound, and isLoad is set once a refresh returns a non-empty
     * room list. Together they keep setUserVisibleHint from building the adapter and refreshing
     * again on every later visibility change. Both are cleared with the view, so a new view is set
     * up again.
     */
    private boolean isCreate = false, isLoad = false;
    protected RecyclerArrayAdapter mAdapter;
    private int currentPage;
    Unbinder unbinder;
    private Timer timer;
    private long time;
    /**
     * Holds the "type" argument once initData has run. The value "3" switches both the status
     * label and the tap target to replay mode.
     */
    private String type = "'";
    private LiveRoomListBean liveRoomListBean;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before isCreate is set, because the first visible hint uses
        // refreshLayout and homeLiveRecycler straight away.
        unbinder = ButterKnife.bind(this, layout);
        isCreate = true;
        return layout;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_goods_list;
    }

    @Override
    protected void initView() {
    }

    // 页面可见且尚未加载时才初始化并刷新
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // If the fragment becomes visible before its view exists, isCreate is still false and
            // nothing is loaded until a later visible hint.
            if (isCreate & !isLoad) {
                initData();
                initAdapter();
                initRefresh();
                // initRefresh has to run before this call, because starting the refresh fires the
                // listener it registered, and that listener calls loadData.
                refreshLayout.startRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initData() {
        // The fragment must be created with a "type" string in its arguments, or this line throws.
        type = getArguments().getString("type").toString();
    }

    private void initAdapter() {
        homeLiveRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        // The adapter is stored in mAdapter here so the network callbacks in loadData and loadMore
        // can clear it and append to it.
        homeLiveRecycler.setAdapter(mAdapter = new RecyclerArrayAdapter<LiveRoomListBean.RoomList>(mContext) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_live_playback, parent, false));
            }

            class ViewHolder extends BaseViewHolder<LiveRoomListBean.RoomList> {

                ImageView iv_cover;
                ImageView iv_avatar;
                TextView tv_name;
                TextView tv_location;
                TextView tv_discount_price;
                TextView tv_title;
                TextView tv_audience;
                TextView tv_live_status;
                LinearLayout root_view;

                public ViewHolder(View itemView) {
                    super(itemView);
                    iv_cover = itemView.findViewById(R.id.iv_cover);
                    iv_avatar = itemView.findViewById(R.id.iv_avatar);
                    tv_name = itemView.findViewById(R.id.tv_name);
                    tv_location = itemView.findViewById(R.id.tv_locaion);
                    tv_discount_price = itemView.findViewById(R.id.tv_discount_price);
                    tv_title = itemView.findViewById(R.id.tv_title);
                    tv_audience = itemView.findViewById(R.id.tv_audience);
                    tv_live_status = itemView.findViewById(R.id.tv_live_status);
                    root_view = itemView.findViewById(R.id.root_view);
                }

                @Override
                public void setData(LiveRoomListBean.RoomList data) {
                    // Each text or image is set only when its field is non-empty. A recycled
                    // holder therefore keeps the previous item's value for any field the new item
                    // leaves empty.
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

                    // The viewer count is joined with the views suffix, so a count of 120 shows as
                    // "120观看".
                    tv_audience.setText(data.getViewerCount() + "观看");

                    // Type "3" always shows the replay label. For any other type, liveState "1"
                    // shows replay, and any other value, null included, shows live.
                    if ("3".equals(type)) {
                        tv_live_status.setText("回播");
                    } else {
                        if ("1".equals(data.getLiveState())) {
                            tv_live_status.setText("回播");
                        } else {
                            tv_live_status.setText("直播");
                        }
                    }
                    // A fresh listener is set on every bind, so the click uses the item now bound
                    // to this holder, not the one bound first.
                    root_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // runtimePermission
                            AndPermission.with(mContext)
                                    .requestCode(300)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO)
                                    .rationale(new RationaleListener() {
                                        @Override
                                        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                            AndPermission.rationaleDialog(mContext, rationale).show();
                                        }
                                    }).callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                    try {
                                        // The replay branch passes only the title, HLS address and
                                        // banner as extras. The live branch passes the whole
                                        // RoomList under "roomList", so RoomList must be
                                        // Serializable or Parcelable for putExtra to accept it.
                                        if ("3".equals(type)) {
                                            // 回播
                                            Intent intent = new Intent(mContext, VideoActivity.class);
                                            intent.putExtra("title", data.getTitle());
                                            intent.putExtra("video_url", data.getHls());
                                            intent.putExtra("cover", data.getBanner());
                                            startActivity(intent);

                                        } else {
                                            // 直播
                                            Intent intent = new Intent(mContext, PullLiveActvitiy.class);
                                            intent.putExtra("roomList", data);
                                            startActivity(intent);

                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                    // 权限被拒绝，提示用户到设置中授权。
                                    AndPermission.defaultSettingDialog(mContext, 400)
                                            .show();
                                }
                            }).start();

                        }
                    });
                    /**
                     * 头像 - h5页面
                     */
                    iv_avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The anchor id and the URL-encoded user token go on as query
                            // parameters. Encoding keeps characters in the token from breaking the
                            // query string.
                            TencentWebViewActivity.startActivity(mContext, "https://live-app.example/daihuo//h5/#/my/userInfo?userId=" + data.getAnchorId() + "&token=" + UserHelper.getUrlencodeToken());
                        }
                    });

                }
            }
        });
    }

    private void initRefresh() {
        SinaRefreshView headerView = new SinaRefreshView(mContext);
        headerView.setArrowResource(R.mipmap.refresh_arrow);
        // R.id.tv is the label inside the header's own layout. It is looked up so its text size
        // can be set to 14.
        final TextView tv = (TextView) headerView.findViewById(R.id.tv);
        tv.setTextSize(14);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                LogUtil.e("TAG", "上拉刷新");
                // isLoad is cleared first and set again only if a non-empty page arrives. An empty
                // or failed refresh therefore lets the next visible hint set up and load again.
                isLoad = false;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                Log.e("TAG", "下拉刷新");
                loadMore();
            }
        });
    }


    private void loadData() {
        // Every refresh starts again from page 1, so the next load-more asks for page 2.
        pageIndex = 1;
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        // The city is added only when the location holds one. The location bean itself must not be
        // null at this point.
        if (!TextUtils.isEmpty(LocationHelper.INSTANCE.getLocationBean().getCity())) {
            map.put("city", LocationHelper.INSTANCE.getLocationBean().getCity());
        }
        map.put("start", String.valueOf(pageIndex));
        LogUtil.e("TAG", "pageIndex:" + pageIndex);
        LogUtil.e("直播回看", "请求参数:" + GsonUtils.serializedToJson(map));
        NetworkManager.INSTANCE.post("https://live-app.example/daihuo/api/live/getRoomList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("直播回看", "直播回看response:" + response);
                // The parsed result goes into the shared liveRoomListBean field, which loadMore
                // also overwrites.
                liveRoomListBean = GsonUtils.jsonToBean(response, LiveRoomListBean.class);
                // The list is replaced only when the first page has rooms. An empty response
                // leaves the old items showing.
                if (ValidateUtils.isValidate(liveRoomListBean.getRoomList())) {
                    isLoad = true;
                    mAdapter.clear();
                    mAdapter.addAll(liveRoomListBean.getRoomList());
                }
                // The refresh header is closed 500 ms later. The null check skips this once unbind
                // has cleared refreshLayout in onDestroyView.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On failure the list keeps its current items, and isLoad stays false so a later
                // visible hint loads again.
                isLoad = false;
                showToast(errorMessage);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }

    private void loadMore() {
        Map<String, String> map = new HashMap<>();
        // The page number is advanced before the request. On an empty page or an error it is moved
        // back, so the next load-more asks for the same page again.
        pageIndex++;
        map.put("type", type);
        if (!TextUtils.isEmpty(LocationHelper.INSTANCE.getLocationBean().getCity())) {
            map.put("city", LocationHelper.INSTANCE.getLocationBean().getCity());
        }
        map.put("start", String.valueOf(pageIndex));
        LogUtil.e("TAG", "pageIndex:" + pageIndex);
        NetworkManager.INSTANCE.post("https://live-app.example/daihuo/api/live/getRoomList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("直播列表", "直播列表更多response:" + response);
                liveRoomListBean = GsonUtils.jsonToBean(response, LiveRoomListBean.class);
                // An empty page shows the all-loaded toast and moves pageIndex back, so the
                // adapter keeps what it already has.
                if (liveRoomListBean.getRoomList().size() > 0) {
                    mAdapter.addAll(liveRoomListBean.getRoomList());
                } else {
                    pageIndex--;
                    showToast("数据已经全部加载完成");
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout == null) {
                            return;
                        }
                        // Ends the footer's load-more animation. This uses the same delay and null
                        // guard as the refresh path.
                        refreshLayout.finishLoadmore();
                    }
                }, 500);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pageIndex--;
                showToast(errorMessage);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishLoadmore();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreate = isLoad = false;
        try {
            // Unbinding clears the bound views to null, and the delayed finish runnables check for
            // that before they touch refreshLayout.
            unbinder.unbind();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {

        }
    }

}
