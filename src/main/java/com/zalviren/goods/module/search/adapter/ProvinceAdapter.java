/*
 * Shows province names as a selectable side list. The row at index pos is styled as selected:
 * white background, dark text and a visible left marker line. All other rows get the popup
 * background, gray text and no line. Taps on a row's container go, with their position, to the
 * OnItemClickImpl set through setOnItemClick. The caller moves the selection by calling setPos and
 * rebinding.
 */
package com.zalviren.goods.module.search.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.search.bean.ProvinceBean;

import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ViewHolder> {
    private Context context;
    private List<ProvinceBean.ListBean> data;
    private OnItemClickImpl onItemClick;
    /**
     * Selected row index. It starts at 0, so the first province shows as selected until setPos is
     * called.
     */
    private int pos;

    public ProvinceAdapter(Context context, List<ProvinceBean.ListBean> data) {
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
        // Inflated against the parent without attaching, so the row's layout params fit this
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_select2_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // All three properties are set in both branches. A recycled holder would otherwise keep a
        // white background or the marker line from a previously selected row.
        if (pos == position) {
            holder.ll_area.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_search.setTextColor(context.getResources().getColor(R.color.blackblack));
            holder.item_left_select_line.setVisibility(View.VISIBLE);
        } else {
            holder.ll_area.setBackgroundColor(context.getResources().getColor(R.color.search_select_popu_bg));
            holder.tv_search.setTextColor(context.getResources().getColor(R.color.grayText));
            holder.item_left_select_line.setVisibility(View.GONE);
        }
        holder.tv_search.setText(data.get(position).getName());
        // Each bind installs a fresh listener holding this position. onItemClick is called with no
        // null check, so it must be set beforehand.
        holder.ll_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.ll_area,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_search;
        /**
         * Marker line at the row's left edge, shown only on the selected row.
         */
        View item_left_select_line;
        LinearLayout ll_area;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_search = (TextView) itemView.findViewById(R.id.tv_search);
            item_left_select_line = itemView.findViewById(R.id.item_left_select_line);
            ll_area = (LinearLayout) itemView.findViewById(R.id.ll_area);
        }
    }

    public interface OnItemClickImpl {
        void onItemClick(View view, int position);
    }
}
