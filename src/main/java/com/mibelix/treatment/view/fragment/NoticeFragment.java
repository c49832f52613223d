/*
 * Lists notification messages for one tag and opens a related screen when a message is tapped. The
 * tag arrives through the "data" argument from newInstance and is sent with every request.
 * loadDataOnce starts the first fetch, and later fetches come from the swipe gesture. Results are
 * parsed on an IO thread, unwrapped from the server envelope and given to the adapter on the main
 * thread; an empty reply shows an empty-state view instead. The message type decides where a
 * tapped item leads, and the host activity must be a BaseActivity.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.MsgEntity;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.view.adapter.NoticeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener{

    @BindView(R.id.announcement_list)
    RecyclerView mAnnouncementList;
    @BindView(R.id.announcement_swipe)
    SwipeRefreshLayout mAnnouncementSwipe;

    private NoticeAdapter noticeAdapter;
    private List<MsgEntity> msgList;
    /**
     * Message filter read from the arguments in initViews and sent as the "tag" parameter on each
     * request.
     */
    private String tag;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_announcement;
    }

    public static Fragment newInstance(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data",data);
        NoticeFragment noticeFragment = new NoticeFragment();
        noticeFragment.setArguments(bundle);
        return noticeFragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // getArguments() is non-null only when the fragment was built through newInstance.
        tag = getArguments().getString("data");
        mAnnouncementSwipe.setOnRefreshListener(this);
        msgList = new ArrayList<>();
        noticeAdapter = new NoticeAdapter(msgList);
        noticeAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mAnnouncementList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAnnouncementList.setAdapter(noticeAdapter);

        // The switch handles collect, follow, logistics, tip and articleverify; logistics and any
        // unlisted type do nothing.
        noticeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MsgEntity msgEntity = (MsgEntity) adapter.getItem(position);
                switch (msgEntity.getMsgType()){
                    // Collect and follow messages open the source user's profile on tab 0, so
                    // these messages must carry a source user.
                    case "collect":
                    case "follow":
                        PersonalTab tab = new PersonalTab();
                        tab.setTab(0);
                        tab.setUid(msgEntity.getSourceUser().getId());
                        ((BaseActivity)getActivity()).startActivityWithData(PersonalDetailActivity.class,tab);
                        break;
                    case "logistics":
                        break;
                    // For tip and articleverify, the jump URL holds the article id as text. For
                    // example, "42" opens article 42, attributed to the source user. An empty
                    // value opens nothing, and a non-numeric value makes parseInt throw.
                    case "tip":
                    case "articleverify":
                        ArticlePublishedInfo articleInfo = new ArticlePublishedInfo();
                        if (!TextUtils.isEmpty(msgEntity.getJumpUrl())) {
                            articleInfo.setId(Integer.parseInt(msgEntity.getJumpUrl()));
                            articleInfo.setUser(msgEntity.getSourceUser());
                            ((BaseActivity)getActivity()).startActivityWithData(ArticleDetailRichActivity.class,articleInfo);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void loadDataOnce() {
        super.loadDataOnce();
        // Starts the first load; after that, loads happen only through the swipe gesture.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Turned on here so that the first load, which is started in code, also shows the spinner.
        mAnnouncementSwipe.setRefreshing(true);
        Type msgType = new TypeToken<BaseModel<List<MsgEntity>>>(){}.getType();
        OkGo.<BaseModel<List<MsgEntity>>>post("https://www.service-host.example/user/getMsg.do")
                .headers("token", SpUtils.getString("token"))
                .params("tag", tag)
                .converter(new JsonConvert<BaseModel<List<MsgEntity>>>(msgType))
                .adapt(new ObservableBody<BaseModel<List<MsgEntity>>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<MsgEntity>>, List<MsgEntity>>() {
                    @Override
                    public List<MsgEntity> apply(@NonNull BaseModel<List<MsgEntity>> model) throws Exception {
                        // Unwraps the server envelope; if this throws or returns null, RxJava
                        // sends the failure to onError.
                        return model.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<MsgEntity>>() {
                    @Override
                    public void onNext(@NonNull List<MsgEntity> msgEntities) {
                            // Turned off before the branch, so it stops for both empty and
                            // non-empty replies.
                            mAnnouncementSwipe.setRefreshing(false);
                            // On an empty reply the adapter data is not replaced; an empty-state
                            // layout is inflated and set instead.
                            if (msgEntities.size() != 0) {
                                noticeAdapter.setNewData(msgEntities);
                            } else {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_notice, null);
                                noticeAdapter.setEmptyView(view);
                            }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Passed to BaseFragment's addDisposable instead of being kept in this
                        // class.
                        addDisposable(d);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // The null check skips the spinner call when the view field has already
                        // been cleared.
                        if (mAnnouncementSwipe != null)
                            mAnnouncementSwipe.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
