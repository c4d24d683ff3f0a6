/*
 * Lists goods in rows showing an image, a title and a price, choosing the price field from each
 * item's type. A tap on a row's info block opens the goods detail page in an in-app web view. The
 * goods id and the URL-encoded user token are passed in the page's query string.
 */
package com.zalviren.goods.module.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.live.bean.ShopListBean;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

/**
 * 店铺列表
 */
public class ShopListAdapter extends RecyclerArrayAdapter<ShopListBean.ListBean> {
    private Context context;


    public ShopListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row's XML layout params are kept.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_chat_shop_list, parent, false));
    }

    private class ViewHolder extends BaseViewHolder<ShopListBean.ListBean> {
        ImageView iv_shop;
        TextView tv_title;
        TextView tv_discount_price;
        RelativeLayout ll_shop_info;
        TextView tv_shop_tip;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_shop = itemView.findViewById(R.id.iv_shop);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_discount_price = itemView.findViewById(R.id.tv_discount_price);
            ll_shop_info = itemView.findViewById(R.id.ll_shop_info);
            tv_shop_tip = itemView.findViewById(R.id.tv_shop_tip);
        }


        @Override
        public void setData(ShopListBean.ListBean data) {
            super.setData(data);
            GlideHelper.INSTANCE.loadImage(iv_shop, data.getIcon());
            tv_title.setText(data.getTitle());
            // For example, an item of type 0 shows its batch fee and the tip label; any other type
            // shows its price and hides the label.
            if (data.getType() == 0) {
                // Concatenating with an empty string makes setText take the text overload rather
                // than treat a number as a resource id.
                tv_discount_price.setText("" + data.getBatchfee());
                tv_shop_tip.setVisibility(View.VISIBLE);
            } else {
                tv_discount_price.setText("" + data.getPrice());
                tv_shop_tip.setVisibility(View.GONE);
            }
            // The listener is set again on each bind, so a recycled row opens the goods it
            // currently shows rather than the one bound before.
            ll_shop_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到商品详情
                    TencentWebViewActivity.startActivity(context, "https://shop.example/daihuo//h5/#/goods/detail?id=" + data.getId() + "&token=" + UserHelper.getUrlencodeToken());
                }
            });

        }
    }
}
