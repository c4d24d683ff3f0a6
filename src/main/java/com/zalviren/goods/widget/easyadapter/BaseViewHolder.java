package com.zalviren.goods.widget.easyadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of RecyclerArrayAdapter: setData(M) is called with the row's item on every bind.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    /**
     * Set by the adapter; getDataPosition fails while it is null.
     */
    RecyclerArrayAdapter<?> ownerAdapter;
    int bindPosition = RecyclerView.NO_POSITION;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows the item; empty here.
     */
    public void setData(M data) {
    }

    /**
     * @return the item's position in the adapter's data at the last bind (headers not counted);
     * usable inside setData
     */
    public int getPos() {
        return bindPosition;
    }

    /**
     * @return the item's current position in the adapter's data (headers not counted), e.g. for a
     * click after rows above it were removed
     */
    public int getDataPosition() {
        // getAdapterPosition is NO_POSITION (-1) while the holder is removed or an update is
        // pending, so the result is then negative: -2 with one header.
        return getAdapterPosition() - ownerAdapter.getHeaderCount();
    }
}
