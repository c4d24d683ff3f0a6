/*
 * Chat row holder that adds the message content view to the shared fields.
 */
package com.example.havi.ui.chatitem;

import android.view.View;
import android.widget.TextView;

import com.example.havi.R;

public class TextViewHolder extends BaseChatViewHolder {

    public TextView contentView;

    public TextViewHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_chatcontent);
    }
}
