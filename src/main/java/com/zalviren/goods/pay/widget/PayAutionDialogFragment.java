/*
 * Shows a no-title dialog where the user types a bid for one auction item and sends it to the
 * server. The goods id and the activity come in through newInstance. The commit button checks the
 * input and then calls commitPrice. The dialog closes only after the server accepts the bid. On an
 * error it stays open with the server message shown, so the user can bid again.
 */
package com.zalviren.goods.pay.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalviren.goods.R;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 竞拍出价：输入价格后提交（jp/commitJpPrcie）。
 */
public class PayAutionDialogFragment extends DialogFragment {
    private String goodsId;
    private Activity activity;

    /**
     * The fields are set directly, not through setArguments, so they hold only for this instance.
     */
    public static PayAutionDialogFragment newInstance(String goodsId, Activity activity) {
        PayAutionDialogFragment fragment = new PayAutionDialogFragment();
        fragment.goodsId = goodsId;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay_aution, container, false);
        EditText etPrice = view.findViewById(R.id.et_price);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_commit).setOnClickListener(v -> {
            // The text is trimmed first, so input of only spaces counts as empty and is rejected
            // here.
            String price = etPrice.getText().toString().trim();
            if (TextUtils.isEmpty(price)) {
                ToastUtil.showToast(activity, "请输入出价金额");
                return;
            }
            commitPrice(price);
        });
        return view;
    }

    /**
     * Sends goodsId and the bid text exactly as typed, with no number check on the client side.
     */
    private void commitPrice(String price) {
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", goodsId);
        map.put("price", price);
        NetworkManager.INSTANCE.post("https://shop.example/app/api/jp/commitJpPrcie", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String t, String msg) {
                ToastUtil.showToast(activity, "出价成功");
                // The state-loss variant lets the dialog close even if the response arrives after
                // the activity has saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(activity, msg);
            }
        });
    }
}
