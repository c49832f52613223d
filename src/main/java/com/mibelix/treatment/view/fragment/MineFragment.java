/*
 * Shows the signed-in user's profile page. Name, introduction and avatar come from the "register"
 * object in SpUtils, and the article, follow and fan counts are fetched from the server each time
 * the fragment resumes while not hidden. Clicks on the menu rows are routed by view id through
 * onViewClicked to the host activity, which must be a BaseActivity. The cached user field links
 * the two parts: the article, follow and fans rows do nothing until onResume has found a stored
 * user.
 */
package com.mibelix.treatment.view.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.activity.login.CollectsActivity;
import com.mibelix.treatment.activity.login.IntegrationActivity;
import com.mibelix.treatment.activity.login.MsgActivity;
import com.mibelix.treatment.activity.login.PersonalDataActivity;
import com.mibelix.treatment.activity.login.PersonalDetailActivity;
import com.mibelix.treatment.activity.login.PicturesActivity;
import com.mibelix.treatment.activity.setting.CustomerServiceActivity;
import com.mibelix.treatment.activity.setting.SettingActivity;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.BaseFragment;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.util.ImageLoaderUtils;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.PersonalTab;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.model.entity.SimpleUser;

import java.lang.reflect.Type;

public class MineFragment extends BaseFragment{


    /**
     * Set in onResume from stored preferences; it is null when nothing is stored under "register",
     * and then the profile-detail rows are disabled.
     */
    private RegisterEntity user;
    @BindView(R.id.avatar)
    ImageView mAvatar;
    @BindView(R.id.mine_name)
    TextView mMineName;
    @BindView(R.id.mine_short)
    TextView mMineShort;
    @BindView(R.id.mine_articles)
    TextView mMineArticles;
    @BindView(R.id.mine_follows)
    TextView mMineFollows;
    @BindView(R.id.mine_fans)
    TextView mMineFans;
    @BindView(R.id.customer_service_tv)
    TextView mCustomerTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    public static Fragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
       // The contact text is fixed and is set each time the views are bound.
       mCustomerTv.setText("客服电话:  0571-12345678\n工作时间:  周一至周五 9:30-17:00");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for a fragment hidden through a transaction; this check skips the
        // reload in that case.
        if (!isHidden()) {
           // Read again on every resume, so changes saved under "register" since the last resume
           // are shown.
           user = (RegisterEntity) SpUtils.getObject("register");
            if (user != null){
                mMineName.setText(user.getName());
                mMineShort.setText(user.getIntroduction());
            ImageLoaderUtils.loadAvatar(context,user.getHeadUrl(),mAvatar);
                Type simpleUserType = new TypeToken<BaseModel<SimpleUser>>(){}.getType();
               // The request needs the stored token header and the user's id, so the counts are
               // requested only when a user is stored.
               OkGo.<BaseModel<SimpleUser>>post("https://www.service-host.example/user/getSimpleUserInfo.do")
                       .headers("token",SpUtils.getString("token"))
                       .params("userid",user.getId())
                       .converter(new JsonConvert<BaseModel<SimpleUser>>(simpleUserType))
                       .adapt(new ObservableBody<BaseModel<SimpleUser>>())
                       .subscribeOn(Schedulers.io())
                       .map(new Function<BaseModel<SimpleUser>,SimpleUser>() {
                           @Override
                           public SimpleUser apply(@NonNull BaseModel<SimpleUser> baseModel) throws Exception {
                               // Unwraps the server envelope; a failure here goes to the
                               // observer's error handling.
                               return baseModel.data.comeback;
                           }
                       })
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new ErrorHandlingObserver<SimpleUser>() {
                           @Override
                           public void onNext(@NonNull SimpleUser simpleUser) {
                               // String.valueOf turns each count into text for setText.
                               mMineArticles.setText(String.valueOf(simpleUser.getArticlecount()));
                               mMineFollows.setText(String.valueOf(simpleUser.getFollowcount()));
                               mMineFans.setText(String.valueOf(simpleUser.getFanscount()));
                           }

                           @Override
                           public void onSubscribe(@NonNull Disposable d) {
                               // Passed to BaseFragment's addDisposable instead of being kept in
                               // this class.
                               addDisposable(d);
                           }
                       });
            }
        }
    }

    /**
     * One handler serves every menu row: the view id picks the destination, and every branch casts
     * the host activity to BaseActivity.
     */
    @OnClick({R.id.personal_data, R.id.collects, R.id.picture, R.id.msg
            , R.id.integration, R.id.article, R.id.follow, R.id.fans, R.id.setting,R.id.customer_service_rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.personal_data:
                ((BaseActivity)getActivity()).openActivity(PersonalDataActivity.class);
                break;
            case R.id.collects:
                ((BaseActivity)getActivity()).openActivity(CollectsActivity.class);
                break;
            case R.id.picture:
                ((BaseActivity)getActivity()).openActivity(PicturesActivity.class);
                break;
            case R.id.msg:
                ((BaseActivity)getActivity()).openActivity(MsgActivity.class);
                break;
            case R.id.customer_service_rl:
                ((BaseActivity)getActivity()).openActivity(CustomerServiceActivity.class);
                break;
            case R.id.integration:
                ((BaseActivity)getActivity()).openActivity(IntegrationActivity.class);
                break;
            // The article, follow and fans rows all open PersonalDetailActivity with a PersonalTab
            // whose index is 0, 1 or 2. For example, tapping fans sends tab 2 with the stored
            // user's id.
            case R.id.article:
                // Skipped while onResume has loaded no user, because the tab needs a user id.
                if (user == null) {
                    break;
                }
                PersonalTab articleTab = new PersonalTab();
                articleTab.setTab(0);
                articleTab.setUid(((RegisterEntity)SpUtils.getObject("register")).getId());
                ((BaseActivity)getActivity()).startActivityWithData(PersonalDetailActivity.class,articleTab);
                break;
            case R.id.follow:
                // Same guard as for articles; the follow tab also takes its id from the cached
                // user.
                if (user == null) {
                    break;
                }
                PersonalTab followTab = new PersonalTab();
                followTab.setTab(1);
                followTab.setUid(user.getId());
                ((BaseActivity)getActivity()).startActivityWithData(PersonalDetailActivity.class,followTab);
                break;
            case R.id.fans:
                // Same guard; the fans tab uses index 2 with the cached user's id.
                if (user == null) {
                    break;
                }
                PersonalTab fansTab = new PersonalTab();
                fansTab.setTab(2);
                fansTab.setUid(user.getId());
                ((BaseActivity)getActivity()).startActivityWithData(PersonalDetailActivity.class,fansTab);
                break;
            case R.id.setting:
                ((BaseActivity)getActivity()).openActivity(SettingActivity.class);
                break;
        }
    }
}
