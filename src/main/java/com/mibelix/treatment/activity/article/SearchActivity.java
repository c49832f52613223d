/*
 * Searches users, topics and articles for one keyword and shows all three in a single scrolling
 * list. The article RecyclerView carries a header view that holds horizontal user and topic rows
 * above the article section. A search starts from the keyboard's search action or a
 * swipe-to-refresh, and both paths go through onRefresh, which fires three independent requests
 * with the same keyword. Each request unwraps its response envelope off the main thread, then
 * updates its own section on the main thread, hiding that section when the result is empty. Every
 * subscription is registered with addDisposable and released together in onDestroy.
 */
package com.mibelix.treatment.activity.article;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.util.DensityUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.adapter.ArticleAdapter;
import com.mibelix.treatment.view.adapter.SearchUserAdapter;
import com.mibelix.treatment.view.adapter.TopicAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索
 */

public class SearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * initStatusBar uses these three views, so they must be bound before it runs.
     */
    @BindView(R.id.search_article_list)
    RecyclerView mSearchArticleList;

    @BindView(R.id.search_et)
    EditText mSearchContent;
    @BindView(R.id.search_swipe)
    SwipeRefreshLayout mSearchSwipe;

    /**
     * The horizontal topic row shown in the header; topics backs the adapter until setNewData
     * swaps in the server list.
     */
    private TopicAdapter topicAdapter;
    private List<TopicInfo> topics;
    private RecyclerView topicList;

    private List<ArticlePublishedInfo> articleList;
    private ArticleAdapter articleAdapter;

    /**
     * Section containers inside the header, each hidden on its own when its search returns
     * nothing.
     */
    private LinearLayout userLayout;
    private LinearLayout topicLayout;
    private LinearLayout articleLayout;

    /**
     * Backs the horizontal user row until setNewData replaces it with search results.
     */
    private List<RegisterEntity> users;
    private SearchUserAdapter userAdapter;

    public SearchActivity() {
        super(R.layout.activity_search);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // All list and listener setup for the screen lives in this override, after the base call.
        mSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other actions return false so
                // their default handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mSearchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the focused view's window token before the search
                    // starts.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    onRefresh();
                    return true;
                }
                return false;
            }
        });

        mSearchSwipe.setOnRefreshListener(this);
        articleList = new ArrayList<>();
        articleAdapter = new ArticleAdapter(articleList);

        // One header view, inflated without a parent, holds the user row, the topic row and the
        // article label. Adding it as the article adapter's header makes all three scroll together
        // with the articles.
        View v = LayoutInflater.from(context).inflate(R.layout.head_view_search, null);
        userLayout = (LinearLayout) v.findViewById(R.id.search_user_ll);
        topicLayout = (LinearLayout) v.findViewById(R.id.search_topic_ll);
        articleLayout = (LinearLayout) v.findViewById(R.id.search_article_ll);
        articleAdapter.addHeaderView(v);

        RecyclerView userListview = (RecyclerView) v.findViewById(R.id.search_user_list);
        users = new ArrayList<>();
        userAdapter = new SearchUserAdapter(users);
        userAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PersonalTab personalTab = new PersonalTab();
                personalTab.setTab(0);
                // Opens the tapped user's profile on tab 0, keyed by that user's id.
                personalTab.setUid(userAdapter.getItem(position).getId());
                startActivityWithData(PersonalDetailActivity.class, personalTab);
            }
        });
        userListview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        userListview.setAdapter(userAdapter);

        topicList = (RecyclerView) v.findViewById(R.id.search_topic_list);
        topics = new ArrayList<>();
        topicAdapter = new TopicAdapter(topics);
        topicList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TopicInfo item = topicAdapter.getItem(position);
                startActivityWithData(ArticlesActivity.class, item);
            }
        });

        topicList.setAdapter(topicAdapter);

        // Blank white spacers, 11.5dp converted to pixels, pad the start and end of the horizontal
        // topic row. The same LayoutParams object is shared by the header and the footer.
        View topicHeader = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dp2px(11.5f), ViewGroup.LayoutParams.MATCH_PARENT);
        topicHeader.setLayoutParams(params);
        topicHeader.setBackgroundColor(getResources().getColor(R.color.white));
        topicAdapter.addHeaderView(topicHeader, 0, LinearLayout.HORIZONTAL);

        View topicFooter = new View(context);
        topicFooter.setLayoutParams(params);
        topicFooter.setBackgroundColor(getResources().getColor(R.color.white));
        topicAdapter.addFooterView(topicFooter, 0, LinearLayout.HORIZONTAL);

        TextView textView = (TextView) v.findViewById(R.id.search_topic_more);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more link works only after a search has run, because currentKeyword is set
                // only by onRefresh for non-empty input.
                if (TextUtils.isEmpty(currentKeyword)) {
                    return;
                }
                startActivityWithData(SearchTopicsActivity.class, currentKeyword);
            }
        });

        articleAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mSearchArticleList.setLayoutManager(new LinearLayoutManager(context));
        mSearchArticleList.setAdapter(articleAdapter);
        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArticlePublishedInfo articleInfo = articleAdapter.getItem(position);
                startActivityWithData(ArticleDetailRichActivity.class, articleInfo);
            }
        });
    }

    /**
     * The last non-empty keyword searched. It stays null until the first search, and an empty
     * search leaves the previous keyword in place.
     */
    private String currentKeyword;

    @Override
    public void onRefresh() {
        // Input is trimmed, so a field holding only spaces counts as empty: the toast shows, the
        // spinner stops and no request is sent.
        String keyword = mSearchContent.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show("搜索内容不能为空");
            mSearchSwipe.setRefreshing(false);
            return;
        } else {
            currentKeyword = keyword;
        }

        // Starting the spinner here also covers the keyboard path. Only the article request turns
        // it off again, on success or error, so user and topic results may arrive before or after
        // that.
        mSearchSwipe.setRefreshing(true);
        searchUsers(keyword);
        searchTopics(keyword);
        searchArticles(keyword);
    }

    private void searchUsers(String keyword) {
        // The type token keeps the generic envelope type so JsonConvert can parse the response.
        Type type = new TypeToken<BaseModel<List<RegisterEntity>>>() {
        }.getType();
        // The keyword is sent as name, with the stored token as a header; parsing and the map step
        // below run on the io scheduler.
        OkGo.<BaseModel<List<RegisterEntity>>>post("https://www.app-server.example/user/searchUser.do")
                .headers("token", SpUtils.getString("token"))
                .params("name", keyword)
                .converter(new JsonConvert<BaseModel<List<RegisterEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<RegisterEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<RegisterEntity>>, List<RegisterEntity>>() {
                    @Override
                    public List<RegisterEntity> apply(@NonNull BaseModel<List<RegisterEntity>> data) throws Exception {
                        // Only the list in data.comeback reaches the subscriber.
                        return data.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<RegisterEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered so that disposeAll in onDestroy cancels the request if the
                        // screen closes first.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<RegisterEntity> data) {
                        showUsers(data);
                    }

                    public void showUsers(@NonNull List<RegisterEntity> entities) {
                        // An empty result hides the user row; the adapter keeps its previous data,
                        // which stays out of sight while the row is hidden.
                        if (entities == null || entities.size() == 0) {
                            userLayout.setVisibility(View.GONE);
                        } else {
                            userLayout.setVisibility(View.VISIBLE);
                            userAdapter.setNewData(entities);
                        }
                    }
                });
    }

    private void searchTopics(String keyword) {
        Type type = new TypeToken<BaseModel<List<TopicInfo>>>() {
        }.getType();
        OkGo.<BaseModel<List<TopicInfo>>>post("https://www.app-server.example/user/getTopic.do")
                .headers("token", SpUtils.getString("token"))
                .params("title", keyword)
                .params("visible", false)
                .converter(new JsonConvert<BaseModel<List<TopicInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<TopicInfo>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<TopicInfo>>, List<TopicInfo>>() {
                    @Override
                    public List<TopicInfo> apply(@NonNull BaseModel<List<TopicInfo>> data) throws Exception {
                        return data.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<TopicInfo> data) {
                        showTopics(data);
                    }

                    public void showTopics(@NonNull List<TopicInfo> entities) {
                        if (entities == null || entities.size() == 0) {
                            topicLayout.setVisibility(View.GONE);
                        } else {
                            if (entities.size() != 0) {
                                // Topics are sorted ascending by sid before display; for example,
                                // sids 7, 2, 5 show as 2, 5, 7. The subtraction comparator relies
                                // on each difference fitting in an int.
                                Collections.sort(entities, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareSid((TopicInfo) o1, (TopicInfo) o2);
                                    }

                                    public int compareSid(TopicInfo topic1, TopicInfo topic2) {
                                        return topic1.getSid() - topic2.getSid();
                                    }
                                });
                                topicAdapter.setNewData(entities);
                                topicLayout.setVisibility(View.VISIBLE);
                            } else {
                                topicLayout.setVisibility(View.GONE);
                            }

                        }
                    }
                });
    }

    private void searchArticles(String keyword) {
        Type type = new TypeToken<BaseModel<List<ArticlePublishedInfo>>>() {
        }.getType();
        OkGo.<BaseModel<List<ArticlePublishedInfo>>>post("https://www.app-server.example/user/searchArticleByTitle.do")
                .headers("token", SpUtils.getString("token"))
                .params("keyword", keyword)
                .converter(new JsonConvert<BaseModel<List<ArticlePublishedInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<ArticlePublishedInfo>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<ArticlePublishedInfo>>, List<ArticlePublishedInfo>>() {
                    @Override
                    public List<ArticlePublishedInfo> apply(@NonNull BaseModel<List<ArticlePublishedInfo>> data) throws Exception {
                        return data.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<ArticlePublishedInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<ArticlePublishedInfo> data) {
                        showArticles(data);
                    }

                    // Errors also stop the spinner. Since only this request ends refreshing, a
                    // failed article search would otherwise leave it spinning.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        mSearchSwipe.setRefreshing(false);
                    }

                    public void showArticles(@NonNull List<ArticlePublishedInfo> entities) {
                        // Ends the refresh for the whole search, whatever the user and topic
                        // requests have done.
                        mSearchSwipe.setRefreshing(false);
                        if (entities == null || entities.size() == 0) {
                            articleLayout.setVisibility(View.GONE);
                            // Empty results replace the list with an empty one, so articles from
                            // an earlier keyword do not stay on screen; the user and topic rows
                            // are only hidden.
                            articleAdapter.setNewData(new ArrayList<ArticlePublishedInfo>());
                        } else {
                            articleLayout.setVisibility(View.VISIBLE);
                            articleAdapter.setNewData(entities);
                        }
                    }
                });
    }


    @OnClick(R.id.search_finish)
    public void onViewClicked() {
        // The close button finishes the screen with BaseActivity's slide-out transition.
        finishWithSlideOut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposeAll cancels any search still in flight, so no callback touches views after the
        // activity is gone.
        disposeAll();
    }
}
