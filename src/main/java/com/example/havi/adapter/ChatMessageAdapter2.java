/*
 * Binds a list of chat messages from the Hyphenate SDK into a RecyclerView. Each row's layout
 * comes from the message's content type and direction. Every bind fills the row in four passes:
 * the timestamp, avatar, nickname and sent-message receipt markers; the send status or read ack;
 * the content; and the click handlers. The adapter owns the message list, which updateData
 * replaces and addData prepends to, and both refresh every row. One voiceAnimation field is shared
 * by all voice rows and holds the animation most recently started.
 */
package com.example.havi.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.havi.R;
import com.example.havi.bean.IOSChatMessageBean;
import com.example.havi.helper.EaseChatRowVoicePlayer;
import com.example.havi.helper.GlideHelper;
import com.example.havi.helper.MessageTypes;
import com.example.havi.ui.chatitem.BaseChatViewHolder;
import com.example.havi.ui.chatitem.CardViewHolder;
import com.example.havi.ui.chatitem.FileViewHolder;
import com.example.havi.ui.chatitem.ImageViewHolder;
import com.example.havi.ui.chatitem.LocationViewHolder;
import com.example.havi.ui.chatitem.TextViewHolder;
import com.example.havi.ui.chatitem.VideoViewHolder;
import com.example.havi.ui.chatitem.VoiceViewHolder;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter2 extends RecyclerView.Adapter<BaseChatViewHolder> {

    private Context context;
    /**
     * Owned by the adapter. updateData copies elements into it instead of keeping the caller's
     * list, so later edits to that list don't show until the next update. getAllData returns this
     * live list itself.
     */
    private List<EMMessage> allData = new ArrayList<>();

    /**
     * Holds the animation started by the most recent startVoicePlayAnimation call, across all
     * rows. stopVoicePlayAnimation stops and clears this one animation, whatever holder it is
     * passed.
     */
    AnimationDrawable voiceAnimation;
    /**
     * Must be set through setOnItemViewClickListener before any row is clicked, because the click
     * handlers call it directly.
     */
    OnItemViewClickListener listener;

    public ChatMessageAdapter2(Context context) {
        this.context = context;
    }

    public List<EMMessage> getAllData(){
        return allData;
    }

    /**
     * Replaces every message with the given list's contents, in order, and redraws all rows. An
     * empty list clears the chat.
     */
    public void updateData(List<EMMessage> list) {
        allData.clear();
        allData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inserts the given messages ahead of the current first one and keeps their order: existing
     * [c, d] plus [a, b] becomes [a, b, c, d]. The full refresh rebinds every row, so timestamps
     * and the positions captured by click handlers are recomputed.
     */
    public void addData(List<EMMessage> list) {
        allData.addAll(0, list);
        notifyDataSetChanged();
    }

    @Override
    public @NonNull
    BaseChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private BaseChatViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Each case pairs a holder subclass with a send or receive layout. The holder class chosen
        // here is the one the content-binding methods later cast the holder to, so the two must
        // stay in step.
        BaseChatViewHolder itemHolder = null;

        // even types are received messages, odd types are sent ones (cards excepted)
        switch (viewType) {
            case MessageTypes.TXT_RECEIVE:
                itemHolder = new TextViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_txt_receive, parent, false));
                break;
            case MessageTypes.TXT_SEND:
                itemHolder = new TextViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_txt_send, parent, false));
                break;
            case MessageTypes.IMAGE_RECEIVE:
                itemHolder = new ImageViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_image_receive, parent, false));
                break;
            case MessageTypes.IMAGE_SEND:
                itemHolder = new ImageViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_image_send, parent, false));
                break;
            case MessageTypes.VOICE_RECEIVE:
                itemHolder = new VoiceViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_voice_receive, parent, false));
                break;
            case MessageTypes.VOICE_SEND:
                itemHolder = new VoiceViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_voice_send, parent, false));
                break;
            case MessageTypes.VIDEO_RECEIVE:
                itemHolder = new VideoViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_video_receive, parent, false));
                break;
            case MessageTypes.VIDEO_SEND:
                itemHolder = new VideoViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_video_send, parent, false));
                break;
            case MessageTypes.FILE_RECEIVE:
                itemHolder = new FileViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_file_receive, parent, false));
                break;
            case MessageTypes.FILE_SEND:
                itemHolder = new FileViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_file_send, parent, false));
                break;
            case MessageTypes.LOCATION_RECEIVE:
                itemHolder = new LocationViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_location_receive, parent, false));
                break;
            case MessageTypes.LOCATION_SEND:
                itemHolder = new LocationViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_location_send, parent, false));
                break;
            case MessageTypes.CARD_SEND:
                itemHolder = new CardViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_card_send, parent, false));
                break;
            case MessageTypes.CARD_RECEIVE:
                itemHolder = new CardViewHolder(
    LayoutInflater.from(context).inflate(R.layout.item_card_receive, parent, false));
                break;
        }
        return itemHolder;
    }

    @Override
    public int getItemViewType(int position) {

        // Starts from TXT_RECEIVE, so a message type that getBasicMessageType doesn't handle gets
        // the received-text layout.
        int type = MessageTypes.TXT_RECEIVE;
        EMMessage emMessage = allData.get(position);
        type = getBasicMessageType(type, emMessage);
        return type;
    }

    /**
     * Maps content type and direction to a view type. Any direction other than RECEIVE gets the
     * send variant, so an IMAGE message whose direct() is SEND yields IMAGE_SEND. Types without a
     * case return the incoming value unchanged.
     */
    private int getBasicMessageType(int type, EMMessage emMessage) {
        switch (emMessage.getType()) {

            case TXT:
                type = emMessage.direct() == EMMessage.Direct.RECEIVE ?
                        MessageTypes.TXT_RECEIVE : MessageTypes.TXT_SEND;
                break;
            case IMAGE:
                type = emMessage.direct() == EMMessage.Direct.RECEIVE ?
                        MessageTypes.IMAGE_RECEIVE : MessageTypes.IMAGE_SEND;
                break;
            case VOICE:
                type = emMessage.direct() == EMMessage.Direct.RECEIVE ?
                        MessageTypes.VOICE_RECEIVE : MessageTypes.VOICE_SEND;
                break;
            case VIDEO:
                type = emMessage.direct() == EMMessage.Direct.RECEIVE ?
                        MessageTypes.VIDEO_RECEIVE : MessageTypes.VIDEO_SEND;
                break;
            case LOCATION:
                type = emMessage.direct() == EMMessage.Direct.RECEIVE ?
                        MessageTypes.LOCATION_RECEIVE : MessageTypes.LOCATION_SEND;
                break;
            case FILE:
                type = emMessage.direct() == EMMessage.Direct.RECEIVE ?
                        MessageTypes.FILE_RECEIVE : MessageTypes.FILE_SEND;
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return allData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseChatViewHolder holder, final int position) {

        // All four steps run on every bind, including when a recycled holder is rebound. Each step
        // must therefore set every view it touches in both branches, or state left over from the
        // previous message shows through.
        final EMMessage emMessage = allData.get(position);
        setUpBaseView(holder, position, emMessage);
        updateMessageStatus(holder, emMessage, position);
        setUpMessageContent(holder, emMessage, position);
        setUpClickListener(holder, emMessage, position);
    }

    /**
     * Reports clicks with a click type: 0 for the bubble, 1 for the avatar and 2 for the status
     * icon. The status handler is attached only for sent messages. Position and message are
     * captured at bind time.
     */
    private void setUpClickListener(final BaseChatViewHolder holder, final EMMessage message, final int position) {

        holder.bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemViewClick(holder, v, 0,position,message);
            }
        });

        holder.userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemViewClick(holder, v, 1, position,message);
            }
        });

        if (message.direct() == EMMessage.Direct.SEND) {
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemViewClick(holder, v, 2, position,message);
                }
            });
        }
    }

    /**
     * Builds an IOSChatMessageBean from the message's ext map, then hands the type-specific
     * filling to setUpBasicMessageContent.
     */
    private void setUpMessageContent(@NonNull BaseChatViewHolder holder, EMMessage emMessage, int position) {

        Map<String, Object> ext = emMessage.ext();
        IOSChatMessageBean iosChatMessageBean = IOSChatMessageBean.mapToBean(ext, emMessage);

        setUpBasicMessageContent(holder, emMessage);
    }

    private void setUpBasicMessageContent(@NonNull BaseChatViewHolder holder, EMMessage emMessage) {

        // Casts the holder to the subclass that createItemViewHolder made for this type. VIDEO,
        // LOCATION and FILE rows get no content set here.
        switch (emMessage.getType()) {

            case TXT:
                EMTextMessageBody txtBody = (EMTextMessageBody) emMessage.getBody();
                ((TextViewHolder) holder).contentView.setText(txtBody.getMessage());
                break;
            case IMAGE:
                loadImage(holder, emMessage);
                break;
            case VOICE:
                loadVoice(holder, emMessage);
                break;
            case VIDEO:
                break;
            case LOCATION:
                break;
            case FILE:
                break;
        }
    }

    /**
     * Fills a voice row with the duration label, the icon for its direction and the progress
     * spinner. Received clips also get an unread dot. Finally it starts or stops the playing
     * animation, depending on whether the shared player is playing this clip.
     */
    private void loadVoice(BaseChatViewHolder holder, EMMessage emMessage) {

        VoiceViewHolder voiceViewHolder = (VoiceViewHolder) holder;
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) emMessage.getBody();
        // A length of 5 shows as 5 followed by a double quote mark. Zero or less hides the label
        // but keeps its space, since INVISIBLE is used rather than GONE.
        int len = voiceBody.getLength();
        if (len > 0) {
            voiceViewHolder.voiceLengthView.setText(voiceBody.getLength() + "\"");
            voiceViewHolder.voiceLengthView.setVisibility(View.VISIBLE);
        } else {
            voiceViewHolder.voiceLengthView.setVisibility(View.INVISIBLE);
        }

        if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            if (emMessage.isListened()) {
                // hide the unread icon
                voiceViewHolder.readStatusView.setVisibility(View.INVISIBLE);
            } else {
                voiceViewHolder.readStatusView.setVisibility(View.VISIBLE);

            }
            // For received clips the spinner shows during DOWNLOADING or PENDING only when the
            // client options enable automatic thumbnail download. Otherwise it stays hidden.
            if (voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                    voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                if (EMClient.getInstance().getOptions().getAutodownloadThumbnail()) {
                    voiceViewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    voiceViewHolder.progressBar.setVisibility(View.INVISIBLE);
                }

            } else {
                voiceViewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            // Sent clips show the spinner during DOWNLOADING or PENDING whatever the client
            // options say.
            if (voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                    voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                voiceViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                voiceViewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.ease_chatto_voice_playing);
        }

        // Matching on message id rather than on the holder lets a recycled row resume the
        // animation when it is rebound to the clip that is still playing.
        EaseChatRowVoicePlayer voicePlayer = EaseChatRowVoicePlayer.getInstance(context);
        if (voicePlayer.isPlaying() && (emMessage.getMsgId().equals(voicePlayer
                .getCurrentPlayingId()))) {
            startVoicePlayAnimation(voiceViewHolder, emMessage);
        } else {
            stopVoicePlayAnimation(voiceViewHolder,emMessage);
        }
    }

    /**
     * The drawables set here must be animation lists, because getDrawable is cast to
     * AnimationDrawable. Playing a received clip also hides its unread dot.
     */
    public void startVoicePlayAnimation(VoiceViewHolder holder, EMMessage message) {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            holder.voiceImageView.setImageResource(R.drawable.voice_from_icon);
        } else {
            holder.voiceImageView.setImageResource(R.drawable.voice_to_icon);
        }
        // start the playing animation
        voiceAnimation = (AnimationDrawable) holder.voiceImageView.getDrawable();
        voiceAnimation.start();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            holder.readStatusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the animation last started, if there is one, then restores the static icon for the
     * message's direction.
     */
    public void stopVoicePlayAnimation(VoiceViewHolder holder, EMMessage message) {
        // stop the playing animation
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation = null;
        }

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            holder.voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            holder.voiceImageView.setImageResource(R.drawable.ease_chatto_voice_playing);
        }

    }

    /**
     * Hides the progress and percentage views, then loads the image through GlideHelper with 500,
     * 500. Sent messages load from getLocalUrl and received ones from getRemoteUrl.
     */
    private void loadImage(BaseChatViewHolder holder, EMMessage emMessage) {

        ImageViewHolder imageHolder = ((ImageViewHolder) holder);
        EMImageMessageBody imageBody = (EMImageMessageBody) emMessage.getBody();
        imageHolder.progressBar.setVisibility(View.GONE);
        imageHolder.percentageView.setVisibility(View.GONE);
        if (emMessage.direct() == EMMessage.Direct.SEND) {
            GlideHelper.INSTANCE.loadImage(((ImageViewHolder) holder).imageView,
                    imageBody.getLocalUrl(), 500, 500);
        } else {
            GlideHelper.INSTANCE.loadImage(((ImageViewHolder) holder).imageView,
                    imageBody.getRemoteUrl(), 500, 500);
        }
    }

    /**
     * For sent messages, CREATE and INPROGRESS show the spinner, SUCCESS hides both spinner and
     * error icon, and FAIL shows only the error icon. Received one-to-one messages not yet acked
     * send a read ack during bind. Group and chat-room messages send none, and a
     * HyphenateException is only printed.
     */
    private void updateMessageStatus(BaseChatViewHolder holder, EMMessage emMessage,int position) {

        if (emMessage.direct() == EMMessage.Direct.SEND) {
            switch (emMessage.status()) {
                case CREATE:
                    onMessageCreate(holder);
                    break;
                case SUCCESS:
                    onMessageSuccess(holder);
                    break;
                case FAIL:
                    onMessageError(holder);
                    break;
                case INPROGRESS:
                    onMessageInProgress(holder);
                    break;
            }
        } else if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
            // for receiver, send the read ack here
            if (!emMessage.isAcked() && emMessage.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(emMessage.getFrom(), emMessage.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onMessageCreate(BaseChatViewHolder holder) {

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.GONE);
    }

    private void onMessageSuccess(BaseChatViewHolder holder) {

        holder.progressBar.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
    }

    private void onMessageError(BaseChatViewHolder holder) {

        holder.progressBar.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.VISIBLE);
    }

    private void onMessageInProgress(BaseChatViewHolder holder) {

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.GONE);
    }

    private void setUpBaseView(@NonNull BaseChatViewHolder holder, int position, EMMessage emMessage) {

        if (emMessage.direct() == EMMessage.Direct.SEND) {
            // show delivered or acked or read status for message you send
            boolean isDeliverAcked = EMClient.getInstance().getOptions().getRequireDeliveryAck();
            // The delivered marker is touched only when the client options require delivery acks.
            if (isDeliverAcked) {
                if (emMessage.isDelivered()) {
                    holder.deliveredView.setVisibility(View.VISIBLE);
                } else {
                    holder.deliveredView.setVisibility(View.INVISIBLE);
                }
            }

            // Runs after the delivered check, so a read ack overrides it. A message that is both
            // delivered and acked ends with only ackedView visible.
            boolean isAckRequired = EMClient.getInstance().getOptions().getRequireAck();
            if (isAckRequired) {
                if (emMessage.isAcked()) {
                    if (holder.deliveredView != null) {
                        holder.deliveredView.setVisibility(View.INVISIBLE);
                    }
                    holder.ackedView.setVisibility(View.VISIBLE);
                } else {
                    holder.ackedView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The first row always shows its time. Later rows hide it when DateUtils.isCloseEnough
        // judges the gap to the previous message short, so a burst of messages shares one
        // timestamp.
        if (position == 0) {
            holder.timeStampView.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
            holder.timeStampView.setVisibility(View.VISIBLE);
        } else {
            // show time stamp unless the last message is close enough in time
            EMMessage prevMessage = allData.get(position - 1);
            if (prevMessage != null && DateUtils.isCloseEnough(emMessage.getMsgTime(), prevMessage.getMsgTime())) {
                holder.timeStampView.setVisibility(View.GONE);
            } else {
                holder.timeStampView.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                holder.timeStampView.setVisibility(View.VISIBLE);
            }
        }

        // Avatar and nickname are read from the ext map through IOSChatMessageBean. Group and
        // chat-room rows show getChat_title as the nickname.
        Map<String, Object> ext = emMessage.ext();
        IOSChatMessageBean iosChatMessageBean = IOSChatMessageBean.mapToBean(ext,emMessage);
        GlideHelper.INSTANCE.loadCircleImage(holder.userAvatarView, iosChatMessageBean.getAvatar());

        // group message, show nick name
        if (emMessage.getChatType() == EMMessage.ChatType.GroupChat || emMessage.getChatType() == EMMessage.ChatType.ChatRoom) {
            if (holder.usernickView != null) {
                holder.usernickView.setVisibility(View.VISIBLE);
                holder.usernickView.setText(iosChatMessageBean.getChat_title());
            }
        } else {
            // normal chat, hide nick name
            holder.usernickView.setVisibility(View.GONE);
        }
    }


    public interface OnItemViewClickListener {

        void onItemViewClick(BaseChatViewHolder holder, View view, int clickType,int position,EMMessage message);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.listener = onItemViewClickListener;
    }
}
