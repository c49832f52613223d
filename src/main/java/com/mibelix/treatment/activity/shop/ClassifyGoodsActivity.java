/*
 * Shows a paged, two-column grid of goods for the category passed in through the intent, with tabs
 * that choose unsorted, sales or price ordering. onRefresh and onLoadMoreRequested build the same
 * POST request from shared fields: the filter type, desc, the sort flags, pageNo and pageSize. The
 * only difference is that a refresh replaces the adapter data and a load-more appends to it. Tab
 * callbacks change the sort fields and then call onRefresh, so every sort change starts again at
 * page 1. The server's total, compared with pageNo * pageSize, decides whether more pages are
 * offered.
 */
package com.mibelix.treatment.activity.shop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.FilterEntity;
import com.mibelix.treatment.model.entity.GoodsEntity;
import com.mibelix.treatment.model.entity.TabEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.adapter.GoodsAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClassifyGoodsActivity extends BaseActivity
		implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

	@BindView(R.id.collects_swipe) SwipeRefreshLayout mCollectsSwipe;
	@BindView(R.id.collects_list) RecyclerView mCollectsList;
	@BindView(R.id.common_tab) CommonTabLayout mCommonTab;

	/**
	 * Backing list handed to the adapter; later updates go through setNewData and addData rather
	 * than through this field.
	 */
	private List<GoodsEntity> goodsList;
	private GoodsAdapter goodsAdapter;

	/**
	 * One-based page currently shown. A refresh resets it to 1, a load-more raises it before its
	 * request, and a failed load-more lowers it back.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Item count reported by the server. It is written in the map step on the IO thread and read
	 * on the main thread to choose between loadMoreComplete and loadMoreEnd.
	 */
	private int total = 10;
	private boolean desc = true;
	/**
	 * While true, the "order" parameter is left out of both requests.
	 */
	private boolean noSort = true;
	/**
	 * Its parity picks the direction on each price-tab reselect: even means ascending next, odd
	 * means descending.
	 */
	private int sortToggleCount = 0;
	/**
	 * Null on the first tab, true for sales and false for price; it is sent only when noSort is
	 * false.
	 */
	private Boolean sortBySales;
	/**
	 * Category read from the intent; its type goes into every request and its name becomes the
	 * title.
	 */
	private FilterEntity filter;

	/**
	 * Titles, unselected icons and selected icons are parallel arrays indexed by tab position, and
	 * all three must have the same length as tabTitles.
	 */
	private String[] tabTitles = new String[] { "全部", "销量", "价格" };
	private int[] tabIcons = new int[] { 0, 0, R.drawable.sort };
	private int[] tabSelectedIcons = new int[] { 0, 0, R.drawable.desc };
	private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

	public ClassifyGoodsActivity() {
		super(R.layout.activity_classify_goods);
	}

	@Override protected void initStatusBar() {
		super.initStatusBar();
		// The "data" extra must be a FilterEntity; if it is missing, filter is null and the next
		// line throws.
		filter = (FilterEntity) getIntent().getSerializableExtra("data");
		showStatusView(filter.getName().replace("\n", ""), R.color.light_purple, R.color.white);
		statusView.setLeftIcon(R.drawable.back_ic, (v) -> finishWithSlideOut());
		for (int i = 0; i < tabTitles.length; i++) {
			tabEntities.add(new TabEntity(tabTitles[i], tabSelectedIcons[i], tabIcons[i]));
		}
		mCommonTab.setTabData(tabEntities);
		mCommonTab.setOnTabSelectListener(new OnTabSelectListener() {

			// Each tab resets the sort state it owns and then reloads from page 1.
			@Override public void onTabSelect(int position) {
				switch (position) {
					case 0:
						noSort = true;
						desc = true;
						sortToggleCount = 0;
						sortBySales = null;
						break;
					case 1:
						noSort = false;
						desc = true;
						sortBySales = true;
						sortToggleCount = 0;
						break;
					case 2:
						sortBySales = false;
						noSort = false;
						desc = true;
						break;
				}
				onRefresh();
			}

			// Tapping the price tab again toggles between ascending and descending
			@Override public void onTabReselect(int position) {
				if (position != 2) {
					return;
				}
				// Example: the first reselect sees count 0, shows the ascending icon and sends
				// desc=false; the second sees 1 and goes back to descending.
				if (sortToggleCount % 2 == 0) {
					mCommonTab.getIconView(position).setImageResource(R.drawable.asc);
					desc = false;
				} else {
					mCommonTab.getIconView(position).setImageResource(R.drawable.desc);
					desc = true;
				}
				sortToggleCount++;
				onRefresh();
			}
		});
	}

	@Override protected void initViews() {
		super.initViews();
		mCollectsSwipe.setOnRefreshListener(this);
		goodsList = new ArrayList<>();
		goodsAdapter = new GoodsAdapter(goodsList);
		goodsAdapter.setOnLoadMoreListener(this);

		mCollectsList.setLayoutManager(new GridLayoutManager(this, 2));
		mCollectsList.setAdapter(goodsAdapter);
		goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				GoodsEntity item = (GoodsEntity) adapter.getItem(position);
				startActivityWithData(GoodsDetailActivity.class, item.getId());
			}
		});
		onRefresh();
	}

	/**
	 * Reloads from page 1 and replaces the grid with the current sort settings.
	 */
	@Override public void onRefresh() {
		mCollectsSwipe.setRefreshing(true);
		pageNo = 1;
		// A TypeToken keeps the full generic type so that JsonConvert can parse the nested list.
		Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {}.getType();
		PostRequest<BaseModel<List<GoodsEntity>>> request = OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.app.example/user/getIntegralGoods.do").headers("token",
				SpUtils.getString("token")).params("type", filter.getType()).params("desc", desc).params("page_no", pageNo).params(
				"page_size", pageSize);
		if (!noSort) {
			request.params("order", sortBySales);
		}
		// The request runs on the IO thread. The map step records total and unwraps data.comeback,
		// and the observer then runs on the main thread.
		request.converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type)).adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>()).subscribeOn(
				Schedulers.io()).map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
			@Override public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
				total = listBaseModel.data.total;
				return listBaseModel.data.comeback;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandlingObserver<List<GoodsEntity>>() {
			@Override public void onSubscribe(@NonNull Disposable disposable) {
				// Registers the subscription with the activity through addDisposable.
				addDisposable(disposable);
			}

			@Override public void onNext(@NonNull List<GoodsEntity> goods) {
				setGoods(goods);
			}

			public void setGoods(@NonNull List<GoodsEntity> goods) {
				goodsAdapter.setNewData(goods);
				mCollectsSwipe.setRefreshing(false);
				// Example: with total 25 and pageSize 10, page 1 gives 25 > 10, so load-more stays
				// enabled; page 3 would give 25 > 30 false, so paging ends.
				if (total > pageNo * pageSize) {
					goodsAdapter.loadMoreComplete();
				} else {
					goodsAdapter.loadMoreEnd();
				}
			}

			// Runs the base error handling first, then stops the spinner; the existing grid is
			// left unchanged.
			@Override public void onError(@NonNull Throwable throwable) {
				super.onError(throwable);
				mCollectsSwipe.setRefreshing(false);
			}
		});
	}

	/**
	 * Fetches the next page with the same sort and filter parameters as the last refresh and
	 * appends the results.
	 */
	@Override public void onLoadMoreRequested() {
		pageNo++;
		Type type = new TypeToken<BaseModel<List<GoodsEntity>>>() {}.getType();
		PostRequest<BaseModel<List<GoodsEntity>>> request = OkGo.<BaseModel<List<GoodsEntity>>>post("https://www.app.example/user/getIntegralGoods.do").headers("token",
				SpUtils.getString("token")).params("type", filter.getType()).params("desc", desc).params("page_no", pageNo).params(
				"page_size", pageSize);
		if (!noSort) {
			request.params("order", sortBySales);
		}
		request.converter(new JsonConvert<BaseModel<List<GoodsEntity>>>(type)).adapt(new ObservableBody<BaseModel<List<GoodsEntity>>>()).subscribeOn(
				Schedulers.io()).map(new Function<BaseModel<List<GoodsEntity>>, List<GoodsEntity>>() {
			@Override public List<GoodsEntity> apply(@NonNull BaseModel<List<GoodsEntity>> listBaseModel) throws Exception {
				total = listBaseModel.data.total;
				return listBaseModel.data.comeback;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandlingObserver<List<GoodsEntity>>() {
			@Override public void onSubscribe(@NonNull Disposable disposable) {
				addDisposable(disposable);
			}

			@Override public void onNext(@NonNull List<GoodsEntity> goods) {
				addGoods(goods);
			}

			public void addGoods(@NonNull List<GoodsEntity> goods) {
				goodsAdapter.addData(goods);
				// The same total-versus-loaded check as in a refresh, so the final page calls
				// loadMoreEnd.
				if (total > pageNo * pageSize) {
					goodsAdapter.loadMoreComplete();
				} else {
					goodsAdapter.loadMoreEnd();
				}
			}

			@Override public void onError(@NonNull Throwable throwable) {
				super.onError(throwable);
				// Rolls back the page number so that a retry asks for the same page again.
				pageNo--;
				goodsAdapter.loadMoreFail();
			}
		});
	}

	@OnClick(R.id.exchange_record_btn) public void onViewClicked() {
		openActivity(ExchangeRecordActivity.class);
	}
}
