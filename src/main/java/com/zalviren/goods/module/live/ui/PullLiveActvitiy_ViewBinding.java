/*
 * Binds PullLiveActvitiy's video view, pager and cover image by id into its fields and sets them
 * back to null on unbind.
 */
package com.zalviren.goods.module.live.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.goods.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class PullLiveActvitiy_ViewBinding implements Unbinder {
  private PullLiveActvitiy target;

  @UiThread
  public PullLiveActvitiy_ViewBinding(PullLiveActvitiy target) {
    // Uses the window's decor view as the root when searching for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PullLiveActvitiy_ViewBinding(PullLiveActvitiy target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The quoted string names the field in that error.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", TXCloudVideoView.class);
    target.liveViewPager = Utils.findRequiredViewAsType(source, R.id.live_view_pager, "field 'liveViewPager'", ViewPager.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PullLiveActvitiy target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.liveViewPager = null;
    target.iv_cover = null;
  }
}
