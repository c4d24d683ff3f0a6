/*
 * Keeps header views and items in two lists and maps adapter positions onto them: headers fill
 * positions 0 to headers.size() - 1 and item i sits at headers.size() + i. Every change to the
 * lists sends the matching notify call with that offset, and every position handed to callers is
 * an item position. Subclasses only build item holders; binding, clicks and headers are handled
 * here.
 */
package com.zalviren.goods.widget.easyadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of T, with optional header views above the items. Subclasses
 * create the item holders in OnCreateViewHolder; each bind calls the holder's setData with its
 * item. Positions given to callers (OnItemClickListener, getItem, remove) count items only.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * A view shown above the items.
     */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<T> objects = new ArrayList<>();
    private final List<ItemView> headers = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Creates the holder of an item row.
     */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void add(T object) {
        objects.add(object);
        // For example, with 2 headers and 3 items already present, the fourth item lands at
        // adapter position 2 + 4 - 1 = 5.
        notifyItemInserted(headers.size() + objects.size() - 1);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        // Taken before addAll so it is the first new position, e.g. 1 header and 3 items give
        // start 4 for the new range.
        int start = headers.size() + objects.size();
        objects.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    public void remove(T object) {
        // Uses equals and removes only the first match; an object not in the list is ignored.
        int position = objects.indexOf(object);
        if (position >= 0) {
            remove(position);
        }
    }

    public void remove(int position) {
        objects.remove(position);
        notifyItemRemoved(headers.size() + position);
    }

    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    /**
     * The listener gets the item's position when a row is clicked.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return headers.size() + objects.size();
    }

    /**
     * Headers have the view types -1, -2, ...; items 0.
     */
    @Override
    public int getItemViewType(int position) {
        // For example, with two headers, position 1 gets type -2, which onCreateViewHolder turns
        // back into headers.get(1).
        return position < headers.size() ? -1 - position : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            return new BaseViewHolder(headers.get(-1 - viewType).onCreateView(parent));
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time, not at creation, so the position stays current after inserts or
            // removals; NO_POSITION (-1) gives a negative value and the guard drops the click.
            int position = holder.getAdapterPosition() - headers.size();
            if (itemClickListener != null && position >= 0) {
                itemClickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Set on header holders too, so getDataPosition works on any holder this adapter has
        // bound.
        holder.ownerAdapter = this;
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        // Stored before setData so getPos already returns the item index inside it.
        holder.bindPosition = position - headers.size();
        holder.setData(objects.get(holder.bindPosition));
    }
}
