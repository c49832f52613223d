/*
 * Shows a two-column grid of topics whose titles match the search text passed in by the launching
 * screen, and opens a topic's articles when a cell is tapped. initViews wires the swipe gesture
 * and adapter, then calls onRefresh once for the first load. onRefresh posts the search on an io
 * thread, unwraps the response, and hands the list to showTopics on the main thread. showTopics
 * sorts the list by sid and gives it to the shared adapter. Both the success path and the error
 * path turn off the refresh spinner.
 */
package com.mibelix.treatment.activity.article;

import io.reactivex.Observable;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.view.adapter.TopicMoreAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 【搜索话题界面】
 *
 */

public class SearchTopicsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Empty list given to the adapter at startup; setNewData later puts the response list in its
     * place, so this list only backs the grid before the first load.
     */
    private List<TopicInfo> topicList;

    private TopicMoreAdapter adapter;

    @BindView(R.id.topics_swipe)
    SwipeRefreshLayout mTopicsSwipe;
    @BindView(R.id.topics_list)
    RecyclerView mTopicsList;


    /**
     * Search text from the intent's "data" extra, sent as the "title" parameter; null when the
     * extra is absent.
     */
    private String keyword;


    public SearchTopicsActivity() {
        super(R.layout.activity_topics);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.all_topic, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Must be read before the onRefresh call below, or the first request would go out without
        // the search text.
        keyword = getIntent().getStringExtra("data");

        mTopicsSwipe.setOnRefreshListener(this);

        topicList = new ArrayList<>();
        adapter = new TopicMoreAdapter(topicList);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        // Two cells per row.
        mTopicsList.setLayoutManager(new GridLayoutManager(this, 2));
        mTopicsList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Qualified with the outer instance because the callback's own parameter is also
                // named adapter; the tapped topic is passed on to ArticlesActivity.
                startActivityWithData(ArticlesActivity.class, SearchTopicsActivity.this.adapter.getItem(position));
            }
        });

        // Performs the first load through the same path a swipe gesture uses.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Turned on by hand because a programmatic call to onRefresh does not show the spinner the
        // way a user swipe does.
        mTopicsSwipe.setRefreshing(true);
        Type type = new TypeToken<BaseModel<List<TopicInfo>>>() {
        }.getType();
        // Sends the token stored by SpUtils as a header, plus the search text and visible=false,
        // and parses the body into BaseModel through JsonConvert with the type token above. The
        // network call runs on the io scheduler.
        Observable<List<TopicInfo>> observable = OkGo.<BaseModel<List<TopicInfo>>>post("https://www.health-app.example/user/getTopic.do")
                .headers("token", SpUtils.getString("token"))
                .params("title", keyword)
                .params("visible", false)
                .converter(new JsonConvert<BaseModel<List<TopicInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<TopicInfo>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<TopicInfo>>, List<TopicInfo>>() {
                    @Override
                    public List<TopicInfo> apply(@NonNull BaseModel<List<TopicInfo>> topicInfoBaseModel) throws Exception {
                        // Unwraps data.comeback on the io thread, so only the bare list reaches
                        // the main thread.
                        return topicInfoBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new ErrorHandlingObserver<List<TopicInfo>>() {
            @Override
            public void onNext(@NonNull List<TopicInfo> topicInfos) {
                showTopics(topicInfos);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // The subscription is handed to the base activity's addDisposable.
                addDisposable(d);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Shared error handling runs first, then the spinner is stopped so it does not
                // keep turning after a failed request.
                super.onError(e);
                mTopicsSwipe.setRefreshing(false);
            }

            /**
             * 按 sid 排序并刷新话题数据
             */
            private void showTopics(@NonNull List<TopicInfo> topicInfos) {
                // A null list leaves the grid as it was but still falls through to stop the
                // spinner.
                if (topicInfos != null) {
                    Collections.sort(topicInfos, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareBySid((TopicInfo) o1, (TopicInfo) o2);
                        }

                        public int compareBySid(TopicInfo o1, TopicInfo o2) {
                            // Ascending by sid: for sids 5, 2, 9, compare(5, 2) gives 3, which is
                            // positive, so 2 moves ahead of 5 and the grid shows 2, 5, 9.
                            return o1.getSid() - o2.getSid();
                        }
                    });
                    adapter.setNewData(topicInfos);
                }
                // Runs whether or not a list arrived, ending the refresh begun in onRefresh.
                mTopicsSwipe.setRefreshing(false);
            }
        });
    }
}
