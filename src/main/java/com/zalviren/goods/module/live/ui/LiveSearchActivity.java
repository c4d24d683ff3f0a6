/*
 * Search screen that puts a new LiveSearchFragment into rv_frame_layout and passes queries to it.
 * The search button sends the text as typed, and sends an empty string when the box is blank. The
 * keyboard search action sends trimmed text and skips blank input. initView must run before
 * initListener, because every listener calls liveSearchFragment.
 */
package com.zalviren.goods.module.live.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseActivity;

public class LiveSearchActivity extends BaseActivity {


    @BindView(R.id.rv_frame_layout)
    FrameLayout rvFrameLayout;
    @BindView(R.id.ll_close)
    LinearLayout llClose;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.et_search)
    EditText etSearch;
    private LiveSearchFragment liveSearchFragment;
    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search);
        unbinder = ButterKnife.bind(this);
        initView();
        initListener();
    }

    private void initListener() {

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = etSearch.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    // Unlike the keyboard path, this sends the text untrimmed, so leading or
                    // trailing spaces reach the fragment.
                    liveSearchFragment.startSearch(s);
                } else {
                    liveSearchFragment.startSearch("");
                }
            }
        });
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        liveSearchFragment.startSearch(content);
                    }
                    // The search action is consumed even when the trimmed text is blank and
                    // nothing is sent. Any other action returns false, so it keeps its default
                    // handling.
                    flag = true;
                }
                return flag;
            }
        });

    }

    private void initView() {
        SpannableString ss = new SpannableString("搜索");
        // 14 with dip set to true sizes the hint at 14dp across the whole string, whatever text
        // size the EditText itself uses.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etSearch.setHint(new SpannedString(ss));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is created anew on every onCreate. After a configuration change, replace
        // swaps out the restored instance, and liveSearchFragment always points at the new one.
        liveSearchFragment = new LiveSearchFragment();
        transaction.replace(R.id.rv_frame_layout, liveSearchFragment);
        // commit only schedules the transaction, so the fragment is attached after this method
        // returns, not during it.
        transaction.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbinding releases the views ButterKnife bound in onCreate. Any exception it throws
            // is caught so it cannot interrupt the destroy.
            unbinder.unbind();
        }catch (Exception e){

        }
    }

}
