/*
 * Loads images into ImageViews through Glide, from a URL string or a drawable resource id, in a
 * few fixed looks: centre crop, rounded corners or circle, each optionally decoded at a given
 * pixel size. Every method builds its own RequestOptions and starts the request from the
 * application context that ChatHelper supplies, so calls share nothing but that context. URL loads
 * show an oval placeholder for circular looks and a rectangular one otherwise, while resource
 * loads set none. dp2px converts the corner radius from dp before it reaches RoundedCorners.
 */
package com.example.havi.helper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.havi.R;

public enum GlideHelper {
    INSTANCE;


    public void loadAvatar(ImageView imageView,String url){
        RequestOptions options = new RequestOptions();
        // Avatars skip both Glide's disk cache and its memory cache, so each call downloads the
        // URL again and a new picture behind an unchanged URL shows at once, at the cost of a full
        // fetch per bind.
        options.placeholder(R.drawable.oval_default_image)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .circleCrop();
        // Starting from the application context ties the request to the app's lifetime rather than
        // to an activity's, so Glide does not pause or clear it when a screen stops.
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }
    /**
     * 普通图片加载
     *
     * @param imageView
     * @param url
     */
    public void loadImage(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.rectangle_default_image)
                .centerCrop();
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Like the two-argument URL load, but override makes Glide decode to width by height pixels
     * instead of the ImageView's measured size.
     */
    public void loadImage(ImageView imageView, String url, int width, int height) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.rectangle_default_image)
                .centerCrop()
                .override(width, height);
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * radius is in dp and is converted to pixels; the corners are rounded on the center-cropped
     * image.
     */
    public void loadImage(ImageView imageView, String url, int width, int height, int radius) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image that
        // is shown; in the other order the crop would trim the rounded edges away.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.rectangle_default_image)
                .transforms(new CenterCrop(), new RoundedCorners(dp2px(radius)))
                .override(width, height);
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Java picks between this and the resource-id overload with two ints by the type of the second
     * argument; here the view's own size sets the decode size.
     */
    public void loadImage(ImageView imageView, String url, int radius) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.rectangle_default_image)
                .transforms(new CenterCrop(), new RoundedCorners(dp2px(radius)));
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadCircleImage(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.oval_default_image)
                .centerCrop()
                .circleCrop();
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void loadCircleImage(ImageView imageView, String url, int width, int height) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.oval_default_image)
                .centerCrop()
                .circleCrop()
                .override(width, height);
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 普通图片加载
     *
     * @param imageView
     * @param resIcon
     */
    public void loadImage(ImageView imageView, int resIcon) {
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(resIcon)
                .apply(new RequestOptions().centerCrop())
                .into(imageView);
    }

    /**
     * width and height go to override as pixels, unlike radius, which is converted from dp.
     */
    public void loadImage(ImageView imageView, int resIcon, int width, int height) {
        RequestOptions options = new RequestOptions().centerCrop().override(width, height);
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(resIcon)
                .apply(options)
                .into(imageView);
    }

    public void loadImage(ImageView imageView, int resIcon, int width, int height, int radius) {
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(dp2px(radius)))
                .override(width, height);
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(resIcon)
                .apply(options)
                .into(imageView);
    }

    public void loadImage(ImageView imageView, int resIcon, int radius) {
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(dp2px(radius)));
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(resIcon)
                .apply(options)
                .into(imageView);
    }

    public void loadCircleImage(ImageView imageView, int resIcon) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .circleCrop();
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(resIcon)
                .apply(options)
                .into(imageView);
    }

    public void loadCircleImage(ImageView imageView, int resIcon, int width, int height) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .circleCrop()
                .override(width, height);
        Glide.with(ChatHelper.getInstance().getAppContext())
                .load(resIcon)
                .apply(options)
                .into(imageView);
    }

    /**
     * Rounds dp to whole pixels with the display density; for non-negative input the added 0.5
     * rounds to nearest: 8 dp at density 2.75 gives 22.0 + 0.5 = 22.5, cast to 22, and 5 dp at
     * density 1.5 gives 7.5 + 0.5 = 8.
     */
    public static int dp2px(float dpValue) {
        float scale = ChatHelper.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
