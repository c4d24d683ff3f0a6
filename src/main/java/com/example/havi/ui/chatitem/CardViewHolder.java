/*
 * Chat row holder for a shop card: besides the shared fields from BaseChatViewHolder it keeps the
 * shop image, name, discount price, count, status text, buy button, info container and a second
 * price label, each found once from the row layout. Binding code reads and fills these public
 * fields directly.
 */
package com.example.havi.ui.chatitem;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.havi.R;

public class CardViewHolder extends BaseChatViewHolder {

    public ImageView iv_shop;
    public TextView tv_shop_name;
    public TextView tv_discount_price;
    public TextView tv_shop_count;
    public TextView tv_status;
    public Button btn_buy;
    public LinearLayout ll_shop_info;
    public TextView tv_huoyuan_price;

    public CardViewHolder(View itemView) {
        super(itemView);
        iv_shop = itemView.findViewById(R.id.iv_shop);
        tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
        tv_discount_price = itemView.findViewById(R.id.tv_discount_price);
        tv_shop_count = itemView.findViewById(R.id.tv_shop_count);
        tv_status = itemView.findViewById(R.id.tv_status);
        btn_buy = itemView.findViewById(R.id.btn_buy);
        ll_shop_info = itemView.findViewById(R.id.ll_shop_info);
        tv_huoyuan_price = itemView.findViewById(R.id.tv_huoyuan_price);
    }
}
