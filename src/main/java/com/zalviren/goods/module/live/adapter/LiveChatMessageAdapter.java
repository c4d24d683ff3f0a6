/*
 * Adapts live-room chat events to single-line text rows, choosing the wording from each event's
 * type. A text message shows the sender's nickname, a colon and the content. Enter and leave
 * events show the nickname followed by a fixed notice.
 */
package com.zalviren.goods.module.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.live.bean.LiveChatBean;
import com.zalviren.goods.module.live.constant.LiveConstant;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

/**
 * 直播间聊天消息
 *
 */

public class LiveChatMessageAdapter extends RecyclerArrayAdapter<LiveChatBean> {
    private Context context;

    public LiveChatMessageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params of the item's root view are not applied when
        // inflating.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.live_item_chat_list, null));
    }

    public class ViewHolder extends BaseViewHolder<LiveChatBean> {

        private TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
        }

        @Override
        public void setData(LiveChatBean data) {
            super.setData(data);
            if (data != null) {
                switch (data.getType()) {
                    case LiveConstant.LIVE_TXT:
                        // getContent() must not be null for text messages, since toString is
                        // called on it.
                        tv_content.setText(data.getFromNickName() + ":" + data.getContent().toString());
                        break;
                    case LiveConstant.LIVE_QUIT_ROOM:
                        tv_content.setText(data.getFromNickName() + "退出了直播间");
                        break;
                    case LiveConstant.LIVE_ENTER_ROOM:
                        tv_content.setText(data.getFromNickName() + "进入了直播间");
                        break;
                    // Other types set no text, so a reused holder keeps the text it showed before.
                    default:
                        break;
                }
            }
        }
    }
}
