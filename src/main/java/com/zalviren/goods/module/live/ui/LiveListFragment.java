/*
 * Shows a paged list of live rooms for one category, taken from the fragment arguments, and opens
 * a room when its row is tapped. A pull-down refresh, the first display and every resume call
 * loadData, which sends page 1 and replaces the adapter's rows. A pull-up calls loadMore, which
 * appends the next page. Both paths share pageIndex, type, mAdapter and refreshLayout. A tap first
 * asks for storage, camera and microphone permissions, then opens either a video playback screen
 * or a live-pull screen, depending on type.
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
import com.zalviren.goods.helper.LocationHelper;
import com.zalviren.goods.module.live.bean.LiveRoomListBean;
import com.zalviren.goods.module.main.fragment.video.ui.VideoActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ValidateUtils;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LiveListFragment extends BaseFragment {
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.home_live_recycler)
    RecyclerView homeLiveRecycler;
    /**
     * Holds the RoomList rows that are on screen. Both load paths write to it, and the click
     * handler reads the tapped row back from it by position.
     */
    protected RecyclerArrayAdapter mAdapter;
    Unbinder unbinder;
    /**
     * Holds the last parsed response. Every successful loadData or loadMore overwrites it, and
     * only the callback that parsed it reads it.
     */
    private LiveRoomListBean liveRoomListBean;
    /**
     * Sent to the server as the "start" parameter. loadData resets it to 1, each loadMore adds
     * one, and it steps back by one when a further page comes back empty or fails.
     */
    private int pageIndex = 1;
    private long time;
    private Timer timer;
    /**
     * Overwritten in initData before any request is built. A value of "3" sends taps to video
     * playback instead of the live room.
     */
    private String type = "'";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_goods_list;
    }

    @Override
    protected void initView() {
        // Order matters here. type must be set before the first request, mAdapter must exist
        // before initEvent attaches its click listener, and the refresh listener must be in place
        // before startRefresh fires it.
        initData();
        initAdapter();
        initRefresh();
        initEvent();
        // Starting the refresh makes the layout call onRefresh, and so loadData, for the first
        // page.
        refreshLayout.startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1. Any further pages loaded before leaving the fragment
        // are dropped and replaced by the first page.
        refreshLayout.startRefresh();
    }

    private void initData() {
        // Requires arguments that contain a "type" string. If the arguments Bundle is missing, or
        // the key is absent, this line throws a NullPointerException.
        type = getArguments().getString("type").toString();
    }

    private void initAdapter() {
        homeLiveRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The anonymous adapter builds one ViewHolder per row from item_live_list and binds each
        // row through setData.
        homeLiveRecycler.setAdapter(mAdapter = new RecyclerArrayAdapter<LiveRoomListBean.RoomList>(mContext) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(LiveListFragment.this.mContext).inflate(R.layout.item_live_list, parent, false));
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
                }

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
                    tv_live_status.setText("直播");
                }
            }
        });
    }

    private void initRefresh() {
        // The header is a SinaRefreshView with a custom arrow and 14sp text. The listener sends
        // pull-down to loadData and pull-up to loadMore.
        SinaRefreshView header = new SinaRefreshView(mContext);
        header.setArrowResource(R.mipmap.refresh_arrow);
        TextView headerText = header.findViewById(R.id.tv);
        headerText.setTextSize(14);
        refreshLayout.setHeaderView(header);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                LogUtil.e("TAG", "上拉刷新");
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

    /**
     * 下拉刷新(首页)
     */
    private void loadData() {
        // Resetting to 1 here means the next loadMore asks for page 2.
        pageIndex = 1;
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        // The city key is sent only when LocationHelper reports a non-empty city. Otherwise the
        // request carries just type and start.
        if (!TextUtils.isEmpty(LocationHelper.INSTANCE.getLocationBean().getCity())) {
            map.put("city", LocationHelper.INSTANCE.getLocationBean().getCity());
        }
        map.put("start", String.valueOf(pageIndex));
        LogUtil.e("TAG", "pageIndex:" + pageIndex);

        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/live/getRoomList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("直播列表", "直播列表首页response:" + response);
                liveRoomListBean = GsonUtils.jsonToBean(response, LiveRoomListBean.class);
                // A valid list replaces all current rows. An invalid or empty list still clears
                // the adapter, so the screen shows no stale rooms from an earlier category or
                // city.
                if (ValidateUtils.isValidate(liveRoomListBean.getRoomList())) {
                    mAdapter.clear();
                    mAdapter.addAll(liveRoomListBean.getRoomList());
                } else {
                    mAdapter.clear();
                }
                // Refreshing is finished 500 ms later. The null check covers a view destroyed in
                // the meantime, because unbinding clears the ButterKnife-bound fields.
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

    /**
     * 加载更多(首页)
     */
    private void loadMore() {
        Map<String, String> map = new HashMap<>();
        // The page number is advanced before the request is sent. onError steps it back, so the
        // failed page is asked for again.
        pageIndex++;
        map.put("type", type);

        if (!TextUtils.isEmpty(LocationHelper.INSTANCE.getLocationBean().getCity())) {
            map.put("city", LocationHelper.INSTANCE.getLocationBean().getCity());
        }
        map.put("start", String.valueOf(pageIndex));
        LogUtil.e("TAG", "pageIndex:" + pageIndex);
        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/live/getRoomList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("直播列表", "直播列表更多response:" + response);
                liveRoomListBean = GsonUtils.jsonToBean(response, LiveRoomListBean.class);
                // New rows are appended after the existing ones, so the list keeps its earlier
                // pages.
                if (ValidateUtils.isValidate(liveRoomListBean.getRoomList())) {
                    mAdapter.addAll(liveRoomListBean.getRoomList());
                } else {
                    // An empty page is treated as the end of the data, and the counter steps back.
                    // For example, with pages 1 and 2 loaded, pageIndex is 2 and this call sends
                    // 3. If page 3 is empty, pageIndex returns to 2, so the next pull-up asks for
                    // 3 again.
                    showToast("数据已经全部加载完成");
                    pageIndex--;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout == null) {
                            return;
                        }
                        // This finishes the load-more footer, not the refresh header, again after
                        // 500 ms and only if the view is still bound.
                        refreshLayout.finishLoadmore();
                    }
                }, 500);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showToast(errorMessage);
                pageIndex--;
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

    private void initEvent() {
        mAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Request code 300 tags this permission request. When the library reports that a
                // rationale should be shown, its standard rationale dialog is displayed before
                // asking again.
                AndPermission.with(mContext)
                        .requestCode(300)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                AndPermission.rationaleDialog(mContext, rationale).show();
                            }
                        })
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                // Navigation reads the tapped row's room from the adapter.
                                LiveRoomListBean.RoomList room = (LiveRoomListBean.RoomList) mAdapter.getAllData().get(position);
                                // Type "3" opens VideoActivity with the room's title, its hls
                                // address as the video URL and its banner as the cover. Any other
                                // type opens PullLiveActvitiy and passes the whole room object
                                // under "roomList".
                                if ("3".equals(type)) {//进入点播页面
                                    Intent intent = new Intent(mContext, VideoActivity.class);
                                    intent.putExtra("title", room.getTitle());
                                    intent.putExtra("video_url", room.getHls());
                                    intent.putExtra("cover", room.getBanner());
                                    startActivity(intent);
                                } else {//进入直播
                                    Intent intent = new Intent(mContext, PullLiveActvitiy.class);
                                    intent.putExtra("roomList", room);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                // If any permission is denied, no screen opens. Instead the
                                // library's settings dialog is shown under request code 400.
                                AndPermission.defaultSettingDialog(mContext, 400).show();
                            }
                        })
                        .start();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding fills refreshLayout and homeLiveRecycler from the root view. The Unbinder is
        // kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views back to null, which is what the delayed finish tasks
        // check for. Any exception from unbinding or cancelling the timer is caught and ignored,
        // so view teardown carries on.
        try {
            unbinder.unbind();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }
}
