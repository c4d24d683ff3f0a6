/*
 * Plays one video from intent extras. initView sets the title and cover, then either stops with a
 * toast when there is no address, or wires the listeners and sets the URI, which starts preparing
 * in the background. Once prepared, the progress bar and cover are hidden and playback starts. On
 * an error only the progress bar goes, so the cover stays. Playback is paused in onPause and
 * released in onDestroy.
 */
package com.zalviren.goods.module.main.fragment.video.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;

/**
 * 视频播放：extras title（标题）、video_url（视频地址）、cover（封面，播放前显示）。
 */
public class VideoActivity extends AppBaseActivity {

    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.cover_iv)
    ImageView coverIv;
    @BindView(R.id.prograssBar)
    ProgressBar prograssBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void initView() {
        super.initView();
        String title = getIntent().getStringExtra("title");
        String videoUrl = getIntent().getStringExtra("video_url");
        String cover = getIntent().getStringExtra("cover");
        // A null or empty title shows as blank text.
        titleTv.setText(TextUtils.isEmpty(title) ? "" : title);
        if (!TextUtils.isEmpty(cover)) {
            GlideHelper.INSTANCE.loadImage(coverIv, cover);
        }
        if (TextUtils.isEmpty(videoUrl)) {
            prograssBar.setVisibility(View.GONE);
            showToast("视频地址不存在");
            return;
        }
        // The listeners are set before setVideoURI, so preparation cannot finish before they are
        // in place.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(mp -> {
            prograssBar.setVisibility(View.GONE);
            coverIv.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            prograssBar.setVisibility(View.GONE);
            showToast("视频播放失败");
            // Returning true marks the error handled, so VideoView shows no dialog of its own
            // besides this toast.
            return true;
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // It pauses only while playing; nothing here resumes playback, so the user restarts it
        // from the controller.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback runs before super.onDestroy and releases the player held by the view.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
