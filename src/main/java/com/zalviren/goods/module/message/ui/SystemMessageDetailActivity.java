/*
 * Shows the full text of one system message, taken from the "content" extra that
 * SystemMessageActivity puts in its intent, with a back icon that finishes the screen.
 */
package com.zalviren.goods.module.message.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;

import com.example.havi.util.statusbar.StatusBarUtil;

public class SystemMessageDetailActivity extends AppBaseActivity {

    @BindView(R.id.title_bar_back_icon)
    ImageView title_bar_back_icon;
    @BindView(R.id.tv_content)
    TextView tvContent;
    private String content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_systemmessage_detail;
    }

    @Override
    public void initView() {
        super.initView();
        StatusBarUtil.setStatusBarLightMode(SystemMessageDetailActivity.this, mContext.getResources().getColor(R.color.white), true);
        // Without that extra this is null, and the TextView then shows empty text.
        content = getIntent().getStringExtra("content");
        tvContent.setText(content);
        title_bar_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
