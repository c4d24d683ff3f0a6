/*
 * Renders menu entries into item_more_menu rows, each showing an icon and a name from a
 * MoreMenuBean. Taps go to an optional listener along with the tapped view, position and bean.
 */
package com.example.havi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.havi.R;
import com.example.havi.bean.MoreMenuBean;

import java.util.List;

/**
 * Menu grid of icon and label pairs. The MoreMenuBean items are kept by reference.
 */
public class MoreMenusAdapter extends RecyclerView.Adapter {

    /**
     * Entries added or removed here show only after the caller notifies the adapter.
     */
    List<MoreMenuBean> menus;
    private final Context context;
    private OnItemClickListener listener;

    public MoreMenusAdapter(Context context, List<MoreMenuBean> menus) {
        this.menus = menus;
        this.context = context;
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_more_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        // The drawable id and name are read on every bind, so a bean edited in place appears the
        // next time its row is bound.
        final MoreMenuBean bean = menus.get(position);
        viewHolder.menu_pic_iv.setImageResource(bean.getDrawableId());
        viewHolder.menu_name_tv.setText(bean.getMenuName());
        // A null listener makes taps do nothing. The listener is read on each tap, so
        // setOnItemClickListener may be called after the rows are shown. The position passed is
        // the bind-time one and is stale if entries move without a rebind.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(viewHolder.rootView, position, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }


    /**
     * Looks up the icon and label views once per inflated row. rootView is the row itself and
     * carries the click handler.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView menu_pic_iv;
        TextView menu_name_tv;
        View rootView;

        public ViewHolder(View itemView) {

            super(itemView);
            menu_pic_iv = (ImageView) itemView.findViewById(R.id.menu_pic_iv);
            menu_name_tv = (TextView) itemView.findViewById(R.id.menu_name_tv);
            rootView = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, MoreMenuBean bean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
