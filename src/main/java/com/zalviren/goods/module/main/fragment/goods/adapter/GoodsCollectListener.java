/*
 * Toggles a goods row's collected state. On a click the adapter passes the row's icon, label and
 * position, and the listener posts that goods' id. The reply's "type" then decides which label and
 * icon the row shows. The views are changed directly; the adapter's data is not updated.
 */
package com.zalviren.goods.module.main.fragment.goods.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.net.Apis;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏/取消收藏 (collect/addordelete) for a row of GoodsListAdapter: pos is the row's position in the adapter's data.
 */
public class GoodsCollectListener implements GoodsListAdapter.ShouCanListener {
    private final Context context;
    private final GoodsListAdapter adapter;

    public GoodsCollectListener(Context context, GoodsListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onClick(ImageView iv_shoucan, TextView tv_shoucan, int pos) {
        Map<String, String> map = new HashMap<>();
        map.put("typeId", "0");
        // pos must still index getAllData() when the click happens. The int id is turned into a
        // string with + "", and typeId is always sent as 0.
        map.put("valueId", adapter.getAllData().get(pos).getId() + "");
        NetworkManager.INSTANCE.post(Apis.shoucan, map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String result, String errmsg) {
                // "add": now collected; anything else: no longer collected.
                if ("add".equals(GsonUtils.getStringFromJSON(result, "type"))) {
                    tv_shoucan.setText("已收藏");
                    iv_shoucan.setImageResource(R.drawable.home_ic_shoucan_select);
                } else {
                    tv_shoucan.setText("收藏");
                    iv_shoucan.setImageResource(R.drawable.home_ic_shoucan_unselect);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On failure the row keeps its current label and icon; only the message is shown.
                ToastUtil.showToast(context, errorMessage);
            }
        });
    }
}
