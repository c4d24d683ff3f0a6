/*
 * Bottom dialog listing an anchor's goods. newInstance stores the side flag and the anchor id as
 * arguments, and onCreateView builds the heading, list and empty text and then starts the load.
 * The network reply either fills the adapter or shows the empty text. onStart pins the window to
 * the bottom at full width each time the dialog starts. The arguments must come from newInstance,
 * since onCreateView and loadData read them without a null check.
 */
package com.zalviren.goods.module.live.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.module.live.adapter.ShopListAdapter;
import com.zalviren.goods.module.live.bean.ShopListBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.ToastUtil;
import com.zalviren.goods.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播间商品列表: the anchor's goods (goods/myLvbGoods) at the bottom of the live room; a row opens
 * the goods page (ShopListAdapter).
 */
public class ShopListDialog extends DialogFragment {

    private RecyclerView rvShopList;
    private TextView tvEmpty;
    private ShopListAdapter shopListAdapter;

    /**
     * @param isPush true on the anchor's side (its own goods), false on a viewer's
     * @param userId the anchor's user id
     */
    public static ShopListDialog newInstance(boolean isPush, String userId) {
        // Arguments live in a Bundle, not fields, so they survive the system recreating the
        // fragment.
        ShopListDialog dialog = new ShopListDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPush", isPush);
        bundle.putString("userId", userId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is removed before the content view is inflated and attached, which the
        // window requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_live_shop_list, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // isPush only picks the heading, for example false gives "主播的商品"; the same request runs on
        // either side.
        tvTitle.setText(getArguments().getBoolean("isPush") ? "我的直播商品" : "主播的商品");
        tvEmpty = view.findViewById(R.id.tv_empty);
        rvShopList = view.findViewById(R.id.rv_shop_list);
        rvShopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is kept in a field because the network callback fills it later.
        rvShopList.setAdapter(shopListAdapter = new ShopListAdapter(getActivity()));
        loadData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gravity and size are set in onStart, once the dialog's window exists; width MATCH_PARENT
        // with WRAP_CONTENT height makes a full-width sheet sized to its rows.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", getArguments().getString("userId"));
        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/goods/myLvbGoods", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("直播商品", "直播商品response:" + response);
                // A null parse, or a list ValidateUtils rejects, leaves the adapter untouched and
                // shows the empty text. Otherwise the old rows are cleared first, so a reload does
                // not duplicate them.
                ShopListBean shopListBean = GsonUtils.jsonToBean(response, ShopListBean.class);
                if (shopListBean != null && ValidateUtils.isValidate(shopListBean.getList())) {
                    shopListAdapter.clear();
                    shopListAdapter.addAll(shopListBean.getList());
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The reply can arrive after the dialog is detached; getActivity() is then null
                // and the error is dropped.
                if (getActivity() != null) {
                    ToastUtil.showToast(getActivity(), errorMessage);
                }
            }
        });
    }
}
