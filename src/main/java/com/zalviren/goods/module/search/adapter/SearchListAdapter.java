/*
 * Shows a list of plain strings as a single-choice list. The row at index pos gets dark text and a
 * visible check icon, and every other row gets gray text with the icon hidden. Tapping a row's
 * container forwards the view and position to the OnItemClickImpl given through setOnItemClick.
 * pos changes only through setPos, so the caller moves the check mark and then rebinds.
 */
package com.zalviren.goods.module.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalviren.goods.R;

import java.util.HashMap;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {
    private Context context;
    private List<String> data;
    private OnItemClickImpl onItemClick;
    /**
     * Index of the checked row. It defaults to 0, so the first entry shows the check until setPos
     * is called.
     */
    private int pos;
    public HashMap<Integer, Boolean> isSelected;

    public SearchListAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }


    public void setOnItemClick(OnItemClickImpl onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the root's XML layout attributes are not applied as
        // RecyclerView layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_select1_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Both branches set the color and the icon visibility, so recycled holders never carry a
        // stale check mark.
        if (pos == position) {
            holder.tv_search.setTextColor(context.getResources().getColor(R.color.blackblack));
            holder.iv_select.setVisibility(View.VISIBLE);
        } else {
            holder.tv_search.setTextColor(context.getResources().getColor(R.color.grayText));
            holder.iv_select.setVisibility(View.GONE);
        }
        holder.tv_search.setText(data.get(position));
        // A new listener capturing this bind's position is set each time. onItemClick is called
        // directly, so it must be set before any tap.
        holder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.rl_select, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_search;
        RelativeLayout rl_select;
        /**
         * Check icon, visible only on the row matching pos.
         */
        ImageView iv_select;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_search = (TextView) itemView.findViewById(R.id.tv_search);
            rl_select = (RelativeLayout) itemView.findViewById(R.id.rl_select);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }

    public interface OnItemClickImpl {
        void onItemClick(View view, int position);
    }
}
