/*
 * Drives a search screen with a text box, a tag cloud of hot keywords fetched from the server, and
 * a tag cloud of past searches kept in Settings as a JSON string under HISTORY_LIST. Each resume
 * refetches hot keywords and redraws history from storage. A search starts from the keyboard's
 * search action, the search button or a tapped tag, and posts the title and the intent's type to
 * the goods list endpoint. A non-empty result list opens SearchListActivity with the raw response,
 * type and title. The in-memory historyList gains typed searches, is merged with the stored list,
 * and is written back to Settings in onPause.
 */
package com.zalviren.goods.module.search.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.module.main.fragment.goods.bean.GoodsListBean;
import com.zalviren.goods.module.search.bean.HotBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends AppBaseActivity {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.rv_search_result)
    RecyclerView rvSearchResult;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    @BindView(R.id.history_flowlayout)
    TagFlowLayout historyFlowlayout;
    @BindView(R.id.hot_flowlayout)
    TagFlowLayout hotFlowlayout;
    @BindView(R.id.ll_close)
    LinearLayout llClose;
    @BindView(R.id.ll_hot)
    LinearLayout llHot;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;
    @BindView(R.id.vv_status)
    View vv_status;

    /**
     * Replaced by each hot keyword response; the hot tag click handler indexes it by tag position,
     * so it must be the same list the hot adapter was built from.
     */
    private List<HotBean> hotBeanList;
    /**
     * Session history: typed searches are appended here, and stored entries are merged in before
     * the list is saved in onPause.
     */
    private List<String> historyList = new ArrayList<>();

    /**
     * Holds whichever adapter was set last, hot or history; each init method overwrites it.
     */
    private TagAdapter mTagAdapter;
    /**
     * Read from the launching intent's type extra and forwarded unchanged with every search
     * request and to SearchListActivity.
     */
    private String type;

    /**
     * Settings key under which the history is stored as a JSON array of strings.
     */
    private String HISTORYLIST = "HISTORY_LIST";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView()
    {
        super.initView();

        type = getIntent().getStringExtra("type");
        SpannableString ss = new SpannableString("搜索");
        //设置字体大小 true表示单位是sp
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);
        // The span covers the whole hint, so the hint is drawn at 14sp whatever the EditText's own
        // text size is.
        ss.setSpan(ass,0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etSearch.setHint(new SpannedString(ss));

            StatusBarUtil.translucentStatusBar(this,true,false);
        StatusBarUtil.becomeDrakModel(this,true);
        // vv_status acts as a spacer: with a translucent status bar the layout is drawn beneath
        // it, so the spacer takes the status bar's height to push content down. The cast assumes
        // its parent is a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vv_status.getLayoutParams();
        lp.height = StatusBarUtil.getStatusBarHeight(this);
        vv_status.setLayoutParams(lp);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Because onPause saved the merged history, a keyword searched before opening
        // SearchListActivity appears in the history cloud on return.
        getSearchHotKeyWord();
        setHistoryFlowlayout();
    }

    //获取热门搜索关键词
    private void getSearchHotKeyWord()
    {
        Map<String, String> map = new HashMap<>();
        NetworkManager.INSTANCE.post("https://shop.example/api/search/keywords", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                LogUtil.e("热门搜索","热门搜索response："+response);
                // The keyword array sits under hotKeywordList in the response and is parsed again
                // into HotBean objects.
                String hotKeywordList = GsonUtils.getStringFromJSON(response, "hotKeywordList");
                hotBeanList = GsonUtils.jsonToBeanList(hotKeywordList, new TypeToken<List<HotBean>>() {
                }.getType());
                // A null parse leaves the section's visibility as it was; an empty list hides it.
                if (hotBeanList != null) {
                    if (hotBeanList.size() > 0) {
                        llHot.setVisibility(View.VISIBLE);
                        initHotFlowLayoutAdapter(hotBeanList);
                    } else {
                        llHot.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e("热门搜索","热门搜索");
                llHot.setVisibility(View.GONE);
            }
        });
    }

    //热门搜索适配器
    private void initHotFlowLayoutAdapter(List<HotBean> list)
    {
        hotFlowlayout.setAdapter(mTagAdapter = new TagAdapter<HotBean>(list) {
            @Override
            public View getView(FlowLayout parent, int position, HotBean searchBean) {
                // Inflating against the flow layout with attachToRoot false gives the tag that
                // parent's layout params without adding it; the flow layout adds the returned view
                // itself.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_search_tv, hotFlowlayout, false);
                tv.setText(list.get(position).getKeyword());
                return tv;
            }
        });
        hotFlowlayout.getSelectedList();
    }

    //搜索历史数据
    private void setHistoryFlowlayout() {
        // Shows the hot section up front; the asynchronous callback started just before in
        // onResume may hide it again on an empty list or an error.
        llHot.setVisibility(View.VISIBLE);
        String json = Settings.getString(HISTORYLIST, "");
        // A local list separate from the field historyList: the stored history is shown, while the
        // field keeps only this session's entries until a merge.
        List<String> historyList = GsonUtils.jsonToBeanList(json, new TypeToken<List<String>>() {
        }.getType());
        if (historyList != null && historyList.size() > 0) {
            llHistory.setVisibility(View.VISIBLE);
            initHistoryFlowLayoutAdapter(historyList);
        } else {
            llHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        //历史搜索
        historyFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The field has entries only after a search in this session; when it is empty, the
                // click reads the stored list instead, which is the list setHistoryFlowlayout
                // displayed.
                if (historyList.size() > 0) {
                    etSearch.setText(historyList.get(position));
                    // Puts the cursor at the end of the inserted text.
                    etSearch.setSelection(etSearch.getText().toString().length());
                    // Tag searches do not call addHistory, so they never add or reorder history
                    // entries.
                    search(historyList.get(position));
                } else {
                    String json = Settings.getString(HISTORYLIST, "");
                    List<String> historyList = GsonUtils.jsonToBeanList(json, new TypeToken<List<String>>() {
                    }.getType());
                    etSearch.setText(historyList.get(position));
                    etSearch.setSelection(etSearch.getText().toString().length());
                    search(historyList.get(position));
                }
                return true;
            }
        });

        //热门搜索点击
        hotFlowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                etSearch.setText(hotBeanList.get(position).getKeyword());
                etSearch.setSelection(etSearch.getText().toString().length());
                search(hotBeanList.get(position).getKeyword());
                return true;
            }
        });

        // 键盘输入事件监听
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions lets
                // the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = etSearch.getText().toString().trim();
                    // Blank or whitespace-only input is ignored silently here, whereas the search
                    // button shows a toast.
                    if (!TextUtils.isEmpty(content)) {
                        search(content);
                        addHistory(content);
                    }
                    return true;
                }
                return false;
            }
        });

        // 根据搜索框内容是否为空设置不同的布局
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs when the box becomes empty, such as after the user deletes all text; it
                // restores both sections and redraws history from the field list.
                if ("".equals(editable.toString())) {
                    rvSearchResult.setVisibility(View.VISIBLE);
                    llHot.setVisibility(View.VISIBLE);
                    llHistory.setVisibility(View.VISIBLE);
                    initHistoryFlowLayoutAdapter(historyList);
                }
            }
        });
    }

    //清除搜索历史
    private void clearSearchHistory(){
        // Clears both the stored copy and the in-memory list, then rebuilds the adapter on the
        // empty list so no stale tags stay on screen.
        Settings.setString(HISTORYLIST, "");
        historyList.clear();
        llHistory.setVisibility(View.GONE);
        llHot.setVisibility(View.VISIBLE);
        initHistoryFlowLayoutAdapter(historyList);
    }

    // 历史搜索适配器
    private void initHistoryFlowLayoutAdapter(List<String> historyList) {
        historyFlowlayout.setAdapter(mTagAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String searchBean) {
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_search_tv, historyFlowlayout, false);
                tv.setText(historyList.get(position));
                return tv;
            }
        });
        historyFlowlayout.getSelectedList();
    }


    /**
     * ButterKnife routes clicks on these three views to this one method.
     */
    @OnClick({R.id.ll_close, R.id.tv_clear, R.id.tv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                finish();
                break;
            case R.id.tv_clear:
                clearSearchHistory();
                break;
            case R.id.tv_search:
                if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                    search(etSearch.getText().toString().trim());
                    addHistory(etSearch.getText().toString().trim());
                } else {
                    showToast("搜索内容不能为空");
                }
                break;
        }
    }

    // 搜索请求
    private void search(final String content) {
        // Both sections are hidden before the request; onError shows them again, while a
        // successful search leaves them hidden until the activity resumes or the box is cleared.
        llHistory.setVisibility(View.GONE);
        llHot.setVisibility(View.GONE);
        Map<String, String> map = new HashMap<>();
        // Empty content sends no request and shows a prompt instead.
        if (!TextUtils.isEmpty(content)) {
            map.put("title", content);
            map.put("type", type);
            showProgress();
            NetworkManager.INSTANCE.post("https://shop.example/api/goods/list", map, new OnRequestCallBack() {
                @Override
                public void onOk(int errcode, String response, String msg) {
                    hideProgress();
                    GoodsListBean goodsListBean = GsonUtils.jsonToBean(response, GoodsListBean.class);
                    // Only the list size is checked here; SearchListActivity receives the whole
                    // raw response as its json extra.
                    if (goodsListBean.getList().size() > 0) {
                        Intent intent = new Intent(mContext, SearchListActivity.class);
                        intent.putExtra("json", response);
                        intent.putExtra("type", type);
                        intent.putExtra("title", content);
                        startActivity(intent);
                    } else {
                        showToast("当前搜索无数据");
                    }
                    LogCatUtil.e("商品搜索", "搜索response:" + response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                    showToast(errorMessage);
                    llHistory.setVisibility(View.VISIBLE);
                    llHot.setVisibility(View.VISIBLE);
                    initHistoryFlowLayoutAdapter(historyList);
                }
            });
        } else {
            showToast("请输入或者选择搜索内容");
        }
    }

    //添加搜索记录
    private void addHistory(String content) {
        // Duplicates are skipped, so a repeated search keeps its first position, and new terms are
        // appended at the end.
        if (historyList!=null){
            if (!historyList.contains(content)) {
                historyList.add(content);
            }
        }
        llHistory.setVisibility(View.VISIBLE);
        llHot.setVisibility(View.VISIBLE);
        // The merge runs after the new term is added, so the new term comes before stored entries
        // not yet in the field. Example: stored [a, b], field empty, search c gives field [c], and
        // the merge gives [c, a, b].
        updateHistoryFlowlayout();
        initHistoryFlowLayoutAdapter(historyList);
    }

    //合并已保存的历史搜索
    private void updateHistoryFlowlayout() {
        String json = Settings.getString(HISTORYLIST, "");
        List<String> currentHistoryList = GsonUtils.jsonToBeanList(json, new TypeToken<List<String>>() {
        }.getType());
        // Appends each stored entry missing from the field list, in stored order; the field's own
        // entries stay in front.
        if (historyList.size() > 0 || currentHistoryList.size() > 0) {
            for (int i = 0; i < currentHistoryList.size(); i++) {
                if (!historyList.contains(currentHistoryList.get(i))) {
                    if (i<currentHistoryList.size()) {
                        historyList.add(currentHistoryList.get(i));
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Merging before saving keeps entries that exist only in storage, such as those
        // setHistoryFlowlayout loaded into a local list, so saving the field list does not drop
        // them.
        updateHistoryFlowlayout();
        // Written as a JSON array of strings, the shape that setHistoryFlowlayout and the history
        // tag click parse back.
        Settings.setString(HISTORYLIST, GsonUtils.serializedToJson(historyList));
    }

}
