/*
 * Plays one live room for a viewer. The room arrives as a Serializable extra under "roomList". Its
 * banner is shown as a cover image, and its pull URL is played as an RTMP live stream in
 * videoView. A two-page ViewPager holds an empty NoChatFragment at index 0 and a LiveChatFragment
 * for this room at index 1, and opens on the chat page. The player is paused on pause, resumed on
 * restart and stopped on destroy. Back ends the live in the chat fragment and pauses playback.
 */
package com.zalviren.goods.module.live.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseActivity;
import com.zalviren.goods.module.live.adapter.MainFragmentPageAdapter;
import com.zalviren.goods.module.live.bean.LiveRoomListBean;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ValidateUtils;
import com.example.havi.helper.GlideHelper;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PullLiveActvitiy extends BaseActivity {

    public static String push_rtmp;
    @BindView(R.id.video_view)
    TXCloudVideoView videoView;
    @BindView(R.id.live_view_pager)
    ViewPager liveViewPager;
    @BindView(R.id.iv_cover)
    ImageView iv_cover;
    private NoChatFragment noFragment;
    private LiveChatFragment chatFragment;
    private TXLivePlayer livePlayer;
    private String room_id;//房间ID
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private LiveRoomListBean.RoomList roomList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        StatusBarUtil.translucentStatusBar(this, true, true);
        StatusBarUtil.becomeDrakModel(this, true);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The extra must be present: with no room, getBanner on the next line would throw on null.
        roomList = (LiveRoomListBean.RoomList) getIntent().getSerializableExtra("roomList");
        GlideHelper.INSTANCE.loadImage(iv_cover, roomList.getBanner());
        initPull();
        initFragment();
    }

    /**
     * Builds the player and applies a config whose retry count and interval are both 0. It then
     * binds the player to videoView and starts live RTMP playback of the room's pull URL. The
     * listener is attached only after playback has started.
     */
    private void initPull() {
        livePlayer = new TXLivePlayer(mContext);

        livePlayer.setRenderRotation(0);
        TXLivePlayConfig config = new TXLivePlayConfig();
        config.setConnectRetryCount(0);
        config.setConnectRetryInterval(0);
        livePlayer.setConfig(config);
        livePlayer.setPlayerView(videoView);
        livePlayer.startPlay(roomList.getPullUrl(), TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
        livePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                LogCatUtil.e("直播", "直播状态:" + event);
                if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT)//网络断开
                {

                    LogUtil.e("直播", "[AnswerRoom] 拉流失败：网络断开");
                    showToast("拉流失败，网络断开");
                } else if (event == 2012) {//收到消息
                    try {
                        // UTF-8 is always supported on Java, so the catch only satisfies the
                        // checked exception.
                        String msg = new String(param.getByteArray(TXLiveConstants.EVT_GET_MSG), "UTF-8");
                        LogUtil.e("直播", "接收到消息:" + msg);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onNetStatus(Bundle status) {

            }
        });

    }

    private void initFragment() {
        noFragment = new NoChatFragment();
        // Passes false, no pusher and no room info, only the room; PushLiveActivity passes true,
        // its pusher and its room info instead.
        chatFragment = LiveChatFragment.instance(false, null, null, roomList);

        fragments.add(noFragment);
        fragments.add(chatFragment);

        MainFragmentPageAdapter myFragmentPagerAdapter = new MainFragmentPageAdapter(getSupportFragmentManager(), fragments);
        liveViewPager.setAdapter(myFragmentPagerAdapter);
        // Opens on index 1, the chat page; swiping back to index 0 shows the empty page.
        liveViewPager.setCurrentItem(1);
        liveViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ValidateUtils.isValidate(livePlayer)) {
            livePlayer.pause();
        }

    }

    @Override
    protected void onRestart() {
        // Resuming is tied to onRestart, which runs only after the activity was stopped, while
        // onPause runs on every pause.
        super.onRestart();
        if (ValidateUtils.isValidate(livePlayer)) {
            livePlayer.resume();
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back leaves the activity open. chatFragment is always set by
        // then, because onCreate runs initFragment.
        chatFragment.finishLive();
        if (ValidateUtils.isValidate(livePlayer)) {
            livePlayer.pause();
        }

    }

    /**
     * Playback is stopped on destroy, and the listener is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ValidateUtils.isValidate(livePlayer)) {
            livePlayer.stopPlay(true);
            livePlayer.setPlayListener(null);
        }

    }

    /**
     * Registered on the pager, but every callback is empty, so page changes have no effect here.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
