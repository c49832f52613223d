/*
 * Shows one goods record fetched by id: an image carousel with a page counter, title, value and
 * sales text, and a web view loading the record's share page. initStatusBar prepares the window
 * and views, and initViews reads the id and starts loadGoods. The response handler fills the views
 * and stores the record in goods. The cart and exchange buttons depend on that field, so before a
 * response arrives they only show a retry message. Adding to the cart writes the record to the
 * local database, and exchange opens order confirmation with a one-item list. onDestroy clears the
 * web view and disposes pending requests.
 */
package com.mibelix.treatment.activity.shop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.util.Utils;
import com.lzy.imagepicker.view.SystemBarTintManager;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.entity.ShoppingCartEntity;
import com.mibelix.treatment.model.gen.GoodsEntityDao;
import com.mibelix.treatment.view.adapter.ImagePagerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情界面
 */
public class GoodsDetailActivity extends BaseActivity {
    @BindView(R.id.image_detail_vp)
    ViewPager mImageDetailVp;
    @BindView(R.id.goods_image_page)
    TextView imagePage;
    @BindView(R.id.good_detail_back)
    LinearLayout mGoodDetailBack;
    @BindView(R.id.goods_detail_title)
    TextView mGoodsDetailTitle;
    @BindView(R.id.goods_detail_value)
    TextView mGoodsDetailValue;
    @BindView(R.id.goods_detail_sales)
    TextView mGoodsDetailSales;
    @BindView(R.id.goods_detail_content)
    WebView mWebView;

    /**
     * The same view as mGoodDetailBack, kept under a second name for the margin adjustment.
     */
    private LinearLayout backLayout;
    private SystemBarTintManager statusBarTint;
    /**
     * Starts as the empty list handed to the pager adapter. It is then replaced by the response's
     * raw carousel paths, and the page counter reads its size.
     */
    private List<String> imageUrls;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * Set only once a detail response arrives; while it is null the cart and exchange buttons
     * cannot act.
     */
    private GoodsEntity goods;

    public GoodsDetailActivity() {
        super(R.layout.activity_goods_detail);
    }

    @Override
    protected void initStatusBar() {
        //返回键
        mGoodDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        backLayout = mGoodDetailBack;
        // On KitKat and later the window draws under a translucent status bar. The back button
        // therefore gets a top margin equal to the status bar height so that it stays clear of the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // The tint is set to purple here and to transparent a few lines below, so the later value
        // is the one that remains.
        statusBarTint = new SystemBarTintManager(this);
        statusBarTint.setStatusBarTintEnabled(true);
        statusBarTint.setStatusBarTintResource(R.color.purple);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
            layoutParams.topMargin = Utils.getStatusHeight(this);
            backLayout.setLayoutParams(layoutParams);
        }

        imageUrls = new ArrayList<>();
        Intent intent = getIntent();
        // The starting page comes from an optional position extra and defaults to the first image;
        // the list is still empty at this point.
        int position = intent.getIntExtra("position", 0);
        imagePagerAdapter = new ImagePagerAdapter((Activity) context, imageUrls, true);
        mImageDetailVp.setAdapter(imagePagerAdapter);
        statusBarTint.setStatusBarTintResource(R.color.transparent);
        mImageDetailVp.setCurrentItem(position);

        mImageDetailVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: selecting index 0 of 4 images shows 1/4.
                imagePage.setText((position + 1) + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Loading the URL into the same view and returning true keeps link navigation inside this
        // web view instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Consuming long clicks stops the web view's default long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Sets or clears the translucent-status bit in the window flags without touching the other
     * bits; here it is only called with true.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The goods id arrives as an int extra under data; without it, the request is sent with id
        // 0.
        int goodsId = getIntent().getIntExtra("data", 0);
        loadGoods(goodsId);
    }

    private void loadGoods(int goodsId) {

        // The anonymous TypeToken subclass keeps the full generic type BaseModel<GoodsEntity>,
        // which a plain class literal would lose to erasure.
        Type type = new TypeToken<BaseModel<GoodsEntity>>() {
        }.getType();
        OkGo.<BaseModel<GoodsEntity>>post("https://www.mall.example/user/viewIntegerGoods.do")
                .headers("token", SpUtils.getString("token"))
                .params("goodsID", goodsId)
                .converter(new JsonConvert<BaseModel<GoodsEntity>>(type))
                .adapt(new ObservableBody<BaseModel<GoodsEntity>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<GoodsEntity>, GoodsEntity>() {
                    @Override
                    public GoodsEntity apply(@NonNull BaseModel<GoodsEntity> base) throws Exception {
                        // Only the nested record is passed on; failures go to
                        // ErrorHandlingObserver, whose error handling is not overridden here.
                        return base.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<GoodsEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull GoodsEntity goodsEntity) {
                        showGoodsDetail(goodsEntity);
                    }

                    private void showGoodsDetail(@NonNull GoodsEntity goodsEntity) {
                        goods = goodsEntity;
                        // imageUrls now points to the response's own list of relative paths, while
                        // the adapter receives a separate list with the site prefix added to each
                        // path.
                        imageUrls = goodsEntity.getCarousel();
                        List<String> newImageUrls=new ArrayList<>();
                        if (imageUrls!=null&&imageUrls.size()!=0){
                            for (int i = 0; i < imageUrls.size(); i++) {
                                String newUrl = "https://www.mall.example" + imageUrls.get(i);
                                newImageUrls.add(newUrl);

                            }
                        }
                        // An empty or missing carousel leaves the adapter's previous list in place
                        // and the counter text unchanged.
                        if (newImageUrls.size() != 0) {
                            imagePagerAdapter.setImageUrls(newImageUrls);
                        }
                        imagePagerAdapter.notifyDataSetChanged();
                        if (goodsEntity.getCarousel() != null && goodsEntity.getCarousel().size() != 0) {
                            imagePage.setText("1/" + imageUrls.size());
                        }
                        mGoodsDetailTitle.setText(goodsEntity.getTitle());
                        mGoodsDetailValue.setText(String.valueOf(goodsEntity.getValue()));
                        mGoodsDetailSales.setText("销量:" + goodsEntity.getSales());
                        // The description is shown by loading the share page for this id, not
                        // built from fields of the record.
                        String url = "https://www.mall.example/share/#/productDetail?id="+goodsEntity.getId();
                        mWebView.loadUrl(url);
                    }
                });
    }

    @OnClick({R.id.shopping_cart_rl, R.id.add_to_shopping_cart, R.id.instance_exchange_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.shopping_cart_rl://购物车
                // Each action checks login first; when logged out, it shows a prompt and opens the
                // welcome screen instead.
                if (isLoggedIn()) {
                    openActivity(ShoppingCartActivity.class);
                } else {
                    ToastUtils.show("请先登录");
                    openActivity(WelcomeActivity.class);
                }
                break;
            case R.id.add_to_shopping_cart://加入购物车
                if (goods != null) {
                    if (isLoggedIn()) {
                        GoodsEntityDao goodsEntityDao = TreatmentApplication.getInstance().getDaoSession().getGoodsEntityDao();
                        // Stamps num with the current time in milliseconds before inserting. Each
                        // press inserts this same goods object again.
                        goods.setNum(System.currentTimeMillis());
                        goodsEntityDao.insert(goods);
                        ToastUtils.show("加入购物车成功");
                    } else {
                        ToastUtils.show("请先登录");
                        openActivity(WelcomeActivity.class);
                    }
                } else {
                    ToastUtils.show("无法获取商品信息,请重试");
                }
                break;
            case R.id.instance_exchange_btn://立即兑换
                if (goods != null) {
                    if (isLoggedIn()) {
                        // Exchange bypasses the stored cart: it wraps this goods in a single
                        // selected entry with count 1 and passes it under data, with state -1, to
                        // OrderConfirmActivity.
                        List<ShoppingCartEntity> shoppingCartEntities = new ArrayList<>();
                        ShoppingCartEntity cartEntity = new ShoppingCartEntity();
                        cartEntity.setSelected(true);
                        cartEntity.setCount(1);
                        cartEntity.setIntegralGoods(goods);
                        shoppingCartEntities.add(cartEntity);
                        Intent intent = new Intent(context, OrderConfirmActivity.class);
                        // The cast matches the parameter type that putParcelableArrayListExtra
                        // requires.
                        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) shoppingCartEntities);
                        intent.putExtra("state", -1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_right_enter, R.anim.anim_left_exit);
                    } else {
                        ToastUtils.show("请先登录");
                        openActivity(WelcomeActivity.class);
                    }
                } else {
                    ToastUtils.show("无法获取商品详情,请重试");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the web view's history and its cache, including disk files because of the true
        // argument, before the base class teardown; pending requests are disposed after it.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
        }
        super.onDestroy();
        disposeAll();
    }
}
