/*
 * A title bar that inflates its own back arrow and title; the arrow finishes the surrounding
 * activity and setTitle changes the text.
 */
package com.zalviren.goods.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalviren.goods.R;

/**
 * Title bar: a back arrow that finishes the activity it sits in, and a centred title.
 */
public class TitleBarLayout extends RelativeLayout {
    private TextView titleTv;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        titleTv = (TextView) findViewById(R.id.tv_title_bar_title);
        ImageView backIv = (ImageView) findViewById(R.id.iv_title_bar_back);
        // The context is cast to Activity on each click, so the bar must be inflated with an
        // activity context or the click throws ClassCastException.
        backIv.setOnClickListener(v -> ((Activity) getContext()).finish());
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }
}
