/*
 * Shows emoji images from a caller-supplied list, one inflated item per entry. Clicks are passed
 * to an optional listener along with the position and bean of the tapped entry.
 */
package com.example.havi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.havi.R;
import com.example.havi.bean.EmojiBean;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied. After changing this list, the caller must notify the adapter
     * before the view reflects the change.
     */
    List<EmojiBean> emojis;
    private final Context context;
    private OnItemClickListener listener;

    public EmojiAdapter(Context context, List<EmojiBean> emojis) {
        this.emojis = emojis;
        this.context = context;
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final EmojiBean emojiBean = emojis.get(position);
        viewHolder.imageView.setImageResource(emojiBean.getEmojiDrawableId());
        // The listener is read when the click happens, so one set after binding still receives
        // clicks, and with none set clicks are ignored. The position is the one fixed at bind
        // time.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(viewHolder.rootView, position, emojiBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }


    /**
     * Looks up the image view once per inflated item, so binding doesn't search the layout again.
     * rootView is the item itself and carries the click handler.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The ImageView with id image.
         */
        ImageView imageView;
        View rootView;

        public ViewHolder(View itemView) {

            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            rootView = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, EmojiBean emojiBean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
