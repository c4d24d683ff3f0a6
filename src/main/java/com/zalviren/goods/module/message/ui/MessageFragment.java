/*
 * Shows the one-to-one conversations from the EMClient chat SDK, newest first, under a pinned
 * header row for the latest system message. On every resume and every NewMessageEvent, the list is
 * rebuilt from the SDK's locally held conversations. The header's text and avatar come from two
 * separate network requests. Each stores its result in a field and calls showSystemMessage, which
 * draws only once the header views exist, so the replies and the binding may arrive in any order.
 * Tapping a conversation opens the chat screen with names read from its last message; tapping the
 * header opens SystemMessageActivity.
 */
package com.zalviren.goods.module.message.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.havi.bean.MessageBean;
import com.example.havi.event.NewMessageEvent;
import com.example.havi.ui.ChatActivity2;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseFragment;
import com.zalviren.goods.module.message.adapter.ConversationAdapter;
import com.zalviren.goods.module.message.bean.SystemMessageBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.TimeUtils;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment {
  /**
   * Created in initView; refresh dereferences it, so initView must have run before any refresh.
   */
  private ConversationAdapter mAdapter;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  @BindView(R.id.system_message_refresh_layout)
  TwinklingRefreshLayout refreshLayout;
  private RelativeLayout root;
  /**
   * Both stay null until the header is bound; the pull-refresh listener checks them before
   * reloading the system message.
   */
  private TextView time;
  private TextView message;
  Unbinder unbinder;
  @BindView(R.id.vv_status)
  View vv_status;
  private ImageView avatar;
  /**
   * Layout params of the status-bar spacer, resized in initView.
   */
  private LinearLayout.LayoutParams lp;
  /**
   * The latest system message and the avatar as last loaded; shown in the header once it is bound.
   */
  private SystemMessageBean systemMessage;
  private String headUrl;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_message;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Binds the @BindView fields to the view inflated by the base class; the Unbinder is kept for
    // onDestroyView.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Any exception from unbinding or from unregistering with EventBus is caught and dropped;
    // super has already run.
    try {
      unbinder.unbind();
      EventBus.getDefault().unregister(this);
    } catch (Exception e) {

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The conversation list is rebuilt synchronously, while the two system-message loads finish
    // later on their own callbacks.
    refresh();
    loadSystemMessage();
    loadSystemMessageAvater();
  }

  /**
   * Delivered on the main thread, so refresh can touch the adapter directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNewMessageEvent(NewMessageEvent messageEvent) {
    refresh();
  }

  private void initRefresh() {
    final SinaRefreshView headerView = new SinaRefreshView(mContext);
    headerView.setArrowResource(R.mipmap.refresh_arrow);
    TextView tv = (TextView) headerView.findViewById(R.id.tv);
    tv.setTextSize(14);
    refreshLayout.setHeaderView(headerView);
    refreshLayout.setEnableLoadmore(false);
    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
        Log.e("TAG", "上拉刷新");
        refresh();
        // Only the message text is reloaded here, and only once the header has been bound; the
        // avatar URL is fetched again only on resume.
        if (time != null && message != null) {
          loadSystemMessage();
        }
        // The indicator closes after a fixed 500 ms whether or not the request has finished.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshLayout.finishRefreshing();
          }
        }, 500);
      }
    });
  }

  /**
   * Replaces the adapter's whole content with a freshly sorted snapshot; nothing is merged.
   */
  public void refresh() {
    List<EMConversation> emConversationList = loadConversationList();
    mAdapter.clear();
    mAdapter.addAll(emConversationList);
  }

  protected List<EMConversation> loadConversationList() {
    // get all conversations
    Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
    List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
    // The map is iterated under its own monitor, so other code that locks it cannot change it
    // mid-loop.
    synchronized (conversations) {
      for (EMConversation conversation : conversations.values()) {
        // Group and empty conversations are dropped; skipping empty ones also means getLastMessage
        // is only called where a message exists. Each pair is keyed by its last message's time.
        if (!conversation.isGroup() && conversation.getAllMessages().size() != 0) {
          sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
        }
      }
    }
    // If sorting throws, the trace is printed and the list comes back in the map's iteration
    // order.
    try {
      sortConversationByLastChatTime(sortList);
    } catch (Exception e) {
      e.printStackTrace();
    }
    List<EMConversation> list = new ArrayList<EMConversation>();
    for (Pair<Long, EMConversation> sortItem : sortList) {
      list.add(sortItem.second);
    }
    return list;
  }

  /**
   * sort conversations according time stamp of last message, newest first
   *
   * @param conversationList
   */
  private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
    Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
      @Override
      public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

        // Times are compared by value. For example, with con1 at 100 and con2 at 200 this returns
        // 1, so the conversation at 200 is placed first.
        if (con1.first.equals(con2.first)) {
          return 0;
        } else if (con2.first > con1.first) {
          return 1;
        } else {
          return -1;
        }
      }
    });
  }

  @Override
  protected void initView() {
    // Paired with the unregister in onDestroyView.
    EventBus.getDefault().register(this);
    lp = (LinearLayout.LayoutParams) vv_status.getLayoutParams();
    // Sizes the spacer view to the status bar height so the content starts below it.
    lp.height = StatusBarUtil.getStatusBarHeight(mContext);
    vv_status.setLayoutParams(lp);
    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    recyclerView.setAdapter(mAdapter = new ConversationAdapter(mContext));
    initRefresh();
    mAdapter.setOnItemRootClickListener(new ConversationAdapter.OnItemRootClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        EMConversation conversation = mAdapter.getItem(position);
        EMMessage last = conversation.getLastMessage();
        Map<String, Object> map = last.ext();
        // Names and avatars come from the extension map of the conversation's last message, not
        // from the conversation itself.
        MessageBean bean = MessageBean.mapToBean(map, last);
        if (last.getChatType() == EMMessage.ChatType.GroupChat) {
          ChatActivity2.startActivityGroup(getActivityContext(), conversation.conversationId(), bean.getGroupName(), bean.getGroupAvatar(), conversation.conversationId());
        } else {
          // Which pair of fields is used depends on whether that last message was received or
          // sent. In both cases the conversation id is passed as the chat target, with "0" as the
          // last argument.
          if (last.direct() == EMMessage.Direct.RECEIVE) {
            ChatActivity2.startActivity(getActivityContext(), conversation.conversationId(), bean.getNickName(), bean.getAvatar(), conversation.conversationId(),"0");
          } else {
            ChatActivity2.startActivity(getActivityContext(), conversation.conversationId(), bean.getToNickName(), bean.getToAvatar(), conversation.conversationId(),"0");
          }
        }
      }
    });
    refreshLayout.startRefresh();
    // The header's views are created and bound by the adapter later, so all access to them goes
    // through fields set in onBindView.
    mAdapter.addHeader(new RecyclerArrayAdapter.ItemView() {
      @Override
      public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_system_messsage, null);
      }

      @Override
      public void onBindView(View headerView) {
        // Kept in fields so that the loaders, via showSystemMessage, can update the header after
        // binding.
        root = (RelativeLayout) headerView.findViewById(R.id.root);
        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        TextView name = (TextView) headerView.findViewById(R.id.name);
        time = (TextView) headerView.findViewById(R.id.time);
        message = (TextView) headerView.findViewById(R.id.message);
        name.setText("系统消息");
        root.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            startActivity(SystemMessageActivity.class);
          }
        });
        // Shows whatever either request delivered before the header existed.
        showSystemMessage();
      }
    });


  }

  /**
   * 加载
   */
  private void loadSystemMessage() {
    Map<String, String> params = new HashMap<>();
    params.put("toHxId", "0");
    // Same request and parsing as SystemMessageActivity.loadSystemMessage, except that only the
    // newest entry is kept here.
    NetworkManager.INSTANCE.post("https://api.example/shop/api/chatlog/detailList", params, new OnRequestCallBack() {
      @Override
      public void onOk(int errcode, String response, String msg) {
        LogUtil.e("消息", "消息response：" + response);
        // The reply's chatLogListDetailInfoList field holds the JSON array that is then parsed
        // into beans.
        String chatLogListDetilInoList = GsonUtils.getStringFromJSON(response, "chatLogListDetailInfoList");
        List<SystemMessageBean> messageBeansList = GsonUtils.jsonToBeanList(chatLogListDetilInoList, new TypeToken<List<SystemMessageBean>>() {
        }.getType());
        // Only the first entry is shown in the header; with none the header hides.
        systemMessage = messageBeansList.size() > 0 ? messageBeansList.get(0) : null;
        showSystemMessage();
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        showToast(errorMessage);
      }
    });
  }

  /**
   * The avatar URL has its own request. A failure is ignored, so headUrl keeps its previous value,
   * which is null before the first success.
   */
  private void loadSystemMessageAvater() {
    Map<String, String> params = new HashMap<>();
    NetworkManager.INSTANCE.post("https://api.example/shop/api/chatlog/getSysPicUrl", params, new OnRequestCallBack() {
      @Override
      public void onOk(int errcode, String response, String msg) {
        LogUtil.e("系统消息", "系统消息头像response：" + response);
        // Stored even if the header has not been bound yet; showSystemMessage reads it when
        // binding happens.
        headUrl = GsonUtils.getStringFromJSON(response, "headUrl");
        showSystemMessage();
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
      }
    });
  }

  /**
   * The header's views exist only once it is bound (not while the tab is hidden), so what arrived
   * earlier is shown from onBindView.
   */
  private void showSystemMessage() {
    if (root == null) {
      return;
    }
    // The whole header row is hidden when there is no message, though the avatar is still loaded
    // below.
    root.setVisibility(systemMessage != null ? View.VISIBLE : View.GONE);
    if (systemMessage != null) {
      message.setText(systemMessage.getInfo());
      time.setText(TimeUtils.getTimeStr(systemMessage.getChatTime()));
    }
    // A null URL leaves whatever image the avatar view already shows.
    if (headUrl != null) {
      GlideHelper.INSTANCE.loadImage(avatar, headUrl);
    }
  }
}
