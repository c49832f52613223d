/*
 * Shows the community tab: a pull-to-refresh article list whose header holds a banner carousel and
 * a horizontal strip of topics, each filled by its own server request. A refresh starts three
 * requests side by side: banners, page one of articles, and topics. Each result replaces the
 * adapter data on the main thread, and initViews runs one refresh itself. When the list reaches
 * its end, load-more asks for the next page of ten and appends it. pageNo and totalCount are
 * shared by the refresh and load-more paths and decide whether another page is offered. Every
 * subscription goes through addDisposable, and the latest load-more one is also kept so that a
 * refresh can cancel it.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.activity.article.ArticlesActivity;
import com.mibelix.treatment.activity.article.SearchActivity;
import com.mibelix.treatment.activity.article.TopicsActivity;
import com.mibelix.treatment.activity.article.WriteActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.contract.Contract;
import com.mibelix.treatment.util.DensityUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.BannerEntity;
import com.mibelix.treatment.model.entity.TopicInfo;
import com.mibelix.treatment.view.adapter.ArticleAdapter;
import com.mibelix.treatment.view.adapter.TopicAdapter;
import com.mibelix.treatment.view.widget.BannerLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the refresh and load-more callbacks itself, so both the swipe layout and the article
 * adapter call back into this fragment.
 */
public class CommunityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, Contract.Presenter {
    @BindView(R.id.community_article_list)
    RecyclerView mCommunityArticleList;
    @BindView(R.id.community_swipe)
    SwipeRefreshLayout mCommunitySwipe;
    BannerLayout bannerLayout;
    private Contract.View2 presenter;
    /**
     * Page last requested. Refresh resets it to 1, and each load-more raises it before sending and
     * lowers it again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Initial list handed to ArticleAdapter in initViews. Later loads change the adapter through
     * setNewData and addData.
     */
    private List<ArticlePublishedInfo> articles;//文章列表
    private ArticleAdapter articleAdapter;//文章
    private TopicAdapter topicAdapter;//话题
    private List<TopicInfo> topics;//话题列表
    /**
     * Set in map on the IO thread and read on the main thread. With a page size of 10, more pages
     * exist while totalCount > pageNo * 10: 25 > 2*10 holds on page 2, but 25 > 3*10 fails on page
     * 3.
     */
    private int totalCount;//article总条数
    /**
     * Holds only the most recent load-more subscription. Earlier ones are still held through
     * addDisposable.
     */
    private Disposable loadMoreDisposable;//加载更多的请求

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community;
    }

    public static Fragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Status bar gets the community title, with a search icon on the left and a write icon on
        // the right.
        showStatusView(R.string.community, view, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.sousuo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).openActivity(SearchActivity.class);
            }
        });
        statusView.setRightIcon(R.drawable.xie, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing needs a login. Without one, the user gets a toast and the welcome screen
                // instead.
                if (isLoggedIn()) {
                    ((BaseActivity) getActivity()).openActivity(WriteActivity.class);
                } else {
                    ToastUtils.show("请先登录");
                    ((BaseActivity) getActivity()).openActivity(WelcomeActivity.class);
                }
            }
        });
    }

    /**
     * Builds both adapters, places the topic strip, banner and "more topics" link inside the
     * article list header, and finally calls onRefresh so the first load starts once the views
     * exist.
     */
    @Override
    protected void initViews() {
        super.initViews();
        mCommunitySwipe.setOnRefreshListener(this);
        articles = new ArrayList<>();
        articleAdapter = new ArticleAdapter(articles);
        // Inflated without a parent and added as a header of the article adapter, so the banner
        // and topic strip scroll together with the articles.
        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.headview_community, null);
        articleAdapter.addHeaderView(headview);
        // Horizontal RecyclerView inside the header that shows the topics. Tapping a topic opens
        // ArticlesActivity with that TopicInfo.
        RecyclerView recyclerView = headview.findViewById(R.id.topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topics = new ArrayList<>();
        topicAdapter = new TopicAdapter(topics);
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((BaseActivity) getActivity()).startActivityWithData(ArticlesActivity.class, topicAdapter.getItem(position));
            }
        });
        recyclerView.setAdapter(topicAdapter);
        //向RecyclerView添加空的view用于设置header与footer的宽度
        View header = new View(getActivity());
        // One LayoutParams object serves both the header and footer spacers, so changing this
        // width changes both ends of the strip.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dp2px(11.5f), ViewGroup.LayoutParams.MATCH_PARENT);
        header.setLayoutParams(layoutParams);
        header.setBackgroundColor(getResources().getColor(R.color.white));
        // The HORIZONTAL orientation lays the spacer out beside the topic items instead of above
        // them, at index 0.
        topicAdapter.addHeaderView(header, 0, LinearLayout.HORIZONTAL);

        View footer = new View(getActivity());
        footer.setLayoutParams(layoutParams);
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        // The footer spacer mirrors the header spacer, so the strip has the same white gap at its
        // end.
        topicAdapter.addFooterView(footer, 0, LinearLayout.HORIZONTAL);

        TextView moreTopics = headview.findViewById(R.id.more_topics);
        moreTopics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).openActivity(TopicsActivity.class);
            }
        });
        bannerLayout = headview.findViewById(R.id.banner);
        articleAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        // From here on, reaching the end of the list calls onLoadMoreRequested until loadMoreEnd
        // is called.
        articleAdapter.setOnLoadMoreListener(this);
        mCommunityArticleList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCommunityArticleList.setAdapter(articleAdapter);
        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArticlePublishedInfo articlePublishedInfo = articleAdapter.getItem(position);
                ((BaseActivity) getActivity()).startActivityWithData(ArticleDetailRichActivity.class, articlePublishedInfo);
            }
        });
        // The first data load. It also turns the spinner on.
        onRefresh();
    }

    /**
     * 轮播图加载数据
     */
    private void loadBanners() {
        // The TypeToken keeps the full generic type so JsonConvert can build the nested list. A
        // plain class literal would lose the element type.
        Type type = new TypeToken<BaseModel<List<BannerEntity>>>() {
        }.getType();
        // Sends the token header and type=community. With REQUEST_FAILED_READ_CACHE, the network
        // is tried first, and the response stored under community_banner is used only when that
        // request fails.
        Observable<BaseModel<List<BannerEntity>>> observable = OkGo.<BaseModel<List<BannerEntity>>>post("https://www.server.example/user/getCarousel.do")
                .headers("token", SpUtils.getString("token"))
                .params("type", "community")
                .cacheKey("community_banner")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .converter(new JsonConvert<BaseModel<List<BannerEntity>>>(type))
                .adapt(new ObservableBody<BaseModel<List<BannerEntity>>>());
        // The request and the unwrapping run on the IO scheduler. The observer runs on the main
        // thread, where views may be changed.
        observable.subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<BannerEntity>>, List<BannerEntity>>() {
                    @Override
                    public List<BannerEntity> apply(@NonNull BaseModel<List<BannerEntity>> listBaseModel) throws Exception {
                        // Only the comeback list goes downstream; the rest of the wrapper is
                        // dropped.
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        showBanners((List<BannerEntity>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Passes the subscription to addDisposable, as every request in this class
                        // does.
                        addDisposable(d);
                    }

                    // Sorts the banners by BannerEntity's natural order, then builds two lists
                    // with matching indexes. Carousel position i shows urls.get(i), which is the
                    // server origin plus the relative path, and jumps with jumpUrls.get(i).
                    public void showBanners(@NonNull List<BannerEntity>  banners) {
                        Collections.sort(banners);
                        final List<String> urls = new ArrayList<>();
                        final List<String> jumpUrls = new ArrayList<>();

                        for (BannerEntity bannerEntity : banners) {

                            urls.add("https://www.server.example" + bannerEntity.getUrl());
                            jumpUrls.add(bannerEntity.getJumpurl());
                        }
                        // An empty result leaves the carousel and its click listener as they were,
                        // so earlier banners stay visible.
                        if (banners.size() != 0) {
                            bannerLayout.setViewUrls(urls);//轮播图
                            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                                @Override
                                public void onBannerItemClick(int position) {
                                    ArticlePublishedInfo articlePublishedInfo = new ArticlePublishedInfo();
                                    // A blank jump target makes that banner do nothing. Otherwise
                                    // the target is read as an article id, and only that id is set
                                    // on a new ArticlePublishedInfo before the detail screen
                                    // opens.
                                    if (!TextUtils.isEmpty(jumpUrls.get(position))) {//轮播图跳进文章
                                        articlePublishedInfo.setId(Integer.parseInt(jumpUrls.get(position)));
                                        ((BaseActivity) getActivity()).startActivityWithData(ArticleDetailRichActivity.class, articlePublishedInfo);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Reloads banners, the first article page and topics together. Only the article request turns
     * the spinner off, on success or on error.
     */
    @Override
    public void onRefresh() {
        mCommunitySwipe.setRefreshing(true);
        loadBanners();
        if (loadMoreDisposable != null) {
            loadMoreDisposable.dispose();// 刷新后不再追加旧的下一页
        }
        // Reset before the request is built, because both page_no and the cache key read pageNo
        // here. The key is therefore always community_article_1.
        pageNo = 1;
        Type type = new TypeToken<BaseModel<List<ArticlePublishedInfo>>>() {
        }.getType();
        Observable<BaseModel<List<ArticlePublishedInfo>>> observable = OkGo.<BaseModel<List<ArticlePublishedInfo>>>post("https://www.server.example/user/getIndexArticle.do")
                .headers("token", SpUtils.getString("token"))
                .params("page_no", pageNo)
                .params("page_size", 10)
                .cacheKey("community_article_" + pageNo)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .converter(new JsonConvert<BaseModel<List<ArticlePublishedInfo>>>(type))
                .adapt(new ObservableBody<BaseModel<List<ArticlePublishedInfo>>>());
        observable.subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<ArticlePublishedInfo>>, List<ArticlePublishedInfo>>() {
                    @Override
                    public List<ArticlePublishedInfo> apply(@NonNull BaseModel<List<ArticlePublishedInfo>> listBaseModel) throws Exception {
                        // Written on the IO thread before onNext runs, so showArticles compares
                        // against the total from this same response.
                        totalCount = listBaseModel.data.total;
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        showArticles((List<ArticlePublishedInfo>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void showArticles(@NonNull List<ArticlePublishedInfo> articleList) {
                            // setNewData replaces every page appended so far with this first page.
                            articleAdapter.setNewData(articleList);
                            mCommunitySwipe.setRefreshing(false);
                            // A total of 25 gives 25 > 1*10, which keeps load-more open. A total
                            // of 8 gives 8 > 10, which is false, so loadMoreEnd stops further
                            // requests.
                            if (totalCount > pageNo * 10) {
                                articleAdapter.loadMoreComplete();
                            } else {
                                articleAdapter.loadMoreEnd();
                            }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The shared error handling runs first, then the spinner is stopped and
                        // the adapter's load-more state is set to failed.
                        super.onError(e);
                        mCommunitySwipe.setRefreshing(false);
                        articleAdapter.loadMoreFail();
                    }
                });

        Type topicType = new TypeToken<BaseModel<List<TopicInfo>>>() {
        }.getType();
        // Sends visible=false and falls back to the community_topic cache only when the request
        // fails.
        Observable<BaseModel<List<TopicInfo>>> topicObservable = OkGo.<BaseModel<List<TopicInfo>>>post("https://www.server.example/user/getTopic.do")
                .headers("token", SpUtils.getString("token"))
                .params("visible", false)
                .cacheKey("community_topic")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .converter(new JsonConvert<BaseModel<List<TopicInfo>>>(topicType))
                .adapt(new ObservableBody<BaseModel<List<TopicInfo>>>());
        topicObservable.subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<TopicInfo>>, List<TopicInfo>>() {
                    @Override
                    public List<TopicInfo> apply(@NonNull BaseModel<List<TopicInfo>> listBaseModel) throws Exception {
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        showTopics((List<TopicInfo>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void showTopics(@NonNull List<TopicInfo> topicList) {
                        topics = new ArrayList<>();
                        topics = topicList;
                        // Sorts by sid in ascending order, so sids 3, 1, 2 become 1, 2, 3. The
                        // subtraction gives the right sign as long as the difference fits in an
                        // int.
                        Collections.sort(topics, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareTopics((TopicInfo) o1, (TopicInfo) o2);
                            }

                            public int compareTopics(TopicInfo topic1, TopicInfo topic2) {
                                return topic1.getSid() - topic2.getSid();
                            }
                        });
                        if (topics != null) {
                            // Replaces the strip's items. The spacer header and footer added in
                            // initViews are unaffected.
                            topicAdapter.setNewData(topics);
                        }
                    }
                });
    }

    /**
     * Fetches the next page and appends it. pageNo is raised first so page_no carries the new
     * value: after page 1 it sends 2.
     */
    @Override
    public void onLoadMoreRequested() {
        pageNo++;
            Type type = new TypeToken<BaseModel<List<ArticlePublishedInfo>>>() {
            }.getType();
            // Unlike the refresh request, this one sets no cacheKey or cacheMode.
            Observable<BaseModel<List<ArticlePublishedInfo>>> observable = OkGo.<BaseModel<List<ArticlePublishedInfo>>>post("https://www.server.example/user/getIndexArticle.do")
                    .headers("token", SpUtils.getString("token"))
                    .params("page_no", pageNo)
                    .params("page_size", 10)
                    .converter(new JsonConvert<BaseModel<List<ArticlePublishedInfo>>>(type))
                    .adapt(new ObservableBody<BaseModel<List<ArticlePublishedInfo>>>());
            observable.subscribeOn(Schedulers.io())
                    .map(new Function<BaseModel<List<ArticlePublishedInfo>>, List<ArticlePublishedInfo>>() {
                        @Override
                        public List<ArticlePublishedInfo> apply(@NonNull BaseModel<List<ArticlePublishedInfo>> listBaseModel) throws Exception {
                            // Updates totalCount from this page's response, so the check in
                            // appendArticles uses the newest total.
                            totalCount = listBaseModel.data.total;
                            return listBaseModel.data.comeback;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorHandlingObserver() {
                        @Override
                        public void onNext(@NonNull Object o) {
                            appendArticles((List<ArticlePublishedInfo>) o);
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            addDisposable(d);
                            // Stored in loadMoreDisposable, which onRefresh disposes before
                            // resetting pageNo.
                            loadMoreDisposable = d;
                        }

                        public void appendArticles(@NonNull List<ArticlePublishedInfo> articleList) {
                                // addData appends after the items already shown, keeping earlier
                                // pages in place.
                                articleAdapter.addData(articleList);
                                // Uses the raised pageNo. With a total of 25 on page 3, 25 > 30 is
                                // false, so loadMoreEnd stops paging.
                                if (totalCount > pageNo * 10) {
                                    articleAdapter.loadMoreComplete();
                                } else {
                                    articleAdapter.loadMoreEnd();
                                }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            super.onError(e);
                            // the page was not loaded, so a retry must request it again
                            pageNo--;
                            // Puts the adapter into its failed load-more state. Together with the
                            // lowered pageNo, the next request asks for the same page again.
                            articleAdapter.loadMoreFail();
                        }
                    });
    }

    @Override
    public void setPresenter(Contract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
