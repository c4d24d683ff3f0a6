/*
 * Runs the chat and control overlay shown over a live stream, for either the broadcaster or a
 * viewer, as chosen by static fields that instance() sets. When the view is set up it places the
 * top bar below the status bar, tracks the soft keyboard, fills the header from the room beans,
 * and posts an "IN" request; on success it starts a heartbeat loop on a Handler, joins the chat
 * room through HXChatRoomHelper and announces the entry. Chat payloads are JSON LiveChatBean
 * objects, and handlerMessage routes both received and locally sent ones into the barrage view or
 * the message list. For the broadcaster, a one-second Timer counts down a two-hour limit and then
 * calls finishLive, which sends a quit message, posts "OUT" and closes the activity; isExit limits
 * that to one run.
 */
package com.zalviren.goods.module.live.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.live.adapter.LiveChatMessageAdapter;
import com.zalviren.goods.module.live.bean.HeartRoomInfoBean;
import com.zalviren.goods.module.live.bean.LiveChatBean;
import com.zalviren.goods.module.live.bean.LiveRoomAttributeBean;
import com.zalviren.goods.module.live.bean.LiveRoomInfoBean;
import com.zalviren.goods.module.live.bean.LiveRoomListBean;
import com.zalviren.goods.module.live.bean.ShopListBean;
import com.zalviren.goods.module.live.callback.ChatRoomCallBack;
import com.zalviren.goods.module.live.constant.LiveConstant;
import com.zalviren.goods.module.live.helper.HXChatRoomHelper;
import com.zalviren.goods.module.live.widget.ShopListDialog;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ViewUtil;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.widget.SpringBackBottomSheetDialog;
import com.zalviren.goods.widget.bardage.Barrage;
import com.zalviren.goods.widget.bardage.BarrageView;
import com.tencent.rtmp.TXLivePusher;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveChatFragment extends BaseFragment {

    /**
     * These static fields are written by instance() before the fragment is created and read later
     * by init, getRoomInfo, syncData, finishLive and the click handlers; being static, they are
     * shared by every instance of this class, so the latest instance() call decides the role and
     * room for all of them.
     */
    private static String mLiveId;
    private static boolean is_push;
    private static LiveRoomInfoBean mliveRoomInfoBean;
    private LiveRoomAttributeBean liveRoomAttributeBean;
    private static LiveRoomListBean.RoomList mLiveRoomListBean;
    private static String roomId;
    /**
     * Used only by onSwitchCamClick, whose button init shows only on the broadcaster side.
     */
    private static TXLivePusher mLivePusher;
    /**
     * Time of the last accepted camera switch, in milliseconds; it starts at 0, so the first tap
     * always passes the debounce.
     */
    private long lastClickTime;
    private EMConversation conversation;
    /**
     * Both listeners are kept in fields so that onDestroyView can remove the same objects it
     * registered.
     */
    private EMMessageListener msgListener;
    private ChatRoomListener chatRoomListener;

    @BindView(R.id.live_avatar_iv)
    ImageView liveAvatarIv;
    @BindView(R.id.room_count_tv)
    TextView roomCountTv;
    @BindView(R.id.live_nickName_tv)
    TextView liveNickNameTv;

    @BindView(R.id.live_chat_recycler)
    RecyclerView liveChatRecycler;

    @BindView(R.id.iv_changet_camer)
    ImageView ivChangetCamer;
    @BindView(R.id.avatar_llt)
    LinearLayout avatarLlt;
    @BindView(R.id.tv_notice)
    TextView tv_notice;
    @BindView(R.id.tv_finish_live)
    TextView tvFinishLive;

    /**
     * Created by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    @BindView(R.id.comment_iv)
    ImageView commentIv;
    @BindView(R.id.comment_shop)
    ImageView commentShop;
    @BindView(R.id.iv_danmu)
    ImageView ivDanmu;
    @BindView(R.id.et_live_input)
    EditText etLiveInput;
    @BindView(R.id.ll_input_text)
    LinearLayout llInputText;
    @BindView(R.id.chatMenu_llt)
    RelativeLayout chatMenuLlt;
    @BindView(R.id.sw_tan)
    Switch swTan;
    @BindView(R.id.btn_live_send)
    Button btnLiveSend;
    @BindView(R.id.root_view)
    RelativeLayout rootView;
    @BindView(R.id.bottom_ll)
    LinearLayout bottomLl;
    @BindView(R.id.barrage_view)
    BarrageView barrageView;

    private SpringBackBottomSheetDialog SpringBackBottomSheetDialog;
    @BindView(R.id.ll_close)
    LinearLayout ll_close;
    /**
     * Captured in initView and reused by the keyboard layout listener, which only changes its
     * bottomMargin and reapplies it.
     */
    private RelativeLayout.LayoutParams bottomParams;
    private RelativeLayout.LayoutParams recyclerParams;
    @BindView(R.id.rl_top)
    RelativeLayout rl_top;

    /**
     * Last measured visible window height in pixels; 0 means no layout pass has been measured yet.
     */
    int rootViewVisibleHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_chat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding must happen after the superclass returns the root view, so that the @BindView
        // fields and the @OnClick handler resolve against that view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * @param is_live_push: true为主播端，false为观众端
     */
    public static LiveChatFragment instance(boolean is_live_push,
                                            TXLivePusher livePusher,
                                            LiveRoomInfoBean liveRoomInfoBean,
                                            LiveRoomListBean.RoomList liveRoomListBean) {
        // Arguments go into static fields rather than the fragment's arguments Bundle, so they
        // must be set through this method before initView runs, and a later call changes them for
        // any instance still alive.
        is_push = is_live_push;
        mliveRoomInfoBean = liveRoomInfoBean;
        // A null pusher, as a viewer passes, leaves the previously stored pusher in place.
        if (livePusher != null) {
            mLivePusher = livePusher;
        }
        mLiveRoomListBean = liveRoomListBean;
        return new LiveChatFragment();
    }

    @Override
    public void onDestroyView() {
        // All steps run in one try block, so an exception from any step skips the steps after it
        // and is discarded.
        super.onDestroyView();
        try {
            unbinder.unbind();
            danMuIndex = 0;
            // With isFinish set, the next HEART_BEAT message no longer calls syncData, which ends
            // the heartbeat loop.
            isFinish = true;
            EMClient.getInstance().chatManager().removeMessageListener(msgListener);
            EMClient.getInstance().chatroomManager().removeChatRoomListener(chatRoomListener);
            // Only the broadcaster side creates a timer, so it can be null here.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initView() {
        // Layout params are read before changeChatListHeight registers its listener, because that
        // listener writes into bottomParams.
        bottomParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        recyclerParams = (RelativeLayout.LayoutParams) liveChatRecycler.getLayoutParams();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
        // The top bar gets a top margin equal to the status bar height, so it is drawn below the
        // status bar.
        lp.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
        rl_top.setLayoutParams(lp);
        // Order matters: init reads the static room beans, the chat adapter must exist before any
        // message arrives (refreshData skips its work while the adapter is null), and initData
        // then starts the network request that leads to the chat-room join.
        init();
        initAdapter();
        initData();
        initEvent();

        // The listener's callbacks arrive on the chat SDK's thread, so any UI work is handed to
        // runOnUiThread inside handlerMessage and refreshData.
        msgListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                LogCatUtil.e("直播间消息", "直播间收到消息:" + messages);
                // Every message of the batch is handled, in order.
                for (EMMessage message : messages) {
                    handlerMessage(message);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                // Command messages are only logged; only normal messages reach handlerMessage.
                LogCatUtil.e("直播间消息", "直播间收到透传消息:" + messages);
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                LogCatUtil.e("直播间消息", "直播间收到已读回执消息:" + messages);
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };
        // handlerMessage does not compare the conversation id, so every text message this chat
        // manager delivers is parsed as a LiveChatBean.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        changeChatListHeight();
    }

    private void changeChatListHeight() {
        // Keyboard detection uses the visible display frame: if the first pass measures 1920 px
        // and the keyboard then shrinks it to 1100 px, the 820 px drop exceeds 200, so the bottom
        // bar is lifted by 820 px; growing back to 1920 px resets the margin to 0. Changes of 200
        // px or less are ignored and not stored.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度没有变化，可以不用处理
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }
            //根视图显示高度变小超过200，可以看看软键盘显示了
            if (rootViewVisibleHeight - visibleHeight > 200) {
                keybordHeight = rootViewVisibleHeight - visibleHeight;
                bottomParams.bottomMargin = keybordHeight;
                bottomLl.setLayoutParams(bottomParams);
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度变大超过200，可以看看软键盘隐藏了
            if (visibleHeight - rootViewVisibleHeight > 200) {
                bottomParams.bottomMargin = 0;
                bottomLl.setLayoutParams(bottomParams);
                rootViewVisibleHeight = visibleHeight;
            }
        });
        // Only the broadcaster side has a time limit; the executor task only creates and schedules
        // the Timer, which then ticks on its own thread.
        if (is_push) {
            MainApplication.getInstance().getExecutor(5).execute(new Runnable() {
                @Override
                public void run() {
                    startCountdown();
                }
            });
        }
    }

    private Timer timer;
    /**
     * Delay in milliseconds between a successful heartbeat response and the next heartbeat
     * request.
     */
    private int heartBeatTime = 5 * 1000;
    /**
     * Created at field initialisation, so the no-argument Handler binds to the looper of the
     * thread that constructs the fragment; its messages and posted runnables run there.
     */
    private HeartHandler handler = new HeartHandler();
    private final int HEART_BEAT = 1;
    //软键盘高度
    int keybordHeight = 0;

    private boolean isSwitchCheck = false;
    /**
     * Accumulates every barrage, received or sent, and the whole list is handed to barrageView on
     * each addition.
     */
    ArrayList<Barrage> barrageList = new ArrayList<>();
    private int danMuIndex = 0;

    /**
     * Set in onDestroyView; HeartHandler checks it before each heartbeat request.
     */
    private boolean isFinish = false;

    /**
     * True means the barrage view is visible and the Send button posts a barrage instead of a chat
     * message; the iv_danmu click toggles it.
     */
    private boolean isDanMuClose = false;// 是否开启弹幕

    private List<ShopListBean.ListBean> shopListBeanList = new ArrayList<>();

    /**
     * The task runs at once and then every second with fixed delay, decrementing liveLimetedTime
     * from 7200. The first run leaves 7199, so the value reaches 600 on about the 6600th run,
     * which shows the ten-minute warning, then 180 for the three-minute warning, and 0 to stop.
     */
    private void startCountdown() {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogCatUtil.e("直播倒计时", "直播倒计时:" + liveLimetedTime);
                    liveLimetedTime--;
                    // 提前十分钟提醒
                    if (liveLimetedTime == liveLimetedNoticeTime) {
                        // The task runs on the Timer thread, so dialogs must be posted to the UI
                        // thread.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDefaultDialog(mContext, "提示", "距离直播结束还有十分钟", new DialogUtils.DialogImpl() {
                                    @Override
                                    public void onOk() {
                                        super.onOk();
                                    }

                                    @Override
                                    public void onCancel() {
                                        super.onCancel();
                                    }
                                });
                            }
                        });
                    }
                    // 提前3分钟提醒
                    if (liveLimetedTime == liveLimetedNoticeTime2) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDefaultDialog(mContext, "提示", "距离直播结束还有三分钟", new DialogUtils.DialogImpl() {
                                    @Override
                                    public void onOk() {
                                        super.onOk();
                                    }

                                    @Override
                                    public void onCancel() {
                                        super.onCancel();
                                    }
                                });
                            }
                        });
                    }
                    // 当liveLimetedTime到达0时，取消timer
                    if (liveLimetedTime <= 0) {
                        // 提醒倒计时结束
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // finishLive touches views and is posted to the UI thread; its isExit flag
                        // keeps it from running twice if a button or heartbeat error already
                        // called it.
                        mContext.runOnUiThread(() -> {
                            finishLive();
                        });
                    }
                }
            }, 0, 1 * 1000);
        } catch (Exception e) {
        }

    }

    private List<LiveChatBean> liveChatBeanList = new ArrayList<>();

    /**
     * Both received messages and the ones this fragment sends pass through here, so the sender
     * sees their own message by the same path. The body is read as text and parsed into a
     * LiveChatBean; barrage messages go to the barrage view, while text, enter and quit messages
     * are added to the chat list, and any other type is dropped.
     */
    private void handlerMessage(EMMessage message) {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        LiveChatBean liveChatBean = GsonUtils.jsonToBean(txtBody.getMessage(), LiveChatBean.class);
        switch (liveChatBean.getType()) {
            case LiveConstant.LIVE_DANMU:
                LogCatUtil.e("弹幕", "获取的弹幕数据" + barrageList.size());
                // danMuIndex increases with each barrage and is passed with the text to the
                // Barrage. The whole list is passed to the view again every time. Both change on
                // the UI thread, as this also runs on the chat SDK listener thread.
                mContext.runOnUiThread(() -> {
                    danMuIndex++;
                    barrageList.add(new Barrage("", liveChatBean.getFromNickName() + ":" + liveChatBean.getContent(), 0, danMuIndex));
                    barrageView.setDateList(barrageList);
                });
                break;
            case LiveConstant.LIVE_TXT:// 文本消息
                refreshData(liveChatBean);
                break;
            case LiveConstant.LIVE_QUIT_ROOM:// 退出房间
                refreshData(liveChatBean);
                break;
            case LiveConstant.LIVE_ENTER_ROOM:// 进入房间
                refreshData(liveChatBean);
                break;
            default:
                break;
        }
    }

    /**
     * The list is capped at 50: when 50 items are present the oldest is removed before the new one
     * is added. The list height follows the item count at 44 dp each up to 4 items, e.g. 3 items
     * give 132 dp and 4 give 176 dp; from 5 items on it stays at 200 dp and scrolls to the newest
     * entry.
     */
    private void refreshData(LiveChatBean liveChatBean) {
        LogCatUtil.e("TAG", "liveChatMessageAdapter:" + liveChatMessageAdapter);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (liveChatMessageAdapter != null) {
                        if (liveChatMessageAdapter.getItemCount() >= 50) {
                            liveChatMessageAdapter.remove(0);
                        }
                        liveChatMessageAdapter.add(liveChatBean);
                        liveChatRecycler.scrollToPosition(liveChatMessageAdapter.getItemCount() - 1);
                        ViewGroup.LayoutParams lp = liveChatRecycler.getLayoutParams();
                        if (liveChatMessageAdapter.getAllData().size() > 4) {
                            lp.height = ViewUtil.dp2px(mContext, 200);
                        } else {
                            lp.height = ViewUtil.dp2px(mContext, liveChatMessageAdapter.getAllData().size() * 44);
                        }
                        liveChatRecycler.setLayoutParams(lp);
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * The broadcaster sees the finish and camera buttons, with the header filled from
     * mliveRoomInfoBean; a viewer sees the close and follow controls, with the header filled from
     * mLiveRoomListBean.
     */
    private void init() {
        if (is_push) {
            tvFinishLive.setVisibility(View.VISIBLE);
            ivChangetCamer.setVisibility(View.VISIBLE);
            ll_close.setVisibility(View.GONE);
            GlideHelper.INSTANCE.loadAvatar(liveAvatarIv, mliveRoomInfoBean.getHeadImg());
            liveNickNameTv.setText(mliveRoomInfoBean.getUserName());

            tv_notice.setVisibility(View.GONE);
        } else {
            ivChangetCamer.setVisibility(View.GONE);
            ll_close.setVisibility(View.VISIBLE);
            tvFinishLive.setVisibility(View.GONE);
            GlideHelper.INSTANCE.loadAvatar(liveAvatarIv, mLiveRoomListBean.getHeadImg());
            liveNickNameTv.setText(mLiveRoomListBean.getAnchorName());
            tv_notice.setVisibility(View.VISIBLE);
            // An isAttention of "1" leaves isNotice false; any other value, null included, sets it
            // true, and notice() later picks its request type from isNotice.
            if ("1".equals(mLiveRoomListBean.getIsAttention())) {
                tv_notice.setText("关注");
                isNotice = false;
            } else {
                tv_notice.setText("已关注");
                isNotice = true;
            }

        }
    }

    private LiveChatMessageAdapter liveChatMessageAdapter;

    private void initAdapter() {
        initViewerAdapter();
        initChatAdapter();
    }

    private void initChatAdapter() {
        liveChatRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        liveChatRecycler.setAdapter(liveChatMessageAdapter = new LiveChatMessageAdapter(mContext));
    }

    private void initViewerAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    private void initData() {
        getRoomInfo();
    }

    /**
     * Posts the "IN" operation with the role and the room id taken from the bean that matches the
     * role. On success the response gives the chat-room id, which sendTextMessage, the quit and
     * enter messages and ChatRoomListener all read later, so none of them can work before this
     * response arrives.
     */
    private void getRoomInfo() {
        Map<String, String> map = new HashMap<>();
        if (is_push) {
            map.put("role", "ANCHOR");
            map.put("roomId", mliveRoomInfoBean.getRoomId());
        } else {
            map.put("role", "VIEWER");
            map.put("roomId", mLiveRoomListBean.getRoomId());
        }

        map.put("operate", "IN");
        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/live/acrossLiveRoom", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogUtil.e("直播间消息", "进入直播间Response:" + response);
                // The heartbeat loop starts right away, before the chat-room join and whatever its
                // outcome.
                handler.sendEmptyMessage(HEART_BEAT);
                liveRoomAttributeBean = GsonUtils.jsonToBean(response, LiveRoomAttributeBean.class);
                // Passing true asks the chat SDK to create the chat-room conversation if it does
                // not exist yet.
                conversation = EMClient.getInstance().chatManager().getConversation(liveRoomAttributeBean.getHxChatRoomId(), EMConversation.EMConversationType.ChatRoom, true);
                HXChatRoomHelper.getInstance().joinChatRoom(liveRoomAttributeBean.getHxChatRoomId(), getActivity(), new ChatRoomCallBack() {
                    @Override
                    public void joinChatRoomSuccess() {
                        // The listener is removed in onDestroyView, with the message listener.
                        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomListener = new ChatRoomListener());
                        // 发送进入直播间消息
                        sendEnterLiveRoomMessage();
                    }

                    @Override
                    public void joinChatRoomFail() {
                        // A failed join only shows a toast; the heartbeat keeps running and the
                        // fragment stays open.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("加入聊天室失败");
                            }
                        });

                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showToast(errorMessage);
                // Only error code 10002 closes the activity; any other error only shows its
                // message.
                if (errorCode == 10002) {
                    finishActivity();
                }
            }
        });
    }

    /**
     * Each event is acted on only when its room id matches the joined chat room; destruction
     * closes the activity, a member join is only logged, and removal closes the activity or only
     * warns depending on the reason.
     */
    class ChatRoomListener implements EMChatRoomChangeListener {

        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (roomId.equals(liveRoomAttributeBean.getHxChatRoomId())) {
                        Toast.makeText(getActivity(), R.string.the_current_chat_room_destroyed, Toast.LENGTH_LONG).show();
                        Activity activity = getActivity();
                        // The activity is finished only if it is still present and not already
                        // finishing.
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }
            });
        }

        @Override
        public void onMemberJoined(String roomId, String participant) {
            if (roomId.equals(liveRoomAttributeBean.getHxChatRoomId())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogCatUtil.e("直播间消息", "有新成员加入--" + participant);
                    }
                });
            }
        }

        @Override
        public void onMemberExited(String roomId, String roomName, String participant) {
        }

        @Override
        public void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (roomId.equals(liveRoomAttributeBean.getHxChatRoomId())) {
                        // A reason of 0 shows the quit text and closes the activity; any other
                        // reason only shows a short toast and keeps the screen open.
                        if (reason == 0) {
                            Toast.makeText(getActivity(), R.string.quiting_the_chat_room, Toast.LENGTH_LONG).show();
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(getActivity(), "User be kicked for offline", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }

        @Override
        public void onMuteListAdded(String chatRoomId, List<String> mutes, long muteExpire) {
        }

        @Override
        public void onMuteListRemoved(String chatRoomId, List<String> mutes) {
        }

        @Override
        public void onAdminAdded(String chatRoomId, String admin) {
        }

        @Override
        public void onAdminRemoved(String chatRoomId, String admin) {
        }

        @Override
        public void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {
        }

        @Override
        public void onAnnouncementChanged(String chatRoomId, String announcement) {
        }
    }

    private void initEvent() {
        // Both branches set the same 15 dp hint and differ only in isSwitchCheck.
        swTan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    isSwitchCheck = true;
                    SpannableString s = new SpannableString("说点什么吧...");
                    AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(15, true);
                    s.setSpan(textSize, 0, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    etLiveInput.setHint(s);
                } else {
                    isSwitchCheck = false;
                    SpannableString s = new SpannableString("说点什么吧...");
                    AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(15, true);
                    s.setSpan(textSize, 0, s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    etLiveInput.setHint(s);
                }
            }
        });
        // Touching the chat list hides the keyboard and restores the menu row; returning false
        // lets the RecyclerView still handle the touch and scroll.
        liveChatRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(rootView);
                chatMenuLlt.setVisibility(View.VISIBLE);
                llInputText.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Each HEART_BEAT message makes one heartbeat request; the loop continues only because a
     * successful syncData response posts the next message.
     */
    private class HeartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HEART_BEAT:
                    LogCatUtil.e("心跳", "isFinish:" + isFinish);
                    if (!isFinish) {
                        syncData();
                    }

                    break;
            }

        }
    }

    /**
     * Sends the user's account as liveId plus the role and room id. The next beat is scheduled
     * only when the view is still bound and the response holds a parseable roomInfo, so a missing
     * view or missing roomInfo ends the loop. Any request error schedules finishLive two seconds
     * later, ending the session.
     */
    private void syncData() {
        Map<String, String> map = new HashMap<>();
        map.put("liveId", UserHelper.getUser().getTengxunAccount());
        if (is_push) {
            map.put("role", "ANCHOR");
            map.put("roomId", mliveRoomInfoBean.getRoomId());
        } else {
            map.put("role", "VIEWER");
            map.put("roomId", mLiveRoomListBean.getRoomId());
        }
        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/live/heartBeat", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogUtil.e("直播间心跳", "直播间心跳信息response：" + response);
                if (roomCountTv == null) {
                    return;
                }
                // The viewer count is read from the nested roomInfo object of the response.
                String roomInfo = GsonUtils.getStringFromJSON(response, "roomInfo");
                HeartRoomInfoBean heartRoomInfoBean = GsonUtils.jsonToBean(roomInfo, HeartRoomInfoBean.class);
                if (heartRoomInfoBean != null) {
                    roomCountTv.setText("房间人数:" + heartRoomInfoBean.getViewerCount());
                    handler.sendEmptyMessageDelayed(HEART_BEAT, heartBeatTime);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!isExit) {
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLive();
                    }
                }, 2000);

            }
        });
    }

    /**
     * One handler serves all bound buttons and dispatches on the view id.
     */
    @OnClick({R.id.btn_live_send, R.id.root_view, R.id.comment_iv, R.id.comment_shop,
            R.id.iv_danmu, R.id.tv_finish_live, R.id.ll_close, R.id.iv_changet_camer,
            R.id.tv_notice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_live_send:// 发送消息
                LogCatUtil.e("弹幕", "是否开启弹幕:" + isDanMuClose);
                if (isDanMuClose) {
                    sendDanMuMessage();
                } else {
                    sendTextMessage();
                }
                break;
            case R.id.root_view:// 键盘外部点击
                hideSoftInput(rootView);
                chatMenuLlt.setVisibility(View.VISIBLE);
                llInputText.setVisibility(View.GONE);
                // A tap outside the keyboard also closes the goods dialog if one was opened.
                if (mGoodsDialog != null) {
                    mGoodsDialog.dismiss();
                }
                break;
            case R.id.comment_iv: // 打开输入框
                showSofInput(etLiveInput);
                llInputText.setVisibility(View.VISIBLE);
                chatMenuLlt.setVisibility(View.GONE);
                break;
            case R.id.comment_shop://打开商品列表
                // The broadcaster opens the goods list with their own user id, a viewer with the
                // anchor's id.
                if (is_push) {
                    mGoodsDialog = ShopListDialog.newInstance(is_push, mliveRoomInfoBean.getUserId());
                    mGoodsDialog.show(getChildFragmentManager(), "dialog");
                } else {
                    mGoodsDialog = ShopListDialog.newInstance(is_push, mLiveRoomListBean.getAnchorId());
                    mGoodsDialog.show(getChildFragmentManager(), "dialog");
                }
                break;
            case R.id.iv_danmu:
                if (isDanMuClose) {
                    isDanMuClose = false;
                    ivDanmu.setImageResource(R.mipmap.live_chat_close_danmu);
                    barrageView.setVisibility(View.GONE);
                } else {
                    isDanMuClose = true;
                    ivDanmu.setImageResource(R.mipmap.live_chat_danmu_open);
                    barrageView.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.tv_finish_live:// 关闭直播
                finishLive();
                break;
            case R.id.ll_close:// 关闭直播间，退出直播间
                finishLive();
                break;
            case R.id.iv_changet_camer:// 切换前后摄像头
                onSwitchCamClick();
                break;
            case R.id.tv_notice:// 关注取消关注
                notice();
                break;
        }
    }

    /**
     * Empty or whitespace-only input shows a toast and sends nothing. Otherwise the trimmed text
     * is wrapped in a LiveChatBean, serialized to JSON and sent to the chat room whose id came
     * from the "IN" response, the input is cleared, and the returned message is shown locally
     * through handlerMessage.
     */
    private void sendTextMessage() {
        if (TextUtils.isEmpty(etLiveInput.getText().toString().trim())) {
            showToast("请输入内容");
        } else {
            LiveChatBean liveChatBean = new LiveChatBean();
            liveChatBean.setContent(etLiveInput.getText().toString().trim());
            liveChatBean.setFromNickName(UserHelper.getUser().getNickName());
            liveChatBean.setType(LiveConstant.LIVE_TXT);
            EMMessage message = HXChatRoomHelper.getInstance().sendTextMessage(GsonUtils.serializedToJson(liveChatBean), getActivity(), liveRoomAttributeBean.getHxChatRoomId());
            etLiveInput.getText().clear();
            handlerMessage(message);
        }
    }

    /**
     * Same flow as sendTextMessage, but the bean's type makes handlerMessage show it in the
     * barrage view instead of the chat list.
     */
    private void sendDanMuMessage() {
        if (TextUtils.isEmpty(etLiveInput.getText().toString().trim())) {
            showToast("请输入内容");
        } else {
            LiveChatBean liveChatBean = new LiveChatBean();
            liveChatBean.setContent(etLiveInput.getText().toString().trim());
            liveChatBean.setFromNickName(UserHelper.getUser().getNickName());
            liveChatBean.setType(LiveConstant.LIVE_DANMU);
            EMMessage message = HXChatRoomHelper.getInstance().sendTextMessage(GsonUtils.serializedToJson(liveChatBean), getActivity(), liveRoomAttributeBean.getHxChatRoomId());
            etLiveInput.getText().clear();
            handlerMessage(message);
        }
    }

    /**
     * Sent by finishLive before the "OUT" request, so other room members see the departure in
     * their chat list.
     */
    private void sendQuitMessage() {
        LiveChatBean liveChatBean = new LiveChatBean();
        liveChatBean.setContent("退出直播间");
        liveChatBean.setFromNickName(UserHelper.getUser().getNickName());
        liveChatBean.setType(LiveConstant.LIVE_QUIT_ROOM);
        EMMessage message = HXChatRoomHelper.getInstance().sendTextMessage(GsonUtils.serializedToJson(liveChatBean), getActivity(), liveRoomAttributeBean.getHxChatRoomId());
        handlerMessage(message);
    }

    private void sendEnterLiveRoomMessage() {
        LiveChatBean liveChatBean = new LiveChatBean();
        liveChatBean.setContent("进入直播间");
        liveChatBean.setFromNickName(UserHelper.getUser().getNickName());
        liveChatBean.setType(LiveConstant.LIVE_ENTER_ROOM);
        EMMessage message = HXChatRoomHelper.getInstance().sendTextMessage(GsonUtils.serializedToJson(liveChatBean), getActivity(), liveRoomAttributeBean.getHxChatRoomId());
        handlerMessage(message);
    }

    /**
     * Taps closer than 1000 ms to the last accepted one are ignored: a tap at 5000 ms switches,
     * one at 5600 ms is dropped, and one at 6100 ms switches again.
     */
    private void onSwitchCamClick() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = curTime;
        mLivePusher.switchCamera();
    }

    private DialogFragment mGoodsDialog;
    private boolean isNotice;
    //	计时器
    private int liveLimetedTime = 2 * 60 * 60;
    //	提前10分钟提醒
    private int liveLimetedNoticeTime = 10 * 60;
    //	提前3分钟提醒
    private int liveLimetedNoticeTime2 = 3 * 60;

    /**
     * Set once finishLive has started, so later calls from buttons, the countdown or a heartbeat
     * error do nothing.
     */
    private boolean isExit = false;

    // 退出直播间
    public void finishLive() {
        if (!isExit) {
            sendQuitMessage();
            Map<String, String> map = new HashMap<>();
            if (is_push) {
                map.put("role", "ANCHOR");
                map.put("roomId", mliveRoomInfoBean.getRoomId());
            } else {
                map.put("role", "VIEWER");
                map.put("roomId", mLiveRoomListBean.getRoomId());
            }

            map.put("operate", "OUT");
            NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/live/acrossLiveRoom", map, new OnRequestCallBack() {
                @Override
                public void onOk(int code, String response, String msg) {
                    LogUtil.e("TAG", "退出直播间Response:" + response);
                    showToast("退出直播间成功");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 1000);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showToast("退出直播间成功");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 1000);
                }
            });
            isExit = true;
        }

    }

    /**
     * The request type is "2" while isNotice is false and "1" while it is true; only a viewer adds
     * the anchor's id. A successful response flips the label and isNotice, unless the view has
     * already been unbound; on error only the message is shown.
     */
    private void notice() {
        Map<String, String> map = new HashMap<>();
        if (!isNotice) {
            map.put("type", "2");
        } else {
            map.put("type", "1");
        }
        if (!is_push) {
            map.put("attentedUserId", mLiveRoomListBean.getAnchorId());
        }
        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/account/attentionAccount", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                if (tv_notice == null) {
                    return;
                }
                if (!isNotice) {
                    tv_notice.setText("已关注");
                    isNotice = true;
                } else {
                    tv_notice.setText("关注");
                    isNotice = false;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showToast(errorMessage);
            }
        });
    }
}
