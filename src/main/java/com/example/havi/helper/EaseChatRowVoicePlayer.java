package com.example.havi.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;

/**
 * The one voice player of the chat screen: plays one voice message at a time with MediaPlayer and
 * tells which message that is, so the list can animate the matching row. A sent clip plays from
 * its local file while that exists, otherwise from the server URL.
 */
public class EaseChatRowVoicePlayer {
    private static EaseChatRowVoicePlayer instance;

    /**
     * Synchronized so two first calls cannot build two players. It keeps the application context,
     * so the singleton never holds an activity.
     */
    public static synchronized EaseChatRowVoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new EaseChatRowVoicePlayer(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;
    private MediaPlayer mediaPlayer;
    private EMMessage playingMessage;

    private EaseChatRowVoicePlayer(Context context) {
        this.context = context;
    }

    /**
     * True from play until the clip ends or stop is called, including while it is being prepared.
     */
    public boolean isPlaying() {
        return playingMessage != null;
    }

    public String getCurrentPlayingId() {
        return playingMessage == null ? null : playingMessage.getMsgId();
    }

    public EMMessage getPlayingMessage() {
        return playingMessage;
    }

    /**
     * Stops whatever plays and starts this message's clip. listener is called when the clip ends
     * by itself or fails, after the player is already stopped.
     */
    public void play(EMMessage message, final MediaPlayer.OnCompletionListener listener) {
        // The old player is released first, with its listeners cleared, so the previous clip's
        // listener is never called.
        stop();
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        String source = voiceBody.getRemoteUrl();
        // Received clips always stream from the remote URL. A sent clip uses its local file only
        // while that file still exists.
        if (message.direct() == EMMessage.Direct.SEND && !TextUtils.isEmpty(voiceBody.getLocalUrl())
                && new File(voiceBody.getLocalUrl()).exists()) {
            source = voiceBody.getLocalUrl();
        }
        // Set before preparing, so isPlaying is already true while the clip buffers.
        playingMessage = message;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync returns before the data is ready, so start has to wait for this
                // callback.
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop runs before the listener, so a redraw inside it already sees isPlaying
                // false.
                stop();
                listener.onCompletion(mp);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                listener.onCompletion(mp);
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(source));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            // mp is null on this path, so the listener must not use it.
            listener.onCompletion(null);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingMessage = null;
    }
}
