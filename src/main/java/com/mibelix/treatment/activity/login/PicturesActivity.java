/*
 * Shows the picture groups the server returns for the saved token, one row per time key. initViews
 * sets up the pull-to-refresh layout, an adapter over an initially empty list and two placeholder
 * views, then calls onRefresh for the first load. Every later reload, from a pull gesture or a tap
 * on a placeholder, goes through the same onRefresh. onRefresh fetches a map from time key to
 * picture list on an IO thread and switches to the main thread. There it either replaces the
 * adapter's data with PictureEntity rows or shows the empty or error placeholder. Each request's
 * Disposable is passed to addDisposable.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.UploadActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.PictureEntity;
import com.mibelix.treatment.view.adapter.PictureAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PicturesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.collects_list)
    RecyclerView mCollectsList;
    @BindView(R.id.collects_swipe)
    SwipeRefreshLayout mCollectsSwipe;

    /**
     * Starts out wrapping the pictures list; later loads replace the adapter's data through
     * setNewData instead of adding to pictures.
     */
    private PictureAdapter adapter;
    /**
     * Inflated once and reused across reloads; when the adapter has no rows it shows whichever
     * placeholder was set last.
     */
    private View emptyView, errorView;

    private List<PictureEntity> pictures;

    public PicturesActivity() {
        super(R.layout.activity_collects);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();

        showStatusView(R.string.pictures, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        statusView.setRightText("上传", R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UploadActivity.class);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The spinner is switched on by hand because the first onRefresh call below does not come
        // from a pull gesture, so the layout would not show it otherwise; every result path in
        // onRefresh switches it off again.
        mCollectsSwipe.setRefreshing(true);
        mCollectsSwipe.setOnRefreshListener(this);

        pictures = new ArrayList<>();
        adapter = new PictureAdapter(pictures);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);

        mCollectsList.setLayoutManager(new LinearLayoutManager(this));
        mCollectsList.setAdapter(adapter);

        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_common, null);
        errorView = LayoutInflater.from(context).inflate(R.layout.empty_view_error_article, null);

        // Tapping either placeholder retries the same request through onRefresh.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });

        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so JsonConvert
        // can build the nested map type instead of an erased raw type. Asking for a LinkedHashMap
        // keeps the keys in the order they appear in the JSON.
        Type type = new TypeToken<BaseModel<LinkedHashMap<String, List<String>>>>() {
        }.getType();

        // The saved token is sent as a header; conversion runs on the IO thread chosen by
        // subscribeOn, and observeOn below hands results to the main thread.
        OkGo.<BaseModel<LinkedHashMap<String, List<String>>>>post("https://www.app-server.example/user/getPersonPic.do")
                .headers("token", SpUtils.getString("token"))
                .converter(new JsonConvert<BaseModel<LinkedHashMap<String, List<String>>>>(type))
                .adapt(new ObservableBody<BaseModel<LinkedHashMap<String, List<String>>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<LinkedHashMap<String, List<String>>>, LinkedHashMap<String, List<String>>>() {
                    @Override
                    public LinkedHashMap<String, List<String>> apply(@NonNull BaseModel<LinkedHashMap<String, List<String>>> model) throws Exception {
                        // If data or comeback is null, the NullPointerException, or RxJava's
                        // rejection of a null from map, is delivered to onError, so the error
                        // placeholder appears.
                        return model.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<LinkedHashMap<String, List<String>>>() {
                    @Override
                    public void onError(@NonNull Throwable t) {
                        super.onError(t);
                        // Stops the spinner before showing the error placeholder so the screen
                        // does not stay in the loading state.
                        mCollectsSwipe.setRefreshing(false);
                        adapter.setEmptyView(errorView);
                    }

                    @Override
                    public void onNext(@NonNull LinkedHashMap<String, List<String>> map) {
                        mCollectsSwipe.setRefreshing(false);
                        // An empty map shows the empty placeholder and returns without touching
                        // the adapter's data.
                        if (map.size() == 0) {
                            adapter.setEmptyView(emptyView);
                            return;
                        }
                        // 每个时间对应一组图片
                        List<PictureEntity> list = new ArrayList<>();
                        // Each entry becomes one row in key order: for example {"t1": [a, b],
                        // "t2": [c]} yields two PictureEntity rows, t1 with two pictures followed
                        // by t2 with one.
                        for (String time : map.keySet()) {
                            PictureEntity entity = new PictureEntity();
                            entity.setTime(time);
                            entity.setList(map.get(time));
                            list.add(entity);
                        }
                        adapter.setNewData(list);
                        adapter.loadMoreComplete();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Passing the Disposable to addDisposable is the only link between this
                        // request and the activity; without it nothing here could cancel it.
                        addDisposable(d);
                    }
                });
    }

}
