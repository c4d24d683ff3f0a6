/*
 * Shows the payment success layout; both the back icon and the finish button just close the
 * screen.
 */
package com.zalviren.goods.pay;

import android.view.View;

import butterknife.OnClick;

import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;

/**
 * 支付成功
 */
public class PaySuccessActivity extends AppBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_success;
    }

    @OnClick({R.id.back_iv, R.id.btn_finish})
    public void onViewClicked(View view) {
        finish();
    }
}
