/*
 * Lists every system message and lets the user open one in SystemMessageDetailActivity or delete
 * it. Start-up is a chain: the avatar request's callback builds the adapter through initAdapter,
 * and initAdapter starts the refresh layout, whose listener calls loadSystemMessage to fill the
 * list. messageBeansList keeps the last parsed reply, and item clicks and deletes index into it by
 * position. A successful delete reloads the list from the server.
 */
package com.zalviren.goods.module.message.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.module.message.adapter.SystemMessageAdapter;
import com.zalviren.goods.module.message.bean.SystemMessageBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ValidateUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageActivity extends AppBaseActivity {
  /**
   * Last parsed reply, read by position for clicks and deletes; null until the first list reply
   * arrives.
   */
  private List<SystemMessageBean> messageBeansList;
  /**
   * Null until the avatar request calls back; loadSystemMessage calls clear on it.
   */
  private SystemMessageAdapter messageAdapter;
  @BindView(R.id.refresh_layout)
  TwinklingRefreshLayout refreshLayout;
  @BindView(R.id.ry_message)
  RecyclerView ryMessage;
  @BindView(R.id.title_bar_back_icon)
  ImageView title_bar_back_icon;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_system_message_list;
  }

  @Override
  public void initView() {
    super.initView();
    StatusBarUtil.setStatusBarLightMode(SystemMessageActivity.this, mContext.getResources().getColor(R.color.white), true);
    initRefresh();
    // The adapter is only created in this request's callbacks, so the list is loaded from there.
    loadSystemMessageAvater();
    title_bar_back_icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }


  /**
   * Both branches build the same adapter, so a null or empty URL simply becomes "".
   */
  private void initAdapter(String headUrl) {
    if (!TextUtils.isEmpty(headUrl)) {
      messageAdapter = new SystemMessageAdapter(mContext, headUrl);
      ryMessage.setLayoutManager(new LinearLayoutManager(mContext));
      ryMessage.setAdapter(messageAdapter);
    } else {
      messageAdapter = new SystemMessageAdapter(mContext, "");
      ryMessage.setLayoutManager(new LinearLayoutManager(mContext));
      ryMessage.setAdapter(messageAdapter);
    }
    //刷新内容
    refreshLayout.startRefresh();
    messageAdapter.setItemClickListener(new SystemMessageAdapter.ItemClickListener() {
      @Override
      public void onClick(int pos) {
        // Opens the detail only when ValidateUtils.isValidate accepts the list; the entry's text
        // travels under the "content" extra that the detail screen reads.
        if (ValidateUtils.isValidate(messageBeansList)) {
          Intent intent = new Intent();
          intent.putExtra("content", messageBeansList.get(pos).getInfo());
          intent.setClass(mContext, SystemMessageDetailActivity.class);
          startActivity(intent);
        }
      }

      @Override
      public void delete(int pos) {
        deleteSystemMessage(pos);
      }
    });
  }

  /**
   * 刷新列表
   */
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
        loadSystemMessage();
        // The indicator closes after a fixed 500 ms, independent of the request.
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
   * 加载
   */
  private void loadSystemMessage() {
    Map<String, String> params = new HashMap<>();
    params.put("toHxId", "0");
    NetworkManager.INSTANCE.post("https://api.example/shop/api/chatlog/detailList", params, new OnRequestCallBack() {
      @Override
      public void onOk(int errcode, String response, String msg) {
        LogUtil.e("消息", "消息response：" + response);
        // The entries sit under chatLogListDetailInfoList in the reply; parsing replaces
        // messageBeansList before the adapter is refilled.
        String chatLogListDetilInoList = GsonUtils.getStringFromJSON(response, "chatLogListDetailInfoList");
        messageBeansList = GsonUtils.jsonToBeanList(chatLogListDetilInoList, new TypeToken<List<SystemMessageBean>>() {
        }.getType());
        // The list shows what the reply holds, an empty reply included.
        messageAdapter.clear();
        if (ValidateUtils.isValidate(messageBeansList)) {
          messageAdapter.addAll(messageBeansList);
        }
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        showToast(errorMessage);
      }
    });
  }

  private void loadSystemMessageAvater() {
    Map<String, String> params = new HashMap<>();
    NetworkManager.INSTANCE.post("https://api.example/shop/api/chatlog/getSysPicUrl", params, new OnRequestCallBack() {
      @Override
      public void onOk(int errcode, String response, String msg) {
        LogUtil.e("系统消息", "系统消息头像response：" + response);
        String headUrl = GsonUtils.getStringFromJSON(response, "headUrl");
        // Either way initAdapter receives a non-null string, with "" when the reply has no URL.
        if (!TextUtils.isEmpty(headUrl)) {
          initAdapter(headUrl);
        }else {
          initAdapter("");
        }
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        // On failure the adapter is built without an avatar URL and the refresh is still started,
        // so the list is loaded anyway.
        messageAdapter = new SystemMessageAdapter(mContext, "");
        ryMessage.setLayoutManager(new LinearLayoutManager(mContext));
        ryMessage.setAdapter(messageAdapter);
        refreshLayout.startRefresh();
      }
    });
  }
  /**
   * Sends the chatLogId of the entry at pos and then reloads the whole list, so the adapter and
   * messageBeansList match the server again.
   */
  private void deleteSystemMessage(int pos){
    // The progress dialog is hidden in both callbacks.
    showProgress("删除中...");
    Map<String, String> params = new HashMap<>();
    if (ValidateUtils.isValidate(messageBeansList)){
      params.put("chatLogId", messageBeansList.get(pos).getChatLogId());
    }
    NetworkManager.INSTANCE.post("https://api.example/shop/api/chatlog/delete", params, new OnRequestCallBack() {
      @Override
      public void onOk(int errcode, String response, String msg) {
        LogUtil.e("系统消息删除", "删除成功");
        hideProgress();
        showToast("删除成功");
        loadSystemMessage();
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        hideProgress();
        showToast(errorMessage);
      }
    });
  }
}
