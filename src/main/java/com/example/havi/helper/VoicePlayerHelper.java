package com.example.havi.helper;

import android.content.Context;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMMessage;

/**
 * Voice clicks of the chat screen, over EaseChatRowVoicePlayer: a click plays the clip, a click on
 * the clip that plays stops it. Every row whose state changes is reported to the listener so it can
 * be redrawn.
 */
public enum VoicePlayerHelper {
    INSTANCE;

    private Context context;
    private UpdateVoiceItemListener listener;

    public interface UpdateVoiceItemListener {
        void onUpdateVoiceItem(EMMessage msg);
    }

    /**
     * Must run before any click or onStop. Until then, context and listener are null.
     */
    public void init(Context context, UpdateVoiceItemListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void onVoiceItemClick(final EMMessage message) {
        EaseChatRowVoicePlayer player = EaseChatRowVoicePlayer.getInstance(context);
        EMMessage previous = player.getPlayingMessage();
        // A click on the row that is playing only stops it.
        if (previous != null && previous.getMsgId().equals(message.getMsgId())) {
            player.stop();
            listener.onUpdateVoiceItem(message);
            return;
        }
        // A received clip is marked listened on its first play, before its row is redrawn.
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
            message.setListened(true);
        }
        player.play(message, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onUpdateVoiceItem(message);
            }
        });
        // play has already stopped the previous clip, so its row is redrawn as not playing.
        if (previous != null) {
            listener.onUpdateVoiceItem(previous);
        }
        listener.onUpdateVoiceItem(message);
    }

    /**
     * Stops playing when the chat screen stops and redraws the row that played.
     */
    public void onStop() {
        EaseChatRowVoicePlayer player = EaseChatRowVoicePlayer.getInstance(context);
        EMMessage previous = player.getPlayingMessage();
        player.stop();
        if (previous != null) {
            listener.onUpdateVoiceItem(previous);
        }
    }
}
