/*
 * Shows a list of Hyphenate EMMessage objects in a RecyclerView, one row per message.
 * getItemViewType reads each message's ext map through MessageBean to tell a basic message from a
 * card message, then combines the body type and direction into a view type. createItemViewHolder
 * inflates a send or receive layout for that type. onBindViewHolder runs four steps: timestamp,
 * avatar, nickname and delivery marks; send status or a read acknowledgement; body content; and
 * click listeners that forward to OnItemViewClickListener. All of these share allData, and the
 * timestamp step compares each message with the one before it.
 */
package com.example.havi.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.havi.R;
import com.example.havi.bean.CardBean;
import com.example.havi.bean.ChatShopInfoBean;
import com.example.havi.bean.MessageBean;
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
import com.example.havi.util.GsonUtils;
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

public class ChatMessageAdapter extends RecyclerView.Adapter<BaseChatViewHolder> {

    /**
     * Kept in display order from top to bottom; setUpBaseView treats the entry at position - 1 as
     * the message shown just above the current one.
     */
    private List<EMMessage> allData = new ArrayList<>();
    /**
     * Used to inflate every row layout and to get the shared voice player in loadVoice.
     */
    private Context context;

    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it reach the rows
     * only after a notify call.
     */
    public List<EMMessage> getAllData() {
        return allData;
    }


    /**
     * Clears and refills the same list object instead of replacing it, so a list obtained earlier
     * from getAllData keeps pointing at the adapter's data.
     */
    public void updateData(List<EMMessage> emMessageList) {
        allData.clear();
        allData.addAll(emMessageList);
        notifyDataSetChanged();
    }

    /**
     * Prepends, for example older history: a current list [C, D] plus [A, B] becomes [A, B, C, D].
     * Every position shifts, and the old first row may now lose its timestamp to its new
     * predecessor, so the whole list is rebound rather than just the inserted range.
     */
    public void addData(List<EMMessage> emMessageList) {
        allData.addAll(0, emMessageList);
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public BaseChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Maps each of the fourteen view types to a layout and holder class; the send and receive
     * variants share a holder class but use different layouts. getItemViewType only produces
     * values listed in this switch.
     */
    private BaseChatViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseChatViewHolder itemViewHolder = null;
        switch (viewType) {
            case MessageTypes.TXT_RECEIVE:
                // attachToRoot is false so the parent's layout params apply while RecyclerView
                // attaches the view itself.
                itemViewHolder = new TextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_txt_receive, parent, false));
                break;
            case MessageTypes.TXT_SEND:
                itemViewHolder = new TextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_txt_send, parent, false));
                break;
            case MessageTypes.IMAGE_RECEIVE:
                itemViewHolder = new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_receive, parent, false));
                break;
            case MessageTypes.IMAGE_SEND:
                itemViewHolder = new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_send, parent, false));
                break;
            case MessageTypes.VOICE_RECEIVE:
                itemViewHolder = new VoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_receive, parent, false));
                break;
            case MessageTypes.VOICE_SEND:
                itemViewHolder = new VoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice_send, parent, false));
                break;
            case MessageTypes.VIDEO_RECEIVE:
                itemViewHolder = new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_receive, parent, false));
                break;
            case MessageTypes.VIDEO_SEND:
                itemViewHolder = new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_send, parent, false));
                break;
            case MessageTypes.FILE_RECEIVE:
                itemViewHolder = new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_receive, parent, false));
                break;
            case MessageTypes.FILE_SEND:
                itemViewHolder = new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file_send, parent, false));
                break;
            case MessageTypes.LOCATION_RECEIVE:
                itemViewHolder = new LocationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_location_receive, parent, false));
                break;
            case MessageTypes.LOCATION_SEND:
                itemViewHolder = new LocationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_location_send, parent, false));
                break;
            case MessageTypes.CARD_SEND:
                itemViewHolder = new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card_send, parent, false));
                break;
            case MessageTypes.CARD_RECEIVE:
                itemViewHolder = new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card_receive, parent, false));
                break;

        }
        return itemViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays as the result when the bean type is neither basic nor card, or when a basic
        // message's body type is not one of the six handled below.
        int itemViewType = MessageTypes.TXT_RECEIVE;
        EMMessage emMessage = allData.get(position);
        Map<String, Object> stringObjectMap = emMessage.ext();
        // The bean's type, taken from the message's ext map, chooses between the basic and card
        // paths; setUpMessageContent repeats this check so its holder cast matches the type chosen
        // here.
        MessageBean messageBean = MessageBean.mapToBean(stringObjectMap, emMessage);
        switch (messageBean.getType()) {
            case MessageTypes.BASIC_MESSAGE:
                // The default is passed in so that a body type the helper does not handle keeps
                // TXT_RECEIVE.
                itemViewType = getBasicMessageType(itemViewType, emMessage);
                break;
            case MessageTypes.CARD_MESSAGE:
                // Card rows depend only on direction; their JSON content is read later, in
                // setUpMessageContent.
                itemViewType = MessageTypes.CARD_SEND;
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    itemViewType = MessageTypes.CARD_RECEIVE;
                }
                break;
        }

        return itemViewType;
    }

    /**
     * Each case first picks the SEND type and switches to RECEIVE only when the direction is
     * RECEIVE. For example, an incoming IMAGE message gets IMAGE_SEND, which is then replaced by
     * IMAGE_RECEIVE.
     */
    private int getBasicMessageType(int itemViewType, EMMessage emMessage) {
        switch (emMessage.getType()) {
            case TXT:
                itemViewType = MessageTypes.TXT_SEND;
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    itemViewType = MessageTypes.TXT_RECEIVE;
                }
                break;
            case IMAGE:
                itemViewType = MessageTypes.IMAGE_SEND;
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    itemViewType = MessageTypes.IMAGE_RECEIVE;
                }
                break;
            case VOICE:
                itemViewType = MessageTypes.VOICE_SEND;
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    itemViewType = MessageTypes.VOICE_RECEIVE;
                }
                break;
            case VIDEO:
                itemViewType = MessageTypes.VIDEO_SEND;
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    itemViewType = MessageTypes.VIDEO_RECEIVE;
                }
                break;
            case LOCATION:
                itemViewType = MessageTypes.LOCATION_SEND;
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    itemViewType = MessageTypes.LOCATION_RECEIVE;
                }
                break;
            case FILE:
                itemViewType = MessageTypes.FILE_SEND;
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    itemViewType = MessageTypes.FILE_RECEIVE;
                }
                break;
        }
        return itemViewType;
    }

    @Override
    public int getItemCount() {
        return allData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseChatViewHolder holder, int position) {
        // The four steps below touch separate parts of the holder, and each reads the message
        // afresh because recycled holders still carry values from earlier rows.
        EMMessage emMessage = allData.get(position);

        //set up base ui
        setUpBaseView(holder, position, emMessage);

        //set up message status
        updateMessageStatus(holder, emMessage, position);

        //set up message content
        setUpMessageContent(holder, emMessage, position);

        //set up listener
        setUpClickListener(holder, emMessage, position);

    }

    /**
     * The anonymous listeners read the position captured at bind time. updateData and addData
     * rebind every row, which keeps those captured positions current after the list changes.
     */
    private void setUpClickListener(BaseChatViewHolder holder, EMMessage message, int position) {
        // click types: 0 bubble, 1 avatar, 2 send status
        holder.bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type code 0 marks a tap on the message bubble.
                listener.onItemViewClick(holder, v, 0, position, message);
            }
        });

        holder.userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type code 1 marks a tap on the sender's avatar.
                listener.onItemViewClick(holder, v, 1, position, message);
            }
        });
        // Only outgoing rows register type code 2, for taps on the send-status icon.
        if (message.direct() == EMMessage.Direct.SEND) {
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemViewClick(holder, v, 2, position, message);
                }
            });
        }

    }

    /**
     * Reparses the ext map so that a CARD_MESSAGE row, created by createItemViewHolder as a
     * CardViewHolder, is cast to that class here.
     */
    private void setUpMessageContent(@NonNull BaseChatViewHolder holder, EMMessage message, int position) {

        Map<String, Object> stringObjectMap = message.ext();
        MessageBean messageBean = MessageBean.mapToBean(stringObjectMap, message);

        switch (messageBean.getType()) {
            case MessageTypes.BASIC_MESSAGE:
                setUpBasicMessageContent(holder, message);
                break;
            case MessageTypes.CARD_MESSAGE:
                // A card's payload travels as JSON text inside a text body.
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                // The JSON shape is chosen by substring: text without "avatar" is trimmed and
                // parsed as GoodsInfoEntity, and text containing it is parsed as CardBean. Both
                // branches fill the same card views in the same way. If parsing returns null,
                // nothing is set.
                if (!txtBody.getMessage().contains("avatar")) {
                    ChatShopInfoBean.GoodsInfoEntity infoEntity = GsonUtils.jsonToBean(txtBody.getMessage().trim(), ChatShopInfoBean.GoodsInfoEntity.class);
                    if (infoEntity != null) {
                        // Icon and title are set only when non-empty; otherwise those views keep
                        // whatever a recycled holder last showed.
                        if (!TextUtils.isEmpty(infoEntity.getIcon())) {
                            GlideHelper.INSTANCE.loadImage(cardViewHolder.iv_shop, infoEntity.getIcon());
                        }
                        if (!TextUtils.isEmpty(infoEntity.getTitle())) {
                            cardViewHolder.tv_shop_name.setText(infoEntity.getTitle());
                        }
                        // Type 0 shows batchfee and reveals tv_huoyuan_price; any other type shows
                        // price and hides it. Concatenating with "" turns the value into text, so
                        // setText is never handed a bare int, which TextView would read as a
                        // resource id.
                        if (infoEntity.getType() == 0) {
                            cardViewHolder.tv_discount_price.setText("" + infoEntity.getBatchfee());
                            cardViewHolder.tv_huoyuan_price.setVisibility(View.VISIBLE);
                        } else {
                            cardViewHolder.tv_discount_price.setText("" + infoEntity.getPrice());
                            cardViewHolder.tv_huoyuan_price.setVisibility(View.GONE);
                        }
                        cardViewHolder.tv_shop_count.setText("库存:" + infoEntity.getNum());
                        // Postfee "0" and "1" each set a fixed label; any other value, null
                        // included, leaves tv_status unchanged.
                        if ("0".equals(infoEntity.getPostfee())) {
                            cardViewHolder.tv_status.setText("运费包邮");
                        } else if ("1".equals(infoEntity.getPostfee())) {
                            cardViewHolder.tv_status.setText("运费协商");
                        }
                    }
                } else {
                    // Unlike the other branch, this text is parsed without trimming.
                    CardBean cardBean = GsonUtils.jsonToBean(txtBody.getMessage(), CardBean.class);
                    if (cardBean != null) {
                        if (!TextUtils.isEmpty(cardBean.getIcon())) {
                            GlideHelper.INSTANCE.loadImage(cardViewHolder.iv_shop, cardBean.getIcon());
                        }
                        if (!TextUtils.isEmpty(cardBean.getTitle())) {
                            cardViewHolder.tv_shop_name.setText(cardBean.getTitle());
                        }
                        if (cardBean.getType() == 0) {
                            cardViewHolder.tv_discount_price.setText("" + cardBean.getBatchfee());
                            cardViewHolder.tv_huoyuan_price.setVisibility(View.VISIBLE);
                        } else {
                            cardViewHolder.tv_discount_price.setText("" + cardBean.getPrice());
                            cardViewHolder.tv_huoyuan_price.setVisibility(View.GONE);
                        }
                        cardViewHolder.tv_shop_count.setText("库存:" + cardBean.getNum());
                        if ("0".equals(cardBean.getPostfee())) {
                            cardViewHolder.tv_status.setText("运费包邮");
                        } else if ("1".equals(cardBean.getPostfee())) {
                            cardViewHolder.tv_status.setText("运费协商");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only TXT, IMAGE and VOICE bodies fill content here; VIDEO, LOCATION and FILE rows get only
     * the base view, status and listeners.
     */
    private void setUpBasicMessageContent(@NonNull BaseChatViewHolder holder, EMMessage message) {

        switch (message.getType()) {
            case TXT:
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                // The cast matches because getBasicMessageType maps TXT messages only to the two
                // text view types, which createItemViewHolder builds as TextViewHolder.
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.contentView.setText(txtBody.getMessage());
                break;
            case IMAGE:
                loadImage(holder, message);
                break;
            case VOICE:
                loadVoice(holder, message);
                break;
        }

    }

    private void loadVoice(BaseChatViewHolder holder, EMMessage message) {
        VoiceViewHolder voiceViewHolder = (VoiceViewHolder) holder;
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // A positive length is shown with a trailing double quote, for example 5 becomes 5"; zero
        // or less uses INVISIBLE, so the view keeps its space in the layout.
        int len = voiceBody.getLength();
        if (len > 0) {
            voiceViewHolder.voiceLengthView.setText(voiceBody.getLength() + "\"");
            voiceViewHolder.voiceLengthView.setVisibility(View.VISIBLE);
        } else {
            voiceViewHolder.voiceLengthView.setVisibility(View.INVISIBLE);
        }

        // Incoming rows show the unread mark until the message is listened to. The progress bar
        // appears only while the download is PENDING or DOWNLOADING and the client options enable
        // automatic thumbnail download.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            if (message.isListened()) {
                // hide the unread icon
                voiceViewHolder.readStatusView.setVisibility(View.INVISIBLE);
            } else {
                voiceViewHolder.readStatusView.setVisibility(View.VISIBLE);
            }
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
            // Outgoing rows show the progress bar for the same two download states, without
            // checking any option.
            if (voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING ||
                    voiceBody.downloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                voiceViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                voiceViewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.ease_chatto_voice_playing);
        }

        // The voice player is shared across rows. Comparing its current id with this message
        // decides whether a recycled row starts or stops the animation, so the animation follows
        // the message being played rather than the row.
        EaseChatRowVoicePlayer voicePlayer = EaseChatRowVoicePlayer.getInstance(context);
        if (voicePlayer.isPlaying() && message.getMsgId().equals(voicePlayer.getCurrentPlayingId())) {
            startVoicePlayAnimation(voiceViewHolder, message);
        } else {
            stopVoicePlayAnimation(voiceViewHolder, message);
        }
    }

    /**
     * A single reference for the whole adapter: start replaces it, and stop stops whichever
     * animation it currently holds and then clears it.
     */
    AnimationDrawable voiceAnimation;

    /**
     * Swaps the static icon for an animated one and then reads it back from the ImageView; the
     * cast requires voice_from_icon and voice_to_icon to be AnimationDrawable resources. Incoming
     * rows also hide the unread mark.
     */
    public void startVoicePlayAnimation(VoiceViewHolder voiceViewHolder, EMMessage message) {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.voice_from_icon);
        } else {
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) voiceViewHolder.voiceImageView.getDrawable();
        voiceAnimation.start();

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceViewHolder.readStatusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the same static icons that loadVoice sets, chosen by direction.
     */
    public void stopVoicePlayAnimation(VoiceViewHolder voiceViewHolder, EMMessage message) {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation = null;
        }
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            voiceViewHolder.voiceImageView.setImageResource(R.drawable.ease_chatto_voice_playing);
        }
    }


    /**
     * Progress and percentage views are hidden on every bind. Outgoing images load from the local
     * path and incoming ones from the remote URL, both passed to GlideHelper with 500 and 500.
     */
    private void loadImage(BaseChatViewHolder holder, EMMessage message) {
        EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
        ImageViewHolder imageHolder = (ImageViewHolder) holder;

        imageHolder.progressBar.setVisibility(View.GONE);
        imageHolder.percentageView.setVisibility(View.GONE);

        if (message.direct() == EMMessage.Direct.SEND) {
            GlideHelper.INSTANCE.loadImage(imageHolder.imageView, imgBody.getLocalUrl(), 500, 500);
        } else {
            GlideHelper.INSTANCE.loadImage(imageHolder.imageView, imgBody.getRemoteUrl(), 500, 500);
        }

    }


    //update the status of message
    private void updateMessageStatus(BaseChatViewHolder holder, EMMessage message, int position) {
        // Outgoing messages map their status to one of the helpers below; for example, FAIL hides
        // the spinner and shows the status icon. Incoming one-to-one messages that are not yet
        // acked send a read receipt through chatManager whenever the row is bound.
        if (message.direct() == EMMessage.Direct.SEND) {
            switch (message.status()) {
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
        } else if (message.direct() == EMMessage.Direct.RECEIVE) {
            //only for single chat
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    // A failed receipt is only printed, so binding still finishes.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * CREATE and INPROGRESS look the same: spinner shown and status icon hidden. SUCCESS hides
     * both, and FAIL shows only the status icon.
     */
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

    /**
     * The ack step runs after the delivery step so that an acked message replaces the delivered
     * mark. With both options on and a message both delivered and acked, deliveredView goes
     * VISIBLE, then INVISIBLE, and ackedView ends VISIBLE.
     */
    private void setUpBaseView(@NonNull BaseChatViewHolder holder, int position, EMMessage emMessage) {
        if (emMessage.direct() == EMMessage.Direct.SEND) {
            if (EMClient.getInstance().getOptions().getRequireDeliveryAck()) {
                if (emMessage.isDelivered()) {
                    holder.deliveredView.setVisibility(View.VISIBLE);
                } else {
                    holder.deliveredView.setVisibility(View.INVISIBLE);
                }
            }
            if (EMClient.getInstance().getOptions().getRequireAck()) {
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

        // The first row always shows its time. A later row hides it when DateUtils.isCloseEnough
        // judges its time near the previous message's; for example, if rows 3 and 4 fall within
        // that window, row 4 shows no timestamp.
        if (position == 0) {
            holder.timeStampView.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
            holder.timeStampView.setVisibility(View.VISIBLE);
        } else {
            // hide the time stamp when the message is close enough to the previous one
            EMMessage prevMessage = allData.get(position - 1);
            if (prevMessage != null && DateUtils.isCloseEnough(emMessage.getMsgTime(), prevMessage.getMsgTime())) {
                holder.timeStampView.setVisibility(View.GONE);
            } else {
                holder.timeStampView.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                holder.timeStampView.setVisibility(View.VISIBLE);
            }
        }


        // The avatar comes from the bean built from the ext map, not from the message sender
        // field, and is loaded as a circle.
        Map<String, Object> stringObjectMap = emMessage.ext();
        MessageBean messageBean = MessageBean.mapToBean(stringObjectMap, emMessage);
        GlideHelper.INSTANCE.loadCircleImage(holder.userAvatarView, messageBean.getAvatar());

        // Nicknames appear only in group chats and chat rooms; one-to-one rows hide the view.
        if (emMessage.getChatType() == EMMessage.ChatType.GroupChat || emMessage.getChatType() == EMMessage.ChatType.ChatRoom) {
            if (holder.usernickView != null) {
                holder.usernickView.setVisibility(View.VISIBLE);
                holder.usernickView.setText(messageBean.getNickName());
            }
        } else {
            holder.usernickView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives type code 0 for the bubble, 1 for the avatar and 2 for the send-status icon,
     * together with the holder, tapped view, position and message.
     */
    public interface OnItemViewClickListener {
        void onItemViewClick(BaseChatViewHolder holder, View view, int type, int position, EMMessage message);
    }

    /**
     * The click callbacks read this field when a click happens, not when the row is bound, so a
     * listener set later still receives clicks on rows already shown.
     */
    OnItemViewClickListener listener;

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        this.listener = listener;
    }

}
