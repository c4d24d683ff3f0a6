/*
 * Binds sub categories into grid cells that show a name and a cover image, and reports a tap on a
 * cell to the OnclickListener given at construction, along with the item and its position.
 * RightRecyclerAdapter creates one of these for each second-level group and passes in the
 * activity's listener.
 */
package com.zalviren.goods.module.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.category.bean.SecondCategotyBean;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

import java.util.List;

public class CategoryGoodsListAdapter extends RecyclerArrayAdapter<SecondCategotyBean.CurrentCategoryBean.SubCategoryListBean> {
    private Context context;
    private List<SecondCategotyBean.CurrentCategoryBean.SubCategoryListBean> data;
    /**
     * Called directly on every tap without a null check, so callers must pass a non-null listener.
     */
    private OnclickListener onclickListener;
    public CategoryGoodsListAdapter(Context context,OnclickListener listener) {
        super(context);
        this.context = context;
        this.onclickListener=listener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, whereas the left and right adapters inflate against parent
        // with attachToRoot false.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category_goods_list, null));
    }

    /**
     * Receives the tapped sub category and its data position within this grid.
     */
    public interface  OnclickListener{
        void onClick(SecondCategotyBean.CurrentCategoryBean.SubCategoryListBean data,int pos);
    }


    private class ViewHolder extends BaseViewHolder<SecondCategotyBean.CurrentCategoryBean.SubCategoryListBean> {
        TextView item_class_name_tv;
        ImageView item_class_cover_iv;
        LinearLayout root_view;
        public ViewHolder(View itemView) {
            super(itemView);
            item_class_name_tv = (TextView) itemView.findViewById(R.id.item_class_name_tv);
            item_class_cover_iv = (ImageView) itemView.findViewById(R.id.item_class_cover_iv);
            root_view=itemView.findViewById(R.id.root_view);
         }

        @Override
        public void setData(SecondCategotyBean.CurrentCategoryBean.SubCategoryListBean data) {
            super.setData(data);
            item_class_name_tv.setText(data.getName());
            GlideHelper.INSTANCE.loadImage(item_class_cover_iv, data.getWapBannerUrl());
            // Set again on each bind, which replaces the click handler a recycled holder had from
            // its previous item.
            root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from getDataPosition and is read when the tap happens,
                    // not when the item is bound.
                    onclickListener.onClick(data,getDataPosition());
                }
            });
        }

    }
}
