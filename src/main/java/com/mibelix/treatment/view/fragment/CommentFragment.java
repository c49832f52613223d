/*
 * Shows a pull-to-refresh list of messages for a tag string passed in the fragment arguments under
 * "data". initViews wires the list, adapter and refresh listener, and loadDataOnce runs the first
 * onRefresh. Each refresh posts the tag with the stored token, unwraps the list on an io thread
 * and swaps it into the adapter on the main thread. Tapping a message builds a partial article
 * from it and opens the article detail screen.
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
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.article.ArticleDetailRichActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.ArticlePublishedInfo;
import com.mibelix.treatment.model.entity.MsgEntity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.view.adapter.CommentMsgAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Message list
 */

public class CommentFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.announcement_list)
    RecyclerView mAnnouncementList;
    @BindView(R.id.announcement_swipe)
    SwipeRefreshLayout mAnnouncementSwipe;

    /**
     * Filter value sent as the tag parameter; taken from the arguments in initViews.
     */
    private String tag;
    /**
     * Initial backing list only; loads replace the adapter data through setNewData.
     */
    private List<MsgEntity> messages;
    private CommentMsgAdapter adapter;

    /**
     * Stores the tag under "data", the key initViews reads back.
     */
    public static Fragment newInstance(String tag) {
        Bundle args = new Bundle();
        args.putString("data", tag);
        Fragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_announcement;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tag = getArguments().getString("data");
        mAnnouncementSwipe.setOnRefreshListener(this);
        messages = new ArrayList<>();
        adapter = new CommentMsgAdapter(messages);
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mAnnouncementList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAnnouncementList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the callback's adapter parameter, which is the same adapter the listener
                // was set on.
                MsgEntity msg = (MsgEntity) adapter.getItem(position);
                ArticlePublishedInfo article = new ArticlePublishedInfo();
                // The jump URL must hold a decimal article id, for example "42" gives id 42; any
                // other text makes parseInt throw NumberFormatException inside the click handler.
                article.setId(Integer.parseInt(msg.getJumpUrl()));
                // Only the id and the source user are filled in before the article is passed to
                // the detail screen.
                article.setUser(msg.getSourceUser());
                ((BaseActivity) getActivity()).startActivityWithData(ArticleDetailRichActivity.class, article);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shown explicitly since loadDataOnce calls onRefresh with no swipe gesture.
        mAnnouncementSwipe.setRefreshing(true);
        // The TypeToken keeps the generic response type at runtime for JsonConvert.
        Type type = new TypeToken<BaseModel<List<MsgEntity>>>() {}.getType();
        // The request is not sent until subscribe; the call and the map step run on an io thread.
        OkGo.<BaseModel<List<MsgEntity>>>post("https://www.server.example/user/getMsg.do")
                .headers("token", SpUtils.getString("token"))
                .params("tag", tag)
                .converter(new JsonConvert<>(type))
                .adapt(new ObservableBody<>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<List<MsgEntity>>, List<MsgEntity>>() {
                    @Override
                    public List<MsgEntity> apply(@NonNull BaseModel<List<MsgEntity>> listBaseModel) throws Exception {
                        // A null data object or null list ends the stream through onError.
                        return listBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<List<MsgEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull List<MsgEntity> msgs) {
                        showMessages(msgs);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        // The swipe field is set to null by unbind, so an error that arrives after
                        // the views are gone is checked before it is used.
                        if (mAnnouncementSwipe != null)
                            mAnnouncementSwipe.setRefreshing(false);
                    }

                    // Replaces the whole list with the latest result, then hides the spinner.
                    public void showMessages(@NonNull List<MsgEntity> msgs) {
                        adapter.setNewData(msgs);
                        mAnnouncementSwipe.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void loadDataOnce() {
        super.loadDataOnce();
        // First load; later loads come from the swipe gesture.
        onRefresh();
    }

}
