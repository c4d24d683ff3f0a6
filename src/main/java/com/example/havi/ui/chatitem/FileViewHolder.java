package com.example.havi.ui.chatitem;

import android.view.View;

/**
 * Row for a file message; only the shared views are bound.
 */
public class FileViewHolder extends BaseChatViewHolder {

    /**
     * Nothing is looked up here beyond what BaseChatViewHolder binds.
     */
    public FileViewHolder(View itemView) {
        super(itemView);
    }
}
