/*
 * Shows another user's profile page: initStatusBar reads the PersonalTab extra for the user id and
 * starting tab, and every onResume fetches that user's summary to fill the header, the three-tab
 * pager and the follow button. The first response builds the pager through loadTabs and
 * TabPagerAdapter. Later responses, such as on returning to the screen, only rewrite the tab
 * titles through setTabTitle, so userInfo doubles as the "pager built" flag. followBtn posts a
 * follow or unfollow request chosen by isFollowed and, on success, flips that flag and the button
 * style. Every subscription goes through addDisposable and is released in onDestroy.
 */
package com.mibelix.treatment.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.article.ImageDetailActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.base.TabPagerAdapter;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.entity.SimpleUser;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.StringUtil;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.view.fragment.ArticleFragment;
import com.mibelix.treatment.view.fragment.FansFragment;
import com.mibelix.treatment.view.fragment.FollowFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersonalDetailActivity extends BaseActivity {


    @BindView(R.id.personal_detail_tab)
    TabLayout mPersonalDetailTab;
    @BindView(R.id.personal_detail_vp)
    ViewPager mPersonalDetailVp;
    @BindView(R.id.personal_detail_appbar)
    AppBarLayout mPersonalDetailAppbar;
    @BindView(R.id.follow_btn)
    Button mFollowBtn;

    /**
     * Filled only by loadTabs and then handed to TabPagerAdapter; entries are appended and never
     * cleared, and the userInfo null check in showUserInfo is what keeps a second set of three
     * from being added.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    /**
     * Id of the profile owner, from the intent extra; it is the request parameter, the argument of
     * each tab fragment and the follow target.
     */
    private int userId;
    /**
     * Set from the last user-info response and flipped locally by follow/unfollow successes;
     * followBtn reads it to pick the endpoint.
     */
    private boolean isFollowed;
    /**
     * Besides the uid it supplies the tab index selected when the pager is first built.
     */
    private PersonalTab tabData;
    /**
     * Host prefix plus head path, set on the first load only; until then it stays null, so
     * personalAvatar does nothing.
     */
    private String avatarUrl;
    @BindView(R.id.personal_detail_avatar)
    ImageView mPersonalDetailAvatar;
    @BindView(R.id.personal_detail_name)
    TextView mPersonalDetailName;
    @BindView(R.id.personal_detail_intro)
    TextView mPersonalDetailIntro;


    /**
     * Null until the first response arrives; showUserInfo uses that to choose between building the
     * pager and only updating titles.
     */
    private SimpleUser userInfo;

    public PersonalDetailActivity() {
        // BaseActivity receives the layout to inflate.
        super(R.layout.activity_personal_detail);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Read here so userId is set before onResume sends the first request; the activity
        // requires a PersonalTab under "data".
        tabData = (PersonalTab) getIntent().getSerializableExtra("data");
        userId = tabData.getUid();

    }


    @Override
    protected void onResume() {
        super.onResume();


        // Hides the button, keeping its space, when the stored "register" entity's id equals
        // userId, i.e. the profile is the viewer's own; with no stored entity the layout's
        // visibility is left unchanged.
        RegisterEntity mine = (RegisterEntity) SpUtils.getObject("register");

        if (mine != null) {
            if (userId == mine.getId()) {
                mFollowBtn.setVisibility(View.INVISIBLE);
            } else {
                mFollowBtn.setVisibility(View.VISIBLE);
            }
        }


        // The anonymous TypeToken subclass keeps the full generic type, so JsonConvert can parse
        // BaseModel<SimpleUser> despite erasure.
        Type type = new TypeToken<BaseModel<SimpleUser>>() {
        }.getType();

        // Sent on every resume so counts and follow state reflect changes made elsewhere; it runs
        // on the io scheduler and results arrive on the main thread.
        OkGo.<BaseModel<SimpleUser>>post("https://www.backend.example/user/getSimpleUserInfo.do")
                .headers("token", SpUtils.getString("token"))
                .params("userid", userId)
                .converter(new JsonConvert<BaseModel<SimpleUser>>(type))
                .adapt(new ObservableBody<BaseModel<SimpleUser>>())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseModel<SimpleUser>, SimpleUser>() {
                    @Override
                    public SimpleUser apply(@NonNull BaseModel<SimpleUser> simpleUserBaseModel) throws Exception {
                        // Passes only data.comeback downstream, so onNext receives the SimpleUser
                        // itself.
                        return simpleUserBaseModel.data.comeback;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandlingObserver<SimpleUser>() {
                    @Override
                    public void onNext(@NonNull SimpleUser user) {
                        showUserInfo(user);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered so disposeAll in onDestroy cancels the request if the
                        // activity goes away first.
                        addDisposable(d);
                    }

                    public void showUserInfo(@NonNull SimpleUser data) {
                        // First load builds the pager; later loads only refresh the tab counts.
                        if (userInfo == null) {
                            userInfo = data;
                            mPersonalDetailName.setText(data.getName());
                            mPersonalDetailIntro.setText(data.getIntroduction());
                            // The viewer gets this prefixed address, while loadAvatar below is
                            // given the raw head path.
                            avatarUrl = "https://www.backend.example" + data.getHeadUrl();
                            ImageLoaderUtils.loadAvatar(context, data.getHeadUrl(), mPersonalDetailAvatar);
                            loadTabs(tabFragments, tabTitles);
                            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, tabFragments);
                            mPersonalDetailVp.setAdapter(adapter);
                            // Opens on the tab the caller asked for, e.g. 2 shows the fans list;
                            // setupWithViewPager then creates tab views from the adapter titles,
                            // which setTabTitle relies on later.
                            mPersonalDetailVp.setCurrentItem(tabData.getTab());
                            mPersonalDetailTab.setupWithViewPager(mPersonalDetailVp);
                        } else {
                            userInfo = data;
                            // Each title is the label plus the count in parentheses, e.g. an
                            // articlecount of 5 puts (5) after the article label.
                            setTabTitle(0, "文章(" + userInfo.getArticlecount() + ")");
                            setTabTitle(1, "关注(" + userInfo.getFollowcount() + ")");
                            setTabTitle(2, "粉丝(" + userInfo.getFanscount() + ")");
                        }


                        // Runs on both paths, so a follow made on another screen shows up on
                        // resume.
                        isFollowed = userInfo.isFollow();
                        if (isFollowed) {
                            mFollowBtn.setText("已关注");
                            mFollowBtn.setTextColor(getResources().getColor(R.color.white));
                            mFollowBtn.setBackgroundResource(R.drawable.login_btn);
                        } else {
                            mFollowBtn.setText("关注");
                            mFollowBtn.setTextColor(getResources().getColor(R.color.purple));
                            mFollowBtn.setBackgroundResource(R.drawable.follow_btn);
                        }

                    }

                });


    }

    /**
     * Fragment i pairs with title i, and setTabTitle addresses the same indices 0 to 2; userInfo
     * must already be set because the titles read its counts.
     */
    public void loadTabs(List<Fragment> fragments, List<String> titles) {
            fragments.add(ArticleFragment.newInstance(userId));
            fragments.add(FollowFragment.newInstance(userId));
            fragments.add(FansFragment.newInstance(userId));

            titles.add("文章(" + userInfo.getArticlecount() + ")");
            titles.add("关注(" + userInfo.getFollowcount() + ")");
            titles.add("粉丝(" + userInfo.getFanscount() + ")");
    }

    public void setAppbarExpanded(boolean expanded) {
        // Animates the header to expanded or collapsed.
        mPersonalDetailAppbar.setExpanded(expanded, true);
    }

    @OnClick(R.id.personal_detail_finish)
    public void onViewClicked() {
        finishWithSlideOut();
    }

    /**
     * Chooses the follow or unfollow request from isFollowed; the flag and button change only in
     * the success callbacks, so on an error nothing here alters the state.
     */
    @OnClick(R.id.follow_btn)
    public void followBtn() {
        if (!isFollowed) {

            Type type = new TypeToken<BaseModel<Void>>() {
            }.getType();

            // The response carries Void data, so only a successful emission matters.
            OkGo.<BaseModel<Void>>post("https://www.backend.example/user/addFollow.do")
                    .headers("token", SpUtils.getString("token"))
                    .params("follow_id", userId)
                    .converter(new JsonConvert<BaseModel<Void>>(type))
                    .adapt(new ObservableBody<BaseModel<Void>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                        @Override
                        public void onNext(@NonNull BaseModel<Void> voidBaseModel) {
                            onFollowSuccess(voidBaseModel);
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            addDisposable(d);
                        }

                        public void onFollowSuccess(@NonNull BaseModel<Void> voidBaseModel) {
                            ToastUtils.show("关注成功");
                            // Updating the local flag lets the next tap send the unfollow request
                            // without refetching; the tab counts stay as they are until the next
                            // resume.
                            isFollowed = true;
                            mFollowBtn.setText("已关注");
                            mFollowBtn.setTextColor(getResources().getColor(R.color.white));
                            mFollowBtn.setBackgroundResource(R.drawable.login_btn);
                        }
                    });

        } else {
            Type type = new TypeToken<BaseModel<Void>>() {
            }.getType();

            // Same request shape as the follow call, sent to the unfollow endpoint with the same
            // follow_id.
            OkGo.<BaseModel<Void>>post("https://www.backend.example/user/desFollow.do")
                    .headers("token", SpUtils.getString("token"))
                    .params("follow_id", userId)
                    .converter(new JsonConvert<BaseModel<Void>>(type))
                    .adapt(new ObservableBody<BaseModel<Void>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorHandlingObserver<BaseModel<Void>>() {
                        @Override
                        public void onNext(@NonNull BaseModel<Void> voidBaseModel) {
                            onUnfollowSuccess(voidBaseModel);
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            addDisposable(d);
                        }

                        public void onUnfollowSuccess(@NonNull BaseModel<Void> voidBaseModel) {
                            ToastUtils.show("取消关注成功");
                            // Restores the unfollowed style so the next tap sends a follow request
                            // again.
                            isFollowed = false;
                            mFollowBtn.setText("关注");
                            mFollowBtn.setTextColor(getResources().getColor(R.color.purple));
                            mFollowBtn.setBackgroundResource(R.drawable.follow_btn);
                        }
                    });
        }
    }

    public void setTabTitle(int index, String title) {
        // Assumes a tab exists at index, which holds only after setupWithViewPager has run on the
        // first load.
        mPersonalDetailTab.getTabAt(index).setText(title);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request registered through addDisposable so no callback touches views
        // after destruction.
        disposeAll();
    }

    @OnClick(R.id.personal_detail_avatar)
    public void personalAvatar() {
        // Opens the full-screen viewer with a one-item list at position 0; skipped when avatarUrl
        // is empty or not a valid URL, as before the first load.
        if (!TextUtils.isEmpty(avatarUrl) && StringUtil.isValidUrl(avatarUrl)) {
            ArrayList<ImageItem> images = new ArrayList<>();
            ImageItem image = new ImageItem();
            image.path = avatarUrl;
            images.add(image);
            Intent intent = new Intent(context, ImageDetailActivity.class);
            intent.putExtra("data", images);
            intent.putExtra("position", 0);
            startActivity(intent);
        }
    }
}
