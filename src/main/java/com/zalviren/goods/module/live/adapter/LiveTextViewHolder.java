/*
 * Holds the text view of a chat row on top of the shared chat holder base.
 */
package com.zalviren.goods.module.live.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.havi.ui.chatitem.BaseChatViewHolder;
import com.zalviren.goods.R;

public class LiveTextViewHolder extends BaseChatViewHolder {
    public TextView tv_content;

    public LiveTextViewHolder(View itemView) {
        super(itemView);
        tv_content=(TextView) itemView.findViewById(R.id.tv_content);
    }
}
