/*
 * Stand-in for com.lcodecore.tkrefreshlayout.RefreshListenerAdapter (pull-to-refresh library): the listener of a
 * TwinklingRefreshLayout. onRefresh runs when a refresh starts, onLoadMore when a load-more starts; both do nothing
 * unless overridden.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
