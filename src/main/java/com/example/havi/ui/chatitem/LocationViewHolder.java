/*
 * Chat row holder that adds the location text view to the shared fields.
 */
package com.example.havi.ui.chatitem;

import android.view.View;
import android.widget.TextView;

import com.example.havi.R;

public class LocationViewHolder extends BaseChatViewHolder {

    public TextView locationView;

    public LocationViewHolder(View itemView) {
        super(itemView);
        locationView = itemView.findViewById(R.id.tv_location);
    }
}
