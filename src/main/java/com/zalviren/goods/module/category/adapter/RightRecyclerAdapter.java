/*
 * Renders second-level groups in the right pane. Each row shows the group name and a nested
 * three-column grid of its sub categories, backed by a new CategoryGoodsListAdapter. The click
 * listener passed to the constructor goes unchanged into every nested grid, so taps on sub
 * categories reach CategoryActivity.
 */
package com.zalviren.goods.module.category.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.category.bean.SecondCategotyBean;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

public class RightRecyclerAdapter extends RecyclerArrayAdapter<SecondCategotyBean.CurrentCategoryBean> {
    private Context context;
    /**
     * Passed to each nested CategoryGoodsListAdapter; this adapter never calls it itself.
     */
    private CategoryGoodsListAdapter.OnclickListener onclickListener;
    private LayoutInflater inflater;

    public RightRecyclerAdapter(Context context,CategoryGoodsListAdapter.OnclickListener listener) {
        super(context);
        this.context = context;
        this.onclickListener=listener;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_right, parent, false));
    }

    private class ViewHolder extends BaseViewHolder<SecondCategotyBean.CurrentCategoryBean> {
        private TextView tvSecondCategoryName;
        private RecyclerView child_rv;
        public ViewHolder(View itemView) {
            super(itemView);
            tvSecondCategoryName = (TextView) itemView.findViewById(R.id.item_right_category_name_tv);
            child_rv=itemView.findViewById(R.id.child_rv);
         }

        @Override
        public void setData(SecondCategotyBean.CurrentCategoryBean data) {
            super.setData(data);
            LogUtil.e("分类", "二级分类标题:" + data.getName());
            // A null or empty name skips setText, so the TextView keeps whatever text it already
            // had.
            if (!TextUtils.isEmpty(data.getName())) {
                tvSecondCategoryName.setText(data.getName());
            }
            LogCatUtil.e("二级目录","三级目录:"+data.getSubCategoryList());
            // The old adapter is detached and a new three-span layout manager and adapter are
            // built on each bind, so a recycled row never shows the previous group's items. For
            // example, 7 sub categories fill grid rows of 3, 3 and 1.
            child_rv.setAdapter(null);
            child_rv.setLayoutManager(new GridLayoutManager(context,3));
            CategoryGoodsListAdapter categoryGoodsListAdapter=new CategoryGoodsListAdapter(context,onclickListener);
            child_rv.setAdapter(categoryGoodsListAdapter);
            // CategoryActivity has already removed groups whose sub category list is empty, so
            // every bound grid has at least one cell.
            categoryGoodsListAdapter.addAll(data.getSubCategoryList());

        }

    }

}
