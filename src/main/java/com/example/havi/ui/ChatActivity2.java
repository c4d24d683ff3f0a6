/*
 * Runs a one-to-one or group chat screen on the Hyphenate chat SDK, with an optional goods panel
 * that can post a product card. onCreate reads the Intent filled by one of the two static
 * starters, binds views, picks the conversation type and resolves the conversation. initView then
 * fills the message list and input panels and, unless goodId is "0", fetches goods info. Every
 * outgoing message passes through the three-argument sendMessage, which stamps a JSON "ext"
 * attribute, sends through the chat manager and re-reads the conversation into the adapter.
 * Incoming messages reach the adapter through listener methods registered only while resumed, and
 * host-app actions go through libraryCallBack.
 */
package com.example.havi.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.havi.R;
import com.example.havi.adapter.ChatMessageAdapter;
import com.example.havi.adapter.EmojiAdapter;
import com.example.havi.adapter.MoreMenusAdapter;
import com.example.havi.bean.CardBean;
import com.example.havi.bean.ChatShopInfoBean;
import com.example.havi.bean.EmojiBean;
import com.example.havi.bean.HyChatUser;
import com.example.havi.bean.IOSChatMessageBean;
import com.example.havi.bean.MessageBean;
import com.example.havi.bean.MoreMenuBean;
import com.example.havi.callback.ChatMessageRecallBack;
import com.example.havi.event.NewMessageEvent;
import com.example.havi.helper.ChatHelper;
import com.example.havi.helper.EmojiDataHelper;
import com.example.havi.helper.GlideHelper;
import com.example.havi.helper.MessageTypes;
import com.example.havi.helper.VoicePlayerHelper;
import com.example.havi.interfaces.HyphenateLibraryCallBack;
import com.example.havi.ui.chatitem.BaseChatViewHolder;
import com.example.havi.ui.voiceRecorder.RecorderVoiceView;
import com.example.havi.util.ChatToastUtil;
import com.example.havi.util.GsonUtils;
import com.example.havi.util.InputMethodUtils;
import com.example.havi.util.LogUtil;
import com.example.havi.util.statusbar.StatusBarUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天页面
 */

public class ChatActivity2 extends AppCompatActivity implements View.OnClickListener, ChatMessageAdapter.OnItemViewClickListener, EMMessageListener, VoicePlayerHelper.UpdateVoiceItemListener {

    /**
     * View fields are bound in findView during onCreate; everything that touches them (chat type
     * setup, initView, initListener) runs after that call.
     */
    ImageView backIv;
    TextView title_tv;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    ImageView chatVoiceIv;
    EditText contentEt;
    ImageView chatEmojiIv;
    ImageView chatMoreIv;
    RecorderVoiceView recorderVoiceView;
    private RecyclerView emojiRecyclerView;
    private RecyclerView moreRecyclerView;
    ImageView group_info_iv;

    /**
     * Conversation id for the peer or group: it keys getConversation, is the recipient of every
     * created message, is passed along with chat record uploads and is the value incoming messages
     * are matched against.
     */
    private String toChatUserName;
    /**
     * Current user's profile from ChatHelper; sendMessage copies its avatar, nick name, chat user
     * name and user id into each message's ext.
     */
    private HyChatUser hyChatUser;
    /**
     * 当前的会话
     */
    private EMConversation conversation;
    /**
     * Set in onCreate from isGroupChat: GroupChat for group starts, Chat otherwise.
     */
    private EMConversation.EMConversationType chatType;
    private boolean isGroupChat;
    /**
     * Only the fields matching the starter used are filled: startActivity sets the toUser fields,
     * startActivityGroup the toGroup fields, and the rest read back null.
     */
    private String toUserId;
    private String toUserAvatar;
    private String toUserNickName;
    private String toGroupId;
    private String toGroupName;
    private String toGroupImg;
    private ChatMessageAdapter chatMessageAdapter;
    /**
     * Page length for pull-to-refresh history loads; a page that returns any other count ends
     * further loading.
     */
    private int pageSize = 20;
    /**
     * Created along with the activity on the main thread, so refreshData's delayed scroll runs
     * there.
     */
    private Handler handler = new Handler();
    private Dialog dialog;
    /**
     * Host-app bridge from ChatHelper, used for connecting, fetching goods, payment, navigation,
     * chat record upload and as the fallback user id.
     */
    private HyphenateLibraryCallBack libraryCallBack;
    /**
     * "0" hides the goods panel; any other value, null included, makes initView fetch goods info.
     */
    private String goodId;
    /**
     * Filled by a successful goods fetch; until then the buy button does nothing.
     */
    private ChatShopInfoBean chatShopInfoBean;
    private ImageView iv_shop;
    private TextView tv_shop_name;
    private TextView tv_discount_price;
    private TextView tv_shop_count;
    private TextView tv_status;
    private Button btn_buy;
    private RelativeLayout ll_shop_info;
    View vv_status;
    private TextView tv_hupyuan_price;


    /**
     * Opens a one-to-one chat; no isGroupChat extra is set, so onCreate reads it as false.
     */
    public static void startActivity(Context context, String toUserId, String toUserNickName, String toUserAvatar, String toChatUserName, String goodId) {
        Intent intent = new Intent(context, ChatActivity2.class);
        intent.putExtra("toUserId", toUserId);
        intent.putExtra("toUserAvatar", toUserAvatar);
        intent.putExtra("toUserNickName", toUserNickName);
        intent.putExtra("toChatUserName", toChatUserName);
        intent.putExtra("goodId", goodId);
        context.startActivity(intent);
    }

    /**
     * Opens a group chat; the isGroupChat flag makes onCreate pick GroupChat and show the group
     * info button. No goodId extra is set, so goodId reads back null.
     */
    public static void startActivityGroup(Context context, String toGroupId, String toGroupName, String toGroupImg, String toChatUserName) {
        Intent intent = new Intent(context, ChatActivity2.class);
        intent.putExtra("toGroupId", toGroupId);
        intent.putExtra("toGroupName", toGroupName);
        intent.putExtra("toGroupImg", toGroupImg);
        intent.putExtra("toChatUserName", toChatUserName);
        intent.putExtra("isGroupChat", true);
        context.startActivity(intent);
    }

    /**
     * Order matters here: libraryCallBack must be set before initView uses it, findView must run
     * before group_info_iv is shown or hidden, and chatType must be chosen before the conversation
     * is fetched, which initView then reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        StatusBarUtil.setStatusBarLightMode(this, Color.parseColor("#ffffff"), true);


        libraryCallBack = ChatHelper.getInstance().getLibraryCallBack();
        libraryCallBack.connectChatServer(this);
        // Registers for the Bundle event below; onDestroy unregisters.
        EventBus.getDefault().register(this);

        isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
        toChatUserName = getIntent().getStringExtra("toChatUserName");

        toUserId = getIntent().getStringExtra("toUserId");
        toUserAvatar = getIntent().getStringExtra("toUserAvatar");
        toUserNickName = getIntent().getStringExtra("toUserNickName");

        toGroupId = getIntent().getStringExtra("toGroupId");
        toGroupName = getIntent().getStringExtra("toGroupName");
        toGroupImg = getIntent().getStringExtra("toGroupImg");
        goodId = getIntent().getStringExtra("goodId");
        hyChatUser = ChatHelper.getInstance().getHyChatUser();
        findView();
        if (isGroupChat) {
            chatType = EMConversation.EMConversationType.GroupChat;
            group_info_iv.setVisibility(View.VISIBLE);
        } else {
            chatType = EMConversation.EMConversationType.Chat;
            group_info_iv.setVisibility(View.GONE);
        }
        // Fetched with the chatType set just above; the third argument creates the conversation
        // when none exists.
        this.conversation = EMClient.getInstance().chatManager().getConversation(toChatUserName, chatType, true);
        initView();
        initListener();
    }

    /**
     * EventBus matches by parameter type, so any Bundle posted to the default bus while this
     * activity is registered is passed to libraryCallBack.wxPay on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bundle event) {
        libraryCallBack.wxPay(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering or dismissing is swallowed so teardown finishes.
        try {
            EventBus.getDefault().unregister(this);
            hideDialog();
        } catch (Exception e) {

        }
    }

    /**
     * Casts assume the layout's view types; a different type in activity_chat would throw
     * ClassCastException here.
     */
    private void findView() {
        backIv = (ImageView) findViewById(R.id.back_iv);
        group_info_iv = (ImageView) findViewById(R.id.group_info_iv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        chatVoiceIv = (ImageView) findViewById(R.id.chat_voice_iv);
        contentEt = (EditText) findViewById(R.id.content_et);
        chatEmojiIv = (ImageView) findViewById(R.id.chat_emoji_iv);
        chatMoreIv = (ImageView) findViewById(R.id.chat_more_iv);
        recorderVoiceView = (RecorderVoiceView) findViewById(R.id.recorderVoiceViewLayout);
        emojiRecyclerView = (RecyclerView) findViewById(R.id.emojiRecyclerView);
        moreRecyclerView = (RecyclerView) findViewById(R.id.moreRecyclerView);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_discount_price = (TextView) findViewById(R.id.tv_discount_price);
        tv_shop_count = (TextView) findViewById(R.id.tv_shop_count);
        tv_status = (TextView) findViewById(R.id.tv_status);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        ll_shop_info = (RelativeLayout) findViewById(R.id.ll_shop_info);
        vv_status = findViewById(R.id.vv_status);
        tv_hupyuan_price = (TextView) findViewById(R.id.tv_hupyuan_price);

        // 设置输入框
        contentEt.setHorizontallyScrolling(false);
        // With horizontal scrolling off, an unlimited line count lets long input wrap over as many
        // lines as it needs instead of scrolling sideways.
        contentEt.setMaxLines(Integer.MAX_VALUE);

    }

    /**
     * 获取商品详细信息
     */
    private void getShopInfo() {
        // Called from initView only when goodId is not "0"; the reply decides whether the goods
        // panel stays visible and whether a product card is sent.
        libraryCallBack.getShop(goodId, new ChatMessageRecallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                // 获取商品详情返回json
                ll_shop_info.setVisibility(View.VISIBLE);

                LogUtil.e("聊天商品", "聊天商品response:" + response);
                chatShopInfoBean = GsonUtils.jsonToBean(response, ChatShopInfoBean.class);
                // Without a bean or goods info nothing is rendered and no card is sent.
                if (chatShopInfoBean != null && chatShopInfoBean.getGoodsInfo() != null) {
                    initShopInfo(chatShopInfoBean);
                    CardBean cardBean = new CardBean();
                    // batchfee is read as an int with the rest of the reply; a reply whose batchfee
                    // is no whole number gives no bean. The product card is sent automatically each
                    // time the goods info loads.
                    cardBean.setBatchfee(Integer.valueOf(chatShopInfoBean.getGoodsInfo().getBatchfee()));
                    cardBean.setId(chatShopInfoBean.getGoodsInfo().getId());
                    cardBean.setPrice(chatShopInfoBean.getGoodsInfo().getPrice());
                    cardBean.setTitle(chatShopInfoBean.getGoodsInfo().getTitle());
                    cardBean.setPostfee(chatShopInfoBean.getGoodsInfo().getPostfee());
                    cardBean.setPostage(chatShopInfoBean.getGoodsInfo().getPostage());
                    cardBean.setType(chatShopInfoBean.getGoodsInfo().getType());
                    cardBean.setNum(chatShopInfoBean.getGoodsInfo().getNum());
                    cardBean.setIcon(chatShopInfoBean.getGoodsInfo().getIcon());
                    // The card travels as the JSON text of cardBean; sendCardMessage tags it as a
                    // card so it is not uploaded as a chat record.
                    sendCardMessage(GsonUtils.serializedToJson(cardBean));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ChatToastUtil.showToast(ChatActivity2.this, errorMessage);
                // A failed fetch toasts the host's message and hides the panel.
                ll_shop_info.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Goods type 0 is handled one way and every other type another: type 0 labels the button "出价",
     * shows batchfee as the price and reveals tv_hupyuan_price, while other types label it "立即购买",
     * show price and hide that view. For example type 0 with batchfee 50 shows "50". Postfee "0"
     * and "1" each pick a shipping text; any other value leaves tv_status untouched. Icon and
     * title are set only when non-empty.
     */
    private void initShopInfo(ChatShopInfoBean chatShopInfoBean) {
        if (chatShopInfoBean.getGoodsInfo() != null) {
            if (chatShopInfoBean.getGoodsInfo().getType() == 0) {
                btn_buy.setText("出价");
            } else {
                btn_buy.setText("立即购买");
            }
            if (!TextUtils.isEmpty(chatShopInfoBean.getGoodsInfo().getIcon())) {
                GlideHelper.INSTANCE.loadImage(iv_shop, chatShopInfoBean.getGoodsInfo().getIcon());
            }
            if (!TextUtils.isEmpty(chatShopInfoBean.getGoodsInfo().getTitle())) {
                tv_shop_name.setText(chatShopInfoBean.getGoodsInfo().getTitle());
            }

            if (chatShopInfoBean.getGoodsInfo().getType() == 0){
                tv_discount_price.setText("" + chatShopInfoBean.getGoodsInfo().getBatchfee());
                tv_hupyuan_price.setVisibility(View.VISIBLE);
            }else {
                tv_discount_price.setText("" + chatShopInfoBean.getGoodsInfo().getPrice());
                tv_hupyuan_price.setVisibility(View.GONE);
            }
            tv_shop_count.setText("库存:" + chatShopInfoBean.getGoodsInfo().getNum());

            if ("0".equals(chatShopInfoBean.getGoodsInfo().getPostfee())) {
                tv_status.setText("运费包邮");
            } else if ("1".equals(chatShopInfoBean.getGoodsInfo().getPostfee())) {
                tv_status.setText("运费协商");
            }

        }
    }

    /**
     * Builds the list first, then the emoji and more-menu panels, then binds the voice player to
     * this activity as both context and item listener, and last decides on the goods panel.
     */
    public void initView() {
        initConversation();
        initEmoji();
        initMoreMenu();
        VoicePlayerHelper.INSTANCE.init(this, this);
        if ("0".equals(goodId)) {

            // 不用展示商品信息
            ll_shop_info.setVisibility(View.GONE);
        } else {
            getShopInfo();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        backIv.setOnClickListener(this);
        chatVoiceIv.setOnClickListener(this);
        chatEmojiIv.setOnClickListener(this);
        chatMoreIv.setOnClickListener(this);
        group_info_iv.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        recorderVoiceView.setVoiceRecorderCallback(new RecorderVoiceView.VoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                // The recorder reports whole seconds; this turns them into milliseconds and
                // sendVoiceMessage divides back, so 5 becomes 5000 and then 5.
                sendVoiceMessage(voiceFilePath, voiceTimeLength * 1000);
            }
        });

        // Touching the list hides the keyboard and every panel; returning false lets the touch
        // still reach the list for scrolling and item clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodUtils.hideSoftInput(contentEt);
                recorderVoiceView.setVisibility(View.GONE);
                emojiRecyclerView.setVisibility(View.GONE);
                moreRecyclerView.setVisibility(View.GONE);
                return false;
            }
        });

        contentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Fires on the IME send action or a hardware Enter key; keyEvent is null for plain
                // IME actions, hence the check. The field is cleared even when sendTextMessage
                // refuses blank input.
                if (actionId == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendTextMessage(contentEt.getText().toString());
                    contentEt.setText("");
                    handled = true;
                }
                return handled;
            }
        });

        contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input hides all panels so they don't stack with the keyboard.
                if (hasFocus) {
                    recorderVoiceView.setVisibility(View.GONE);
                    emojiRecyclerView.setVisibility(View.GONE);
                    moreRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down loads the next older page from the local database.
                loadMoreMessage();
            }
        });
    }

    /**
     * Sets up the list, loads a first history page from the database, shows it and sets the title;
     * refreshData must follow initFetchHistoryMessage so the preloaded messages are included.
     */
    private void initConversation() {
        LinearLayoutManager manager = new LinearLayoutManager(this.getBaseContext());
        this.recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were switched off just above so the frequent per-row redraws during
        // sending don't cross-fade; stacking from the end keeps a short history pinned to the
        // bottom.
        manager.setStackFromEnd(true);
        this.recyclerView.setAdapter(this.chatMessageAdapter = new ChatMessageAdapter(this.getBaseContext()));
        this.chatMessageAdapter.setOnItemViewClickListener(this);
        initFetchHistoryMessage();
        refreshData();
        this.refreshTitle();
    }

    private void refreshTitle() {
        if (this.isGroupChat) {
            // Group chats show the group name, one-to-one chats the peer's nick name.
            this.title_tv.setText(toGroupName + "");
        } else {
            this.title_tv.setText(toUserNickName + "");
        }

    }

    /**
     * Re-reads the conversation's loaded messages, marks them all read and hands the adapter a
     * fixed-size list over a fresh array of them. The scroll to the last item waits 200 ms so it
     * runs after the list has laid out the new data.
     */
    private void refreshData() {
        List<EMMessage> emMessageList = this.conversation.getAllMessages();
        this.conversation.markAllMessagesAsRead();
        chatMessageAdapter.updateData(Arrays.asList(emMessageList.toArray(new EMMessage[emMessageList.size()])));
        handler.postDelayed(new Runnable() {
            public void run() {
                ChatActivity2.this.recyclerView.scrollToPosition(ChatActivity2.this.chatMessageAdapter.getAllData().size() - 1);
            }
        }, 200L);
    }

    /**
     * Tops up the loaded messages to at most pagesize from the database. Example: 3 loaded, 50
     * stored, pagesize 20 loads 17 messages older than the first loaded one. When nothing is
     * loaded msgId stays null; when every stored message is loaded, or at least 20 are, nothing
     * happens.
     */
    private void initFetchHistoryMessage() {
        List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
        }
    }

    /**
     * Latched to false once a page comes back short or empty and never set back, so later pulls
     * only stop the spinner.
     */
    boolean haveMoreData = true;
    /**
     * Cap used by initFetchHistoryMessage only; loadMoreMessage uses pageSize.
     */
    private int pagesize = 20;

    private void loadMoreMessage() {
        if (!haveMoreData) {
            swipeRefresh.setRefreshing(false);
            return;
        } else {

            List<EMMessage> messages;
            try {
                // Anchors on the oldest loaded message's id, or "" when none is loaded; any
                // exception from the database call just stops the spinner.
                messages = conversation.loadMoreMsgFromDB(conversation.getAllMessages().size() == 0 ? "" : conversation.getAllMessages().get(0).getMsgId(), pageSize);
            } catch (Exception e1) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            // Example with pageSize 20: a page of 20 leaves haveMoreData true; a page of 7 is
            // added, the list scrolls to position 6 and haveMoreData becomes false; an empty page
            // only clears the flag.
            if (messages.size() > 0) {
                chatMessageAdapter.addData(messages);
                recyclerView.scrollToPosition(messages.size() - 1);
                if (messages.size() != pageSize) {
                    haveMoreData = false;
                }
            } else {
                haveMoreData = false;
            }

            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Both entries open PictureSelector with CHOOSE_REQUEST, so onActivityResult handles gallery
     * picks and camera shots alike; the grid has four columns.
     */
    private void initMoreMenu() {
        List<MoreMenuBean> menus = new ArrayList<>();
        menus.add(new MoreMenuBean(0, R.drawable.photo_select_icon, "照片"));
        menus.add(new MoreMenuBean(1, R.drawable.take_photo_icon, "拍照"));
        moreRecyclerView.setLayoutManager(new GridLayoutManager(this.getBaseContext(), 4));
        MoreMenusAdapter moreMenusAdapter = new MoreMenusAdapter(this.getBaseContext(), menus);
        moreRecyclerView.setAdapter(moreMenusAdapter);
        moreMenusAdapter.setOnItemClickListener(new MoreMenusAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MoreMenuBean bean) {
                // Ids 0 and 1 come from the beans above; the gallery allows multiple images plus a
                // camera tile, the camera takes a single shot, and both compress.
                switch (bean.getId()) {
                    case 0:

                        PictureSelector.create(ChatActivity2.this)
                                .openGallery(PictureMimeType.ofImage())
                                .imageSpanCount(3)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .isCamera(true)
                                .compress(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case 1:
                        PictureSelector.create(ChatActivity2.this)
                                .openCamera(PictureMimeType.ofImage())
                                .compress(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for CHOOSE_REQUEST is handled; an empty or null selection sends
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                    if (medias != null && medias.size() > 0) {
                        sendImageMessage(medias);
                    }
                    break;
            }
        }
    }

    /**
     * A card is a plain text message carrying JSON; the CARD_MESSAGE ext type lets bubbleClick
     * tell it apart, and the "card" send type skips the chat record upload.
     */
    private void sendCardMessage(String content) {
        EMMessage emMessage = EMMessage.createTxtSendMessage(content, toChatUserName);
        sendMessage(emMessage, MessageTypes.CARD_MESSAGE, "card");
    }

    private void sendTextMessage(String content) {
        // Whitespace-only input is refused with a toast; otherwise the text is sent as typed,
        // untrimmed.
        if (TextUtils.isEmpty(content.trim())) {
            ChatToastUtil.showToast(this.getBaseContext(), "不能发送空消息");
        } else {
            EMMessage emMessage = EMMessage.createTxtSendMessage(content, toChatUserName);
            sendMessage(emMessage, "txt");
        }
    }

    private void sendImageMessage(List<LocalMedia> medias) {
        // Only the first picked item is sent; its compressed path is used when present, its
        // original path otherwise, with ext type "3" as for images.
        if (!TextUtils.isEmpty(medias.get(0).getCompressPath())) {
            EMMessage emMessage = EMMessage.createImageSendMessage(medias.get(0).getCompressPath(), true, toChatUserName);
            sendMessage(emMessage, String.valueOf(3), "img");
        } else {
            EMMessage emMessage = EMMessage.createImageSendMessage(medias.get(0).getPath(), true, toChatUserName);
            sendMessage(emMessage, String.valueOf(3), "img");
        }

    }

    private void sendVoiceMessage(String voiceFilePath, int length) {
        // length arrives in milliseconds and is cut to whole seconds by integer division, so 2500
        // becomes 2.
        EMMessage voiceMessage = EMMessage.createVoiceSendMessage(voiceFilePath, length / 1000, toChatUserName);
        sendMessage(voiceMessage, "audio");
    }

    /**
     * Messages sent this way carry the basic ext type.
     */
    private void sendMessage(EMMessage emMessage, String type) {
        sendMessage(emMessage, MessageTypes.BASIC_MESSAGE, type);
    }

    /**
     * 发送消息，type 为扩展消息类型（0 普通消息，3 图片消息，13 商品卡片）
     *
     * @param emMessage
     */
    private void sendMessage(EMMessage emMessage, String type, String sendType) {
        // A null message is ignored. type must parse as an int for the ext bean, and sendType
        // picks the chat record kind: "txt", "img", "audio", or "card", which is never uploaded.
        if (emMessage != null) {
            IOSChatMessageBean chatMessageBean = new IOSChatMessageBean();

            chatMessageBean.setType(Integer.valueOf(type));
            chatMessageBean.setAvatar(hyChatUser.getAvatar());
            chatMessageBean.setDisplay_name(hyChatUser.getNickName());
            chatMessageBean.setEasemob_id(hyChatUser.getChatUserName());
            // The uid comes from hyChatUser when set, else from libraryCallBack; either way it
            // must be numeric text or Integer.valueOf throws.
            if (!TextUtils.isEmpty(hyChatUser.getUserId())) {
                chatMessageBean.setUid(Integer.valueOf(hyChatUser.getUserId()));
            } else {
                chatMessageBean.setUid(Integer.valueOf(libraryCallBack.getUserId()));
            }
            // Group messages get the GroupChat type and carry the group's title and avatar;
            // one-to-one messages carry the peer's avatar, nick name and to_id instead.
            if (isGroupChat) {
                emMessage.setChatType(EMMessage.ChatType.GroupChat);
                chatMessageBean.setIs_group(true);
                chatMessageBean.setChat_title(toGroupName);
                chatMessageBean.setChat_avatar(toGroupImg);
            } else {
                chatMessageBean.setChat_avatar(toUserAvatar);
                chatMessageBean.setChat_title(toUserNickName);
                chatMessageBean.setTo_id(toUserId);
            }

            // bubbleClick and the avatar click read this attribute back through
            // MessageBean.mapToBean.
            emMessage.setAttribute("ext", GsonUtils.serializedToJson(chatMessageBean));

            // Each status callback redraws through notifyDataSetChanged, which posts to the UI
            // thread, so the SDK may call these from any thread.
            emMessage.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    // 商品卡片以外的消息上传聊天记录
                    if (!"card".equals(sendType)) {
                        // The upload happens only after the send succeeds, with the record kind
                        // given by sendType.
                        uploadChatRecorad(emMessage, sendType);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int i, String s) {
                    LogUtil.e("聊天", "聊天发消息失败: code:" + i + "error:" + s);
                    // The failure toast is posted to the UI thread; the log keeps the SDK's code
                    // and text.
                    ChatActivity2.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChatToastUtil.showToast(ChatActivity2.this, "聊天消息发送失败");
                        }
                    });
                    notifyDataSetChanged();
                }

                @Override
                public void onProgress(int i, String s) {
                    notifyDataSetChanged();
                }
            });
            // The list is refreshed right after handing off the message so it shows at once in its
            // sending state; the status callback redraws it as the status changes.
            EMClient.getInstance().chatManager().sendMessage(emMessage);
            refreshData();
            LogUtil.e("devlog", "发送聊天消息：\n ext = " + chatMessageBean.beanToMap().toString() + "\n ChatType = " + emMessage.getChatType() + "\n messageBody = " + emMessage.getBody() + "\n messageForm = " + emMessage.getFrom() + "\n messageTo = " + emMessage.getTo());
        }
    }

    /**
     * 上传单聊、群聊聊天记录
     */
    private void uploadChatRecorad(EMMessage emMessage, String sendType) {
        // Hands the host this activity, the message, the record kind and the conversation id.
        libraryCallBack.uploadChartRecord(this, emMessage, sendType, toChatUserName);
    }


    /**
     * Seven-column emoji grid; a tap appends the emoji text at the end of the input, not at the
     * cursor.
     */
    private void initEmoji() {
        List<EmojiBean> emojiBeans = EmojiDataHelper.getEmojiData();
        this.emojiRecyclerView.setLayoutManager(new GridLayoutManager(this.getBaseContext(), 7));
        EmojiAdapter emojiAdapter = new EmojiAdapter(this.getBaseContext(), emojiBeans);
        emojiRecyclerView.setAdapter(emojiAdapter);
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, EmojiBean bean) {
                contentEt.append(bean.getEmojiStringByUnicode());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            // Posts NewMessageEvent before finishing, as onBackPressed does.
            EventBus.getDefault().post(new NewMessageEvent());
            ChatActivity2.this.finish();
        } else if (id == R.id.chat_voice_iv) {
            // Storage and audio permissions are requested before the recorder opens; on grant the
            // recorder toggles while the other panels and keyboard hide, on denial the settings
            // dialog is offered.
            AndPermission.with(this)
                    .requestCode(300)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(ChatActivity2.this, rationale).show();
                        }
                    })
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                            contentEt.clearFocus();
                            InputMethodUtils.hideSoftInput(contentEt);
                            recorderVoiceView.setVisibility(recorderVoiceView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            emojiRecyclerView.setVisibility(View.GONE);
                            moreRecyclerView.setVisibility(View.GONE);
                        }


                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            AndPermission.defaultSettingDialog(ChatActivity2.this, 400).show();
                        }
                    })
                    .start();
        } else if (id == R.id.chat_emoji_iv) {
            contentEt.clearFocus();
            InputMethodUtils.hideSoftInput(contentEt);
            // Each panel button clears focus, hides the keyboard, toggles its own panel and hides
            // the other two, so these buttons leave at most one panel open.
            emojiRecyclerView.setVisibility(emojiRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            recorderVoiceView.setVisibility(View.GONE);
            moreRecyclerView.setVisibility(View.GONE);
        } else if (id == R.id.chat_more_iv) {
            contentEt.clearFocus();
            InputMethodUtils.hideSoftInput(contentEt);
            moreRecyclerView.setVisibility(moreRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            recorderVoiceView.setVisibility(View.GONE);
            emojiRecyclerView.setVisibility(View.GONE);
        } else if (id == R.id.group_info_iv) {
            // Passes toGroupId, which is set only for group chats, the only chats in which this
            // button is visible.
            libraryCallBack.goGroupInfo(this, toGroupId);
        } else if (id == R.id.btn_buy) {
            // Does nothing until goods info has loaded; type 0 goods open the pay type dialog,
            // other types the goods page.
            if (chatShopInfoBean != null && chatShopInfoBean.getGoodsInfo() != null) {
                if (chatShopInfoBean.getGoodsInfo().getType() == 0) {
                    libraryCallBack.showPayTypeDialog(this, chatShopInfoBean);
                } else {
                    libraryCallBack.toShopInfo(this, chatShopInfoBean);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Mirrors the back icon: posts NewMessageEvent and dismisses the dialog if any.
        super.onBackPressed();
        EventBus.getDefault().post(new NewMessageEvent());
        hideDialog();
    }

    private void hideDialog() {
        // Dismisses only an existing dialog and only while the activity is not finishing.
        if (dialog != null && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemViewClick(final BaseChatViewHolder viewHolder, View view, int clickType, final int position, final EMMessage emMessage) {
        // clickType 0 is a bubble tap, 1 an avatar tap, 2 a resend tap; other values do nothing.
        switch (clickType) {
            case 0:
                // 气泡点击事件
                bubbleClick(emMessage);
                break;
            case 1:
                // 头像点击事件
                Map<String, Object> map = emMessage.ext();
                // The sender's user id from ext opens their home page; when ext carries none, the
                // current user's id is used.
                MessageBean messageBean = MessageBean.mapToBean(map, emMessage);
                if (!TextUtils.isEmpty(messageBean.getUserId())) {
                    libraryCallBack.goUserHome(this, messageBean.getUserId());
                } else {
                    libraryCallBack.goUserHome(this, libraryCallBack.getUserId());
                }

                break;
            case 2:
                // The confirmation dialog needs a live window, so a finishing activity skips it.
                if (isFinishing()) {
                    return;
                }
                // 消息重发

                new EaseAlertDialog(this, R.string.resend, R.string.confirm_resend, null, new EaseAlertDialog.AlertDialogUser() {
                    @Override
                    public void onResult(boolean confirmed, Bundle bundle) {
                        if (confirmed) {
                            // resend
                            emMessage.setStatus(EMMessage.Status.CREATE);
                            // Resetting to CREATE and redrawing the row shows the message as
                            // pending again before resending.
                            chatMessageAdapter.notifyItemChanged(position);

                            emMessage.setMessageStatusCallback(new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    notifyItemChanged(position);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    notifyItemChanged(position);
                                }

                                @Override
                                public void onProgress(int i, String s) {
                                    notifyItemChanged(position);
                                }
                            });
                            // Resend goes through sendMessage, which replaces the callback set
                            // just above with its own and rebuilds ext, with the message's own
                            // ext type and chat record type.
                            String type = MessageBean.mapToBean(emMessage.ext(), emMessage).getType();
                            // Example: an image whose ext type is not the card type resends with
                            // type "3" and kind "img"; a voice message gets the basic type and
                            // "audio"; a stored card keeps the card type and "card", so it is
                            // again not uploaded.
                            sendMessage(emMessage, MessageTypes.CARD_MESSAGE.equals(type) ? MessageTypes.CARD_MESSAGE : emMessage.getType() == EMMessage.Type.IMAGE ? "3" : MessageTypes.BASIC_MESSAGE,
                                    MessageTypes.CARD_MESSAGE.equals(type) ? "card" : emMessage.getType() == EMMessage.Type.IMAGE ? "img" : emMessage.getType() == EMMessage.Type.VOICE ? "audio" : "txt");
                        }
                    }
                }, true).show();
                break;
        }
    }

    /**
     * Posts the row redraw to the UI thread so SDK callbacks can call it; position is the one
     * captured when the item was clicked.
     */
    private void notifyItemChanged(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatMessageAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * 进入相应的聊天气泡
     *
     * @param emMessage
     */
    private void bubbleClick(EMMessage emMessage) {
        // Dispatches on the ext type: the basic type goes to basicBubbleClick, the card type opens
        // the goods web page, anything else is ignored.
        Map<String, Object> map = emMessage.ext();
        MessageBean messageBean = MessageBean.mapToBean(map, emMessage);
        // 0文本 13 名片消息
        switch (messageBean.getType()) {
            case MessageTypes.BASIC_MESSAGE:
                basicBubbleClick(emMessage);
                break;

            case MessageTypes.CARD_MESSAGE:
                EMTextMessageBody txtBody = (EMTextMessageBody) emMessage.getBody();
                String json = txtBody.getMessage().trim();
                // Card text comes in two shapes: JSON containing "avatar" holds the goods under a
                // nested chatShopInfoBean key, otherwise the body itself is read as goods info;
                // either way the goods id opens the web view.
                if (json.contains("avatar")) {

                    ChatShopInfoBean goodsInfoEntity = GsonUtils.jsonToBean(GsonUtils.getStringFromJSON(json, "chatShopInfoBean"), ChatShopInfoBean.class);
                    libraryCallBack.toWebView(this, String.valueOf(goodsInfoEntity.getGoodsInfo().getId()));
                } else {
                    ChatShopInfoBean.GoodsInfoEntity goodsInfoEntity = GsonUtils.jsonToBean(json, ChatShopInfoBean.GoodsInfoEntity.class);
                    libraryCallBack.toWebView(this, String.valueOf(goodsInfoEntity.getId()));
                }

                break;
            default:
                break;
        }
    }

    /**
     * 文本图片文件点击事件
     *
     * @param emMessage
     */
    private void basicBubbleClick(EMMessage emMessage) {
        // Images open a full-screen preview of the remote URL, voice messages go to the player,
        // and location, video, file and text bubbles do nothing.
        EMMessage.Type type = emMessage.getType();
        switch (type) {
            case IMAGE:
                EMImageMessageBody imgBody = (EMImageMessageBody) emMessage.getBody();
                String url = imgBody.getRemoteUrl();
                List<LocalMedia> localMedia = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(url);
                localMedia.add(media);
                // The preview list holds just this one image, so index 0 is shown.
                PictureSelector.create(this).themeStyle(R.style.picture_default_style).openExternalPreview(0, "/DCIM/Camera", localMedia);
                break;
            case VOICE:
                VoicePlayerHelper.INSTANCE.onVoiceItemClick(emMessage);
                break;
            case LOCATION:
                break;
            case VIDEO:
                break;
            case FILE:
                break;
            case TXT:
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The voice player gets its stop call whenever the screen stops.
        VoicePlayerHelper.INSTANCE.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message listener is added here and removed in onPause, so only a resumed screen
        // receives messages; those arriving while paused are not handled here.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // Each message is matched against toChatUserName through its peer (the to field for group
        // and chat room messages, the sender otherwise), its to field or its conversation id; a
        // match on any of the three keeps it. For example a one-to-one message from u1 while
        // toChatUserName is u1 is kept, while one from another peer is skipped.
        for (EMMessage emMessage : list) {
            String username;
            if (emMessage.getChatType() == EMMessage.ChatType.GroupChat || emMessage.getChatType() == EMMessage.ChatType.ChatRoom) {
                username = emMessage.getTo();
            } else {
                username = emMessage.getFrom();
            }
            if (!username.equals(toChatUserName) && !emMessage.getTo().equals(toChatUserName) && !emMessage.conversationId().equals(toChatUserName)) {
                continue;
            }
            // Each kept message triggers a full refresh on the UI thread, which also marks
            // everything read; the single-message mark below runs on the listener's own thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });

            conversation.markMessageAsRead(emMessage.getMsgId());
        }


    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
        // Read, delivered, recalled and changed notices all redraw every row without reloading the
        // conversation.
        ChatActivity2.this.notifyDataSetChanged();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {
        ChatActivity2.this.notifyDataSetChanged();
    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {
        ChatActivity2.this.notifyDataSetChanged();
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
        ChatActivity2.this.notifyDataSetChanged();
    }

    /**
     * 刷新当前消息列表
     */
    private void notifyDataSetChanged() {
        // Wraps the adapter's full redraw in runOnUiThread, so SDK callbacks on other threads can
        // call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatMessageAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onUpdateVoiceItem(EMMessage msg) {
        // Searches from the newest message back for the one whose id matches and redraws only that
        // row; the first match ends the search, and any exception is printed rather than thrown.
        try {
            List<EMMessage> messages = this.chatMessageAdapter.getAllData();
            for (int i = messages.size() - 1; i >= 0; i--) {
                EMMessage emMessage = messages.get(i);
                if (emMessage.getMsgId().equals(msg.getMsgId())) {
                    this.chatMessageAdapter.notifyItemChanged(i);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
