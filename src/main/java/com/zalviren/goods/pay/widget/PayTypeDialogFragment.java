/*
 * Lets the user pay an auction deposit for the goods in a ChatShopInfoBean, by Alipay or WeChat.
 * Picking a method asks the server for an order of that type. The orderInfo from the reply goes to
 * PayHelper. Alipay reports back to this dialog directly through PayListener. For WeChat the
 * dialog is parked in the static wxPayDialog until getWXPayStatus passes the result on. Success
 * closes the dialog. A cancel or failure only shows a toast and leaves the dialog open, so the
 * user can pick again.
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

import com.example.havi.bean.ChatShopInfoBean;
import com.zalviren.goods.R;
import com.zalviren.goods.net.Apis;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.pay.PayHelper;
import com.zalviren.goods.pay.PayListener;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 竞拍商品支付押金：选择支付宝或微信，向服务器（pay/payJpYj）取得该支付方式的订单后交给 PayHelper 支付。
 * 服务器返回 10007 表示押金已支付，不再支付。
 * 微信支付的结果由聊天页收到后经 getWXPayStatus 交回正在等待结果的弹框。
 */
public class PayTypeDialogFragment extends DialogFragment implements PayListener {
    //等待微信支付结果的弹框
    private static PayTypeDialogFragment wxPayDialog;

    private ChatShopInfoBean chatShopInfoBean;
    private Activity activity;

    public static PayTypeDialogFragment newInstance(ChatShopInfoBean chatShopInfoBean, Activity activity) {
        PayTypeDialogFragment fragment = new PayTypeDialogFragment();
        fragment.chatShopInfoBean = chatShopInfoBean;
        fragment.activity = activity;
        return fragment;
    }

    /**
     * 微信支付结果
     *
     * @param type "ok" / "error" / "cancel"
     */
    public static void getWXPayStatus(String type) {
        // Read once into a local, so later checks and calls all use the same dialog even if the
        // static is cleared meanwhile.
        PayTypeDialogFragment dialog = wxPayDialog;
        if (dialog == null || type == null) {
            return;
        }
        // Any string other than the three listed is ignored, and the dialog keeps waiting.
        switch (type) {
            case "ok":
                dialog.paySuccess(PayHelper.WECHAT, "");
                break;
            case "error":
                dialog.payFail(PayHelper.WECHAT, "支付失败，请重新支付");
                break;
            case "cancel":
                dialog.payCancel(PayHelper.WECHAT);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay_type, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_pay_title);
        TextView tvPrice = view.findViewById(R.id.tv_pay_price);
        ChatShopInfoBean.GoodsInfoEntity goodsInfo = chatShopInfoBean.getGoodsInfo();
        tvTitle.setText(goodsInfo.getTitle());
        // batchfee is shown as the deposit amount, for example "¥100" when batchfee is 100.
        tvPrice.setText("¥" + goodsInfo.getBatchfee());
        view.findViewById(R.id.ll_alipay).setOnClickListener(v -> payDeposit(PayHelper.ALIPAY));
        view.findViewById(R.id.ll_wechat).setOnClickListener(v -> payDeposit(PayHelper.WECHAT));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * The same request serves both methods. Only payType differs, and it decides which PayHelper
     * path the order goes to.
     */
    private void payDeposit(final String payType) {
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", String.valueOf(chatShopInfoBean.getGoodsInfo().getId()));
        map.put("payType", payType);
        NetworkManager.INSTANCE.post(Apis.payJpYj, map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String t, String msg) {
                if (code == 10007) {
                    //押金已支付
                    ToastUtil.showToast(activity, TextUtils.isEmpty(msg) ? "押金已支付" : msg);
                    dismissAllowingStateLoss();
                    return;
                }
                // An orderInfo key that is missing or null gives "", which is still passed on to
                // PayHelper.
                String orderInfo = GsonUtils.getStringFromJSON(t, "orderInfo");
                if (PayHelper.ALIPAY.equals(payType)) {
                    PayHelper.getInstance().aliPay(activity, orderInfo, PayTypeDialogFragment.this);
                } else {
                    // Registered before weChatPay starts, so a result that comes back later can
                    // find this dialog. A later WeChat attempt from another dialog replaces it.
                    wxPayDialog = PayTypeDialogFragment.this;
                    PayHelper.getInstance().weChatPay(activity, orderInfo);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when this instance is the one registered, so destroying an older dialog
        // does not unhook a newer one.
        if (wxPayDialog == this) {
            wxPayDialog = null;
        }
    }

    @Override
    public void payStart(String payType, String orderId) {
    }

    @Override
    public void payCancel(String payType) {
        ToastUtil.showToast(activity, "支付取消");
    }

    @Override
    public void paySuccess(String payType, String orderId) {
        ToastUtil.showToast(activity, "支付成功");
        dismissAllowingStateLoss();
    }

    @Override
    public void payFail(String payType, String message) {
        ToastUtil.showToast(activity, message);
    }
}
