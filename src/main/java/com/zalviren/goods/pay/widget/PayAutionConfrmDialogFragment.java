/*
 * Confirmation dialog for an auction deposit. newInstance stores the goods id, host activity,
 * price and time, onCreateView shows the price and time and wires the two buttons, and confirm
 * posts the goods id. Any successful reply shows a toast and dismisses the dialog, while an error
 * keeps it open with the server's message. It extends the platform DialogFragment, not the support
 * one.
 */
package com.zalviren.goods.pay.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalviren.goods.R;
import com.zalviren.goods.net.Apis;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认支付竞拍押金：显示商品价格和竞拍时间，确认后提交（pay/payJpYj）。服务器返回 10007 时显示它的提示。
 */
public class PayAutionConfrmDialogFragment extends DialogFragment {
    private String goodsId;
    private Activity activity;
    private String price;
    private String createTime;

    /**
     * The values go into plain fields, not arguments, so they exist only on the instance built
     * here.
     */
    public static PayAutionConfrmDialogFragment newInstance(String goodsId, Activity activity, String price, String createTime) {
        PayAutionConfrmDialogFragment fragment = new PayAutionConfrmDialogFragment();
        fragment.goodsId = goodsId;
        fragment.activity = activity;
        fragment.price = price;
        fragment.createTime = createTime;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so it has no title bar; theme
        // 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay_aution_confrm, container, false);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        TextView tvTime = view.findViewById(R.id.tv_time);
        tvPrice.setText("商品价格：¥" + price);
        // An empty or null createTime shows as a blank after the label.
        tvTime.setText("竞拍时间：" + (TextUtils.isEmpty(createTime) ? "" : createTime));
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> payDeposit());
        return view;
    }

    private void payDeposit() {
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", goodsId);
        NetworkManager.INSTANCE.post(Apis.payJpYj, map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String t, String msg) {
                // Code 10007 still reaches onOk; it shows the server's message, or "押金已支付" when
                // that is empty. Any other code counts as a new payment.
                if (code == 10007) {
                    ToastUtil.showToast(activity, TextUtils.isEmpty(msg) ? "押金已支付" : msg);
                } else {
                    ToastUtil.showToast(activity, "押金支付成功");
                }
                // dismissAllowingStateLoss lets the dialog close even if the reply arrives after
                // the host saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // The dialog stays open, so the user can confirm again.
                ToastUtil.showToast(activity, msg);
            }
        });
    }
}
