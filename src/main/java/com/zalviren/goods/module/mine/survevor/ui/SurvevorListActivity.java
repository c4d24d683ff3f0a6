/*
 * Lists the current user's reports in a RecyclerView under a pull-to-refresh layout with load-more
 * turned off. initView wires the adapter, the refresh header and the click handling; each onResume
 * starts a refresh, whose listener posts the report request and parses the response into
 * SurvevorBean items. Results are kept in survevorBeanList and copied into the adapter, and the
 * click handler reads that same list by position to choose which web page to open.
 */
package com.zalviren.goods.module.mine.survevor.ui;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.mine.survevor.adapter.SurvevorAdapter;
import com.zalviren.goods.module.mine.survevor.bean.SurvevorBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.web.ui.TencentWebViewActivity;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurvevorListActivity extends AppBaseActivity {
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.ry_survevor_list)
    RecyclerView rySurvevorList;
    private SurvevorAdapter survevorAdapter;
    /**
     * Mirrors the adapter's rows; the click handler indexes into this list, so it must be replaced
     * together with the adapter items, as loadData does.
     */
    private List<SurvevorBean> survevorBeanList = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_survevor_list;
    }

    @Override
    public void initView() {
        super.initView();
        // initAdatper has to run before initEvent, whose null check on the adapter would otherwise
        // skip registering the click listener.
        initAdatper();
        initRefresh();
        initEvent();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is reloaded after coming back from the
        // web page an item click opened.
        refreshLayout.startRefresh();
    }
    private void initAdatper() {
        survevorAdapter = new SurvevorAdapter(mContext);
        rySurvevorList.setLayoutManager(new LinearLayoutManager(mContext));
        rySurvevorList.setAdapter(survevorAdapter);
    }

    private void initRefresh() {
        SinaRefreshView header = new SinaRefreshView(mContext);
        header.setArrowResource(R.mipmap.refresh_arrow);
        // The label belongs to SinaRefreshView, so it is found by the library's own id rather than
        // this activity's layout.
        TextView tv = header.findViewById(com.lcodecore.tkrefreshlayout.R.id.tv);
        tv.setTextSize(14);
        refreshLayout.setHeaderView(header);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                Log.e("TAG", "上拉刷新");
                loadData();
                // The spinner closes 500 ms after the request is posted, whether or not a reply
                // has arrived; the rows change later, when onOk runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }
    private void loadData(){
        NetworkManager.INSTANCE.post("https://backend.example/app/api/report/myReportInfo", new HashMap<String, String>(), new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg)  {
               LogUtil.e("调查报告","调查报告"+"response:"+response);
                List<SurvevorBean> survevorBeans = GsonUtils.jsonToBeanList(response, new TypeToken<List<SurvevorBean>>() {
                }.getType());
                // An empty result leaves the earlier rows in place instead of clearing them.
                if(survevorBeans.size()>0){
                    survevorBeanList.clear();
                    survevorBeanList.addAll(survevorBeans);
                    // The local list is refilled before the adapter, so positions in both match
                    // when a click arrives.
                    survevorAdapter.clear();
                    survevorAdapter.addAll(survevorBeanList);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e("调查报告","errorMessage:"+errorMessage);
                showToast(errorMessage);
            }
        });
    }
    private void initEvent() {
        if(survevorAdapter!=null){
            survevorAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if(survevorBeanList!=null&&survevorBeanList.size()>0){
                        // Status 0, the value the adapter shows in red, opens the edit page; any
                        // other status opens the info page. Both URLs carry the item id and the
                        // URL-encoded token from UserHelper.
                        if(survevorBeanList.get(position).getStatus()==0){
                            TencentWebViewActivity.startActivity(mContext,"https://backend.example/app//h5/#/my/reportEdit?id="+survevorBeanList.get(position).getId()+"&token="+ UserHelper.getUrlencodeToken());
                        }else {
                            TencentWebViewActivity.startActivity(mContext,"https://backend.example/app//h5/#/my/reportInfo?id="+survevorBeanList.get(position).getId()+"&token="+ UserHelper.getUrlencodeToken());
                        }
                    }
                }
            });
        }
    }
}
