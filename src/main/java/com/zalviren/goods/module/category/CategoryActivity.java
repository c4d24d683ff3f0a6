/*
 * Shows a two-pane category browser, with first-level categories on the left and, on the right,
 * second-level groups that each hold a grid of sub categories. initData reads the "type" extra,
 * builds both adapters, shows progress and posts the first-level request. That response checks the
 * first category and loads its second level. Tapping another left row moves the check and reloads
 * the right pane. Tapping a sub category posts a goods query and opens GoodsListActivity when the
 * query finds any goods.
 */
package com.zalviren.goods.module.category;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.module.category.adapter.CategoryGoodsListAdapter;
import com.zalviren.goods.module.category.adapter.LeftRecyclerAdapter;
import com.zalviren.goods.module.category.adapter.RightRecyclerAdapter;
import com.zalviren.goods.module.category.bean.FirstCategoryBean;
import com.zalviren.goods.module.category.bean.SecondCategotyBean;
import com.zalviren.goods.module.gods.GoodsListActivity;
import com.zalviren.goods.module.main.fragment.goods.bean.GoodsListBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends AppBaseActivity {

    @BindView(R.id.left_recycler)
    RecyclerView leftRecycler;
    @BindView(R.id.right_recycler)
    RecyclerView rightRecycler;
    @BindView(R.id.pg_loading)
    ProgressBar pg_loading;

    private LeftRecyclerAdapter leftAdapter;
    private RightRecyclerAdapter rightRecyclerAdapter;
    /**
     * Filled by getFirstCategory with addAll, which appends to the list, and then copied into
     * leftAdapter; the check flag set on the first entry decides which left row is highlighted.
     */
    private List<FirstCategoryBean> categoryBeanList = new ArrayList<>();
    /**
     * Taken from the launching Intent, so it is null when no "type" extra was given; it is sent
     * with each goods query and passed on to GoodsListActivity.
     */
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    public void initData() {
        super.initData();
        type=getIntent().getStringExtra("type");
        // Runs before getFirstCategory because that request's callbacks fill leftAdapter and
        // rightRecyclerAdapter; initListener also uses leftAdapter, so it needs this to have run
        // first.
        initAdapter();
        showProgress();
        getFirstCategory();
    }

    private void initAdapter() {
        leftRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        leftRecycler.setVerticalScrollBarEnabled(false);
        leftRecycler.setAdapter(leftAdapter = new LeftRecyclerAdapter(mContext));
        rightRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // RightRecyclerAdapter hands this listener to every nested grid adapter, so a tap in any
        // grid ends here with the sub category's id as the search key and its name as the screen
        // title.
        rightRecyclerAdapter = new RightRecyclerAdapter(mContext,new CategoryGoodsListAdapter.OnclickListener() {
            @Override
            public void onClick(SecondCategotyBean.CurrentCategoryBean.SubCategoryListBean data,int pos) {
                search(String.valueOf(data.getId()),data.getName());
            }
        });
        rightRecycler.setAdapter(rightRecyclerAdapter);
    }
    /**
     * content is the category id; an empty value only shows a toast and sends no request.
     */
    private void search(String content,String title) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            map.put("categoryId", content);
            map.put("type", type);

            showProgress();
            // Posts categoryId and type, and shows the progress indicator until one of the two
            // callbacks hides it.
            NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/goods/list", map, new OnRequestCallBack() {

                @Override
                public void onOk(int errcode, String response, String msg) {
                    hideProgress();
                    GoodsListBean goodsListBean= GsonUtils.jsonToBean(response,GoodsListBean.class);
                    // GoodsListActivity opens only when the parsed list has at least one item; it
                    // is given the raw response as "json" together with type, title and
                    // categoryId.
                    if(goodsListBean.getList().size()>0){
                        Intent intent=new Intent(mContext, GoodsListActivity.class);
                        intent.putExtra("json",response);
                        intent.putExtra("type",type);
                        intent.putExtra("title",title);
                        intent.putExtra("categoryId",content);
                        startActivity(intent);}
                    else  {
                        showToast("当前分类下无商品");
                    }
                    LogCatUtil.e("商品搜索","搜索response:"+response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                    showToast(errorMessage);
                }
            });

        } else {
            showToast("请输入或者选择搜索内容");
        }

    }

    @Override
    public void initListener() {
        super.initListener();
        // Tapping the row that is already checked does nothing, so the same second level is not
        // requested again. Any other tap sets check on that position alone, which keeps exactly
        // one row marked.
        leftAdapter.setOnItemClickListener(position -> {
            FirstCategoryBean firstCategoryBean = leftAdapter.getAllData().get(position);
            if (!firstCategoryBean.isCheck()) {
                for (int i = 0; i < leftAdapter.getAllData().size(); i++) {
                    FirstCategoryBean categoryBean = leftAdapter.getAllData().get(i);
                    if (i == position) {
                        categoryBean.setCheck(true);
                    } else {
                        categoryBean.setCheck(false);
                    }
                }
                // Rebinds every row so the row that was checked before loses its highlight.
                leftAdapter.notifyDataSetChanged();
                getSecondCategory(String.valueOf(firstCategoryBean.getId()));
            }
        });
    }

    private void getFirstCategory() {

        // The first-level list is requested with an empty parameter map.
        NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/catalog/index", new HashMap<>(), new OnRequestCallBack() {

            @Override
            public void onOk(int errcode, String response, String msg) {
                hideProgress();
                LogCatUtil.e("c", "分类response:" + response);
                // The "categoryList" field is cut out of the response as a JSON string and then
                // parsed into FirstCategoryBean objects.
                String categotyList= GsonUtils.getStringFromJSON(response,"categoryList");
                categoryBeanList.addAll(GsonUtils.jsonToBeanList(categotyList, new TypeToken<List<FirstCategoryBean>>(){}.getType()));

                // The first category is selected by default and its second level is loaded at
                // once; an empty category list leaves both panes empty.
                if (categoryBeanList.size() > 0) {
                    categoryBeanList.get(0).setCheck(true);
                    getSecondCategory(String.valueOf(categoryBeanList.get(0).getId()));
                }

                // Clearing first makes the left pane show only the parsed list.
                leftAdapter.clear();
                leftAdapter.addAll(categoryBeanList);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                showToast(errorMessage);
            }
        });
    }

    private void getSecondCategory(String id) {
        // This bar belongs to the right pane only and is separate from showProgress; both
        // callbacks hide it again.
        pg_loading.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/catalog/current", map, new OnRequestCallBack() {

            @Override
            public void onOk(int errcode, String response, String msg) {
                pg_loading.setVisibility(View.GONE);
                LogCatUtil.e("二级分类","二级分类response:" + response);
                SecondCategotyBean secondCategotyBean= GsonUtils.jsonToBean(response,SecondCategotyBean.class);
                List<SecondCategotyBean.CurrentCategoryBean> currentCategory=secondCategotyBean.getCurrentCategory();
                // drop second-level categories that have no sub categories
                List<SecondCategotyBean.CurrentCategoryBean> lists=new ArrayList<>();
                // Groups with empty lists are collected first and removed in a second pass, so the
                // list is not changed while it is being indexed. For example, groups A (2 subs), B
                // (0) and C (3) give lists=[B], and the right pane shows A and C.
                for(int i=0;i<currentCategory.size();i++){
                    SecondCategotyBean.CurrentCategoryBean currentCategoryBean=currentCategory.get(i);
                    if(currentCategoryBean.getSubCategoryList().size()<=0){
                        lists.add(currentCategoryBean);
                    }
                }
                for(int i=0;i<lists.size();i++){
                    currentCategory.remove(lists.get(i));
                }
                // Clearing first replaces the previous category's groups instead of adding to
                // them.
                rightRecyclerAdapter.clear();
                rightRecyclerAdapter.addAll(currentCategory);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pg_loading.setVisibility(View.GONE);
                showToast(errorMessage);
            }
        });
    }
}
