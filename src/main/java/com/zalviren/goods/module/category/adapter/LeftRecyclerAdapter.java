/*
 * Renders first-level categories as rows in the left pane. A checked row gets colorPrimary text
 * and a visible select line; other rows get text_030303 text and no line. The check flag on
 * FirstCategoryBean is set by CategoryActivity, and this adapter only reads it.
 */
package com.zalviren.goods.module.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.category.bean.FirstCategoryBean;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

public class LeftRecyclerAdapter extends RecyclerArrayAdapter<FirstCategoryBean> {
    private Context context;
    /**
     * Created once in the constructor and reused for every row.
     */
    private LayoutInflater inflater;

    public LeftRecyclerAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against parent with attachToRoot false applies the row's layout params and
        // leaves attaching to RecyclerView.
        return new ViewHolder(inflater.inflate(R.layout.item_left, parent, false));
    }

    private class ViewHolder extends BaseViewHolder<FirstCategoryBean> {
        private TextView tvName;
        private View selectLine;
        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.item_left_tv_name);
            selectLine = itemView.findViewById(R.id.item_left_select_line);
        }

        @Override
        public void setData(FirstCategoryBean data) {
            super.setData(data);
            // Both branches set the color and the line visibility because holders are recycled; if
            // a branch skipped one of them, a row could keep the highlight of the item it showed
            // before.
            if (data.isCheck()) {
                tvName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                selectLine.setVisibility(View.VISIBLE);
            } else {
                tvName.setTextColor(context.getResources().getColor(R.color.text_030303));
                selectLine.setVisibility(View.GONE);
            }
            tvName.setText(data.getName());
        }
    }
}
