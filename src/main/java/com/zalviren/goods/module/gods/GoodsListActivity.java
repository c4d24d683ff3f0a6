/*
 * Shows a goods list that arrives as JSON in the launching Intent, then queries the goods list
 * endpoint again whenever the user changes the sort order, the area or the drawer filters. Filter
 * state is kept in string fields such as type, sort, order, cityName, regionId, postfee and brand,
 * which click handlers and popup callbacks set. search sends these fields for page 1 and replaces
 * the adapter contents; searchNext, run on load-more, appends the page held in pageIndex. Area
 * selection is a cascade: provinces are fetched once in initView, a province loads its cities, a
 * city loads its counties, and a county sets regionId and searches.
 */
package com.zalviren.goods.module.gods;

import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.helper.LocationHelper;
import com.zalviren.goods.module.main.fragment.goods.adapter.GoodsCollectListener;
import com.zalviren.goods.module.main.fragment.goods.adapter.GoodsListAdapter;
import com.zalviren.goods.module.main.fragment.goods.bean.GoodsListBean;
import com.zalviren.goods.module.search.adapter.AddressAdapter;
import com.zalviren.goods.module.search.adapter.CityAdapter;
import com.zalviren.goods.module.search.adapter.ProvinceAdapter;
import com.zalviren.goods.module.search.adapter.SearchListAdapter;
import com.zalviren.goods.module.search.bean.AddressBean;
import com.zalviren.goods.module.search.bean.CityBean;
import com.zalviren.goods.module.search.bean.ProvinceBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.ValidateUtils;
import com.zalviren.goods.widget.easyadapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import com.example.havi.util.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 货源列表界面
 */
public class GoodsListActivity extends AppBaseActivity {

    @BindView(R.id.btn_huoyuan)
    Button btnHuoyuan;
    @BindView(R.id.btn_select)
    Button btnSelect;
    @BindView(R.id.btn_baoyou)
    Button btnBaoyou;
    @BindView(R.id.btn_shangyi)
    Button btnShangyi;
    @BindView(R.id.btn_genuine_shop)
    Button btn_genuine_shop;
    @BindView(R.id.btn_shop_auth)
    Button btnShopAuth;
    @BindView(R.id.btn_shop_unknow)
    Button btnShopUnknow;
    @BindView(R.id.main_drawer_layout)
    DrawerLayout mainDrawerLayout;
    @BindView(R.id.tv_reset)
    TextView tv_reset;
    @BindView(R.id.vv_status)
    View vv_status;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_select1)
    TextView tv_select1;
    @BindView(R.id.iv_select1)
    ImageView iv_select;
    @BindView(R.id.tv_select2)
    TextView tv_select2;
    @BindView(R.id.iv_select2)
    ImageView iv_select2;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.ry_search_list)
    RecyclerView rySearchList;
    @BindView(R.id.ll_close)
    LinearLayout llClose;
    @BindView(R.id.ll_zonghepaixu)
    LinearLayout llZonghepaixu;
    @BindView(R.id.ll_menu)
    LinearLayout ll_menu;
    @BindView(R.id.ll_area)
    LinearLayout llArea;
    @BindView(R.id.et_price_start)
    EditText et_price_start;
    @BindView(R.id.et_price_end)
    EditText et_price_end;
    @BindView(R.id.tv_ok)
    TextView tv_ok;
    @BindView(R.id.view_main)
    LinearLayout view_main;
    @BindView(R.id.rl_menu)
    RelativeLayout rlMenu;

    /**
     * Drawer toggle built in initListener and registered with setDrawerListener, alongside
     * mSimpleDrawerListener.
     */
    private ActionBarDrawerToggle drawerbar;
    /**
     * Sort labels, shown by openSelectPop1, whose switch relies on their positions: 0 clears the
     * sort, 1 and 2 sort by price ascending and descending, and 3 sorts by publishTime descending.
     * Reordering these entries changes which sort each label triggers.
     */
    private List<String> select1 = new ArrayList<>();
    private CityAdapter cityAdapter;
    private AddressAdapter addressAdapter;
    /**
     * Parsed first page, filled from the Intent's json extra in initData.
     */
    private GoodsListBean goodsListBean;
    private GoodsListAdapter mAdapter;
    /**
     * Page most recently loaded. search and initData leave it at 1, and searchNext raises it
     * before each request.
     */
    private int pageIndex = 1;
    /**
     * Holds whichever popup is currently open. Both openSelectPop methods overwrite it, and their
     * dismiss listeners set it back to null.
     */
    private PopupWindow popuWindow;
    /**
     * Latest county response. The county item handler reads names and agency ids from it by
     * position, and the province handler empties its list.
     */
    private AddressBean addressBean;
    private ProvinceBean provinceBean;
    /**
     * Latest city response. initAddressRecycleView takes the parentId of the clicked city from it
     * by position.
     */
    private CityBean cityBean;
    private ProvinceAdapter provinceAdapter;
    /**
     * Starts empty and is replaced when the province request succeeds. initPopu2 builds the
     * province list only if this has entries, so an area popup opened before that response, or
     * after the request fails, shows no provinces.
     */
    private List<ProvinceBean.ListBean> provinceBeanList = new ArrayList<>();
    /**
     * Replaced in initView by the Intent's "type" extra, which initAdapter parses with
     * Integer.valueOf, so the launcher has to supply a numeric string. The drawer buttons later
     * switch it between "0" and "1".
     */
    private String type = "0";
    private String title;
    private String json;
    private String order;
    /**
     * Used either as a city filter or alongside regionId, never both: choosing the located city
     * clears regionId, and choosing a county clears cityName.
     */
    private String cityName;
    //地区Id
    private String regionId;
    private RecyclerArrayAdapter selectPopuWindowAdapter;
    /**
     * Either "price" or "publishTime", or empty when combined sorting is chosen. Empty or null
     * values are left out of the request.
     */
    private String sort;
    //判断是否包邮
    private String postfee;
    // 是否是品牌
    private String brand;
    private String backsale;
    private String lat;
    private String lng;
    /**
     * Read from the Intent in initView and sent with every page-1 and next-page query when it is
     * not empty.
     */
    private String categoryId;
    /**
     * One animation instance shared by startAnim and stopAnim. It is loaded in initView, so those
     * methods need initView to have run first.
     */
    private Animation mRefreshAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_list;
    }

    /**
     * Reads the type, title and categoryId extras, makes the status bar translucent with dark
     * icons, and sizes the vv_status spacer to the status bar height. It then sets up the refresh
     * header, starts the province request, fills the sort labels and creates the list adapter.
     */
    @Override
    public void initView() {

        super.initView();
        mRefreshAnim = AnimationUtils.loadAnimation(mContext,R.anim.search_refresh);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        categoryId = getIntent().getStringExtra("categoryId");
        StatusBarUtil.translucentStatusBar(this, true, false);
        StatusBarUtil.becomeDrakModel(this, true);
        // The cast assumes vv_status sits in a LinearLayout; with any other parent this throws a
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vv_status.getLayoutParams();
        lp.height = StatusBarUtil.getStatusBarHeight(this);
        vv_status.setLayoutParams(lp);
        tv_title.setText(title);

        // initAdapter comes after type is read above, because it converts type to an int; initData
        // also relies on mAdapter existing by the time it runs.
        initRefresh();
        getProvince();
        initselect1();
        initAdapter();
    }

    /**
     * Shows the list passed in by the caller instead of fetching page 1 again. The Intent's json
     * extra must parse into a GoodsListBean whose list is not null, or the size check below fails.
     */
    @Override
    public void initData() {
        super.initData();
        json = getIntent().getStringExtra("json");
        goodsListBean = GsonUtils.jsonToBean(json, GoodsListBean.class);
        // Clearing first means a repeated initData replaces the rows rather than appending
        // duplicates of them.
        mAdapter.clear();
        if(goodsListBean.getList().size()>0){
            mAdapter.addAll(goodsListBean.getList());
        }

    }

    /**
     * 初始化刷新控件
     */
    private void initRefresh() {
        // Builds a refresh header with a custom arrow and 14sp text. The header's layout has to
        // contain a TextView with id tv for the cast below.
        SinaRefreshView header = new SinaRefreshView(mContext);
        header.setArrowResource(R.mipmap.refresh_arrow);
        TextView tv = (TextView) header.findViewById(R.id.tv);
        tv.setTextSize(14);
        refreshLayout.setHeaderView(header);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                Log.e("TAG", "上拉刷新");
                search(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                Log.e("TAG", "下拉刷新");
                // Both branches send the same request: searchNext leaves out an empty city name,
                // so swapping null for "" changes nothing in the map.
                if (!TextUtils.isEmpty(cityName)) {
                    searchNext(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);
                } else {
                    searchNext(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
                }
            }
        });
    }

    /**
     * Uses a vertical linear list. The collect listener gets the same adapter, so it can work on
     * the rows that this screen shows.
     */
    private void initAdapter() {
        rySearchList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is created with the numeric form of type; for example "1" becomes 1. A null
        // or non-numeric type throws NumberFormatException here.
        mAdapter = new GoodsListAdapter(this, Integer.valueOf(type));
        rySearchList.setAdapter(mAdapter);
        mAdapter.setShoucanListener(new GoodsCollectListener(mContext, mAdapter));
    }

    /**
     * 初始化排序选项集合
     */
    private void initselect1() {
        select1.add("综合排序");
        select1.add("价格从低到高");
        select1.add("价格从高到低");
        select1.add("最新发布");
    }

    /**
     * 获取省份
     */
    private void getProvince() {
        Map<String, String> map = new HashMap<>();
        NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/region/provinceList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                provinceBeanList.clear();
                LogCatUtil.e("搜索列表-省份", "搜索列表-省份=response:" + response);
                provinceBean = GsonUtils.jsonToBean(response, ProvinceBean.class);
                // Assigns the list object from the response rather than copying into the cleared
                // list, so adapters built later in initPopu2 receive this new list.
                provinceBeanList = provinceBean.getList();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogCatUtil.e("搜索列表-省份", "搜索列表-省份=errorMessage:" + errorMessage);
            }
        });
    }


    @OnClick({R.id.ll_close, R.id.ll_zonghepaixu, R.id.ll_area, R.id.btn_huoyuan, R.id.btn_select, R.id.btn_baoyou, R.id.btn_shangyi,
            R.id.btn_genuine_shop, R.id.btn_shop_auth, R.id.btn_shop_unknow, R.id.tv_reset, R.id.tv_ok, R.id.view_main})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_huoyuan:
                //货源
                btnHuoyuan.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                btnSelect.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                // type "0" and "1" come from this pair; reset sets it back to the Intent's value.
                type = "0";
                break;
            case R.id.btn_select:
                //代选
                btnHuoyuan.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnSelect.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                type = "1";
                break;
            case R.id.btn_baoyou:
                //包邮
                btnBaoyou.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                btnShangyi.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                // postfee is "0" for btnBaoyou and "1" for btnShangyi, and empty after reset,
                // which leaves it out of the query.
                postfee = "0";
                break;
            case R.id.btn_shangyi:
                //商议
                btnBaoyou.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShangyi.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                postfee = "1";
                break;
            case R.id.btn_genuine_shop:
                //正品
                btn_genuine_shop.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                btnShopAuth.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShopUnknow.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                brand = "1";
                break;
            case R.id.btn_shop_auth:
                //品牌认证
                btn_genuine_shop.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShopAuth.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                btnShopUnknow.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                brand = "1";
                break;
            case R.id.btn_shop_unknow:
                //品牌未知
                btn_genuine_shop.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShopAuth.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShopUnknow.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                brand = "0";
                break;
            case R.id.tv_reset:
                //重置
                reset();
                break;
            case R.id.tv_ok:
                //确定
                if (!TextUtils.isEmpty(cityName)) {
                    search(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);
                } else {
                    search(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
                }
                break;
            case R.id.ll_close:
                //关闭
                finish();
                break;
            case R.id.ll_zonghepaixu:
                // The arrow switches to its selected image while the popup is open, and the
                // popup's dismiss listener switches it back.
                iv_select.setImageResource(R.mipmap.search_paixu_select);
                //综合排序
                openSelectPop1();
                break;
            case R.id.ll_area:
                iv_select2.setImageResource(R.mipmap.search_paixu_select);
                //地区
                openSelectPop2();
                break;
        }
    }

    /**
     * Builds a new sort popup each time and shows it below ll_menu. A tapped item updates the
     * tv_select1 label, dismisses the popup, sets sort and order for that position and runs a
     * page-1 search. Because the adapter is new on each open, the highlighted row does not carry
     * over to the next opening.
     */
    private void openSelectPop1() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_select1_list, null);
        popuWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView ry_search_list = popView.findViewById(R.id.ry_search_list);
        ry_search_list.setLayoutManager(new LinearLayoutManager(mContext));
        SearchListAdapter adapter = new SearchListAdapter(mContext, select1);
        adapter.setOnItemClick(new SearchListAdapter.OnItemClickImpl() {
            @Override
            public void onItemClick(View view, int pos) {
                adapter.setPos(pos);
                adapter.notifyDataSetChanged();
                // Skips the click if the popup has already been dismissed, since the dismiss
                // listener sets popuWindow to null.
                if (popuWindow != null) {
                    tv_select1.setTextColor(mContext.getResources().getColor(R.color.blackblack));
                    tv_select1.setText(select1.get(pos));
                    // Dismissing first hides the popup before the search's progress indicator is
                    // shown. The code after this uses only fields, so it still runs after the
                    // listener has cleared popuWindow.
                    popuWindow.dismiss();
                    switch (pos) {
                        // Choosing combined sorting clears the sort; the title, type, category,
                        // area and drawer filters still apply.
                        case 0:
                            //综合排序
                            sort = "";
                            order = "";
                            backsale = "";
                            lat = "";
                            lng = "";
                            break;
                        // For example, tapping the second label (pos 1) gives sort "price" and
                        // order "asc", so the request carries sort=price&order=asc.
                        case 1:
                            sort = "price";
                            order = "asc";
                            break;
                        case 2:
                            sort = "price";
                            order = "desc";
                            break;
                        case 3:
                            //最新发布
                            sort = "publishTime";
                            order = "desc";
                            break;
                    }
                    if (!TextUtils.isEmpty(cityName)) {
                        search(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);
                    } else {
                        search(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
                    }
                }
            }
        });
        ry_search_list.setAdapter(adapter);
        // Focusable together with outside-touchable lets a tap outside or the back key dismiss the
        // popup, which then fires the listener below.
        popuWindow.setFocusable(true);
        popuWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        ll_menu.getLocationOnScreen(location);
        popuWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popuWindow.showAsDropDown(ll_menu);
        // Setting popuWindow to null here lets the handlers above tell an open popup from a closed
        // one.
        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popuWindow = null;
                iv_select.setImageResource(R.mipmap.search_paixu_unselect);
            }
        });
    }

    /**
     * Same popup pattern as openSelectPop1, but with the area layout. initPopu2 wires its views
     * before the popup is shown.
     */
    private void openSelectPop2() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_select2_list, null);
        popuWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initPopu2(popView);
        popuWindow.setFocusable(true);
        popuWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        ll_menu.getLocationOnScreen(location);
        popuWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popuWindow.showAsDropDown(ll_menu);
        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popuWindow = null;
                iv_select2.setImageResource(R.mipmap.search_paixu_unselect);
            }
        });
    }

    /**
     * City shown in the area popup. It starts from LocationHelper's stored location and is updated
     * when the user re-locates.
     */
    String mCity;
    /**
     * Wires up the area popup: a location row showing the current city, a refresh button that
     * locates again, and a province list whose clicks start the city and county requests.
     * LocationHelper.INSTANCE.getLocationBean() must return a non-null bean.
     */
    private void initPopu2(View view) {
        TextView tv_location = view.findViewById(R.id.tv_location);
        RecyclerView ry_province = view.findViewById(R.id.ry_province);
        RecyclerView ry_city = view.findViewById(R.id.ry_city);
        RecyclerView ry_address = view.findViewById(R.id.ry_address);
        LinearLayout ll_refresh = view.findViewById(R.id.ll_refresh);
        ProgressBar progressBar = view.findViewById(R.id.pd_loading);
        ProgressBar addressprogressBar = view.findViewById(R.id.pd_loading2);
        ImageView iv_refresh = view.findViewById(R.id.iv_refresh);
        LinearLayout ll_location = view.findViewById(R.id.ll_location);
        tv_location.setText(LocationHelper.INSTANCE.getLocationBean().getCity());
        mCity = LocationHelper.INSTANCE.getLocationBean().getCity();

        //初始化定位信息
        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the spin on the refresh icon; the success callback stops it and shows the
                // newly located city.
                startAnim(iv_refresh, R.mipmap.search_area_refresh);
                LocationHelper.INSTANCE.getLocation(mContext, new LocationHelper.OnLocationCalBack() {
                    @Override
                    public void onLocationSuccess(double lat, double lng, String province, String city, String district, String msg) {
                        mCity = city;
                        stopAnim(iv_refresh, R.mipmap.search_area_refresh);
                        tv_location.setText(city);
                    }

                    @Override
                    public void onLocationFail(String msg) {

                    }
                });
            }
        });

        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the located city filters by city name and drops any county chosen
                // earlier.
                cityName = mCity;
                regionId = "";
                tv_select2.setText(mCity);
                search(title, type, sort, order, cityName, "", postfee, brand, backsale, lat, lng, categoryId);
            }
        });


        ry_province.setLayoutManager(new LinearLayoutManager(mContext));
        // No province adapter is created while the province list is still empty.
        if (provinceBeanList.size() > 0) {
            provinceAdapter = new ProvinceAdapter(mContext, provinceBeanList);
            provinceAdapter.setOnItemClick(new ProvinceAdapter.OnItemClickImpl() {
                @Override
                public void onItemClick(View view, int pos) {
                    provinceAdapter.setPos(pos);
                    provinceAdapter.notifyDataSetChanged();
                    // Empties the county list of the previously chosen city and refreshes it, so
                    // those counties are not shown while the new province's cities load.
                    if (ValidateUtils.isValidate(addressBean) && ValidateUtils.isValidate(addressAdapter)) {
                        addressBean.getList().clear();
                        addressAdapter.notifyDataSetChanged();
                    }
                    // The popup's progress bars and lists are passed down so the request callbacks
                    // can fill them.
                    initCityRecycleView(progressBar, addressprogressBar, pos, ry_city, ry_address);
                }
            });
            ry_province.setAdapter(provinceAdapter);
        }
    }

    /**
     * 初始化地区
     */
    private void initCityRecycleView(ProgressBar cityprogressBar, ProgressBar addressprogressBar, int pos, RecyclerView cityRecyclerView, RecyclerView
            addressRecycleView) {
        cityprogressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("parentId", String.valueOf(provinceBeanList.get(pos).getId()));
        NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/region/cityList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                cityprogressBar.setVisibility(View.GONE);
                LogCatUtil.e("搜索-地区", "搜索-地区" + "response:" + response);
                // Overwrites the shared cityBean, so a later city click looks up its position in
                // the latest city list.
                cityBean = GsonUtils.jsonToBean(response, CityBean.class);
                if (cityBean != null) {
                    cityRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    cityAdapter = new CityAdapter(mContext, cityBean.getList());
                    cityAdapter.setOnItemClick(new CityAdapter.OnItemClickImpl() {
                        @Override
                        public void onItemClick(View view, int pos) {
                            cityAdapter.setPos(pos);
                            cityAdapter.notifyDataSetChanged();
                            initAddressRecycleView(addressprogressBar, pos, addressRecycleView);

                        }
                    });
                    cityRecyclerView.setAdapter(cityAdapter);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cityprogressBar.setVisibility(View.GONE);
                showToast(errorMessage);
            }
        });
    }

    /**
     * Posts the chosen city's id as parentId to the county endpoint and fills the county list. A
     * county click shows that county's name, closes the popup and searches by region.
     */
    private void initAddressRecycleView(ProgressBar progressBar, int pos, RecyclerView recyclerView) {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("parentId", String.valueOf(cityBean.getList().get(pos).getId()));
        NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/region/countyList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                progressBar.setVisibility(View.GONE);
                LogCatUtil.e("搜索-地区", "搜索-地区-街道" + "response:" + response);
                // A null parse result leaves the previous county list and adapter in place.
                addressBean = GsonUtils.jsonToBean(response, AddressBean.class);
                if (addressBean != null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    addressAdapter = new AddressAdapter(mContext, addressBean.getList());
                    addressAdapter.setOnItemClick(new AddressAdapter.OnItemClickImpl() {
                        @Override
                        public void onItemClick(View view, int pos) {
                            addressAdapter.setPos(pos);
                            addressAdapter.notifyDataSetChanged();
                            tv_select2.setText(addressBean.getList().get(pos).getName());

                            // popuWindow is the open area popup here; it is still non-null because
                            // the popup is only dismissed by this call or by touches outside it.
                            popuWindow.dismiss();

                            // The region filter uses the county's agency id, not its list id, and
                            // clears cityName so that only the region filter is applied.
                            regionId = String.valueOf(addressBean.getList().get(pos).getAgencyId());
                            cityName = "";
                            //搜索。。。
                            search(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
                        }
                    });
                    recyclerView.setAdapter(addressAdapter);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                progressBar.setVisibility(View.GONE);
                showToast(errorMessage);
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        //抽屉监听
        drawerbar = new ActionBarDrawerToggle(this, mainDrawerLayout, R.mipmap.ic_launcher, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mainDrawerLayout.setDrawerListener(drawerbar);
        mainDrawerLayout.addDrawerListener(mSimpleDrawerListener);
    }

    private DrawerLayout.SimpleDrawerListener mSimpleDrawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // A clickable drawer panel consumes touches, so taps on the filter panel do not reach
            // the list behind it.
            drawerView.setClickable(true);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that initListener added with addDrawerListener.
        mainDrawerLayout.removeDrawerListener(mSimpleDrawerListener);
    }

    /**
     * Returns type to the Intent's value, clears postfee and brand, shows every drawer button as
     * unselected and empties both price fields. The sort, order, cityName and regionId fields and
     * their labels are kept.
     */
    private void reset() {
        type = getIntent().getStringExtra("type");
        postfee = "";
        brand = "";
        btnHuoyuan.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
        btnSelect.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
        btnBaoyou.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
        btnShangyi.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
        btn_genuine_shop.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
        btnShopAuth.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
        btnShopUnknow.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
        et_price_start.setText("");
        et_price_end.setText("");
    }

    /**
     * 搜索
     */
    private void search(String titile, String type, String sort, String order, String cityName, String regionId, String postfee, String brand, String
            backsale, String lat, String lng, String categoryId) {
        LogCatUtil.e("搜索条件", "titile:" + titile + "==type:" + type + "==sort:" + sort + "===order:" + order + "===cityName:" + cityName + "===regionId:" +
                regionId + "==postfee:" + postfee + "==brand:" + brand + "==lat" + lat + "==lng" + lng + "===categoryId" + categoryId);
        //搜索第一页
        showProgress();
        // Every fresh search asks for page 1. On success the list is cleared before the new
        // results are added, and pageIndex starts again at 1.
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        if (!TextUtils.isEmpty(titile)) {
            map.put("title", titile);
        }
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        if (!TextUtils.isEmpty(sort)) {
            map.put("sort", sort);
        }
        if (!TextUtils.isEmpty(order)) {
            map.put("order", order);
        }
        if (!TextUtils.isEmpty(cityName)) {
            map.put("cityName", cityName);
        }
        if (!TextUtils.isEmpty(regionId)) {
            map.put("regionId", regionId);
        }
        if (!TextUtils.isEmpty(postfee)) {
            map.put("postfee", postfee);
        }
        if (!TextUtils.isEmpty(brand)) {
            map.put("brand", brand);
        }
        if (!TextUtils.isEmpty(backsale)) {
            map.put("backsale", backsale);
        }
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            map.put("lng", lng);
        }
        if (!TextUtils.isEmpty(categoryId)) {
            map.put("categoryId", categoryId);
        }
        if (!TextUtils.isEmpty(et_price_start.getText().toString().trim())) {
            map.put("startPrice", et_price_start.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(et_price_end.getText().toString().trim())) {
            map.put("endPrice", et_price_end.getText().toString().trim());
        }
        NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/goods/list", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                // Pairs with the showProgress call made before the request.
                hideProgress();
                LogCatUtil.e("搜索", "搜索response:" + response);
                GoodsListBean goodsListBean = GsonUtils.jsonToBean(response, GoodsListBean.class);
                // If the response does not parse, the current rows and pageIndex stay as they are.
                if (goodsListBean != null) {
                    mAdapter.clear();
                    pageIndex = 1;
                    if (ValidateUtils.isValidate(goodsListBean.getList())) {
                        mAdapter.addAll(goodsListBean.getList());
                    } else {
                        // The empty-result toast appears only for a city-name search; an empty
                        // county or unfiltered result just leaves the list blank.
                        if (!TextUtils.isEmpty(cityName)) {
                            showToast("当前该区域没有可售卖的商品");
                        }
                    }
                }
                // new Handler() binds to the calling thread's Looper, so this assumes onOk runs on
                // a Looper thread such as the UI thread. On success the refresh header closes
                // after 500 ms; on error it closes at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                LogCatUtil.e("搜索", "搜索errorMessage:" + errorMessage);
                showToast(errorMessage);
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * 搜索下页
     */
    private void searchNext(String titile, String type, String sort, String order, String cityName, String regionId, String postfee, String brand,
                            String backsale, String lat, String lng, String categoryId) {
        Map<String, String> map = new HashMap<>();
        // The page number moves forward before the request is sent. If the returned page is empty
        // or the request fails, it is moved back, so the next load-more asks for the same page again.
        pageIndex++;
        LogCatUtil.e("搜索", "搜索页码:" + pageIndex);
        map.put("page", String.valueOf(pageIndex));
        if (!TextUtils.isEmpty(titile)) {
            map.put("title", titile);
        }
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        if (!TextUtils.isEmpty(sort)) {
            map.put("sort", sort);
        }
        if (!TextUtils.isEmpty(order)) {
            map.put("order", order);
        }
        if (!TextUtils.isEmpty(cityName)) {
            map.put("cityName", cityName);
        }
        if (!TextUtils.isEmpty(regionId)) {
            map.put("regionId", regionId);
        }
        if (!TextUtils.isEmpty(postfee)) {
            map.put("postfee", postfee);
        }
        if (!TextUtils.isEmpty(brand)) {
            map.put("brand", brand);
        }
        if (!TextUtils.isEmpty(backsale)) {
            map.put("backsale", backsale);
        }
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            map.put("lng", lng);
        }

        if (!TextUtils.isEmpty(categoryId)) {
            map.put("categoryId", categoryId);
        }
        if (!TextUtils.isEmpty(et_price_start.getText().toString().trim())) {
            map.put("startPrice", et_price_start.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(et_price_end.getText().toString().trim())) {
            map.put("endPrice", et_price_end.getText().toString().trim());
        }
        NetworkManager.INSTANCE.post("https://api.shop.example/daihuo/api/goods/list", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                LogCatUtil.e("搜索", "搜索response:" + response);
                hideProgress();
                LogCatUtil.e("搜索", "搜索response:" + response);
                GoodsListBean goodsListBean = GsonUtils.jsonToBean(response, GoodsListBean.class);
                // A null parse result keeps the raised pageIndex, so the next load-more asks for
                // the page after it.
                if (goodsListBean != null) {
                    if (ValidateUtils.isValidate(goodsListBean.getList())) {
                        mAdapter.addAll(goodsListBean.getList());
                    } else {
                        pageIndex = pageIndex - 1;
                        showToast("当前数据已经全部加载完成");
                    }

                }


                // Closes the load-more footer 500 ms after a successful response, and at once in
                // onError.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 500);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogCatUtil.e("搜索", "搜索errorMessage:" + errorMessage);
                showToast(errorMessage);
                pageIndex = pageIndex - 1;
                refreshLayout.finishLoadmore();
            }
        });
    }



    /**
     * 停止动画
     *
     * @param refresh
     */
    public void stopAnim(View refresh, int bg) {
        mRefreshAnim.reset();
        refresh.clearAnimation();
        refresh.setBackgroundResource(bg);
    }

    /**
     * 开始动画
     *
     * @param refresh
     */
    public void startAnim(View refresh, int bg) {
        mRefreshAnim.reset();
        refresh.clearAnimation();
        refresh.setBackgroundResource(bg);
        refresh.startAnimation(mRefreshAnim);
    }


}
