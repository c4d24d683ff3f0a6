/*
 * Binds each SurvevorBean to one item_survevor row in a RecyclerArrayAdapter list.
 * OnCreateViewHolder inflates the row and wraps it in the inner ViewHolder, which looks up its
 * views once; setData then fills them for every bound item, using the adapter's Context to resolve
 * colours.
 */
package com.zalviren.goods.module.mine.survevor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.mine.survevor.bean.SurvevorBean;
import com.zalviren.goods.utils.TimeUtils;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

public class SurvevorAdapter extends RecyclerArrayAdapter<SurvevorBean> {
    private Context context;
    public SurvevorAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the row's root layout parameters from the XML are not resolved
        // against the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_survevor,null));
    }

     class ViewHolder extends BaseViewHolder<SurvevorBean> {
        private TextView tv_survevor_shop_name;
        private TextView tv_survevor_shop_time;
        private TextView tv_survevor_status;
        private LinearLayout ll_survevor;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_survevor_shop_name = itemView.findViewById(R.id.tv_survevor_shop_name);
            tv_survevor_shop_time = itemView.findViewById(R.id.tv_survevor_shop_time);
            tv_survevor_status = itemView.findViewById(R.id.tv_survevor_status);
            ll_survevor = itemView.findViewById(R.id.ll_survevor);
        }

        @Override
        public void setData(SurvevorBean data) {
            super.setData(data);
            // An empty or null name leaves the TextView untouched.
            if(!TextUtils.isEmpty(data.getGoodsName())){
                tv_survevor_shop_name.setText(data.getGoodsName());
            }
            // Concatenating with "" runs whatever TimeUtils.getTimeStr returns through string
            // conversion before setText.
            tv_survevor_shop_time.setText(""+TimeUtils.getTimeStr(data.getTime()));
            // Status 0 gets the red colour and its label; any other value, including a negative
            // one, gets the theme colour and the other label.
            if(data.getStatus()==0){
                tv_survevor_status.setTextColor(context.getResources().getColor(R.color.red));
                tv_survevor_status.setText("未完成");
            }else {
                tv_survevor_status.setTextColor(context.getResources().getColor(R.color.theme_color));
                tv_survevor_status.setText("已完成");
            }

        }
    }
}
