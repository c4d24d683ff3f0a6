/*
 * Stand-in for com.lcodecore.tkrefreshlayout.header.SinaRefreshView (pull-to-refresh library): the header shown above
 * a TwinklingRefreshLayout's content, an arrow and the text R.id.tv (下拉刷新, 释放刷新, then a spinner with 正在刷新,
 * then 刷新完成). The layout drives its states.
 */
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.R;

public class SinaRefreshView extends FrameLayout {
    private final ImageView arrow;
    private final ProgressBar loading;
    private final TextView text;

    public SinaRefreshView(Context context) {
        this(context, null);
    }

    public SinaRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinaRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.tk_sina_header, this);
        arrow = findViewById(R.id.tk_arrow);
        loading = findViewById(R.id.tk_loading);
        text = findViewById(R.id.tv);
        reset();
    }

    public void setArrowResource(int resId) {
        arrow.setImageResource(resId);
    }

    /** The content is being pulled down; past the refresh distance a release starts the refresh. */
    public void onPullingDown(boolean releaseToRefresh) {
        arrow.setRotation(releaseToRefresh ? 180 : 0);
        text.setText(releaseToRefresh ? "释放刷新" : "下拉刷新");
    }

    public void onRefreshing() {
        arrow.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        text.setText("正在刷新...");
    }

    public void onFinish() {
        loading.setVisibility(View.GONE);
        text.setText("刷新完成");
    }

    public void reset() {
        arrow.setRotation(0);
        arrow.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        text.setText("下拉刷新");
    }
}
