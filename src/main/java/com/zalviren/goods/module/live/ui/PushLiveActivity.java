/*
 * Broadcasts the camera as a live stream. The room info arrives as a Serializable extra under
 * "liveRoomInfoBean". A pusher is configured and started on its push URL, and the camera preview
 * is drawn into videoView. The pager matches PullLiveActvitiy, with an empty NoChatFragment at
 * index 0 and a LiveChatFragment at index 1, but here the chat fragment receives the pusher and
 * the room info. That one pusher is paused on pause, resumed on restart and stopped on back. On
 * destroy its preview is also stopped and its listener cleared.
 */
package com.zalviren.goods.module.live.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseActivity;
import com.zalviren.goods.module.live.adapter.MainFragmentPageAdapter;
import com.zalviren.goods.module.live.bean.LiveRoomInfoBean;
import com.zalviren.goods.utils.ImageUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ValidateUtils;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.ArrayList;

public class PushLiveActivity extends BaseActivity {

    @BindView(R.id.video_view)
    TXCloudVideoView videoView;
    @BindView(R.id.live_view_pager)
    ViewPager liveViewPager;
    private NoChatFragment noFragment;
    private LiveChatFragment chatFragment;
    private TXLivePusher mLivePusher;
    private TXLivePushConfig mLivePushConfig;
    private LiveRoomInfoBean liveRoomInfoBean;
    private ArrayList<Fragment> fragments = new ArrayList<>();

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
        // The extra must be present: getPushUrl below would throw on null.
        liveRoomInfoBean = (LiveRoomInfoBean) getIntent().getSerializableExtra("liveRoomInfoBean");
        // The order matters. createPush makes mLivePusher, play uses it, and initFragment hands it
        // to the chat fragment.
        createPush();
        LogUtil.e("直播", "直播推流地址：" + liveRoomInfoBean.getPushUrl());
        play(liveRoomInfoBean.getPushUrl());
        initFragment();
        LiveConnectListener();
    }


    private void createPush() {
        mLivePusher = new TXLivePusher(mContext);
        mLivePushConfig = new TXLivePushConfig();
        mLivePushConfig.enableAEC(true);//开启回声消除
        mLivePusher.setConfig(mLivePushConfig);
        mLivePushConfig.setPauseImg(300, 5);
        Bitmap bitmap = ImageUtil.decodeResource(getResources(), R.mipmap.pause_publish);
        mLivePushConfig.setPauseImg(bitmap);
        // The video and audio pause flags are OR-ed into one bit mask.
        mLivePushConfig.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO | TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO);
        mLivePusher.setMirror(true);
    }

    private void play(String push_rtmp) {
        // Pushing starts before the camera preview is attached to videoView.
        mLivePusher.startPusher(push_rtmp);
        mLivePusher.startCameraPreview(videoView);
    }


    private void initFragment() {
        noFragment = new NoChatFragment();
        // Unlike PullLiveActvitiy, passes true with the pusher and the room info, and null for the
        // room.
        chatFragment = LiveChatFragment.instance(true, mLivePusher, liveRoomInfoBean, null);

        fragments.add(noFragment);
        fragments.add(chatFragment);

        MainFragmentPageAdapter myFragmentPagerAdapter = new MainFragmentPageAdapter(getSupportFragmentManager(), fragments);
        liveViewPager.setAdapter(myFragmentPagerAdapter);
        liveViewPager.setCurrentItem(1);
        liveViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * Attached after pushing has already started.
     */
    private void LiveConnectListener() {
        mLivePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int code, Bundle bundle) {
                Log.e("TAG", "推流监听事件：" + code + " : " + bundle.toString());
                // The switch has only a default branch, so every event code is logged and nothing
                // else happens.
                switch (code) {
                    default:
                        return;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (ValidateUtils.isValidate(mLivePusher)) {
            mLivePusher.pausePusher();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (ValidateUtils.isValidate(mLivePusher)) {
            mLivePusher.resumePusher();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back leaves the activity open. It ends the live in the chat
        // fragment and stops pushing.
        chatFragment.finishLive();
        if (ValidateUtils.isValidate(mLivePusher)) {
            mLivePusher.stopPusher();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview is stopped before the pusher and the listener is cleared last. stopPusher
        // also runs when back has already stopped it.
        if (ValidateUtils.isValidate(mLivePusher)) {
            mLivePusher.stopCameraPreview(true);
            mLivePusher.stopPusher();
            mLivePusher.setPushListener(null);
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
