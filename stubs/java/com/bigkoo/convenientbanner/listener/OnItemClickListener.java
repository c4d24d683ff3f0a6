/*
 * Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener (banner pager library): a tap on the page at
 * position.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
