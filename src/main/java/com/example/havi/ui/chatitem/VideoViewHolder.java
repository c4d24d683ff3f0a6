package com.example.havi.ui.chatitem;

import android.view.View;

/**
 * Row for a video message; only the shared views are bound.
 */
public class VideoViewHolder extends BaseChatViewHolder {

    /**
     * Nothing is looked up here beyond what BaseChatViewHolder binds.
     */
    public VideoViewHolder(View itemView) {
        super(itemView);
    }
}
