/*
 * ButterKnife binder for LiveChatFragment. The constructor looks up every bound view in the source
 * view and writes it into the fragment's fields. It also wires nine clickable views to the
 * fragment's single onViewClicked(View) through debouncing listeners, keeping its own references
 * to those nine views. unbind later uses those references to clear both the fragment's fields and
 * the listeners. The constructor runs once per bind, and unbind may run only once after it.
 */
package com.zalviren.goods.module.live.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.goods.R;
import com.zalviren.goods.widget.bardage.BarrageView;

public class LiveChatFragment_ViewBinding implements Unbinder {
  private LiveChatFragment target;

  /**
   * Raw references to the nine views given click listeners, kept so that unbind can detach those
   * listeners after the fragment's own fields have been nulled.
   */
  private View ivChangetCamerView;
  private View ivDanmuView;
  private View commentShopView;
  private View commentIvView;
  private View tvFinishLiveView;
  private View btnLiveSendView;
  private View rootViewView;
  private View llCloseView;
  private View tvNoticeView;

  /**
   * Runs on the UI thread against an inflated source. Every lookup is required, so ButterKnife
   * throws IllegalStateException if any id is missing from the layout or has the wrong type, using
   * the quoted description in its message.
   */
  @UiThread
  public LiveChatFragment_ViewBinding(final LiveChatFragment target, View source) {
    this.target = target;

    View view;
    target.liveAvatarIv = Utils.findRequiredViewAsType(source, R.id.live_avatar_iv, "field 'liveAvatarIv'", ImageView.class);
    target.liveNickNameTv = Utils.findRequiredViewAsType(source, R.id.live_nickName_tv, "field 'liveNickNameTv'", TextView.class);
    target.avatarLlt = Utils.findRequiredViewAsType(source, R.id.avatar_llt, "field 'avatarLlt'", LinearLayout.class);
    // Each clickable view follows the same steps: find the view once, cast it into the fragment
    // field, keep the uncast view here, then attach a listener. The description names both the
    // field and the method, so a missing view is reported against both.
    view = Utils.findRequiredView(source, R.id.iv_changet_camer, "field 'ivChangetCamer' and method 'onViewClicked'");
    target.ivChangetCamer = Utils.castView(view, R.id.iv_changet_camer, "field 'ivChangetCamer'", ImageView.class);
    ivChangetCamerView = view;
    // DebouncingOnClickListener ignores clicks on any debounced view until a re-enable posted to
    // the main thread has run, so a fast double tap reaches onViewClicked once. Each listener
    // forwards the clicked view, so onViewClicked must branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.roomCountTv = Utils.findRequiredViewAsType(source, R.id.room_count_tv, "field 'roomCountTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_danmu, "field 'ivDanmu' and method 'onViewClicked'");
    target.ivDanmu = Utils.castView(view, R.id.iv_danmu, "field 'ivDanmu'", ImageView.class);
    ivDanmuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // barrageView and liveChatRecycler only get their fields set; no listener is attached, so
    // unbind needs no extra step for them.
    target.barrageView = Utils.findRequiredViewAsType(source, R.id.barrage_view, "field 'barrageView'", BarrageView.class);
    target.liveChatRecycler = Utils.findRequiredViewAsType(source, R.id.live_chat_recycler, "field 'liveChatRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.comment_shop, "field 'commentShop' and method 'onViewClicked'");
    target.commentShop = Utils.castView(view, R.id.comment_shop, "field 'commentShop'", ImageView.class);
    commentShopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_iv, "field 'commentIv' and method 'onViewClicked'");
    target.commentIv = Utils.castView(view, R.id.comment_iv, "field 'commentIv'", ImageView.class);
    commentIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_finish_live, "field 'tvFinishLive' and method 'onViewClicked'");
    target.tvFinishLive = Utils.castView(view, R.id.tv_finish_live, "field 'tvFinishLive'", TextView.class);
    tvFinishLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.chatMenuLlt = Utils.findRequiredViewAsType(source, R.id.chatMenu_llt, "field 'chatMenuLlt'", RelativeLayout.class);
    target.swTan = Utils.findRequiredViewAsType(source, R.id.sw_tan, "field 'swTan'", Switch.class);
    target.etLiveInput = Utils.findRequiredViewAsType(source, R.id.et_live_input, "field 'etLiveInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_live_send, "field 'btnLiveSend' and method 'onViewClicked'");
    target.btnLiveSend = Utils.castView(view, R.id.btn_live_send, "field 'btnLiveSend'", Button.class);
    btnLiveSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llInputText = Utils.findRequiredViewAsType(source, R.id.ll_input_text, "field 'llInputText'", LinearLayout.class);
    target.bottomLl = Utils.findRequiredViewAsType(source, R.id.bottom_ll, "field 'bottomLl'", LinearLayout.class);
    // The root layout itself gets a listener, so taps that reach the root rather than a child also
    // arrive at onViewClicked with the root view.
    view = Utils.findRequiredView(source, R.id.root_view, "field 'rootView' and method 'onViewClicked'");
    target.rootView = Utils.castView(view, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    rootViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_close, "field 'll_close' and method 'onViewClicked'");
    target.ll_close = Utils.castView(view, R.id.ll_close, "field 'll_close'", LinearLayout.class);
    llCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rl_top = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rl_top'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_notice, "field 'tv_notice' and method 'onViewClicked'");
    target.tv_notice = Utils.castView(view, R.id.tv_notice, "field 'tv_notice'", TextView.class);
    tvNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears bindings in a fixed order: copy target to a local, null this.target so a second call
   * fails fast, null each fragment field, then detach the nine listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    LiveChatFragment target = this.target;
    // A repeated call finds this.target already null and throws instead of touching views that may
    // already be gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveAvatarIv = null;
    target.liveNickNameTv = null;
    target.avatarLlt = null;
    target.ivChangetCamer = null;
    target.roomCountTv = null;
    target.ivDanmu = null;
    target.barrageView = null;
    target.liveChatRecycler = null;
    target.commentShop = null;
    target.commentIv = null;
    target.tvFinishLive = null;
    target.chatMenuLlt = null;
    target.swTan = null;
    target.etLiveInput = null;
    target.btnLiveSend = null;
    target.llInputText = null;
    target.bottomLl = null;
    target.rootView = null;
    target.ll_close = null;
    target.rl_top = null;
    target.tv_notice = null;

    // Each anonymous listener captured target, so removing it stops the view from keeping the
    // fragment reachable. The views are reached through the stored copies because the fragment's
    // fields were nulled above.
    ivChangetCamerView.setOnClickListener(null);
    ivChangetCamerView = null;
    ivDanmuView.setOnClickListener(null);
    ivDanmuView = null;
    commentShopView.setOnClickListener(null);
    commentShopView = null;
    commentIvView.setOnClickListener(null);
    commentIvView = null;
    tvFinishLiveView.setOnClickListener(null);
    tvFinishLiveView = null;
    btnLiveSendView.setOnClickListener(null);
    btnLiveSendView = null;
    rootViewView.setOnClickListener(null);
    rootViewView = null;
    llCloseView.setOnClickListener(null);
    llCloseView = null;
    tvNoticeView.setOnClickListener(null);
    tvNoticeView = null;
  }
}
