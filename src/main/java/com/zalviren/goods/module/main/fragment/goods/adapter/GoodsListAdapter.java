/*
 * Binds goods entries to list rows, each showing title, price, stock, city and a horizontal strip
 * of images, and each running its own countdown to the entry's expiry time. Every countdown is
 * registered in a map keyed by the row's time label, so cancelAllTimers can stop all running
 * timers in one call. Taps go three ways: the row opens a web detail page, an image opens the
 * video player or the picture preview, and the favourite button is handed back through a
 * ShouCanListener that must be set beforehand.
 */
package com.zalviren.goods.module.main.fragment.goods.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zalviren.goods.module.main.fragment.video.ui.VideoActivity;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.TimeUtils;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表适配
 */

public class GoodsListAdapter extends RecyclerArrayAdapter<GoodsListBean.ListEntity> {
    /**
     * Kept as an Activity, not a plain Context, because rows start activities and open the picture
     * preview from it.
     */
    private Activity context;
    /**
     * 0 shows the supply-price label and the batch fee; any other value hides the label and shows
     * the regular price.
     */
    private int type;
    /**
     * Running timers keyed by the hash code of each row's time TextView; a rebound row reuses its
     * key, so its old entry is replaced rather than added.
     */
    private SparseArray<CountDownTimer> countDownMap;
    private List<LocalMedia> imgList = new ArrayList<>();
    /**
     * Receives favourite taps; it has no default, so it must be set through setShoucanListener
     * before any favourite button is pressed.
     */
    private ShouCanListener listener;

    public GoodsListAdapter(Activity context,int type) {
        super(context);
        this.context=context;
        this.type=type;
        countDownMap = new SparseArray<>();
    }

    public void setShoucanListener(ShouCanListener listener){
        this.listener=listener;
    }

    /**
     * Cancels every timer still held in the map without removing the entries; call it when the
     * rows are discarded, because each CountDownTimer keeps writing to its TextView until it is
     * cancelled or finishes.
     */
    public void cancelAllTimers() {
        if (countDownMap != null) {
            LogCatUtil.e("TAG","size :  "+countDownMap.size());
            int length = countDownMap.size();
            for (int i = 0; i < length; i++) {
                // keyAt walks the entries by index, because the keys are hash codes, not
                // positions.
                CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
                if (cdt != null) 	 cdt.cancel();

            }
        }
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take layout params from
        // the parent without being added to it twice.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_goods,parent,false));
    }

    /**
     * Holder for one row; the countdown timer lives here so a recycled holder can cancel the timer
     * of the item it showed before.
     */
    private class ViewHolder extends BaseViewHolder<GoodsListBean.ListEntity>{
        TextView tv_title;
        TextView tv_discount_price;
        TextView tv_huoyuan_price;
        TextView tv_content;
        TextView tv_inventory;
        RecyclerView ry_gods_list;
        TextView tv_locaion;
        TextView tv_time;
        LinearLayout ll_root_view;
        LinearLayout ll_shoucan;
        ImageView iv_shoucan;
        TextView tv_shoucan;
        public CountDownTimer countDownTimer;
        /**
         * Preview copies of the current item's image paths, in the same order as the image strip,
         * so a tapped strip position indexes straight into this list.
         */
        List<LocalMedia> imgList = new ArrayList<>();
        public ViewHolder(View itemView) {
            super(itemView);
            tv_title=itemView.findViewById(R.id.tv_title);
            tv_discount_price=itemView.findViewById(R.id.tv_discount_price);
            tv_content=itemView.findViewById(R.id.tv_content);
            tv_inventory=itemView.findViewById(R.id.tv_inventory);
            ry_gods_list=itemView.findViewById(R.id.ry_gods_list);
            tv_locaion=itemView.findViewById(R.id.tv_locaion);
            tv_time=itemView.findViewById(R.id.tv_time);
            ll_root_view=itemView.findViewById(R.id.ll_root_view);
            ll_shoucan=itemView.findViewById(R.id.ll_shoucan);
            iv_shoucan=itemView.findViewById(R.id.iv_shoucan);
            tv_shoucan=itemView.findViewById(R.id.tv_shoucan);
            tv_huoyuan_price=itemView.findViewById(R.id.tv_huoyuan_price);
        }

        @Override
        public void setData(final GoodsListBean.ListEntity data) {
            // Any exception while binding is caught and dropped, leaving the row with whatever was
            // set before the failure.
            try {
                // A new horizontal layout manager and image adapter are made on every bind; the
                // adapter takes the entry itself so it can tell whether the first image is a video
                // cover.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ry_gods_list.setLayoutManager(linearLayoutManager);

                RecyclerArrayAdapter<String> imgAdapter = new HomeGoodsImgAdapter(context, data);
                ry_gods_list.setAdapter(imgAdapter);

                // Empty title or description clears the text a recycled row still shows.
                if (!TextUtils.isEmpty(data.getTitle())){
                    tv_title.setText(data.getTitle());
                }else {
                    tv_title.setText("");
                }

                if (type==0){
                    tv_huoyuan_price.setVisibility(View.VISIBLE);
                    tv_discount_price.setText(data.getBatchfee());
                }else {
                    tv_huoyuan_price.setVisibility(View.GONE);
                    tv_discount_price.setText(data.getPrice());
                }

                if (!TextUtils.isEmpty(data.getDesc())){
                    tv_content.setText(data.getDesc());
                }else {
                    tv_content.setText("");
                }

                // Example: a count of 12 shows as 库存12件.
                tv_inventory.setText("库存"+data.getNum()+"件");

                imgAdapter.clear();

                if (data.getImgList()!=null&&data.getImgList().size()>0){
                    imgAdapter.addAll(data.getImgList());
                    imgList.clear();
                    // Each path is wrapped in a LocalMedia because the picture preview takes
                    // LocalMedia objects, not strings.
                    for (int i=0;i<data.getImgList().size();i++){
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(data.getImgList().get(i));
                        imgList.add(localMedia);
                    }


                }

                // A missing city shows a fixed placeholder instead of leaving the recycled row's
                // old city.
                if (!TextUtils.isEmpty(data.getCityName())) {
                    tv_locaion.setText(data.getCityName());
                }else {
                    tv_locaion.setText("未知城市");
                }

                // Cancel the previous item's timer first; otherwise two timers would keep writing
                // to the same tv_time.
                if (countDownTimer != null){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // Remaining time is the expiry timestamp minus now, both in milliseconds. Example:
                // an expiry 60,000 ms ahead gives a tick every 5,000 ms with the remaining time,
                // then the delisted text; an expiry already passed gives a non-positive duration,
                // and the timer goes straight to onFinish.
                long time = data.getExpireTime();
                time -= System.currentTimeMillis();
                countDownTimer = new CountDownTimer(time, 5000) {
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

                // Register the timer so cancelAllTimers can reach it; putting on the same key
                // replaces the entry left by this view's previous bind.
                countDownMap.put(tv_time.hashCode(), countDownTimer);

                ll_root_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the web detail page with the entry id and the URL-encoded user
                        // token from UserHelper as query parameters.
                        TencentWebViewActivity.startActivity(context,"https://shop.example/daihuo//h5/#/goods/detail?id="+data.getId()+"&token="+UserHelper.getUrlencodeToken());
                    }
                });

                // "0" means not collected and any other non-empty value means collected; an empty
                // or null value leaves the icon and text from the previous bind.
                if (!TextUtils.isEmpty(data.getCollect())){
                    if ("0".equals(data.getCollect())){
                        tv_shoucan.setText("收藏");
                        iv_shoucan.setImageResource(R.drawable.home_ic_shoucan_unselect);
                    }else {
                        tv_shoucan.setText("已收藏");
                        iv_shoucan.setImageResource(R.drawable.home_ic_shoucan_select);
                    }
                }

                imgAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Position 0 is the video cover when hasVedio is "1", and then the video
                        // screen opens with the first image as cover; otherwise every position
                        // opens the preview at the tapped index.
                        if (position==0){
                            if ("1".equals(data.getHasVedio())){
                                Intent intent = new Intent(context, VideoActivity.class);
                                intent.putExtra("title",data.getTitle());
                                intent.putExtra("video_url",data.getVideo());
                                intent.putExtra("cover",data.getImgList().get(0));
                                context.startActivity(intent);
                            }else {
                                LogUtil.e("货源","imgList.get(0):"+ imgList.get(0).getPath());
                                PictureSelector.create(context)
                                        .themeStyle(R.style.picture_default_style)
                                        .openExternalPreview(0, "/DCIM/Camera",imgList);
                            }
                        }else {
                            PictureSelector.create(context)
                                    .themeStyle(R.style.picture_default_style)
                                    .openExternalPreview(position, "/DCIM/Camera",imgList);
                        }
                    }
                });

                ll_shoucan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getPos() is read at click time, so the listener gets the holder's
                        // current position together with the icon and text it may restyle.
                        listener.onClick(iv_shoucan,tv_shoucan,getPos());
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Implemented by the owner to handle the favourite button; the views are passed so it can
     * restyle them directly.
     */
    public interface ShouCanListener{
        void onClick(ImageView imageView,TextView textView,int position);
    }
}
