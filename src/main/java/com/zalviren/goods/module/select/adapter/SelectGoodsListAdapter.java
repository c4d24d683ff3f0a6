/*
 * Binds goods entries into grid cells that show a cover image, a title, a struck-through market
 * price, the current price and a live countdown to the entry's expire time, and opens a detail web
 * page when a cell is tapped. Each ViewHolder owns one CountDownTimer, which it cancels and
 * recreates on every bind. The adapter also records each timer in countDownMap so that
 * cancelAllTimers can stop all of them at once. Without that call, timers keep ticking and writing
 * into TextViews after the list is gone.
 */
package com.zalviren.goods.module.select.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.main.fragment.goods.bean.GoodsListBean;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.TimeUtils;
import com.zalviren.goods.utils.ValidateUtils;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;

public class SelectGoodsListAdapter extends RecyclerArrayAdapter<GoodsListBean.ListEntity> {
    /**
     * Keys are view hash codes, not adapter positions, so the map holds one entry per created
     * holder rather than one per data item.
     */
    private SparseArray<CountDownTimer> countDownMap;//记录所有的item的CountDownTimer,便于销毁时取消计时
    private Context context;

    public SelectGoodsListAdapter(Context context) {
        super(context);
        this.context = context;
        countDownMap = new SparseArray<>();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the cell its RecyclerView layout
        // params while leaving the attach to RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_goods, parent, false));
    }

    /**
     * 取消所有CountDownTimer计时
     */
    public void cancelAllTimers() {
        // Timers are cancelled but left in the map; cancelling a timer that already finished or
        // was cancelled has no further effect.
        if (countDownMap == null)
            return;
        LogCatUtil.e("TAG", "size :  " + countDownMap.size());
        // The keys are sparse hash codes, so the loop walks index positions and uses keyAt to
        // fetch each key, rather than calling get with 0..size-1.
        int length = countDownMap.size();
        for (int i = 0; i < length; i++) {
            CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    private class ViewHolder extends BaseViewHolder<GoodsListBean.ListEntity> {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_price;
        TextView tv_discount_price;
        TextView tv_time;
        LinearLayout ll_root_view;

        public CountDownTimer countDownTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_discount_price = (TextView) itemView.findViewById(R.id.tv_discount_price);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            ll_root_view = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
        }

        @Override
        public void setData(final GoodsListBean.ListEntity data) {
            // Cover choice order: the first image when the list is valid and that entry is
            // non-empty, otherwise the video string when non-empty; if neither applies, no load is
            // issued for this bind.
            if(ValidateUtils.isValidate(data.getImgList())){
                if(!TextUtils.isEmpty(data.getImgList().get(0))){
                    GlideHelper.INSTANCE.loadImage(iv_cover, data.getImgList().get(0));
                }else{
                    if(!TextUtils.isEmpty(data.getVideo())){
                        GlideHelper.INSTANCE.loadImage(iv_cover, data.getVideo());
                    }
                }
            }else{
                if(!TextUtils.isEmpty(data.getVideo())){
                    GlideHelper.INSTANCE.loadImage(iv_cover, data.getVideo());
                }
            }
            if(!TextUtils.isEmpty(data.getTitle())){
                tv_title.setText(data.getTitle());
            }
            // Marks the market price as struck through, since the discount price below is the one
            // that applies.
            tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv_price.setText("\uffe5"+data.getMarketPrice());
            // Concatenating with an empty string turns the price into text with no prefix, unlike
            // the market price above.
            tv_discount_price.setText(data.getPrice()+"");

            // A recycled holder still carries the timer of the item it showed before; cancelling
            // it stops that old countdown from overwriting tv_time for the new item.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            //剩余时间
            long time = data.getExpireTime();
            // Remaining time is the expire time minus the current epoch millis, e.g. an expire
            // time of 1,000,000 with now at 940,000 gives 60,000 ms. Zero or a negative result
            // makes CountDownTimer call onFinish straight after start.
            time -= System.currentTimeMillis();
            // Ticks every 5 seconds, with the first tick right after start, so the shown remaining
            // time can trail the real one by up to 5 seconds.
            countDownTimer = new CountDownTimer(time, 5000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tv_time.setText("离下架:" + TimeUtils.parseMillisecone(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    tv_time.setText("已下架");
                }
            };
            countDownTimer.start();
            // The key is the same for every bind of this holder, so each put replaces this
            // holder's previous timer instead of adding a new entry.
            countDownMap.put(tv_time.hashCode(), countDownTimer);

            ll_root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item's detail page in the in-app web view, passing the item id and
                    // the URL-encoded token from UserHelper as query parameters.
                    TencentWebViewActivity.startActivity(context,"https://app.example/daihuo//h5/#/goods/detail?id="+data.getId()+"&token="+UserHelper.getUrlencodeToken());
                }
            });
        }
    }
}
