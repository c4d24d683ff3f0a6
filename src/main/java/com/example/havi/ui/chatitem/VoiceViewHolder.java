package com.example.havi.ui.chatitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.havi.R;

/**
 * Row for a voice message, both directions. readStatusView is the unread dot of received clips;
 * the progress bar is the shared progress_bar of BaseChatViewHolder.
 */
public class VoiceViewHolder extends BaseChatViewHolder {

    public ImageView voiceImageView;
    public TextView voiceLengthView;
    public View readStatusView;

    public VoiceViewHolder(View itemView) {
        super(itemView);
        voiceImageView = itemView.findViewById(R.id.iv_voice);
        voiceLengthView = itemView.findViewById(R.id.tv_length);
        // findViewById yields null for an id the layout lacks. A layout without iv_unread_voice
        // leaves readStatusView null.
        readStatusView = itemView.findViewById(R.id.iv_unread_voice);
    }
}
