/*
 * Shows one article: a header with author, time, title and body, the article's images as list
 * items, and a comment section added as the list footer. initStatusBar builds these views and
 * adapters and hooks the keyboard listener; initViews reads the ArticlePublishedInfo extra, binds
 * author data at once when present, then zips the article-detail and comment requests and binds
 * both on the main thread. articleInfo stays null and the progress bar stays visible until that
 * zipped result arrives, so every action handler (collect, tip, comment, share) returns early
 * until then. Follow, collect and delete calls change local state only in onNext, and every
 * subscription is registered with addDisposable and released in onDestroy.
 */
package com.mibelix.treatment.activity.article;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.DensityUtils;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.util.PopupUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.DialogFragmentDataCallback;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticleDetailInfo;
import com.mibelix.treatment.model.entity.ArticleDetailMenuEntity;
import com.mibelix.treatment.model.entity.ArticleInfo;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.CommentEntity;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.entity.ReplyEntity;
import com.mibelix.treatment.model.event.ReplyEvent;
import com.mibelix.treatment.view.adapter.ArticleImageAdapter;
import com.mibelix.treatment.view.adapter.ArticleDetailMenuAdapter;
import com.mibelix.treatment.view.adapter.CommentAdapter;
import com.mibelix.treatment.view.fragment.CommentDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情页面
 * <p>
 * 传入文章信息,请求文章详情及评论
 */

public class ArticleDetailActivity extends BaseActivity implements DialogFragmentDataCallback {

    /**
     * Root layout of the page; its view tree observer carries layoutListener, which tracks whether
     * the soft keyboard is open.
     */
    @BindView(R.id.article_detail_root)
    LinearLayout mArticleDetailRoot;
    /**
     * Collect check box; its checked state follows the server, set from articleInfo.isCollect()
     * and then changed only by successful add or remove requests, and onViewClicked reads it to
     * pick which request to send.
     */
    @BindView(R.id.article_detail_collect)
    CheckBox mArticleDetailCollect;
    /**
     * Page list whose adapter is imageAdapter: the header holds the article text, the items are
     * image paths and the footer holds the comment section.
     */
    @BindView(R.id.article_detail_list)
    RecyclerView mArticleDetailList;
    /**
     * Visible until bindArticleInfo finishes, so the click handlers treat "progress bar visible"
     * as "article not loaded yet" and do nothing.
     */
    @BindView(R.id.article_detail_pb)
    ProgressBar mProgressBar;
    /**
     * Tip entry; shown only when the author is known and is not an admin, and hidden in every
     * other case.
     */
    @BindView(R.id.forward_tip)
    RelativeLayout mTipRl;
    /**
     * Shown by commentAdapter when there are no comments; tapping it opens the comment dialog like
     * the comment button does.
     */
    private View emptyView;
    private ImageView avatarView;
    private TextView authorName;
    private TextView timeText;
    private TextView titleText;
    private TextView contentText;
    private Button followButton;
    /**
     * Taken from the published info; -1 is treated as missing, and every article, comment,
     * collect, tip and delete request sends this id.
     */
    private int articleId;
    /**
     * Its data list is imageUrls at first and is replaced with the article's relative image paths
     * by setNewData.
     */
    ArticleImageAdapter imageAdapter;
    List<String> imageUrls;
    private CommentAdapter commentAdapter;
    private TextView commentTotal;
    private RecyclerView commentList;
    private LinearLayoutManager layoutManager;
    /**
     * Written by layoutListener on every layout pass: true when the visible window is short by
     * more than a fifth of the screen height.
     */
    private boolean keyboardShown; // 是否显示软件盘
    /**
     * Last measured keyboard height; kept when the keyboard hides because layoutListener only
     * writes it while the keyboard is visible.
     */
    private int keyboardHeight; // 软件盘的高度

    /**
     * Comment section view; added to imageAdapter only after the data has loaded, so it always
     * sits below the images.
     */
    private View footerView;
    /**
     * Logged-in user read from SpUtils in initViews; may be null, and is compared with the author
     * id to show the delete menu and hide the follow button.
     */
    private RegisterEntity currentUser;
    /**
     * Local follow state: set from articleInfo.isFollow() on load and flipped only by a successful
     * follow or unfollow response; it decides which request the follow button sends.
     */
    private boolean followed = false;
    /**
     * Null until the zipped requests succeed; handlers check it or rely on the progress bar guard
     * before reading it.
     */
    private ArticleDetailInfo articleInfo;
    private ArticlePublishedInfo publishedInfo;
    /**
     * True when the published info already had a user and was bound, so bindArticleInfo skips
     * bindDetailInfo.
     */
    private boolean userInfoShown = false;

    /**
     * Posts the delayed comment binding in bindArticleInfo; onDestroy removes anything still
     * pending.
     */
    private Handler handler;

    /**
     * Passes the layout to BaseActivity, which inflates it.
     */
    public ArticleDetailActivity() {
        super(R.layout.activity_article_detail);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Title bar shows the article-detail title, and its back icon closes the page with the
        // slide-out animation.
        showStatusView(R.string.article_detail, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });

        // 监听键盘显示隐藏
        mArticleDetailRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // A Handler built with no looper argument posts to the looper of the thread that creates
        // it.
        handler = new Handler();
        // List hidden and spinner shown until bindArticleInfo swaps them; that swap is also what
        // unlocks the action buttons.
        mArticleDetailList.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);


        // 文章详情头部区域
        View headView = LayoutInflater.from(context).inflate(R.layout.head_view_article_detail, null);
        // The header is inflated with no parent and later added as imageAdapter's header, so the
        // article text scrolls with the images.
        avatarView = (ImageView) headView.findViewById(R.id.article_detail_avatar);
        authorName = (TextView) headView.findViewById(R.id.article_detail_name);
        timeText = (TextView) headView.findViewById(R.id.article_detail_time);
        titleText = (TextView) headView.findViewById(R.id.article_detail_title);
        contentText = (TextView) headView.findViewById(R.id.article_detail_content);
        followButton = (Button) headView.findViewById(R.id.article_detail_follow_btn);
        // Needs a login, a loaded article and a known author, checked in that order; only then
        // does it follow or unfollow depending on followed.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoggedIn()) {
                    openActivity(WelcomeActivity.class);
                    ToastUtils.show("请先登录");
                } else {
                    if (articleInfo == null) {
                        ToastUtils.show("无法文章信息");
                        return;
                    }
                    if (articleInfo.getUser() == null) {
                        ToastUtils.show("无法获取该用户信息");
                        return;
                    }

                    // The endpoint is chosen by followed, and followed and the button style change
                    // only in onNext, so a failed request leaves both as they were; failures go to
                    // ErrorHandlingObserver's own handling.
                    if (!followed) {
                        // 添加关注
                        Type type = new TypeToken<BaseModel<Void>>() {
                        }.getType();
                        // The TypeToken keeps the generic BaseModel<Void> type so JsonConvert can
                        // parse the body; the token header comes from SpUtils and follow_id is the
                        // author's id.
                        OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/addFollow.do")
                                .headers("token", SpUtils.getString("token"))
                                .params("follow_id", articleInfo.getUser().getId())
                                .converter(new JsonConvert<BaseModel<Void>>(type))
                                .adapt(new ObservableBody<BaseModel<Void>>())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        // Registered so disposeAll in onDestroy cancels the
                                        // request if the page closes first.
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(@NonNull BaseModel<Void> info) {
                                        ToastUtils.show("关注成功");
                                        // State and button look are set together so "已关注" always
                                        // matches followed being true.
                                        followed = true;
                                        followButton.setText("已关注");
                                        followButton.setTextColor(getResources().getColor(R.color.white));
                                        followButton.setBackgroundResource(R.drawable.login_btn);
                                    }
                                });

                    } else {
                        // 取消关注
                        Type type = new TypeToken<BaseModel<Void>>() {
                        }.getType();
                        OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/desFollow.do")
                                .headers("token", SpUtils.getString("token"))
                                .params("follow_id", articleInfo.getUser().getId())
                                .converter(new JsonConvert<BaseModel<Void>>(type))
                                .adapt(new ObservableBody<BaseModel<Void>>())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(@NonNull BaseModel<Void> info) {
                                        ToastUtils.show("取消关注成功");
                                        // Mirrors the follow branch: followed false goes with the
                                        // "关注" text, purple colour and follow_btn background.
                                        followed = false;
                                        followButton.setText("关注");
                                        followButton.setTextColor(getResources().getColor(R.color.purple));
                                        followButton.setBackgroundResource(R.drawable.follow_btn);
                                    }
                                });
                    }
                }
            }
        });

        // 文章详情图片
        imageUrls = new ArrayList<>();
        // The adapter holds imageUrls by reference until setNewData replaces it with the server
        // list.
        imageAdapter = new ArticleImageAdapter(imageUrls);
        imageAdapter.addHeaderView(headView);
        layoutManager = new LinearLayoutManager(context);
        mArticleDetailList.setLayoutManager(layoutManager);
        mArticleDetailList.setAdapter(imageAdapter);

        // Builds an ImageItem for every image, not just the tapped one, so ImageDetailActivity can
        // page through all of them starting at the tapped position.
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArrayList<ImageItem> images = new ArrayList<>();
                for (int i = 0; i < adapter.getData().size(); i++) {
                    ImageItem item = new ImageItem();
                    // Server image paths are relative, so each is prefixed with the server base to
                    // make a full address.
                    item.path = "https://www.app-server.example" + adapter.getData().get(i);
                    images.add(item);
                }

                Intent intent = new Intent(context, ImageDetailActivity.class);
                intent.putExtra("data", images);
                intent.putExtra("position", position);
                startActivity(intent);
                // Replaces the default transition with a fade in and fade out.
                overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
            }
        });

        // 文章评论区域
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_view_article_detail, null);
        // Comment total text and a nested comment list with its own LinearLayoutManager, both
        // inside the footer view.
        commentTotal = (TextView) footerView.findViewById(R.id.comment_total);
        commentList = (RecyclerView) footerView.findViewById(R.id.comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        List<CommentEntity> commentEntities = new ArrayList<>();
        // Starts empty; filled by bindArticleInfo or appended to by commentSuccess.
        commentAdapter = new CommentAdapter(commentEntities);
        commentList.setAdapter(commentAdapter);

        // 空view, 点击可发表评论
        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_comment, null);
        // Same flow as the comment button: a logged-in user gets the comment dialog, anyone else
        // is sent to the login screen.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    // 发送评论
                    ReplyEvent replyEvent = new ReplyEvent();
                    replyEvent.setType("comment");
                    replyEvent.setArticleId(articleId);
                    // Posted sticky so the dialog still receives the event when it registers with
                    // EventBus after this post.
                    EventBus.getDefault().postSticky(replyEvent);
                    CommentDialogFragment.getInstance().show(getFragmentManager(), "commentFragment");
                } else {
                    ToastUtils.show("请先登录");
                    openActivity(WelcomeActivity.class);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The caller passes the list entry as the "data" extra; its id and optional user drive
        // everything below.
        publishedInfo = (ArticlePublishedInfo) getIntent().getSerializableExtra("data");
        currentUser = (RegisterEntity) SpUtils.getObject("register");
        // Binding the published info first lets the tip entry, avatar click and delete menu work
        // before the network returns; userInfoShown then stops bindDetailInfo from doing the same
        // again.
        if (publishedInfo.getUser() != null){
            bindPublishedInfo(publishedInfo);
            userInfoShown = true;
        }

        articleId = publishedInfo.getId();

        // With the id missing no request is sent, so the spinner stays and every action handler
        // keeps returning early.
        if (articleId == -1) {
            ToastUtils.show("articleId不存在");
        } else {
            // 请求文章详情
            Type type = new TypeToken<BaseModel<ArticleDetailInfo>>() {
            }.getType();
            // Detail request: token header plus the article id under the "articleid" key.
            PostRequest<BaseModel<ArticleDetailInfo>> request = OkGo.<BaseModel<ArticleDetailInfo>>post("https://www.app-server.example/user/viewArticle.do")
                    .headers("token", SpUtils.getString("token"))
                    .params("articleid", articleId);

            // userId is added only for a logged-in user, again read from the "register" entry in
            // SpUtils.
            if (isLoggedIn()){
                RegisterEntity registerEntity = (RegisterEntity) SpUtils.getObject("register");
                request.params("userId",registerEntity.getId());
            }

            // Parses the body on the io scheduler and maps it down to ArticleDetailInfo; the
            // doOnSubscribe consumer does nothing.
            Observable<ArticleDetailInfo> articleDetailInfoObservable = request
                    .converter(new JsonConvert<BaseModel<ArticleDetailInfo>>(type))
                    .adapt(new ObservableBody<BaseModel<ArticleDetailInfo>>())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) throws Exception {
                        }
                    })
                    .map(new Function<BaseModel<ArticleDetailInfo>, ArticleDetailInfo>() {
                        @Override
                        public ArticleDetailInfo apply(@NonNull BaseModel<ArticleDetailInfo> articleDetailInfoBaseModel) throws Exception {
                            // Unwraps data.comeback; RxJava 2 does not allow map to return null,
                            // so a missing payload ends the stream with an error that reaches
                            // onError below.
                            return articleDetailInfoBaseModel.data.comeback;
                        }
                    });

            // 请求评论区域数据
            Type commentType = new TypeToken<BaseModel<List<CommentEntity>>>() {
            }.getType();
            // Comment request; this endpoint takes the id under "article_id", unlike the detail
            // request's "articleid".
            Observable<List<CommentEntity>> commentObservable = OkGo.<BaseModel<List<CommentEntity>>>post("https://www.app-server.example/user/getArticleComment.do")
                    .headers("token", SpUtils.getString("token"))
                    .params("article_id", articleId)
                    .converter(new JsonConvert<BaseModel<List<CommentEntity>>>(commentType))
                    .adapt(new ObservableBody<BaseModel<List<CommentEntity>>>())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) throws Exception {
                        }
                    })
                    .map(new Function<BaseModel<List<CommentEntity>>, List<CommentEntity>>() {
                        @Override
                        public List<CommentEntity> apply(@NonNull BaseModel<List<CommentEntity>> listBaseModel) throws Exception {
                            // Same unwrapping as the detail request: a null list here also ends
                            // the zip with an error.
                            return listBaseModel.data.comeback;
                        }
                    });

            // zip waits for both requests and emits one combined ArticleInfo; if either fails,
            // onError runs, nothing is bound and the spinner stays.
            Observable.zip(articleDetailInfoObservable, commentObservable, new BiFunction<ArticleDetailInfo, List<CommentEntity>, ArticleInfo>() {

                        @Override
                        public ArticleInfo apply(@NonNull ArticleDetailInfo articleDetailInfo, @NonNull List<CommentEntity> commentEntities) throws Exception {

                            ArticleInfo articleInfo = new ArticleInfo();
                            articleInfo.setInfo(articleDetailInfo);
                            articleInfo.setList(commentEntities);
                            return articleInfo;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArticleInfo>() {

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // Registered so onDestroy can cancel both requests through disposeAll.
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(@NonNull final ArticleInfo info) {

                            bindArticleInfo(info);

                        }

                        // Fills the header, sets the listeners and follow state, hides the
                        // spinner, then binds the comments 500 ms later.
                        private void bindArticleInfo(@NonNull final ArticleInfo info) {
                            // Stored in the field so the click handlers can read the loaded
                            // article.
                            articleInfo = info.getInfo();

                            // Runs only when the published info had no user, so author data is
                            // bound exactly once.
                            if (!userInfoShown){
                                ArticleDetailActivity.this.bindDetailInfo(articleInfo);
                            }

                            // 非管理员发布的文章才显示打赏入口
                            if (articleInfo.getUser() != null) {
                                if (!articleInfo.getUser().isAdmin()) {
                                    mTipRl.setVisibility(View.VISIBLE);
                                } else {
                                    mTipRl.setVisibility(View.GONE);
                                }
                            } else {
                                mTipRl.setVisibility(View.GONE);
                            }

                            // Replaces the avatar listener set earlier with one that reads
                            // articleInfo and checks for a missing user.
                            avatarView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (articleInfo.getUser() == null) {
                                        ToastUtils.show("无法获取该用户信息");
                                        return;
                                    }
                                    PersonalTab tab = new PersonalTab();
                                    tab.setTab(0);
                                    tab.setUid(articleInfo.getUser().getId());
                                    startActivityWithData(PersonalDetailActivity.class, tab);
                                }
                            });
                            // Swaps in the server's image path list; the list is shown between
                            // header and footer.
                            imageAdapter.setNewData(articleInfo.getUrl());
                            if (articleInfo.getUser() != null) {
                                ImageLoaderUtils.loadAvatar(context, articleInfo.getUser().getHeadUrl(), avatarView);
                                authorName.setText(articleInfo.getUser().getName());
                            }
                            titleText.setText(articleInfo.getTitle());
                            // Pattern gives a four-digit year, month and day, two spaces, then a
                            // 24-hour hour and minute.
                            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                            timeText.setText(sdf.format(DateUtils.toDate(articleInfo.getCreatetime())));
                            contentText.setText(articleInfo.getContent());
                            // Runs on every later layout pass of contentText: with no images, a
                            // body shorter than 200 dp is raised to 200 dp so the page does not
                            // collapse to the header alone.
                            contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (articleInfo.getUrl() == null || articleInfo.getUrl().size() == 0) {
                                        LogUtils.e("height:" + contentText.getHeight());
                                        if (contentText.getHeight() < DensityUtils.dp2px(200.0F)) {
                                            contentText.setHeight(DensityUtils.dp2px(200.0F));
                                        }
                                    }

                                }
                            });

                            // The follow button is updated only when the author is known and the
                            // user is logged in; otherwise it keeps its layout state.
                            if (articleInfo.getUser() != null) {
                                if (isLoggedIn()) {
                                    // On your own article the button is made INVISIBLE, which
                                    // keeps its space in the header.
                                    if (currentUser.getId() != articleInfo.getUser().getId()){
                                        followButton.setVisibility(View.VISIBLE);
                                    }else {
                                        followButton.setVisibility(View.INVISIBLE);
                                    }
                                    // 如果已经关注该用户，则显示已关注
                                    followed = articleInfo.isFollow();
                                    if (followed) {
                                        // 已关注
                                        followButton.setText("已关注");
                                        followButton.setTextColor(getResources().getColor(R.color.white));
                                        followButton.setBackgroundResource(R.drawable.login_btn);
                                    } else {
                                        // 未关注
                                        followButton.setText("关注");
                                        followButton.setTextColor(getResources().getColor(R.color.purple));
                                        followButton.setBackgroundResource(R.drawable.follow_btn);
                                    }

                                }
                            }

                            // Swapping spinner for list is what unlocks the collect, tip, comment
                            // and share handlers, since each returns while the spinner is visible.
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.GONE);
                                mArticleDetailList.setVisibility(View.VISIBLE);
                            }
                            // Seeds the check box, which onViewClicked later reads to choose
                            // between add and remove.
                            mArticleDetailCollect.setChecked(articleInfo.isCollect());

                            // Comment binding is delayed by 500 ms; onDestroy removes the runnable
                            // if the page closes before it runs.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Null or empty list shows the empty view; otherwise the total
                                    // shows the count, e.g. 3 comments gives "精彩评论(3)".
                                    if (info.getList() == null || info.getList().size() == 0) {
                                        // 没有评论时顶一个view,引导用户评论
                                        commentAdapter.setEmptyView(emptyView);
                                    } else {
                                        // 显示所有评论
                                        commentTotal.setText("精彩评论(" + info.getList().size() + ")");
                                        commentAdapter.setNewData(info.getList());
                                    }
                                    // Footer is added only here, once per successful load, so the
                                    // comment section always follows the images.
                                    imageAdapter.addFooterView(footerView);
                                }
                            }, 500);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Shows the error message; the spinner stays visible, so the page
                            // stays locked.
                            ToastUtils.show(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }

                    });
        }
    }

    /**
     * Binds from the list entry: tip entry, avatar click and, for the owner, a delete menu;
     * initViews calls it only when the entry has a user, which the avatar click relies on.
     */
    private void bindPublishedInfo(final ArticlePublishedInfo info) {
        // 非管理员发布的文章才显示打赏入口
        if (info.getUser() != null) {
            if (!info.getUser().isAdmin()) {
                mTipRl.setVisibility(View.VISIBLE);
            } else {
                mTipRl.setVisibility(View.GONE);
            }
        } else {
            mTipRl.setVisibility(View.GONE);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalTab tab = new PersonalTab();
                tab.setTab(0);
                tab.setUid(info.getUser().getId());
                startActivityWithData(PersonalDetailActivity.class, tab);
            }
        });

        // Owner check compares the logged-in id with the publishedInfo field's user, the same
        // object initViews passes in.
        if (currentUser != null && currentUser.getId() == publishedInfo.getUser().getId()) {
            // Right icon opens a popup holding a single "删除" entry; position 0 is that entry and
            // starts deleteArticle.
            statusView.setRightIcon(R.drawable.more_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跟自己相关的才可以删除
                    View view = LayoutInflater.from(context).inflate(R.layout.pop_article_detail, null);
                    ListView listView = (ListView) view.findViewById(R.id.pop_article_detail_lv);
                    List<ArticleDetailMenuEntity> entities = new ArrayList<>();
                    ArticleDetailMenuEntity entity = new ArticleDetailMenuEntity();
                    entity.setImageId(R.drawable.delete);
                    entity.setText("删除");
                    entities.add(entity);
                    listView.setAdapter(new ArticleDetailMenuAdapter(context, entities));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    // 删除
                                    deleteArticle();
                                    break;
                            }

                        }
                    });
                    // Shown below the tapped icon only when PopupUtils returned a window that is
                    // not already showing.
                    PopupWindow window = PopupUtils.createPopupWindow(view);
                    if (window != null && !window.isShowing()) {
                        window.showAsDropDown(v, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Same binding as bindPublishedInfo but from server detail data; the owner check also guards a
     * null user, while the avatar click still reads info.getUser() directly.
     */
    private void bindDetailInfo(final ArticleDetailInfo info) {
        // 非管理员发布的文章才显示打赏入口
        if (info.getUser() != null) {
            if (!info.getUser().isAdmin()) {
                mTipRl.setVisibility(View.VISIBLE);
            } else {
                mTipRl.setVisibility(View.GONE);
            }
        } else {
            mTipRl.setVisibility(View.GONE);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalTab tab = new PersonalTab();
                tab.setTab(0);
                tab.setUid(info.getUser().getId());
                startActivityWithData(PersonalDetailActivity.class, tab);
            }
        });

        // Delete menu appears only when a logged-in user is the author.
        if (currentUser != null && info.getUser() != null && currentUser.getId() == info.getUser().getId()) {
            statusView.setRightIcon(R.drawable.more_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跟自己相关的才可以删除
                    View view = LayoutInflater.from(context).inflate(R.layout.pop_article_detail, null);
                    ListView listView = (ListView) view.findViewById(R.id.pop_article_detail_lv);
                    List<ArticleDetailMenuEntity> entities = new ArrayList<>();
                    ArticleDetailMenuEntity entity = new ArticleDetailMenuEntity();
                    entity.setImageId(R.drawable.delete);
                    entity.setText("删除");
                    entities.add(entity);
                    listView.setAdapter(new ArticleDetailMenuAdapter(context, entities));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    // 删除
                                    deleteArticle();
                                    break;
                            }

                        }
                    });
                    PopupWindow window = PopupUtils.createPopupWindow(view);
                    if (window != null && !window.isShowing()) {
                        window.showAsDropDown(v, 0, 0);
                    }
                }
            });
        }
    }

    // 删除文章
    private void deleteArticle() {
        Type type = new TypeToken<BaseModel<Void>>() {
        }.getType();
        OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/deleteArticle.do")
                .headers("token", SpUtils.getString("token"))
                .params("article_id", articleId)
                .converter(new JsonConvert<BaseModel<Void>>(type))
                .adapt(new ObservableBody<BaseModel<Void>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull BaseModel<Void> info) {
                        ToastUtils.show("删除文章成功");
                        // Closing here drops the page of an article that no longer exists.
                        finishWithSlideOut();
                    }

                });
    }

    // 监听键盘显示隐藏, 并且获取软件盘的高度
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Cached screen height; 0 means not read yet, so the display is queried only once.
        int screenHeight = 0;

        // Reads the default display height on first use and returns the cached value after that.
        private int getScreenHeight() {
            if (screenHeight > 0) {
                return screenHeight;
            } else {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                screenHeight = display.getHeight();
                return screenHeight;
            }
        }

        @Override
        public void onGlobalLayout() {
            // Visible frame of the window; its bottom moves up when the keyboard covers part of
            // the screen.
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenbottom = getScreenHeight();
            // Height hidden below the visible frame; e.g. screen 1920 with visible bottom 1100
            // gives 820, above 1920 / 5 = 384, so the keyboard counts as shown, while a bottom of
            // 1920 gives 0 and counts as hidden.
            int keyboardHeight = screenbottom - rect.bottom;
            boolean visible = Math.abs(keyboardHeight) > screenbottom / 5;
            if (visible) {
                // Only stored while visible, so the last real keyboard height survives a hide.
                ArticleDetailActivity.this.keyboardHeight = keyboardHeight;
            }

            keyboardShown = visible;

            // Closing the keyboard also closes the comment dialog if it is showing, so input and
            // dialog go away together.
            if (!keyboardShown) {
                // 软件盘不显示时弹框消失
                if (CommentDialogFragment.getInstance() != null && CommentDialogFragment.getInstance().getDialog() != null && CommentDialogFragment.getInstance().getDialog().isShowing()) {
                    CommentDialogFragment.getInstance().dismiss();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposeAll cancels pending requests and the handler call drops the delayed comment
        // binding, so nothing touches views of a finished page.
        disposeAll();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Toggles collecting: ignored while loading, refused for status 2 (review rejected per the
     * toast), needs a login, then removes or adds depending on the check box.
     */
    @OnClick(R.id.article_detail_collect_ll)
    public void onViewClicked() {

        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // Status 2 blocks collecting, tipping, commenting and sharing alike.
        if (articleInfo != null && articleInfo.getStatus() == 2) {
            ToastUtils.show("审核不通过文章无法收藏");
            return;
        }

        if (!isLoggedIn()) {
            ToastUtils.show("请先登录");
            openActivity(WelcomeActivity.class);
        } else {
            // Checked means already collected, so this branch removes it; the check box changes
            // only in onNext.
            if (mArticleDetailCollect.isChecked()) {
                // 取消收藏
                Type type = new TypeToken<BaseModel<Void>>() {
                }.getType();
                OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/desCollect.do")
                        .headers("token", SpUtils.getString("token"))
                        .params("article_id", articleId)
                        .converter(new JsonConvert<BaseModel<Void>>(type))
                        .adapt(new ObservableBody<BaseModel<Void>>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                            @Override
                            public void onNext(@NonNull BaseModel<Void> info) {
                                ToastUtils.show("取消收藏成功");
                                // Unchecked only after the server confirms the removal.
                                mArticleDetailCollect.setChecked(false);
                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                addDisposable(d);
                            }
                        });
            } else {
                // 收藏
                Type type = new TypeToken<BaseModel<Void>>() {
                }.getType();
                OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/addCollect.do")
                        .headers("token", SpUtils.getString("token"))
                        .params("article_id", articleId)
                        .converter(new JsonConvert<BaseModel<Void>>(type))
                        .adapt(new ObservableBody<BaseModel<Void>>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                            @Override
                            public void onNext(@NonNull BaseModel<Void> info) {
                                //  收藏成功
                                ToastUtils.show("收藏成功");
                                // Checked only after the server confirms, so failures leave it as
                                // it was.
                                mArticleDetailCollect.setChecked(true);
                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                addDisposable(d);
                            }
                        });
            }

        }
    }

    /**
     * Opens the tip screen for this article after the loading, review-status and login checks.
     */
    @OnClick(R.id.forward_tip)
    public void forwardTip() {

        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        if (articleInfo != null && articleInfo.getStatus() == 2) {
            ToastUtils.show("审核不通过文章无法打赏");
            return;
        }

        if (!isLoggedIn()) {
            ToastUtils.show("请先登录");
            openActivity(WelcomeActivity.class);
        } else {
            if (articleInfo != null) {
                // Author id is compared with the stored "register" user; tipping your own article
                // is refused.
                if (articleInfo.getUser() != null && ((RegisterEntity) SpUtils.getObject("register")).getId() == articleInfo.getUser().getId()) {
                    ToastUtils.show("自己不能给自己打赏");
                } else {
                    // TipActivity receives only the article id.
                    startActivityWithData(TipActivity.class, articleId);
                }
            } else {
                ToastUtils.show("无法获取文章信息,不能打赏该文章");
            }

        }
    }

    /**
     * Shared handler for the comment bar and the share button, told apart by view id.
     */
    @OnClick({R.id.comment_rl, R.id.article_detail_share})
    public void commentAndReply(View v) {
        switch (v.getId()) {
            // Comment flow: same guards as the other actions, then a sticky ReplyEvent and the
            // comment dialog.
            case R.id.comment_rl:
                // 发布评论

                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (articleInfo != null && articleInfo.getStatus() == 2) {
                    ToastUtils.show("审核不通过文章无法评论");
                    return;
                }

                if (isLoggedIn()) {
                    ReplyEvent replyEvent = new ReplyEvent();
                    replyEvent.setType("comment");
                    replyEvent.setArticleId(articleId);
                    // Sticky again so the dialog reads type and articleId once it registers.
                    EventBus.getDefault().postSticky(replyEvent);
                    CommentDialogFragment.getInstance().show(getFragmentManager(), "commentFragment");
                } else {
                    ToastUtils.show("请先登录");
                    openActivity(WelcomeActivity.class);
                }

                break;
            // Share flow: builds a web card with title, thumbnail and body text and opens the
            // share board.
            case R.id.article_detail_share:
                // 分享文章

                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (articleInfo != null && articleInfo.getStatus() == 2) {
                    ToastUtils.show("审核不通过文章无法分享");
                    return;
                }

                if (isLoggedIn()) {
                    // Past the spinner check articleInfo is set, since only bindArticleInfo hides
                    // the spinner; a missing author gives an empty name.
                    final String author = articleInfo.getUser() == null ? "" : articleInfo.getUser().getName();
                    // With no images the thumbnail is the bundled share icon and the board opens
                    // at once.
                    if (articleInfo.getUrl() == null || articleInfo.getUrl().size() == 0) {
                        // 分享应用logo
                        UMWeb web = new UMWeb("https://www.app-server.example/share/#/share/" + articleId);
                        web.setTitle(articleInfo.getTitle() + "-" + author + "-" + getResources().getString(R.string.app_name));
                        web.setThumb(new UMImage(context, R.drawable.share_ic));
                        web.setDescription(articleInfo.getContent());


                        new ShareAction((Activity) context).withMedia(web)
                                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                                .setCallback(shareListener).open();

                    } else {
                        // With images, the first image is loaded as an 80 by 80 center-cropped
                        // bitmap, and the board opens only once that bitmap is ready.
                        Glide.with(context)
                                .load("https://www.app-server.example" + articleInfo.getUrl().get(0))
                                .asBitmap()
                                .centerCrop()
                                .into(new SimpleTarget<Bitmap>(80, 80) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {

                                        UMWeb web = new UMWeb("https://www.app-server.example/share/#/share/" + articleId);
                                        web.setTitle(articleInfo.getTitle() + "-" + author + "-" + getResources().getString(R.string.app_name));
                                        // Inside the Glide target the outer activity's context is
                                        // named explicitly.
                                        web.setThumb(new UMImage(ArticleDetailActivity.this.context, bitmap));
                                        web.setDescription(articleInfo.getContent());


                                        new ShareAction((Activity) ArticleDetailActivity.this.context).withMedia(web)
                                                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                                                .setCallback(shareListener).open();
                                    }
                                });

                    }
                } else {
                    ToastUtils.show("请先登录");
                    openActivity(WelcomeActivity.class);
                }
                break;
        }
    }

    /**
     * Trims the text, puts it on the clipboard and confirms with a toast.
     */
    public static void copyToClipboard(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        ToastUtils.show("复制链接成功");
    }

    /**
     * Reports each share outcome with a short toast that names the platform.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Logs the platform before the success toast.
            Log.d("plat", "platform" + platform);
            Toast.makeText(ArticleDetailActivity.this.context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ArticleDetailActivity.this.context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // Failure message is logged only when a throwable was supplied.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ArticleDetailActivity.this.context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Called by the comment dialog: appends the new comment and recounts from the adapter, e.g. 3
     * existing comments become "精彩评论(4)".
     */
    @Override
    public void commentSuccess(CommentEntity info) {
        ToastUtils.show("评论成功");
        commentAdapter.addData(info);
        commentTotal.setText("精彩评论(" + commentAdapter.getData().size() + ")");

    }

    /**
     * info.getPosition() indexes the comment that was replied to; the reply is added to that
     * comment's list and only that row is redrawn.
     */
    @Override
    public void replySuccess(ReplyEntity info) {
        ToastUtils.show("回复成功");
        // 回复成功,添加当前条目到adapter中
        ((CommentEntity) commentAdapter.getItem(info.getPosition())).getReplies().add(info);
        commentAdapter.notifyItemChanged(info.getPosition());
    }
}
