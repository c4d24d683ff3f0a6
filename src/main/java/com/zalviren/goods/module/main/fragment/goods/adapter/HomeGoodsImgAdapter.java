/*
 * Fills the horizontal image strip inside one goods row, loading each path into a tile one third
 * of the screen width wide. The adapter is built per goods entry and keeps that entry, so the
 * first tile can show a play icon when the entry has a video; other tiles show the vv view
 * instead.
 */
package com.zalviren.goods.module.main.fragment.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalviren.goods.R;
import com.zalviren.goods.module.main.fragment.goods.bean.GoodsListBean;
import com.zalviren.goods.utils.ViewUtil;
import com.example.havi.helper.GlideHelper;
import com.zalviren.goods.widget.easyadapter.BaseViewHolder;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;
import com.luck.picture.lib.tools.ScreenUtils;

public class HomeGoodsImgAdapter extends RecyclerArrayAdapter<String> {

    private Context contex;
    /**
     * The entry whose images this adapter shows; only its hasVedio flag is read here.
     */
    private GoodsListBean.ListEntity data;

    public HomeGoodsImgAdapter(Context context, GoodsListBean.ListEntity data) {
        super(context);
        this.contex=context;
        this.data = data;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item layout's own root params are dropped; setData
        // then sets explicit params on rl_root_view.
        return new ImagViewHolder(LayoutInflater.from(contex).inflate(R.layout.item_home_goods_img_vp,null));
    }

    private class ImagViewHolder extends BaseViewHolder<String>{
        ImageView imageView;
        ImageView iv_play;
        RelativeLayout rl_root_view;
        View vv;

        public ImagViewHolder(View view) {
            super(view);
            imageView=view.findViewById(R.id.item_welcome_img);
            iv_play=view.findViewById(R.id.iv_play);
            vv = view.findViewById(R.id.vv);
            rl_root_view=view.findViewById(R.id.rl_root_view);
        }

        @Override
        public void setData(String img) {
            super.setData(img);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int screenWith = ScreenUtils.getScreenWidth(contex);
            // Tile width is screen width minus ViewUtil.px2dp(contex, 10), cast to int before
            // dividing, so integer division truncates. Example: a 1080 px screen and a result of 3
            // give 1077 / 3 = 359 px.
            float widgetWith = screenWith - ViewUtil.px2dp(contex,10);
            // three images per screen width
            layoutParams.width = (int)widgetWith / 3;
            rl_root_view.setLayoutParams(layoutParams);


            // Position 0 is the cover slot: the play icon shows only when hasVedio is "1" and vv
            // is hidden; every other tile hides the icon and shows vv. Both branches set both
            // views, so recycled tiles carry no stale state.
            if (getPos()==0){
                if ("1".equals(data.getHasVedio())){
                    iv_play.setVisibility(View.VISIBLE);
                }else {
                    iv_play.setVisibility(View.GONE);
                }
                vv.setVisibility(View.GONE);
            }else {
                iv_play.setVisibility(View.GONE);
                vv.setVisibility(View.VISIBLE);
            }
            GlideHelper.INSTANCE.loadImage(imageView,img);

        }
    }
}
