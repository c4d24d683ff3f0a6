/*
 * Shows a goods search result list that starts from JSON passed in the launching intent and is
 * queried again against the goods list endpoint whenever the keyword, sort, area or drawer filters
 * change. Each filter choice is kept in an activity field. Click handlers only update those fields
 * and the button backgrounds. search and searchNext then read every field into one POST map, so a
 * filter set earlier still applies to each later query until it is changed or reset. search asks
 * for page 1 and replaces the rows, while searchNext, driven by the refresh layout's load-more,
 * asks for the next page and appends. The area popup walks province, city and county lists fetched
 * one level at a time, each keyed by its parent's id.
 */
package com.zalviren.goods.module.search.ui;

import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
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

public class SearchListActivity extends AppBaseActivity {
    @BindView(R.id.view_main)
    LinearLayout view_main;
    @BindView(R.id.main_drawer_layout)
    DrawerLayout mainDrawerLayout;
    @BindView(R.id.ry_search_list)
    RecyclerView rySearchList;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.iv_select1)
    ImageView iv_select;
    @BindView(R.id.iv_select2)
    ImageView iv_select2;
    @BindView(R.id.vv_status)
    View vv_status;
    @BindView(R.id.tv_select1)
    TextView tv_select1;
    @BindView(R.id.tv_select2)
    TextView tv_select2;
    @BindView(R.id.tv_ok)
    TextView tv_ok;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_menu)
    LinearLayout ll_menu;
    @BindView(R.id.rl_menu)
    RelativeLayout rlMenu;
    @BindView(R.id.btn_huoyuan)
    Button btnHuoyuan;
    @BindView(R.id.btn_select)
    Button btnSelect;
		@BindView(R.id.btn_genuine_shop)
		Button btn_genuine_shop;
    @BindView(R.id.btn_baoyou)
    Button btnBaoyou;
    @BindView(R.id.btn_shangyi)
    Button btnShangyi;
    @BindView(R.id.et_price_start)
    EditText et_price_start;
    @BindView(R.id.et_price_end)
    EditText et_price_end;
    @BindView(R.id.btn_shop_auth)
    Button btnShopAuth;
    @BindView(R.id.btn_shop_unknow)
    Button btnShopUnknow;
    @BindView(R.id.tv_reset)
    TextView tv_reset;
    @BindView(R.id.tv_cancle)
    TextView tvCancle;

    /**
     * Rows of the result list. search replaces its contents, while searchNext and initData append.
     * It is created in initAdapter, so initData needs initView to have run first.
     */
    private GoodsListAdapter mAdapter;
    private GoodsListBean goodsListBean;
    /**
     * Raw GoodsListBean JSON from the intent's json extra, parsed once in initData to fill the
     * first screen.
     */
    private String json;
    /**
     * Whichever popup is open, the sort list or the area picker. Both dismiss listeners set it
     * back to null, and the county click dismisses the area picker through this field.
     */
    private PopupWindow popuWindow;
    /**
     * Sort labels in the order the switch in openSelectPop1 expects: index 0 clears the sort, 1
     * and 2 sort by price ascending and descending, and 3 sorts by publish time descending.
     */
    private List<String> select1 = new ArrayList<>();
    /**
     * Number of the last page the list shows. search sets it to 1. searchNext raises it before
     * each request and lowers it again when the request fails or returns no rows.
     */
    private int pageIndex = 1;
    private RecyclerArrayAdapter selectPopuWindowAdapter;
    /**
     * Provinces from getProvince, replaced by the server's list on success. Until then it is
     * empty, and the area popup shows no provinces.
     */
    private List<ProvinceBean.ListBean> provinceBeanlList = new ArrayList<>();
		/**
		 * City name shown in the area popup. It is taken from LocationHelper when the popup opens
		 * and replaced by each successful relocation. The located-city row copies it into
		 * cityName.
		 */
		String mCity;
		private ProvinceAdapter provinceAdapter;
    private String title;
    /**
     * Goods type filter sent as "type". It starts from the intent's type extra, the two type
     * buttons set "0" or "1", and reset restores the extra.
     */
    private String type = "0";
    /**
     * sort and order are set together from the sort popup; empty values are left out of the
     * request.
     */
    private String sort;
    private String order;
    /**
     * Agency id of the county picked in the area popup. It and cityName exclude each other:
     * picking a county empties cityName, and picking the located city empties regionId.
     */
    private String regionId;
    private String postfee;
    private String brand;
    private String categoryId;
    private String backsale;
    private String lat;
    private String lng;

    @BindView(R.id.ll_choose)
    LinearLayout llChoose;

    @BindView(R.id.ll_close)
    LinearLayout llClose;

    private ActionBarDrawerToggle drawerbar;

    @BindView(R.id.ll_area)
    LinearLayout llArea;
    @BindView(R.id.ll_zonghepaixu)
    LinearLayout llZonghepaixu;
    private ProvinceBean provinceBean;
    private CityBean cityBean;
    private CityAdapter cityAdapter;
    private AddressBean addressBean;
    private AddressAdapter addressAdapter;
    /**
     * City filter sent as "cityName", set only by the located-city row. When it is non-empty, an
     * empty result shows the no-goods-in-area toast.
     */
    private String cityName;
    /**
     * Animation loaded from R.anim.search_refresh for the relocate icon, shared by startAnim and
     * stopAnim.
     */
    private Animation mRefreshAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_list;
    }

    @Override
    public void initView() {
        super.initView();
	      mRefreshAnim = AnimationUtils.loadAnimation(mContext, R.anim.search_refresh);
        // type must hold a numeric string here, because initAdapter parses it with Integer.valueOf
        // when it builds the adapter.
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        StatusBarUtil.translucentStatusBar(this, true, false);
        StatusBarUtil.becomeDrakModel(this, true);
        //状态栏高度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vv_status.getLayoutParams();
        // The vv_status spacer is sized to the status bar height, so the content under the
        // translucent status bar starts below it.
        lp.height = StatusBarUtil.getStatusBarHeight(this);
        vv_status.setLayoutParams(lp);

        initEtSearch();
        initRefresh();
        // Starts the province request. The area popup lists provinces only if this request has
        // already succeeded by the time the popup opens.
        getProvince();
        initselect1();
        // Must run before initData, which clears and fills mAdapter.
        initAdapter();
    }

    private void initEtSearch() {
        // The hint is wrapped in a span of 14 dip, so it keeps that size whatever text size the
        // EditText uses.
        SpannableString ss = new SpannableString("搜索");
        //设置大小 这里是一个dp-sp的转换
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        //附加属性到文本
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置hint
        etSearch.setHint(new SpannedString(ss));
    }

    @Override
    public void initData() {
        super.initData();

        json = getIntent().getStringExtra("json");
        // initData expects the json extra to parse into a bean with a non-null list, since the
        // size check dereferences both.
        goodsListBean = GsonUtils.jsonToBean(json, GoodsListBean.class);
        // Clearing first means a repeated initData call does not duplicate rows.
        mAdapter.clear();
        if (goodsListBean.getList().size() > 0) {
        mAdapter.addAll(goodsListBean.getList());}
    }

    //初始化下拉刷新
    private void initRefresh() {
        // Header view for pull-to-refresh; its label text is set to 14 sp.
        SinaRefreshView header = new SinaRefreshView(mContext);
        header.setArrowResource(R.mipmap.refresh_arrow);
        ((TextView) header.findViewById(R.id.tv)).setTextSize(14.0F);
        refreshLayout.setHeaderView(header);

        // Pull-to-refresh runs a full page-1 search with the current filters, and load-more
        // fetches the next page with the same filters.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                Log.e("TAG", "上拉刷新");
                // cityName is passed as is here. search skips both null and empty values, so this
                // sends the same map as the branches elsewhere that pass "".
                search(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                Log.e("TAG", "下拉刷新");
                // Both branches send the same request for a null or empty cityName, since
                // searchNext also leaves out empty values.
                if (!TextUtils.isEmpty(cityName)) {
                    searchNext(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);
                } else {
                    searchNext(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
                }
            }

        });
    }

    private void initAdapter() {

        rySearchList.setLayoutManager(new LinearLayoutManager(mContext));

        // The adapter gets the type the screen was opened with. Later changes to type through the
        // drawer buttons do not rebuild it.
        mAdapter = new GoodsListAdapter(this,Integer.valueOf(type));

        rySearchList.setAdapter(mAdapter);
        mAdapter.setShoucanListener(new GoodsCollectListener(mContext, mAdapter));
    }

    private void initselect1() {
        select1.add("综合排序");
        select1.add("价格从低到高");
        select1.add("价格从高到低");
        select1.add("最新发布");
    }

    /**
     * 省份
     */
    private void getProvince() {
        // The request posts an empty map.
        Map<String, String> map = new HashMap<String, String>();
        NetworkManager.INSTANCE.post("https://goods-api.example/api/region/provinceList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
							// Clearing the old list also empties it for any ProvinceAdapter
							// already built on it, before the field is pointed at the server's
							// list.
							provinceBeanlList.clear();
							LogCatUtil.e("搜索列表-省份", "搜索列表-省份=response:" + response);
							provinceBean = GsonUtils.jsonToBean(response, ProvinceBean.class);
							provinceBeanlList=provinceBean.getList();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
	            // On failure provinceBeanlList stays as it was, and only a log line records the
	            // error.
	            LogCatUtil.e("搜索列表-省份", "搜索列表-省份=errorMessage:" + errorMessage);
            }
        });
    }

    @OnClick({R.id.ll_zonghepaixu, R.id.ll_area, R.id.ll_choose, R.id.view_main, R.id.ll_close, R.id.btn_huoyuan, R.id.btn_select, R.id.btn_baoyou,
            R.id.btn_shangyi, R.id.btn_genuine_shop, R.id.btn_shop_auth, R.id.btn_shop_unknow, R.id.tv_reset, R.id.tv_ok, R.id.tv_cancle})
    public void onViewClicked(View view) {
        // Drawer and sort-bar buttons only record a choice in a field and swap backgrounds. A
        // request is sent only by tv_ok, a sort pick, an area pick, a refresh or the keyboard's
        // search action.
        switch (view.getId()) {
	        // tv_ok applies all drawer filters, including the two price fields, which search reads
	        // straight from the EditTexts.
	        case R.id.tv_ok:
		        // 搜索相关商品
                if (!TextUtils.isEmpty(cityName)) {
                    search(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);
                } else {
                    search(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
                }
		        break;
	        case R.id.tv_reset:
		        // 重置
		        reset();
		        break;
            case R.id.tv_cancle:
                // Only the text box is cleared; title keeps its last value until the next keyboard
                // search.
                etSearch.setText("");
                break;
            case R.id.ll_choose:
                // ll_choose toggles the filter drawer rlMenu.
                if (mainDrawerLayout.isDrawerOpen(rlMenu)) {
                    mainDrawerLayout.closeDrawer(rlMenu);
                } else {
                    mainDrawerLayout.openDrawer(rlMenu);
                }
                break;
            case R.id.ll_close:
                finish();
                break;
            case R.id.ll_zonghepaixu:
                // The arrow icon marks the popup as open; the popup's dismiss listener switches it
                // back.
                iv_select.setImageResource(R.mipmap.search_paixu_select);
                openSelectPop1();
                break;
            case R.id.ll_area:
                iv_select2.setImageResource(R.mipmap.search_paixu_select);
                openSelectPop2();
                break;
            case R.id.btn_huoyuan:
                // btnHuoyuan and btnSelect act as a pair: each press marks itself, unmarks the
                // other and stores "0" or "1" in type.
                btnHuoyuan.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                btnSelect.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                type = "0";
                break;
            case R.id.btn_select:
                btnHuoyuan.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnSelect.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                type = "1";
                break;
	          // btn_genuine_shop, btnShopAuth and btnShopUnknow form one exclusive group that sets
	          // brand. The first two both store "1" and the last stores "0".
	          case R.id.btn_genuine_shop:
		          // 正品
		          btn_genuine_shop.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
		          btnShopAuth.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
		          btnShopUnknow.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
		          brand = "1";
		          break;
            // btnBaoyou and btnShangyi form a pair that sets postfee to "0" or "1".
            case R.id.btn_baoyou:
                btnBaoyou.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                btnShangyi.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                postfee = "0";
                break;
            case R.id.btn_shangyi:
                btnBaoyou.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShangyi.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                postfee = "1";
                break;
            case R.id.btn_shop_auth:
                btn_genuine_shop.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                //品牌厂商
                btnShopAuth.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                btnShopUnknow.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                brand = "1";
                break;
            case R.id.btn_shop_unknow:
                btn_genuine_shop.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShopAuth.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_unselect_drawable));
                btnShopUnknow.setBackground(mContext.getResources().getDrawable(R.drawable.btn_theme_rectangle_select_drawable));
                brand = "0";
                break;
        }
    }

    private void openSelectPop1() {
        // A new PopupWindow and SearchListAdapter are built on each open. The chosen label
        // persists only in tv_select1 and in the sort fields.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_select1_list, null);
        popuWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView ry_search_list = (RecyclerView) popView.findViewById(R.id.ry_search_list);

        ry_search_list.setLayoutManager(new LinearLayoutManager(mContext));

        SearchListAdapter adapter = new SearchListAdapter(mContext, select1);

        adapter.setOnItemClick(new SearchListAdapter.OnItemClickImpl() {
            @Override
            public void onItemClick(View view, final int pos) {
                // Marks the tapped row, then shows its label in tv_select1, closes the popup and
                // runs a search with the new sort.
                adapter.setPos(pos);
                adapter.notifyDataSetChanged();
                // The dismiss listener nulls popuWindow, so a tap arriving after dismissal does
                // nothing.
                if (popuWindow != null) {
                    tv_select1.setTextColor(mContext.getResources().getColor(R.color.blackblack));
                    tv_select1.setText(select1.get(pos));
                    popuWindow.dismiss();

                    // Example: tapping index 1 sets sort=price and order=asc, and the search map
                    // then carries both keys along with page 1.
                    switch (pos) {
                        // "综合排序" clears the sort. The keyword, type, drawer filters, cityName
                        // and regionId are not touched, so they still apply to the next search.
                        case 0:
                            sort = "";
                            order = "";
                            backsale = "";
                            lat = "";
                            lng = "";
                            break;
                        case 1:
                            sort = "price";
                            order = "asc";
                            break;
                        case 2:
                            sort = "price";
                            order = "desc";
                            break;
                        case 3:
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

        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it, which runs the listener below.
        popuWindow.setFocusable(true);
        popuWindow.setOutsideTouchable(true);
        final int[] location = new int[2];
        ll_menu.getLocationOnScreen(location);
        //展示的动画
        popuWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        // The popup drops down under the ll_menu bar.
        popuWindow.showAsDropDown(ll_menu);

        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A null field means no popup is open; the next open creates a new one.
                popuWindow = null;
                iv_select.setImageResource(R.mipmap.search_paixu_unselect);
            }
        });
    }

    /**
     * 选择地址
     */
    private void openSelectPop2() {
        // Uses the same popup setup as the sort list, with the area picker filled in by initPopu2
        // before it is shown.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_select2_list, null);
        popuWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initPopu2(popView);

        popuWindow.setFocusable(true);
        popuWindow.setOutsideTouchable(true);
        final int[] location = new int[2];
        ll_menu.getLocationOnScreen(location);
        //展示的动画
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

    private void initPopu2(View view) {
      final TextView tv_location =  view.findViewById(R.id.tv_location);
      final RecyclerView ry_province=  view.findViewById(R.id.ry_province);
      final RecyclerView ry_city= view.findViewById(R.id.ry_city);
      final RecyclerView ry_address= view.findViewById(R.id.ry_address);
      LinearLayout ll_refresh = view.findViewById(R.id.ll_refresh);
      final ProgressBar pd_loading = view.findViewById(R.id.pd_loading);
      final ProgressBar pd_loading2 = view.findViewById(R.id.pd_loading2);
      final ImageView iv_refresh=  view.findViewById(R.id.iv_refresh);
      LinearLayout ll_location=view.findViewById(R.id.ll_location);

        // The current located city from LocationHelper is shown and stored in mCity when the popup
        // opens.
        tv_location.setText(LocationHelper.INSTANCE.getLocationBean().getCity());
        mCity=LocationHelper.INSTANCE.getLocationBean().getCity();
        // 重新定位
        ll_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	            // The icon animates until a location arrives. stopAnim then sets the same
	            // background and clears the animation. A failed location leaves the icon and text
	            // as they are.
	            startAnim(iv_refresh,R.mipmap.search_area_refresh);
				      LocationHelper.INSTANCE.getLocation(mContext,new LocationHelper.OnLocationCalBack() {
					      @Override
					      public void onLocationSuccess(double lat, double lng, String province, String city, String district, String msg) {
						      // Only mCity and the label change here; cityName is set later, when
						      // the located-city row is tapped.
						      mCity=city;
						      stopAnim(iv_refresh,R.mipmap.search_area_refresh);
						      tv_location.setText(city);
					      }

					      @Override
					      public void onLocationFail(String msg) {

					      }
				      });
            }
        });
        // 定位城市
		    ll_location.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
					    cityName = mCity;
					    regionId = "";
					    tv_select2.setText(mCity);
                        // The located city replaces any county picked before.
                        search(title, type, sort, order, cityName, "", postfee, brand, backsale, lat, lng, categoryId);
			    }
		    });
        ry_province.setLayoutManager(new LinearLayoutManager(mContext));
      // Province rows exist only if getProvince has already succeeded. Otherwise ry_province gets
      // a layout manager but no adapter.
      if(provinceBeanlList.size()>0){
        provinceAdapter = new ProvinceAdapter(mContext,provinceBeanlList);
		    provinceAdapter.setOnItemClick(new ProvinceAdapter.OnItemClickImpl() {
                @Override
                public void onItemClick(View view, final int pos) {
                    // Selecting a province highlights it and loads its cities. The county list is
                    // not cleared at this step.
                    provinceAdapter.setPos(pos);
                    provinceAdapter.notifyDataSetChanged();
		                initCityRecycleView(pd_loading, pd_loading2, pos,ry_city,ry_address);
                }
            });
        ry_province.setAdapter(provinceAdapter);
      }
    }

	private void initCityRecycleView(final ProgressBar cityprogressBar, final ProgressBar addressprogressBar, int pos, final RecyclerView cityRecyclerView, final RecyclerView addressRecycleView) {
		// The spinner shows while the cities of the province at pos load, and both callbacks hide
		// it.
		cityprogressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		// Example: a province whose id is 12 posts parentId="12" to the city list.
		map.put("parentId", String.valueOf(provinceBeanlList.get(pos).getId()));
		NetworkManager.INSTANCE.post("https://goods-api.example/api/region/cityList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                cityprogressBar.setVisibility(View.GONE);
                LogCatUtil.e("搜索-地区", "搜索-地区" + "response:" + response);
                // cityBean is a field, so initAddressRecycleView later reads the city list of the
                // province loaded most recently.
                cityBean = GsonUtils.jsonToBean(response, CityBean.class);
                if (cityBean != null) {
                    cityRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    // A new CityAdapter replaces the previous one for each province fetched.
                    cityAdapter = new CityAdapter(mContext, cityBean.getList());
                    cityAdapter.setOnItemClick(new CityAdapter.OnItemClickImpl() {
                        // In this handler pos is the tapped city's index in cityBean's list; it
                        // shadows the province index.
                        @Override
                        public void onItemClick(View view, final int pos) {
                            cityAdapter.setPos(pos);
                            cityAdapter.notifyDataSetChanged();
				                    // Before the new city's counties load, the previous city's
				                    // counties are removed from the shared list and the view is
				                    // refreshed, so old rows are not shown during the request.
				                    if (ValidateUtils.isValidate(addressBean)
						                    &&ValidateUtils.isValidate(addressAdapter)){
									                addressBean.getList().clear();
									                addressAdapter.notifyDataSetChanged();
				                    }
                            initAddressRecycleView(addressprogressBar, pos, addressRecycleView);
                        }
                    });
                    cityRecyclerView.setAdapter(cityAdapter);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                cityprogressBar.setVisibility(View.GONE);
	              // On failure the city list keeps what it showed before, and the server message
	              // is shown in a toast.
	              showToast(errorMessage);
            }
        });

	}

    //获取街道数据
    private void initAddressRecycleView(final ProgressBar addressprogressBar, int pos, final RecyclerView
            addressRecycleView) {
        addressprogressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        // Looks up the city by index in the cityBean field at call time. Example: tapping the
        // third city (pos 2) posts that city's id as parentId.
        map.put("parentId", String.valueOf(cityBean.getList().get(pos).getId()));
        NetworkManager.INSTANCE.post("https://goods-api.example/api/region/countyList", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
						addressprogressBar.setVisibility(View.GONE);
						LogCatUtil.e("搜索-地区", "搜索-地区-街道response:" + response);
						// addressBean is the field that the city click clears before the next
						// county request.
						addressBean = GsonUtils.jsonToBean(response, AddressBean.class);
						if (addressBean != null) {
							addressRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
							addressAdapter = new AddressAdapter(mContext, addressBean.getList());
							addressAdapter.setOnItemClick(new AddressAdapter.OnItemClickImpl() {
								@Override
								public void onItemClick(View view, final int pos) {
									addressAdapter.setPos(pos);
									addressAdapter.notifyDataSetChanged();
									// The picked county's name replaces the area label, and the
									// popup is closed through the shared field.
									tv_select2.setText(addressBean.getList().get(pos).getName());
										popuWindow.dismiss();
									// regionId is taken from the county's agency id, not from its
									// id.
									regionId = String.valueOf(addressBean.getList().get(pos).getAgencyId());
									cityName = "";
                                    // Picking a county drops the city, so only regionId narrows the
                                    // area. regionId stays in the field and goes along with later
                                    // searches.
                                    search(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
								}
							});
							addressRecycleView.setAdapter(addressAdapter);
						}
					}
				
					@Override
            public void onError(int errorCode, String errorMessage) {
	              addressprogressBar.setVisibility(View.GONE);
	              showToast(errorMessage);
                
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();

        // Both overrides only call super, so the toggle adds nothing of its own to opening or
        // closing.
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
        // mSimpleDrawerListener is added after the toggle is set as listener; onDestroy removes
        // only this one.
        mainDrawerLayout.addDrawerListener(mSimpleDrawerListener);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is always reported as handled, even with an empty keyword.
                // Other actions return false.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // title is overwritten with the trimmed text even when it is empty. An empty
                    // keyword skips the search, and later searches then leave title out.
                    title = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(title)) {
                        if (!TextUtils.isEmpty(cityName)) {
                            search(title, type, sort, order, cityName, regionId, postfee, brand, backsale, lat, lng, categoryId);
                        } else {
                            search(title, type, sort, order, "", regionId, postfee, brand, backsale, lat, lng, categoryId);
                        }
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the listener added in initListener is removed here.
        mainDrawerLayout.removeDrawerListener(mSimpleDrawerListener);
    }

    /**
     * 重置
     */
    private void reset() {
        // reset restores type from the intent, clears postfee, brand and both price boxes, and
        // unmarks every drawer button. sort, the area fields and the keyword are kept, and no
        // request is sent until tv_ok is pressed.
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
    private void search(String titile, String type, String sort, String order, String cityName, String regionId,
                        String postfee, String brand, String backsale, String lat, String lng, String categoryId) {
        LogCatUtil.e("搜索条件", "titile:" + titile + "==type:" + type + "==sort:" + sort + "===order:" + order +
                "===cityName:" + cityName + "===regionId:" + regionId + "==postfee:" + postfee + "==brand:" + brand + "==lat" + lat +
                "==lng" + lng + "===categoryId" + categoryId);
        // The progress indicator is hidden again in both callbacks.
        showProgress();
        // Every new search asks for page 1; once it is shown, a later load-more asks for page 2 of
        // these same filters.
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        // Each criterion is added only when it is non-empty, so both null and "" leave its key
        // out. Example: title "shoes", type "0", sort "price", order "asc" and everything else
        // empty give {page=1, title=shoes, type=0, sort=price, order=asc}.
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
        // Prices are read from the drawer's EditTexts at send time, trimmed, and sent as typed
        // text with no number check.
        if (!TextUtils.isEmpty(et_price_start.getText().toString().trim())) {
            map.put("startPrice", et_price_start.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(et_price_end.getText().toString().trim())) {
            map.put("endPrice", et_price_end.getText().toString().trim());
        }

        NetworkManager.INSTANCE.post("https://goods-api.example/api/goods/list", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
                hideProgress();
                LogCatUtil.e("搜索", "搜索response:" + response);

                GoodsListBean goodsListBean = GsonUtils.jsonToBean(response, GoodsListBean.class);
                // A response that does not parse leaves the current rows and pageIndex untouched;
                // only the refresh header is closed.
                if (goodsListBean != null) {

                    // A parsed response replaces the rows and makes page 1 current, so the next
                    // load-more asks for page 2.
                    mAdapter.clear();
                    pageIndex = 1;
	                  if (ValidateUtils.isValidate(goodsListBean.getList())) {
		                mAdapter.addAll(goodsListBean.getList());
	                  }else {
		                // cityName here is the parameter. The empty-area toast shows only when
		                // this search was narrowed by city name; a county-only search shows
		                // nothing.
		                if(!TextUtils.isEmpty(cityName)){
			                showToast("当前该区域没有可售卖的商品");
		                }
	                 
	                  }
	                                      
                }

                // The refresh header closes 500 ms after a successful reply, and at once on error.
                new Handler().postDelayed(new Runnable() {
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
     * 加载更多
     */
    private void searchNext(String titile, String type, String sort, String order, String cityName, String regionId,
                            String postfee, String brand, String backsale, String lat, String lng, String categoryId) {
        Map<String, String> map = new HashMap<>();
        // The page number goes up before the request is sent. On success the new rows are appended
        // to what is already shown. The error path steps the counter back.
        pageIndex++;
	      LogCatUtil.e("搜索", "搜索页码:" + pageIndex);
        // Example: after a search pageIndex is 1, so this request sends page "2". An empty reply
        // steps it back to 1, and the next load-more asks for page 2 again.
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

        NetworkManager.INSTANCE.post("https://goods-api.example/api/goods/list", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
		            LogCatUtil.e("搜索", "搜索response:" + response);
                hideProgress();
                LogCatUtil.e("搜索", "搜索response:" + response);

                GoodsListBean goodsListBean = GsonUtils.jsonToBean(response, GoodsListBean.class);
                if (goodsListBean != null) {
                    // A non-empty page is appended after the rows already shown.
                    if(ValidateUtils.isValidate(goodsListBean.getList())) {
	                    mAdapter.addAll(goodsListBean.getList());
                    }else {
	                    // An empty page means no more data, so the counter steps back and the last
	                    // shown page stays current.
	                    pageIndex--;
	                    showToast("当前数据已经全部加载完成");
                    }

                }


                // The load-more footer is closed with the same 500 ms delay. On error it is closed
                // at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        refreshLayout.finishLoadmore();
                    }
                }, 500);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogCatUtil.e("搜索", "搜索errorMessage:" + errorMessage);
                showToast(errorMessage);
                pageIndex--;
                refreshLayout.finishLoadmore();
            }
        });

    }

    //页面菜单栏
    private DrawerLayout.SimpleDrawerListener mSimpleDrawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // Making the open drawer clickable lets it take the taps itself, so they do not reach
            // the list beneath it.
            drawerView.setClickable(true);
            //菜单打开状态

        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            //菜单关闭状态
        }
    };
	  // 停止动画
	  public void stopAnim(View view, int res) {
		  // stopAnim rewinds the shared animation, removes it from the view and restores the given
		  // background.
		  mRefreshAnim.reset();
		  view.clearAnimation();
		  view.setBackgroundResource(res);
	  }

	  // 开始动画
	  public void startAnim(View view, int res) {
		  // startAnim first clears any running animation and rewinds the shared one, so a second
		  // tap restarts it from the beginning.
		  mRefreshAnim.reset();
		  view.clearAnimation();
		  view.setBackgroundResource(res);
		  view.startAnimation(mRefreshAnim);
	  }
}
