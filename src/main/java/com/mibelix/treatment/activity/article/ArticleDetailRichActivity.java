/*
 * Shows one article with its author header, its web-rendered body, its image list and its
 * comments, and lets the reader follow the author, collect, tip, comment on, share or (as owner)
 * delete it. initStatusBar builds the header, the image list and the comment footer, and initViews
 * then relies on those views, so it must run first. initViews takes the article id from an intent
 * extra or a deep link, zips the detail and comment requests, and on the main thread fills the
 * header and loads the body page into the WebView. After the WebView draws, a JavaScript call asks
 * the page for its content height so onHeightChanged can resize the WebView. The fields
 * articleDetail, followed, registerInfo and menuPopup are shared by the click handlers and the
 * network callbacks, and every subscription is registered through addDisposable so onDestroy can
 * cancel it.
 */
package com.mibelix.treatment.activity.article;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.mibelix.treatment.activity.FlashActivity;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.DialogFragmentDataCallback;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.callback.onSizeChangedListener;
import com.mibelix.treatment.model.entity.ArticleDetailInfo;
import com.mibelix.treatment.model.entity.ArticleDetailMenuEntity;
import com.mibelix.treatment.model.entity.ArticleInfo;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.CommentEntity;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.entity.ReplyEntity;
import com.mibelix.treatment.model.event.ReplyEvent;
import com.mibelix.treatment.util.ActivityStack;
import com.mibelix.treatment.util.DateUtils;
import com.mibelix.treatment.util.DensityUtils;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.JsInterface;
import com.mibelix.treatment.util.LogUtils;
import com.mibelix.treatment.util.PopupUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.adapter.ArticleDetailMenuAdapter;
import com.mibelix.treatment.view.adapter.ArticleImageAdapter;
import com.mibelix.treatment.view.adapter.CommentAdapter;
import com.mibelix.treatment.view.fragment.CommentDialogFragment;
import com.mibelix.treatment.view.widget.MyWebView;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ArticleDetailRichActivity extends BaseActivity implements DialogFragmentDataCallback,
        onSizeChangedListener, MyWebView.OnDrawFinishListener {

    /**
     * Mirrors the article's collected state; it is set from the server detail and afterwards
     * changed only in the success callbacks of the collect and uncollect requests.
     */
    @BindView(R.id.article_detail_collect)
    CheckBox mArticleDetailCollect;
    @BindView(R.id.article_detail_root)
    LinearLayout mArticleDetailRoot;
    /**
     * Tip (forward_tip) bar, visible only when the author is known and is not an admin.
     */
    @BindView(R.id.forward_tip)
    RelativeLayout mTipRl;
    /**
     * Visible until the WebView reports 100% progress; the collect, tip, comment and share
     * handlers ignore taps while it is showing.
     */
    @BindView(R.id.article_detail_pb)
    ProgressBar mProgressBar;
    @BindView(R.id.article_detail_list)
    RecyclerView mArticleDetailList;

    /**
     * Height in pixels last applied to the WebView by onHeightChanged, kept so that an unchanged
     * report causes no new layout.
     */
    private int lastContentHeight;
    private MyWebView webView;//显示文章内容的webview
    /**
     * Chooses whether the follow button calls the follow or the unfollow endpoint; it flips only
     * after a successful response.
     */
    private boolean followed = false;//是否关注了作者
    private TextView commentCountView;//评论数量
    private View footerView;//评论列表footer
    private View emptyView;//没有评论显示的view
    private PopupWindow menuPopup;

    /**
     * Both values are written by layoutListener; keyboardHeight changes only while the keyboard
     * counts as open, so it keeps the last open height.
     */
    private boolean keyboardVisible;//键盘是否是打开状态
    private int keyboardHeight;
    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    private Handler handler;

    private int articleId;//当前文章的ID
    private ArticleDetailInfo articleDetail;//文章信息
    /**
     * True when the intent extra already carried the author, in which case showDetailInfo is
     * skipped once the server detail arrives.
     */
    private boolean userInfoShown = false;
    /**
     * Either the Serializable extra or an entity built from the deep link's id; its getId supplies
     * articleId.
     */
    private ArticlePublishedInfo articleInfo;
    private LinearLayoutManager layoutManager;
    /**
     * Cached login record, null when no one is logged in; it is compared with the author id to
     * detect the user's own article.
     */
    private RegisterEntity registerInfo;
    private int webViewHeight;
    /**
     * Backs articleAdapter; entries are paths relative to the article server host, which the item
     * click prepends.
     */
    List<String> imageUrls;
    ArticleImageAdapter articleAdapter;

    private TextView nameView;
    private ImageView avatarView;
    private TextView timeView;
    private Button followButton;
    private TextView titleView;

    /**
     * Passes the screen layout to BaseActivity, which inflates it.
     */
    public ArticleDetailRichActivity() {
        super(R.layout.activity_article_detail_rich);
    }

    /**
     * Builds the views that initViews later fills, so it must run before initViews: the status
     * bar, the keyboard listener, the header with the WebView, the image list, and the comment
     * footer with its empty view.
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.article_detail, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
        // Lets layoutListener watch every layout pass to detect the soft keyboard opening and
        // closing.
        mArticleDetailRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        handler = new Handler();

        // The list stays hidden behind the progress bar until the WebView's progress callback
        // reaches 100.
        mArticleDetailList.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);


        // Inflated without a parent because it becomes the adapter header, so the author block and
        // the body scroll together with the images.
        View headView = LayoutInflater.from(context).inflate(R.layout.head_view_article_detail_rich, null);
        avatarView = headView.findViewById(R.id.article_detail_avatar);
        nameView = headView.findViewById(R.id.article_detail_name);
        timeView =headView.findViewById(R.id.article_detail_time);
        titleView = headView.findViewById(R.id.article_detail_title);
        webView = headView.findViewById(R.id.article_detail_content);
        // Configures the WebView before initViews loads any page into it.
        initWebView();
        followButton = headView.findViewById(R.id.article_detail_follow_btn);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to the welcome screen; the article detail and its
                // author must both be loaded before a follow request can name follow_id.
                if (!isLoggedIn()) {
                    openActivity(WelcomeActivity.class);
                    ToastUtils.show("请先登录");
                    return;
                }
                if (articleDetail == null) {
                    ToastUtils.show("无法文章信息");
                    return;
                }

                if (articleDetail.getUser() == null) {
                    ToastUtils.show("无法获取该用户信息");
                    return;
                }

                // Not followed yet means addFollow, otherwise desFollow; on success the text,
                // colour and background are switched together so the button always matches the
                // followed flag.
                if (!followed) {
                    Type type = new TypeToken<BaseModel<Void>>() {
                    }.getType();
                    OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/addFollow.do")
                            .headers("token", SpUtils.getString("token"))
                            .params("follow_id", articleDetail.getUser().getId())
                            .converter(new JsonConvert<BaseModel<Void>>(type))
                            .adapt(new ObservableBody<BaseModel<Void>>())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Registered so that disposeAll in onDestroy drops the request
                                    // if the screen closes before the response arrives.
                                    addDisposable(d);
                                }

                                @Override
                                public void onNext(BaseModel<Void> response) {
                                    ToastUtils.show("关注成功");
                                    followed = true;
                                    followButton.setText("已关注");
                                    followButton.setTextColor(getResources().getColor(R.color.white));
                                    followButton.setBackgroundResource(R.drawable.login_btn);
                                }

                            });
                } else {
                    // Mirror of the follow branch; a failed request leaves followed and the button
                    // unchanged.
                    Type type = new TypeToken<BaseModel<Void>>() {
                    }.getType();
                    OkGo.<BaseModel<Void>>post("https://www.app-server.example/user/desFollow.do")
                            .headers("token", SpUtils.getString("token"))
                            .params("follow_id", articleDetail.getUser().getId())
                            .converter(new JsonConvert<BaseModel<Void>>(type))
                            .adapt(new ObservableBody<BaseModel<Void>>())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    addDisposable(d);
                                }

                                @Override
                                public void onNext(BaseModel<Void> response) {
                                    ToastUtils.show("取消关注成功");
                                    followed = false;
                                    followButton.setText("关注");
                                    followButton.setTextColor(getResources().getColor(R.color.purple));
                                    followButton.setBackgroundResource(R.drawable.follow_btn);
                                }


                            });
                }
            }
        });

        imageUrls = new ArrayList<>();
        // The header is added before the adapter is attached, so it is in place for the first
        // layout.
        articleAdapter = new ArticleImageAdapter(imageUrls);
        articleAdapter.addHeaderView(headView);
        layoutManager = new LinearLayoutManager(context);
        mArticleDetailList.setLayoutManager(layoutManager);
        mArticleDetailList.setAdapter(articleAdapter);
        // The tap builds an item for every image in the adapter, not only the tapped one, so the
        // viewer can page through all of them starting from the tapped position.
        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArrayList<ImageItem> data = new ArrayList<>();
                for (int i = 0; i < adapter.getData().size(); i++) {
                    ImageItem img = new ImageItem();
                    // Turns a stored relative path such as "/img/a.jpg" into a full address by
                    // prepending the server host.
                    img.path = "https://www.app-server.example" + adapter.getData().get(i);
                    data.add(img);
                }
                Intent intent = new Intent(context, ImageDetailActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("position", position);
                startActivity(intent);
                // Replaces the default activity transition with the fade animations.
                overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);

            }
        });
        // Holds the comment count and a nested comment list; it is not attached here but added
        // after the comments load, in initViews.
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_view_article_detail, null);
        commentCountView = footerView.findViewById(R.id.comment_total);
        commentList = footerView.findViewById(R.id.comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        List<CommentEntity> commentEntityList = new ArrayList<>();
        commentAdapter = new CommentAdapter(commentEntityList);
        commentList.setAdapter(commentAdapter);
        // Shown in place of comments when there are none; tapping it opens the comment dialog
        // exactly as the comment bar does.
        emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_comment, null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoggedIn()) {
                    ReplyEvent replyEvent = new ReplyEvent();
                    replyEvent.setType("comment");
                    replyEvent.setArticleId(articleId);
                    // Posted sticky so that a subscriber registering after this post, such as the
                    // dialog once shown, still receives the article id and the comment type.
                    EventBus.getDefault().postSticky(replyEvent);
                    CommentDialogFragment.getInstance().show(getFragmentManager(), "commentFragment");
                } else {
                    ToastUtils.show("请先登录");
                    openActivity(WelcomeActivity.class);
                }
            }
        });
    }

    /**
     * Enables JavaScript and DOM storage for the article page, reveals the list when loading
     * completes, exposes the JsInterface bridge, keeps the server's own links inside the WebView
     * and sends all other links out.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode scales the page to the WebView's width rather than
        // using a fixed desktop width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The null check covers a progress callback arriving when the bound view is not
                // available.
                if (newProgress >= 100 && mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                    mArticleDetailList.setVisibility(View.VISIBLE);
                }

            }


        });
        // Registered as window.treatment, the name the script in onDrawFinish calls.
        webView.addJavascriptInterface(new JsInterface(context), "treatment");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Records the WebView's height on every later layout pass once a page has finished
                // loading.
                webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        webViewHeight = webView.getHeight();
                        LogUtils.e("height:" + webView.getHeight());
                    }
                });

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the article server load in this WebView; every other link goes to an
                // outside app. Returning true in both cases means the WebView never performs its
                // own default navigation.
                if (isArticleServerUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // A link that no installed app can open is logged and otherwise ignored.
                    LogUtils.e("no activity for url:" + url);
                }
                return true;
            }
        });
        webView.setOnDrawFinishListener(this);
    }

    /**
     * True only for an http or https address whose host equals the article server host, compared
     * without case; null, another scheme, or any other host, including a subdomain, gives false.
     */
    private static boolean isArticleServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.app-server.example".equalsIgnoreCase(uri.getHost());
    }


    /**
     * Resolves which article to show, shows any author info already at hand, then fetches the
     * detail and comments together and fills the screen once both arrive.
     */
    @Override
    protected void initViews() {
        super.initViews();
        articleInfo = (ArticlePublishedInfo) getIntent().getSerializableExtra("data");
        // For a VIEW intent without the extra, the article comes from the link's "id" query
        // parameter.
        if (articleInfo == null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String articleId = uri.getQueryParameter("id");
                ArticlePublishedInfo info = new ArticlePublishedInfo();
                if (!TextUtils.isEmpty(articleId)) {
                    // An empty id leaves the entity's id unset, while a non-numeric id makes
                    // parseInt throw NumberFormatException.
                    info.setId(Integer.parseInt(articleId));
                }
                articleInfo = info;
            }

        }
        registerInfo = (RegisterEntity) SpUtils.getObject("register");
        // When the extra already carries the author, the header is filled at once instead of
        // waiting for the network.
        if (articleInfo.getUser() != null) {
            showPublishedInfo(articleInfo);
            userInfoShown = true;
        }
        articleId = articleInfo.getId();
        // An id of -1 stops the load after the toast, so no request is sent.
        if (articleId == -1) {
            ToastUtils.show("articleId不存在");
            return;
        }


        Type type = new TypeToken<BaseModel<ArticleDetailInfo>>() {
        }.getType();
        PostRequest<BaseModel<ArticleDetailInfo>> request = OkGo.<BaseModel<ArticleDetailInfo>>post("https://www.app-server.example/user/viewArticle.do")
                .headers("token", SpUtils.getString("token"))
                .params("articleid", articleId);
        // The viewer's userId is sent only when logged in; the follow and collect flags read later
        // come from this detail.
        if (isLoggedIn()) {
            request.params("userId", ((RegisterEntity) SpUtils.getObject("register")).getId());
        }
        Observable<ArticleDetailInfo> infoObservable = request.converter(new JsonConvert<BaseModel<ArticleDetailInfo>>(type))
                .adapt(new ObservableBody<BaseModel<ArticleDetailInfo>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<ArticleDetailInfo>, ArticleDetailInfo>() {
                    @Override
                    public ArticleDetailInfo apply(@NonNull BaseModel<ArticleDetailInfo> detailInfoBaseModel) throws Exception {
                        // Unwraps the payload from data.comeback so the zip below works on plain
                        // entities.
                        return detailInfoBaseModel.data.comeback;
                    }
                });
        Type commentType = new TypeToken<BaseModel<List<CommentEntity>>>() {
        }.getType();
        Observable<List<CommentEntity>> commentObservable = OkGo.<BaseModel<List<CommentEntity>>>post("https://www.app-server.example/user/getArticleComment.do")
                .headers("token", SpUtils.getString("token"))
                .params("articleId", articleId)
                .converter(new JsonConvert<BaseModel<List<CommentEntity>>>(commentType))
                .adapt(new ObservableBody<BaseModel<List<CommentEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<CommentEntity>>, List<CommentEntity>>() {
                    @Override
                    public List<CommentEntity> apply(@NonNull BaseModel<List<CommentEntity>> listBaseModel) throws Exception {
                        return listBaseModel.data.comeback;
                    }
                });
        // zip emits once, only after both the detail and the comment list have arrived; an error
        // in either ends the stream without onNext, so the page is never loaded and the progress
        // bar stays.
        Observable.zip(infoObservable, commentObservable, new BiFunction<ArticleDetailInfo, List<CommentEntity>,
                ArticleInfo>() {
            @Override
            public ArticleInfo apply(@NonNull ArticleDetailInfo info, @NonNull List<CommentEntity> commentList) throws Exception {
                ArticleInfo articleInfo = new ArticleInfo();
                articleInfo.setInfo(info);
                articleInfo.setList(commentList);
                return articleInfo;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<ArticleInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(final ArticleInfo info) {
                        articleDetail = info.getInfo();
                        // Fills the header from the server detail only when the intent extra did
                        // not already do so.
                        if (!userInfoShown) {
                            showDetailInfo(articleDetail);
                        }
                        if (articleDetail.getUser() != null && !articleDetail.getUser().isAdmin()) {
                            mTipRl.setVisibility(View.VISIBLE);
                        } else {
                            mTipRl.setVisibility(View.GONE);
                        }
                        // Replaces any avatar listener set earlier with one that reads the fresh
                        // detail and checks for a missing author.
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (articleDetail.getUser() == null) {
                                    ToastUtils.show("无法获取该用户信息");
                                    return;
                                }
                                PersonalTab tab = new PersonalTab();
                                tab.setTab(0);
                                tab.setUid(articleDetail.getUser().getId());
                                startActivityWithData(PersonalDetailActivity.class, tab);
                            }
                        });

                        if (articleDetail.getUser() != null) {
                            ImageLoaderUtils.loadAvatar(context, articleDetail.getUser().getHeadUrl(), avatarView);
                            nameView.setText(articleDetail.getUser().getName());
                        }
                        titleView.setText(articleDetail.getTitle());

                        // The pattern gives the date, two spaces, then hours and minutes;
                        // DateUtils.toDate converts the stored create time first.
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                        timeView.setText(dateFormat.format(DateUtils.toDate(articleDetail.getCreatetime())));
                        // The body is rendered from the server's share page for this id, not from
                        // text in the detail.
                        webView.loadUrl("https://www.app-server.example/share/#/articleDetail?articleId=" + articleId);


                        if (articleDetail.getUser() != null) {
                            if (isLoggedIn()) {
                                // For the user's own article the button is hidden but still takes
                                // up its space, since INVISIBLE keeps the layout.
                                if (registerInfo.getId() == articleDetail.getUser().getId()) {//是当前登录用户自己的文章不显示关注
                                    followButton.setVisibility(View.INVISIBLE);
                                } else {
                                    followButton.setVisibility(View.VISIBLE);
                                }

                                // The follow state is read only when logged in; otherwise followed
                                // stays false and the button keeps its layout defaults.
                                followed = articleDetail.isFollow();
                                if (followed) {
                                    followButton.setText("已关注");
                                    followButton.setTextColor(getResources().getColor(R.color.white));
                                    followButton.setBackgroundResource(R.drawable.login_btn);
                                } else {
                                    followButton.setText("关注");
                                    followButton.setTextColor(getResources().getColor(R.color.purple));
                                    followButton.setBackgroundResource(R.drawable.follow_btn);
                                }
                            }
                        }
                        mArticleDetailCollect.setChecked(articleDetail.isCollect());
                        // Posted to the main thread's queue, so the comment and footer setup runs
                        // after the header update above has finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty list shows the empty view and leaves the count
                                // text as laid out; otherwise, for example with 3 comments, the
                                // count reads "精彩评论(3)" and the list gets the data.
                                if (info.getList() == null || info.getList().size() == 0) {
                                    commentAdapter.setEmptyView(emptyView);
                                } else {
                                    commentCountView.setText("精彩评论(" + info.getList().size() + ")");
                                    commentAdapter.setNewData(info.getList());
                                }

                                // The footer is attached only here, after the comments are known,
                                // so it appears below the images once.
                                articleAdapter.addFooterView(footerView);
                            }
                        });
                    }
                });
    }

    /**
     * Fills the header parts available from the intent data: tip visibility, the avatar link to
     * the author's profile and, for the user's own article, a delete menu in the status bar. It is
     * called only when info.getUser() is non-null.
     */
    private void showPublishedInfo(final ArticlePublishedInfo info) {
        if (info.getUser() != null && !info.getUser().isAdmin()) {
            mTipRl.setVisibility(View.VISIBLE);
        } else {
            mTipRl.setVisibility(View.GONE);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalTab tab = new PersonalTab();
                tab.setTab(0);
                tab.setUid(info.getUser().getId());
                startActivityWithData(PersonalDetailActivity.class, tab);
            }
        });
        // articleInfo is the same object passed in as info, so this compares the logged-in id with
        // the author from the intent.
        if (registerInfo != null && registerInfo.getId() == articleInfo.getUser().getId()) {
            statusView.setRightIcon(R.drawable.more_action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View contentView = LayoutInflater.from(context).inflate(R.layout.pop_article_detail, null);
                    ListView listView = contentView.findViewById(R.id.pop_article_detail_lv);
                    List<ArticleDetailMenuEntity> menuEntityList = new ArrayList<>();
                    ArticleDetailMenuEntity entity = new ArticleDetailMenuEntity();
                    entity.setImageId(R.drawable.delete);
                    entity.setText("删除");
                    menuEntityList.add(entity);
                    listView.setAdapter(new ArticleDetailMenuAdapter(context, menuEntityList));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The menu has a single entry, so index 0 is delete.
                            switch (i) {
                                case 0:
                                    deleteArticle();
                                    break;
                            }
                        }
                    });

                    // The popup is built on the first click and reused on later ones.
                    if (menuPopup == null) {
                        menuPopup = PopupUtils.createPopupWindow(contentView);
                    }
                    if (menuPopup != null && !menuPopup.isShowing()) {
                        menuPopup.showAsDropDown(view, 0, 0);
                    }
                }
            });
        }

    }

    /**
     * Same job as showPublishedInfo, but driven by the server detail and with a null check on the
     * author before the owner test.
     */
    private void showDetailInfo(final ArticleDetailInfo info) {
        if (info.getUser() != null && !info.getUser().isAdmin()) {
            mTipRl.setVisibility(View.VISIBLE);
        } else {
            mTipRl.setVisibility(View.GONE);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalTab tab = new PersonalTab();
                tab.setTab(0);
                tab.setUid(info.getUser().getId());
                startActivityWithData(PersonalDetailActivity.class, tab);
            }
        });
        if (registerInfo != null && info.getUser() != null && registerInfo.getId() == info.getUser().getId()) {
            statusView.setRightIcon(R.drawable.more_action, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View contentView = LayoutInflater.from(context).inflate(R.layout.pop_article_detail, null);
                    ListView listView = contentView.findViewById(R.id.pop_article_detail_lv);
                    List<ArticleDetailMenuEntity> menuEntityList = new ArrayList<>();
                    ArticleDetailMenuEntity entity = new ArticleDetailMenuEntity();
                    entity.setImageId(R.drawable.delete);
                    entity.setText("删除");
                    menuEntityList.add(entity);
                    listView.setAdapter(new ArticleDetailMenuAdapter(context, menuEntityList));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            switch (i) {
                                case 0:
                                    deleteArticle();
                                    break;
                            }
                        }
                    });

                    // Unlike showPublishedInfo, a new popup is built on every click.
                    menuPopup = PopupUtils.createPopupWindow(contentView);
                    if (menuPopup != null && !menuPopup.isShowing()) {
                        menuPopup.showAsDropDown(view, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Infers whether the soft keyboard is open from how much of the screen the window can show,
     * and closes the comment dialog when the keyboard goes away.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Display height cached after the first read; 0 means not read yet.
        int screenHeight = 0;

        private int getScreenHeight() {
            // Reads the default display height once and stores it in the field, so later calls
            // return the cached value.
            return screenHeight > 0 ? screenHeight : (screenHeight = ((WindowManager) getSystemService
                    (Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight());
        }

        @Override
        public void onGlobalLayout() {
            // 获取当前根视图在屏幕上显示的大小
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // The bottom of the visible frame drops by the keyboard height while the keyboard is
            // open.
            int visibleHeight = r.bottom;
            int screenHeight = getScreenHeight();
            int heightDifference = screenHeight - visibleHeight;
            // More than a fifth of the screen hidden counts as open; for example with a 1920 px
            // screen and a visible bottom of 1100, the difference 820 exceeds 384, so
            // keyboardVisible is true and keyboardHeight becomes 820.
            keyboardVisible = Math.abs(heightDifference) >
                    (screenHeight / 5) ? true : false;// 如果高度差超过屏幕1/5,则表明键盘打开了
            if (keyboardVisible) {
                keyboardHeight = heightDifference;// 软键盘高度
            }

            // Closing the keyboard also closes an open comment dialog; the state-loss variant lets
            // the dismissal happen even after the activity has saved its state.
            if (!keyboardVisible && CommentDialogFragment.getInstance() != null &&
                    CommentDialogFragment.getInstance().getDialog() != null && CommentDialogFragment.getInstance().getDialog().isShowing()) {
                CommentDialogFragment.getInstance().dismissAllowingStateLoss();
            }
        }
    };


    /**
     * Sends the delete request for articleId; on success it closes the menu popup and leaves the
     * screen, while on failure the screen stays open.
     */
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
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseModel<Void> response) {

                        ToastUtils.show("删除文章成功");
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        finishWithSlideOut();
                    }

                });
    }


    /**
     * Cancels pending requests, clears the WebView's history and cache, and removes posted
     * runnables so none run against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeAll();
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
        }
        handler.removeCallbacksAndMessages(null);
        // When ActivityStack reports no remaining activities, FlashActivity is opened so the app
        // does not simply close.
        if (ActivityStack.activities != null && ActivityStack.activities.size() == 0) {
            openActivity(FlashActivity.class);
        }
    }


    /**
     * Toggles collection. The checkbox's current state picks uncollect or collect, and it is
     * flipped only after the server confirms.
     */
    @OnClick(R.id.article_detail_collect_ll)
    public void onViewClicked() {
        // Ignored while loading; any status other than 1 is refused with the not-approved toast,
        // and a detail that is still null passes this check.
        if (mProgressBar.getVisibility() == View.VISIBLE) return;
        if (articleDetail != null&&articleDetail.getStatus()!=1){
            ToastUtils.show("审核不通过文章无法收藏");
            return;
        }
        if (!isLoggedIn()) {
            ToastUtils.show("请先登录");
            openActivity(WelcomeActivity.class);
            return;
        }
        if (mArticleDetailCollect.isChecked()) {
            // The progress dialog is dismissed in both onNext and onError, so a failed request
            // does not leave it on screen.
            showProgressDialog("正在取消收藏...");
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
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(BaseModel<Void> response) {
                            ToastUtils.show("取消收藏成功");
                            mArticleDetailCollect.setChecked(false);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissProgressDialog();
                        }
                    });
        } else {
            showProgressDialog("正在收藏...");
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
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(BaseModel<Void> response) {
                            ToastUtils.show("收藏成功");
                            mArticleDetailCollect.setChecked(true);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismissProgressDialog();
                        }
                    });
        }
    }


    /**
     * Opens the tip screen for this article after the same loading and status gates as collecting.
     */
    @OnClick(R.id.forward_tip)
    public void forwardTip() {
        if (mProgressBar.getVisibility() == View.VISIBLE) return;
        if (articleDetail != null&&articleDetail.getStatus()!=1){
            ToastUtils.show("审核不通过文章无法打赏");
            return;
        }
        if (isLoggedIn()) {
            if (articleDetail != null) {
                // Authors cannot tip themselves; the login record read here is the one the login
                // check above requires.
                if (articleDetail.getUser()!=null&&((RegisterEntity) SpUtils.getObject("register")).getId() == articleDetail.getUser().getId()) {
                    ToastUtils.show("自己不能给自己打赏");
                }else {
                    startActivityWithData(TipActivity.class, articleId);
                }
            } else {
                ToastUtils.show("无法获取文章信息,不能打赏该文章");
            }
        } else {
            ToastUtils.show("请先登录");
            openActivity(WelcomeActivity.class);
        }
    }


    /**
     * One handler for the comment bar and the share button, told apart by view id; both skip taps
     * while loading or when the status is not 1, and both require login.
     */
    @OnClick({R.id.article_detail_share, R.id.comment_rl})
    public void commentAndReply(View view) {
        switch (view.getId()) {
            case R.id.comment_rl:
                if (mProgressBar.getVisibility() == View.VISIBLE) return;
                if (articleDetail != null&&articleDetail.getStatus()!=1){
                    ToastUtils.show("审核不通过文章无法评论");
                    return;
                }
                if (isLoggedIn()) {
                    ReplyEvent replyEvent = new ReplyEvent();
                    replyEvent.setType("comment");
                    replyEvent.setArticleId(articleId);
                    // Same sticky hand-off as the empty view: the dialog learns the article id and
                    // the comment type from this event.
                    EventBus.getDefault().postSticky(replyEvent);
                    CommentDialogFragment.getInstance().show(getFragmentManager(), "commentFragment");
                } else {
                    ToastUtils.show("请先登录");
                    openActivity(WelcomeActivity.class);
                }

                break;
            case R.id.article_detail_share:
                if (mProgressBar.getVisibility() == View.VISIBLE) return;
                if (articleDetail != null&&articleDetail.getStatus()!=1){
                    ToastUtils.show("审核不通过文章无法分享");
                    return;
                }
                if (isLoggedIn()) {
                    // A missing author becomes an empty string, so the title and description below
                    // never contain "null".
                    final String author = articleDetail.getUser() == null ? "" : articleDetail.getUser().getName();
                    // With at least one image, the first image, loaded by Glide at 80 by 80 with
                    // center crop, becomes the share thumbnail; without images the app's share
                    // icon is used. The share panel opens only after the thumbnail is ready.
                    if(articleDetail.getUrl()!=null&&articleDetail.getUrl().size()!=0){
                        Glide.with(context).load("https://www.app-server.example" + articleDetail.getUrl().get(0)).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(80, 80) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                UMWeb web = new UMWeb("https://www.app-server.example/share/#/share/" + articleId);
                                // The title joins the article title, the author and the app name
                                // with dashes.
                                web.setTitle(articleDetail.getTitle() + "-" + author + "-" + getResources().getString(R.string.app_name));
                                web.setThumb(new UMImage(context, resource));
                                web.setDescription(author);
                                new ShareAction((Activity) context).withMedia(web).
                                        setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                                                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                                SHARE_MEDIA.QZONE).setCallback(shareListener).open();
                            }
                        });
                    }else{
                        UMWeb web = new UMWeb("https://www.app-server.example/share/#/share/" + articleId);
                        web.setTitle(articleDetail.getTitle() + "-" + author + "-" + getResources().getString(R.string.app_name));
                        web.setThumb(new UMImage(context, R.drawable.share_ic));
                        web.setDescription(author);
                        new ShareAction((Activity) context).withMedia(web).
                                setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                        SHARE_MEDIA.QZONE).setCallback(shareListener).open();
                    }


                } else {
                    ToastUtils.show("请先登录");
                    openActivity(WelcomeActivity.class);
                }
                break;
        }
    }

    /**
     * Reports the share outcome with a toast; start and cancel do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.d("plat", "platform" + platform);
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            // The throwable may be null, so it is logged only when present.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Puts the trimmed text on the clipboard and confirms with a toast; a null text throws before
     * anything is copied.
     */
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text.trim());
        ToastUtils.show("复制链接成功");
    }


    /**
     * Appends the new comment and recounts from the adapter's size, so the count includes it; for
     * example 2 existing comments make it read "精彩评论(3)".
     */
    @Override
    public void commentSuccess(CommentEntity comment) {
        ToastUtils.show("评论成功");
        commentAdapter.addData(comment);
        commentCountView.setText("精彩评论(" + commentAdapter.getData().size() + ")");
    }

    /**
     * The reply's position is the index of the comment it answers; the reply is added to that
     * comment's list and only that row is redrawn.
     */
    @Override
    public void replySuccess(ReplyEntity reply) {
        ToastUtils.show("回复成功");
        ((CommentEntity) commentAdapter.getItem(reply.getPosition())).getReplies().add(reply);
        commentAdapter.notifyItemChanged(reply.getPosition());
    }

    /**
     * Receives the page's content height in dp and applies it to the WebView in pixels; for
     * example 500 dp at a density of 3 gives 1500 px. A value equal to the last one applied is
     * ignored, and the runOnUiThread hop lets this be called off the main thread.
     */
    @Override
    public void onHeightChanged(final int height) {
        if (lastContentHeight != DensityUtils.dp2px(height)) {
            LogUtils.e(lastContentHeight + "--------" + height);
            lastContentHeight = DensityUtils.dp2px(height);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                    layoutParams.height = DensityUtils.dp2px(height);
                    webView.setLayoutParams(layoutParams);
                }
            });

        }
    }

    /**
     * Each completed draw runs a script that passes the page's own getHeight() result to
     * getContentHeight on the "treatment" bridge, so the page must define getHeight.
     */
    @Override
    public void onDrawFinish() {
        webView.loadUrl("javascript:window.treatment.getContentHeight(getHeight())");
    }
}
