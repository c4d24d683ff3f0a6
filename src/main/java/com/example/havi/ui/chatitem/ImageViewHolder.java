package com.example.havi.ui.chatitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.havi.R;

/**
 * Row for an image message; the progress bar is the shared progress_bar of BaseChatViewHolder.
 */
public class ImageViewHolder extends BaseChatViewHolder {

    public ImageView imageView;
    public TextView percentageView;

    public ImageViewHolder(View itemView) {
        super(itemView);
        // Any layout given to this holder needs both ids; otherwise findViewById yields null.
        imageView = itemView.findViewById(R.id.image);
        percentageView = itemView.findViewById(R.id.percentage);
    }
}
