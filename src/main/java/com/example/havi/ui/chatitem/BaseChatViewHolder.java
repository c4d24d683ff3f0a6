/*
 * Holds the views every chat row shares, from timestamp and avatar to status icon and the acked
 * and delivered labels, found once when the holder is created so binding code can reuse them.
 * Subclasses call this constructor first, then look up their own content views.
 */
package com.example.havi.ui.chatitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.havi.R;

public class BaseChatViewHolder extends RecyclerView.ViewHolder {
    public TextView timeStampView;
    public ImageView userAvatarView;
    public View bubbleLayout;
    public TextView usernickView;
    public ProgressBar progressBar;
    public ImageView statusView;
    public TextView ackedView;
    public TextView deliveredView;


    public BaseChatViewHolder(View itemView) {
        // findViewById returns null for an id the row layout lacks, so a layout without tv_ack
        // leaves ackedView null.
        super(itemView);
        timeStampView = itemView.findViewById(R.id.timestamp);
        userAvatarView = itemView.findViewById(R.id.iv_userhead);
        bubbleLayout = itemView.findViewById(R.id.bubble);
        usernickView = itemView.findViewById(R.id.tv_userid);
        progressBar = itemView.findViewById(R.id.progress_bar);
        statusView = itemView.findViewById(R.id.msg_status);
        ackedView = itemView.findViewById(R.id.tv_ack);
        deliveredView = itemView.findViewById(R.id.tv_delivered);


    }
}
