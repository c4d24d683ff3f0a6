/*
 * Stand-in for com.tencent.rtmp.ui.TXCloudVideoView (Tencent LiteAV live SDK): the view a pusher previews the camera in
 * and a player renders into. Here it is a plain FrameLayout; nothing is drawn into it.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
