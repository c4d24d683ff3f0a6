/*
 * Binds Hyphenate chat conversations to list rows. Each row is built from the conversation's last
 * message and from the MessageBean decoded from that message's ext map. setData fills the row
 * through updateUI and then wires two clicks. The delete button removes the conversation from the
 * chat manager and from this adapter, then posts a NewMessageEvent on EventBus. A tap on the root
 * is passed to the OnItemRootClickListener with the row's data position, if a listener is set.
 */
package com.zalviren.goods.module.message.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.havi.bean.MessageBean;
import com.example.havi.event.NewMessageEvent;
import com.example.havi.helper.GlideHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zalviren.goods.R;
import com.zalviren.goods.utils.TimeUtils;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ConversationAdapter extends RecyclerArrayAdapter<EMConversation> {
	public ConversationAdapter(Context context) {
		super(context);
	}

	public interface  OnItemRootClickListener{
		void onItemClick(View view,int position);
	}

	/**
	 * Optional; root taps are ignored while it is null.
	 */
	OnItemRootClickListener clickListener;

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.message_item_conversation, parent, false));
	}

	public void setOnItemRootClickListener(OnItemRootClickListener clickListener){
		this.clickListener = clickListener;
	}

	/**
	 * Views are looked up once per holder and reused for every conversation bound to it.
	 */
	class ViewHolder extends BaseViewHolder<EMConversation>{

		/**
		 * 头像
		 */
		ImageView avatar_iv;
		/**
		 * 未读消息条数
		 */
		TextView unread_msg_number_tv;
		/**
		 * 聊天的名字
		 */
		TextView name_tv;
		/**
		 * 会话时间
		 */
		TextView time_tv;
		/**
		 * 消息失败标示
		 */
		ImageView msg_state_iv;
		/**
		 * @someone 提示
		 */
		TextView mentioned_tv;
		/**
		 * 消息类容
		 */
		TextView message_tv;

		TextView btnDelete;

		View root;

		public ViewHolder(View itemView) {
			super(itemView);
			avatar_iv = (ImageView) itemView.findViewById(R.id.avatar);
			unread_msg_number_tv = (TextView) itemView.findViewById(R.id.unread_msg_number);
			name_tv = (TextView) itemView.findViewById(R.id.name);
			time_tv = (TextView) itemView.findViewById(R.id.time);
			msg_state_iv = (ImageView) itemView.findViewById(R.id.msg_state);
			mentioned_tv = (TextView) itemView.findViewById(R.id.mentioned);
			message_tv = (TextView) itemView.findViewById(R.id.message);
			btnDelete = itemView.findViewById(R.id.btnDelete);
			root = itemView.findViewById(R.id.root);
		}

		@Override
		public void setData(final EMConversation conversation) {
			updateUI(conversation);
			//删除会话
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The conversation is dropped from the SDK first, then from this adapter, and
					// the event is posted last, after both removals.
					EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(),false);
					ConversationAdapter.this.remove(conversation);
					EventBus.getDefault().post(new NewMessageEvent());
				}
			});
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ConversationAdapter.this.clickListener != null){
						ConversationAdapter.this.clickListener.onItemClick(view,getDataPosition());
					}
				}
			});
		}

		/**
		 * From the ext map on, every step reads lastMessage without a check, so the conversation
		 * passed in must have a last message.
		 */
		private void updateUI(EMConversation conversation){
			EMMessage lastMessage = conversation.getLastMessage();// 获取conversation的最后一条消息
			conversation.conversationId();
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
			// when the count drops to 0.
			if (conversation.getUnreadMsgCount() > 0) {
				// 显示与此用户的消息未读数
				unread_msg_number_tv.setText(String.valueOf(conversation.getUnreadMsgCount()));
				unread_msg_number_tv.setVisibility(View.VISIBLE);
			} else {
				unread_msg_number_tv.setVisibility(View.INVISIBLE);
			}
			Map<String, Object> map = lastMessage.ext();
			MessageBean messageBean = MessageBean.mapToBean(map,lastMessage);
			{
				// mapToBean can hand back null; an empty MessageBean keeps the getters below
				// usable.
				if (messageBean == null){
					messageBean = new MessageBean();
				}
			}

			// Group chats show the group's avatar and name. One-to-one chats show the other party,
			// taken from the sender fields on a received message and from the to-fields on a sent
			// one.
			if (lastMessage.getChatType() == EMMessage.ChatType.GroupChat) {
				GlideHelper.INSTANCE.loadCircleImage(avatar_iv,""+messageBean.getGroupAvatar());
				name_tv.setText(""+messageBean.getGroupName());
			} else {
				if(lastMessage.direct() == EMMessage.Direct.RECEIVE){
					GlideHelper.INSTANCE.loadCircleImage(avatar_iv,""+messageBean.getAvatar());
					name_tv.setText(""+messageBean.getNickName());
				}else {
					GlideHelper.INSTANCE.loadCircleImage(avatar_iv,""+messageBean.getToAvatar());
					name_tv.setText(""+messageBean.getToNickName());
				}
			}
			String digest = "";
			// The ext type picks the digest: "13" gets a fixed product label, "0" is summarised by
			// the SDK body type, and any other type leaves the digest empty. Example: type "0"
			// with a TXT body shows the text itself, and with an IMAGE body shows the image label.
			switch (messageBean.getType()){
				case "13":
					if (lastMessage.direct() == EMMessage.Direct.RECEIVE){
						digest = "[咨询的商品]";
					}else {
						digest = "[咨询的商品]";
					}
					break;
				case "0":
					switch (lastMessage.getType()) {
						case LOCATION: // 位置消息
							if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
								// "来自"+message.getFrom()+"的位置"
								digest = "[" + lastMessage.getFrom() + "的位置]";
							} else {
								// "你发送的位置"
								digest = "[我的位置]";
							}
							break;
						case IMAGE: // 图片消息
							//"图片"
							digest = "[图片]";
							break;
						case VOICE:// 语音消息
							digest = "[语音]";
							break;
						case VIDEO: // 视频消息
							digest = "[视频]";
							break;
						case TXT: // 文本消息
							EMTextMessageBody txtBody = (EMTextMessageBody) lastMessage.getBody();
							digest = txtBody.getMessage();
							break;
						case FILE: // 普通文件消息
							digest = "[文件]";
							break;
						default:
							Log.e("zjw", "error, unknow type");
							break;
					}
					break;
				default:
					break;
			}
			message_tv.setText(digest);
			time_tv.setText(TimeUtils.getTimeStr(lastMessage.getMsgTime()));
			// The failure mark shows only for a message this user sent whose status is FAIL; GONE
			// in every other case frees its space.
			if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
				msg_state_iv.setVisibility(View.VISIBLE);
			} else {
				msg_state_iv.setVisibility(View.GONE);
			}
		}
	}
}
