/*
 * Shows a refreshable list of integral records fetched from the server for one record category.
 * The category string comes from the "data" argument that newInstance sets, and initViews reads
 * it. startTime and endTime bound the query and are replaced whenever an IntegerDateEntity is
 * posted on the default EventBus. Every refresh, whether from the swipe gesture, the fragment
 * being shown or a date change, first asks the host activity to reload, then runs the query on an
 * IO thread and hands the unwrapped list to the adapter on the main thread. The bus registration
 * made in onCreate is removed in onDestroy.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.IntegrationActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.IntegerEntity;
import com.mibelix.treatment.model.event.IntegerDateEntity;
import com.mibelix.treatment.view.adapter.IntegralAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntegerFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener{

    /**
     * Category key read from the arguments; only "0", "1" and "2" add request parameters in
     * onRefresh.
     */
    private String dataType;
    /**
     * Handed to the adapter once at construction; later results reach the adapter through
     * setNewData and are not added to this list here.
     */
    private List<IntegerEntity> integerList;
    private IntegralAdapter integerAdapter;
    /**
     * Sent as the startTime and endTime parameters on every request; dateChanged overwrites both,
     * and the new values stay until the next event.
     */
    private long startTime = 0, endTime = 2524579200000L;  //默认为从0到2050

    @BindView(R.id.integer_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.integer_swipe)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_integer;
    }

    /**
     * Puts the category in the "data" argument so initViews can read it, also after the system
     * recreates the fragment.
     */
    public static Fragment newInstance(String data){
        Bundle bundle = new Bundle();
        bundle.putString("data",data);
        IntegerFragment integerFragment = new IntegerFragment();
        integerFragment.setArguments(bundle);
        return integerFragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration lasts until onDestroy, so dateChanged runs for as long as the fragment
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // getArguments() is non-null only when the fragment was built through newInstance.
        dataType = getArguments().getString("data");
        mSwipeRefreshLayout.setOnRefreshListener(this);
        integerList = new ArrayList<>();
        integerAdapter = new IntegralAdapter(integerList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(integerAdapter);
    }

    @Override
    public void onRefresh() {
        ((IntegrationActivity)getActivity()).loadIntegral();
        // Turned on here so that refreshes started in code, by visibility or a date change, show
        // the spinner too; onNext and onError turn it off.
        mSwipeRefreshLayout.setRefreshing(true);
        // The TypeToken keeps the nested generic type at runtime so that JsonConvert can parse
        // both the wrapper and its list.
        Type integerType = new TypeToken<BaseModel<List<IntegerEntity>>>(){}.getType();
        PostRequest<BaseModel<List<IntegerEntity>>> request = OkGo.<BaseModel<List<IntegerEntity>>>post("https://www.service-host.example/user/getIntegralRecord.do")
                .headers("token", SpUtils.getString("token"));
        // "0" requests all records, "1" and "2" filter by record type
        switch (dataType){
            // The argument value and the server type differ: "1" sends type 1 and "2" sends type
            // 0. For example, newInstance("2") queries type 0 between startTime and endTime.
            case "1":
                request.params("type",1).params("startTime",startTime).params("endTime",endTime);
                break;
            case "2":
                request.params("type",0).params("startTime",startTime).params("endTime",endTime);
                break;
            // "0" sends only the time range; any value outside the three cases sends no parameters
            // besides the token header.
            case "0":
                request.params("startTime",startTime).params("endTime",endTime);
                break;
        }
        // Parsing and the unwrapping map run on the IO scheduler; observeOn moves to the main
        // thread before any view is touched.
        request.converter(new JsonConvert<BaseModel<List<IntegerEntity>>>(integerType))
                .adapt(new ObservableBody<BaseModel<List<IntegerEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<IntegerEntity>>,List<IntegerEntity>>() {
                    @Override
                    public List<IntegerEntity> apply(@NonNull BaseModel<List<IntegerEntity>> listBaseModel) throws Exception {
                        // Unwraps the server envelope; if this throws or returns null, RxJava
                        // sends the failure to onError.
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<IntegerEntity>>() {
                    @Override
                    public void onNext(@NonNull List<IntegerEntity> integerEntities) {
                        // Replaces the shown data with the latest result instead of appending to
                        // it.
                        integerAdapter.setNewData(integerEntities);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The base observer handles the error first; turning the spinner off here
                        // stops it from spinning on after a failed request.
                        super.onError(e);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Passed to BaseFragment's addDisposable instead of being kept in this
                        // class.
                        addDisposable(d);
                    }
                });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Refetches each time the fragment is shown, using the current date range.
        onRefresh();
    }

    /**
     * Delivered on the main thread, so it may call onRefresh, which updates views. Each registered
     * instance gets the same range and refetches its own category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dateChanged(IntegerDateEntity integerDateEntity){
        startTime = integerDateEntity.getStartTime();
        endTime = integerDateEntity.getEndTime();
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
