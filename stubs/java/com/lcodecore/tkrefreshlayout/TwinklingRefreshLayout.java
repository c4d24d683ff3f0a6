/*
 * Stand-in for com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout (pull-to-refresh library): a vertical layout of a
 * header, its content (the child given in the layout file) and a footer. Pulling the content down from its top, past
 * the header's height, starts a refresh: the header stays open and the listener's onRefresh runs until
 * finishRefreshing(). Pulling it up from its bottom starts a load-more the same way: the footer's spinner shows and
 * onLoadMore runs until finishLoadmore(). startRefresh() starts a refresh without a pull. One at a time.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

public class TwinklingRefreshLayout extends LinearLayout {
    private static final int NONE = 0;
    private static final int DOWN = 1;
    private static final int UP = -1;

    private final FrameLayout headerBox;
    private final FrameLayout footerBox;
    private SinaRefreshView header;
    private View content;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** Height of the open header, and the pull needed to start a refresh or a load-more. */
    private final int headerHeight;
    private final int touchSlop;
    private float downY;
    private int pull = NONE;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The refresh distance is fixed here at 60dp. The library's layout lets the header height
        // be changed, for example with setHeaderHeight.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerBox = new FrameLayout(context);
        footerBox = new FrameLayout(context);
        footerBox.addView(new ProgressBar(context), new FrameLayout.LayoutParams(headerHeight / 2, headerHeight / 2, Gravity.CENTER));
        footerBox.setVisibility(GONE);
        setHeaderView(new SinaRefreshView(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(headerBox, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        if (content != null) {
            content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        addView(footerBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
    }

    public void setHeaderView(SinaRefreshView headerView) {
        header = headerView;
        headerBox.removeAllViews();
        headerBox.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void startRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        setHeaderOpen(headerHeight);
        header.onRefreshing();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        header.onFinish();
        setHeaderOpen(0);
        header.reset();
    }

    public void finishLoadmore() {
        loadingMore = false;
        footerBox.setVisibility(GONE);
    }

    private void startLoadmore() {
        loadingMore = true;
        footerBox.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /**
     * The height jumps straight to its new value here, while the library's layout animates the
     * header as it opens and closes.
     */
    private void setHeaderOpen(int height) {
        ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            headerBox.setLayoutParams(lp);
        }
    }

    /** Which pull a move of dy from the press starts, if any. */
    private int pullOf(float dy) {
        if (refreshing || loadingMore || content == null) {
            return NONE;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            return DOWN;
        }
        if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            return UP;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == NONE) {
            pull = pullOf(ev.getY() - downY);
        }
        return pull != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = (event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pull = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == NONE) {
                    pull = pullOf(event.getY() - downY);
                }
                if (pull == DOWN) {
                    setHeaderOpen((int) Math.min(Math.max(distance, 0), 2 * headerHeight));
                    header.onPullingDown(distance >= headerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (pull == DOWN) {
                    setHeaderOpen(0);
                    header.reset();
                    if (released && distance >= headerHeight) {
                        startRefresh();
                    }
                } else if (pull == UP && released && -distance >= headerHeight) {
                    startLoadmore();
                }
                pull = NONE;
                return true;
            default:
                return pull != NONE;
        }
    }
}
