/*
 * Runs a points shop screen: a three-tab sort bar, a two-column goods grid whose header holds a
 * banner carousel and an eight-item category grid, and a clickable points balance. Tab clicks,
 * pull-to-refresh, the first load and a returned price filter all end in onRefresh, which reloads
 * the banners and page 1. Scrolling to the end calls onLoadMoreRequested for the next page. Both
 * goods requests build their parameters from the shared fields isAllGoods, sortBySales,
 * descending, minPrice and maxPrice. Both also update totalCount, which is checked against pageNo
 * and pageSize to decide whether more pages remain. Each subscription goes to addDisposable, and
 * onDetach calls disposeAll.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.IntegrationActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.activity.shop.ClassifyGoodsActivity;
import com.mibelix.treatment.activity.shop.ExchangeRecordActivity;
import com.mibelix.treatment.activity.shop.FilterPriceActivity;
import com.mibelix.treatment.activity.shop.GoodsDetailActivity;
import com.mibelix.treatment.activity.shop.ShoppingCartActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.BannerEntity;
import com.mibelix.treatment.model.entity.FilterEntity;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.entity.TabEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.adapter.FilterAdapter;
import com.mibelix.treatment.view.adapter.GoodsAdapter;
import com.mibelix.treatment.view.widget.BannerLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself both as the swipe-refresh listener and as the goods adapter's load-more
 * listener, so onRefresh and onLoadMoreRequested are driven by the widgets as well as by calls in
 * this class.
 */
public class ShopFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {


    @BindView(R.id.common_tab)
    CommonTabLayout mCommonTab;
    @BindView(R.id.shop_rv)
    RecyclerView mShopRv;
    @BindView(R.id.shop_swipe)
    SwipeRefreshLayout mShopSwipe;
    @BindView(R.id.personal_integer)
    TextView mPersonalInteger;
    private BannerLayout bannerLayout;
    private RecyclerView filterRecycler;
    private GoodsAdapter goodsAdapter;
    /**
     * Page last requested: onRefresh sets it back to 1, onLoadMoreRequested raises it before
     * requesting and lowers it again on failure.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Total item count from the latest goods response, written in the map step of either request
     * and compared with pageNo * pageSize to choose loadMoreComplete or loadMoreEnd.
     */
    private int totalCount = 10;
    private boolean descending = true; // true降序 false 升序
    private boolean isAllGoods = true; //true 全部 false 指定
    /**
     * Sent as the order parameter only when isAllGoods is false. Tab 1 sets it true and tab 2 sets
     * it false, while tab 0 leaves it unchanged because no sort parameters are sent then.
     */
    private boolean sortBySales;
    /**
     * -1 means no bound. A bound is sent as minPrice or maxPrice only when it differs from -1 and
     * isAllGoods is false. Both bounds are set from the filter screen's result in
     * onActivityResult.
     */
    private int minPrice = -1;
    private int maxPrice = -1;
    /**
     * The parity of this count picks the sort direction for the next click handled in onTabReselect. Only tabs
     * 0 and 1 reset it to 0.
     */
    private int priceClickCount = 0;  //记录点击价格tab的次数
    /**
     * Parallel arrays read at the same index by bindViews, so they must stay the same length as
     * tabTitles.
     */
    private String[] tabTitles = {"全部", "销量", "价格"};
    private int[] tabIconsNormal = {0, 0, R.drawable.sort};
    private int[] tabIconsSelected = {0, 0, R.drawable.desc};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    /**
     * Looked up by findViewById in bindViews rather than bound. It is made visible once the
     * first-page request succeeds or fails.
     */
    FloatingActionButton shopFab;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    /**
     * Returns a fragment with an empty argument Bundle; no arguments are read back here.
     */
    public static Fragment newInstance() {
        Bundle args = new Bundle();
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        for (int i = 0; i < tabTitles.length; ++i) {
            tabEntities.add(new TabEntity(tabTitles[i], tabIconsSelected[i], tabIconsNormal[i]));
        }
        mCommonTab.setTabData(tabEntities);
        mCommonTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Every selection resets the order to descending and then reloads page 1. Tabs 1
                // and 2 differ only in sortBySales, and only they reset or keep the price click
                // count. Tab 0 makes onRefresh send no sort or price parameters.
                switch (position) {
                    case 0: //全部
                        isAllGoods = true;
                        descending = true;
                        priceClickCount = 0;
                        break;
                    case 1: //销量
                        isAllGoods = false;
                        descending = true;
                        sortBySales=true;
                        priceClickCount = 0;
                        break;
                    case 2: //价格
                        sortBySales=false;
                        isAllGoods = false;
                        descending = true;
                        break;
                }
                onRefresh();
            }

            @Override
            public void onTabReselect(int position) {
                // Only the price tab reacts to a second tap, flipping the direction by count
                // parity. Example: with a count of 0 the icon becomes ascending, descending
                // becomes false and the count goes to 1; the next tap sees 1, switches back to
                // descending and makes it 2.
                if (position == 2) {
                    if (priceClickCount % 2 == 0) {
                        mCommonTab.getIconView(position).setImageResource(
                                R.drawable.asc);
                        descending = false;
                    } else {
                        mCommonTab.getIconView(position).setImageResource(
                                R.drawable.desc);
                        descending = true;
                    }
                    priceClickCount++;
                    onRefresh();
                }
            }
        });
        // Goods are shown two per row; the header and adapter are set up below before any data
        // arrives.
        mShopRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        ArrayList<GoodsEntity> goodsList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(goodsList);
        mShopRv.setAdapter(goodsAdapter);
        mShopSwipe.setOnRefreshListener(this);
        goodsAdapter.setOnLoadMoreListener(this);
        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked item's id is passed to the detail screen.
                GoodsEntity goodsEntity = (GoodsEntity) adapter.getItem(position);
                ((BaseActivity) getActivity()).startActivityWithData(GoodsDetailActivity.class, goodsEntity.getId());
            }
        });
        // The header is inflated without a parent and added to the goods adapter. bannerLayout and
        // filterRecycler are then found inside it, which is why initFilterList must run after
        // these lookups.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.headview_shop, null);
        goodsAdapter.addHeaderView(headView);
        bannerLayout = headView.findViewById(R.id.shop_banner);
        filterRecycler = headView.findViewById(R.id.filter_rv);
        initFilterList();
        shopFab=rootView.findViewById(R.id.shop_fab);
        shopFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)context).openActivity(ShoppingCartActivity.class);
            }
        });
    }

    @Override
    protected void loadDataOnce() {
        // The first display goes through onRefresh, so the banners and page 1 load together.
        super.loadDataOnce();
        //手动触发一次展示数据
        onRefresh();
    }

    /**
     * 页面切换回来才刷新积分数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reuses the hidden-state path so the points balance reloads both on resume and when the
        // fragment is shown again.
        if (!isHidden()) {
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The points request runs only for a logged-in user; otherwise the balance text is left as
        // it is.
        if (!hidden && isLoggedIn()) {
            loadIntegral();
        }
    }

    private void initFilterList() {
        // Four columns for eight entries give two rows of categories.
        filterRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        List<FilterEntity> filterEntities = new ArrayList<>();
        int[] imgIds = {R.drawable.personal_care, R.drawable.home_user, R.drawable.phone_fare,
                R.drawable.sports, R.drawable.home_user2, R.drawable.camera, R.drawable.office_use, R.drawable.other};
        String[] texts = {"自营精选", "美妆洗护", "母婴用品", "运动户外", "家电个护", "家居百货", "手机数码", "票券卡券"};
        // Images, texts and keys are parallel arrays. The loop runs over texts.length, so the
        // other two need at least as many entries.
        String[] keys = {"personal_care", "daily_use", "phone_bill", "sports", "home", "digital",
                "office_use", "other"};
        for (int i = 0; i < texts.length; i++) {
            filterEntities.add(new FilterEntity(imgIds[i], texts[i], keys[i]));
        }
        FilterAdapter filterAdapter = new FilterAdapter(filterEntities);
        filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole FilterEntity (image, text and key) is handed to the category screen.
                FilterEntity filterEntity = (FilterEntity) adapter.getItem(position);
                ((BaseActivity) getActivity()).startActivityWithData(ClassifyGoodsActivity.class, filterEntity);
            }
        });
        filterRecycler.setAdapter(filterAdapter);
    }

    @OnClick(R.id.exchange_record_btn)
    public void onViewClicked(View view) {
        // Without a login a toast is shown and the welcome screen is opened instead of the
        // exchange records.
        switch (view.getId()) {
            case R.id.exchange_record_btn:
                if (isLoggedIn()) {
                    ((BaseActivity) getActivity()).openActivity(ExchangeRecordActivity.class);
                } else {
                    ToastUtils.show("请先登录");
                    ((BaseActivity) context).openActivity(WelcomeActivity.class);
                }
                break;
        }
    }

    /**
     * 获取商城轮播图数据
     */
    private void loadBanners() {
        // TypeToken keeps the full generic type so JsonConvert can parse the nested list.
        Type type = new TypeToken<BaseModel<List<BannerEntity>>>() {
        }.getType();
        // Sends the stored token and a type parameter. The response is cached under its own key,
        // and with REQUEST_FAILED_READ_CACHE a failed request falls back to the cached copy.
        OkGo.<BaseModel<List<BannerEntity>>>post("https://www.shop.example/user/getCarousel.do")
                .headers("token", SpUtils.getString("token"))
                .params("type", "integralmall")
                .cacheKey("shop_banner")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .converter(new JsonConvert<BaseModel<List<BannerEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<BannerEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<BannerEntity>>, List<BannerEntity>>() {
                    @Override
                    public List<BannerEntity> apply(@NonNull BaseModel<List<BannerEntity>> listBaseModel)
                            throws Exception {
                        // Only the list inside data.comeback reaches the observer.
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<BannerEntity>>() {
                    @Override
                    public void onNext(@NonNull List<BannerEntity> banners) {
                        showBanners(banners);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }


                    public void showBanners(@NonNull List<BannerEntity> banners) {
                        // Sorts with BannerEntity's own ordering. The image URLs and jump values
                        // are built in that sorted order, so a banner position indexes both lists.
                        Collections.sort(banners);
                        //显示banner
                        List<String> urls = new ArrayList<>();
                        List<String> jumpUrls = new ArrayList<>();
                        for (BannerEntity item : banners) {
                            urls.add("https://www.shop.example" + item.getUrl());
                            jumpUrls.add(item.getJumpurl());
                        }
                        // With no banners the layout is not touched, so any earlier images and
                        // click listener stay in place.
                        if (banners.size() != 0) { //没数据就不跳转
                            bannerLayout.setViewUrls(urls);
                            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                                @Override
                                public void onBannerItemClick(int position) {
                                    String goodIdStr = jumpUrls.get(position);
                                    // An empty or non-numeric jump value (a link) means the banner
                                    // does nothing on click. Otherwise the value is parsed as a goods id.
                                    if (!TextUtils.isEmpty(goodIdStr) && TextUtils.isDigitsOnly(goodIdStr)) {
                                        int goodId = Integer.parseInt(goodIdStr);
                                        ((BaseActivity) getActivity()).startActivityWithData(GoodsDetailActivity.class, goodId);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The spinner is shown first because this method is also called directly, not only by a
        // swipe.
        mShopSwipe.setRefreshing(true);
        //同时也刷新广告
        loadBanners();
        //然后加载第一页的数据
        pageNo = 1;
        Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {
        }.getType();
        // pageNo was just set to 1, so this always asks for the first page.
        PostRequest<BaseModel<List<GoodsEntity>>> request = OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.shop.example/user/getIntegralGoods.do")
                .headers("token", SpUtils.getString("token"))
                .params("page_no", pageNo)
                .params("page_size", pageSize);
        // In all-goods mode only paging and the token are sent, so any sort or price fields set
        // earlier have no effect.
        if (!isAllGoods) {  //指定商品的参数
            request.params("order", sortBySales).params("desc", descending);
            if (minPrice != -1) {
                request.params("minPrice", minPrice);
            }
            if (maxPrice != -1) {
                request.params("maxPrice", maxPrice);
            }
        }
        // Only this first-page request is cached, under a key separate from the banners.
        request.cacheKey("shop_goods")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
                    @Override
                    public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
                        // The map step runs before onNext, so totalCount already holds the new
                        // total when showGoods compares it.
                        totalCount = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<GoodsEntity>>() {
                    @Override
                    public void onNext(@NonNull List<GoodsEntity> goods) {
                        showGoods(goods);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void showGoods(@NonNull List<GoodsEntity> goods) {
                        // Replaces the whole list, which drops any pages loaded earlier.
                        goodsAdapter.setNewData(goods);
                        mShopSwipe.setRefreshing(false);
                        // Example: with a total of 25 and pageSize 10, page 1 gives 25 > 10 and
                        // load-more stays open. On later pages 2 gives 25 > 20, still open, and 3
                        // gives 25 > 30, false, so loading ends.
                        if (totalCount > pageNo * pageSize) {  //还有数据集
                            goodsAdapter.loadMoreComplete();
                        } else { //没有数据集
                            goodsAdapter.loadMoreEnd();
                        }
                        shopFab.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // mShopSwipe is nulled by the binding's unbind, so an error arriving after
                        // unbinding must not touch it.
                        if(mShopSwipe!=null){
                            mShopSwipe.setRefreshing(false);
                        }
                        shopFab.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 上拉加载商品数据
     */
    @Override
    public void onLoadMoreRequested() {
        // Raised before the request is built, so after the first page this asks for page 2.
        pageNo++;
        Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {
        }.getType();
        PostRequest<BaseModel<List<GoodsEntity>>> request = OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.shop.example/user/getIntegralGoods.do")
                .headers("token", SpUtils.getString("token"))
                .params("page_no", pageNo)
                .params("page_size", pageSize);
        if (!isAllGoods) {  //指定商品的参数
            request.params("order", sortBySales).params("desc", descending);
            if (minPrice != -1) {
                request.params("minPrice", minPrice);
            }
            if (maxPrice != -1) {
                request.params("maxPrice", maxPrice);
            }

        }
        // Later pages are not cached. A failure takes pageNo back and marks load-more as failed.
        request.converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
                    @Override
                    public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
                        totalCount = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<GoodsEntity>>() {
                    @Override
                    public void onNext(@NonNull List<GoodsEntity> goods) {
                        appendGoods(goods);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }


                    public void appendGoods(@NonNull List<GoodsEntity> goods) {
                        goodsAdapter.addData(goods);
                        // Same check as after the first page, with pageNo now the page just
                        // appended.
                        if (totalCount > pageNo * pageSize) {  //还有数据集
                            goodsAdapter.loadMoreComplete();
                        } else { //没有数据集
                            goodsAdapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // Restores the previous page so that retrying asks for the same page
                        // again.
                        pageNo--;
                        goodsAdapter.loadMoreFail();
                    }
                });
    }


    /**
     * Fetches the user's points with the stored token. Unlike the goods and banner requests it has
     * no cache, so a failure leaves the old text shown.
     */
    private void loadIntegral() {
        Type type = new TypeToken<BaseModel<Integer>>() {
        }.getType();
        OkGo.<BaseModel<Integer>>post("https://www.shop.example/user/getUserIntegral.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<Integer>>(type))
                .adapt(new ObservableBody<BaseModel<Integer>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<Integer>, Integer>() {
                    @Override
                    public Integer apply(@NonNull BaseModel<Integer> integerBaseModel) throws Exception {
                        return integerBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        showIntegral(integer);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    public void showIntegral(Integer integral) {
                        // String.valueOf turns a null from the response into the text "null"
                        // rather than throwing.
                        String content = "我的积分:" + String.valueOf(integral);
                        SpannableString spannableString = new SpannableString(content);
                        // The span covers index 5 to the end, which is just the number after the
                        // five-character prefix. Only that part is purple, not underlined, and
                        // opens the integration screen when tapped.
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ((BaseActivity) getActivity()).openActivity(IntegrationActivity.class);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getActivity().getResources().getColor(R.color.purple));
                                ds.setUnderlineText(false);
                            }
                        }, 5, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // LinkMovementMethod is what lets the TextView deliver taps to the
                        // ClickableSpan.
                        mPersonalInteger.setMovementMethod(LinkMovementMethod.getInstance());
                        mPersonalInteger.setText(spannableString);
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs disposeAll for the subscriptions passed to addDisposable by the requests above.
        disposeAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19 is the one passed when opening the filter screen in onTitleClicked, and
        // only result code 20 is applied. Missing extras fall back to "not all goods" and -1,
        // meaning no price bound.
        if (requestCode == 19 && resultCode == 20) {
            isAllGoods = data.getBooleanExtra("isAll", false);
            minPrice = data.getIntExtra("minPrice", -1);
            maxPrice = data.getIntExtra("maxPrice", -1);
            onRefresh();
            // The tab is moved to the first one only after the reload has started.
            if (isAllGoods) {
                mCommonTab.setCurrentTab(0);
            }
        }
    }

    @OnClick({R.id.tvAddFunction, R.id.ll_right})
    public void onTitleClicked(View view) {
        // Both title views open the price filter screen with the same request code.
        switch (view.getId()) {
            case R.id.ll_right:
            case R.id.tvAddFunction:
                ((BaseActivity)getActivity()).startActivityWithRequestCode(FilterPriceActivity.class,19);
                break;
        }
    }
}
