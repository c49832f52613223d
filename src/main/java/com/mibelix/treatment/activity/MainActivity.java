/*
 * Runs the main tab screen: five bound radio buttons either swap one of four lazily created
 * fragments into R.id.main_contain or open another activity. fragments keeps one instance per tab
 * (0 community, 1 shop, 2 discover, 3 mine) and currentFragment the shown one, so switching hides
 * and shows instead of recreating. On creation it selects the community tab, then tries a silent
 * login with the stored mobile and password. It also handles a double back press to exit and sends
 * some results and new intents to the shop tab.
 */
package com.mibelix.treatment.activity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.ErrorHandlingObserver;
import com.mibelix.treatment.activity.login.WelcomeActivity;
import com.mibelix.treatment.util.SpUtils;
import com.mibelix.treatment.util.ToastUtils;
import com.mibelix.treatment.model.callback.BaseModel;
import com.mibelix.treatment.model.callback.JsonConvert;
import com.mibelix.treatment.model.entity.RegisterEntity;
import com.mibelix.treatment.view.fragment.CommunityFragment;
import com.mibelix.treatment.view.fragment.DiscoverFragment;
import com.mibelix.treatment.view.fragment.MineFragment;
import com.mibelix.treatment.view.fragment.ShopFragment;
import com.mibelix.treatment.zxing.android.CaptureActivity;

import java.lang.reflect.Type;

public class MainActivity extends BaseActivity {
    private Fragment[] fragments;
    /**
     * Null until the first switchFragment call, which is then the only case that adds without
     * hiding anything.
     */
    private Fragment currentFragment;

    @BindView(R.id.community)
    RadioButton mCommunity;
    @BindView(R.id.scan)
    RadioButton mScan;
    @BindView(R.id.selection)
    RadioButton mShop;
    @BindView(R.id.discover)
    RadioButton mDiscover;
    @BindView(R.id.mine)
    RadioButton mMine;
    private long lastBackPressTime;
    /**
     * Milliseconds in which a second back press exits; presses at t and t+1500 exit, at t and
     * t+2500 only show the toast again.
     */
    private long backPressInterval = 2000;

    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allocated before the click below, since performClick runs onViewClicked, which reads and
        // fills this array.
        fragments = new Fragment[4];
        //默认跳转到社区
        mCommunity.performClick();
        autoLogin();
    }

    /**
     * 验证身份信息
     */
    private void autoLogin() {
        String mobile = SpUtils.getString("mobile");
        String password = SpUtils.getString("password");
        // Missing or empty credentials, or an existing session per isLoggedIn, end the attempt
        // without sending a request.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            return;
        }
        if (isLoggedIn()) {
            return;
        }

        // TypeToken keeps the generic type BaseModel<RegisterEntity> at runtime so JsonConvert can
        // parse into it; a plain class literal would lose the type argument.
        Type type = new TypeToken<BaseModel<RegisterEntity>>() {
        }.getType();
        PostRequest<BaseModel<RegisterEntity>> request = OkGo.<BaseModel<RegisterEntity>>post("https://www.service-host.example/user/login.do")
                .headers("token", SpUtils.getString("token"))
                .params("mobile", mobile)
                .params("password", password);
        // Network work runs on the io scheduler and results arrive on the main thread, which the
        // toast in map and the UI calls in onNext need.
        request.converter(new JsonConvert<BaseModel<RegisterEntity>>(type))
                .adapt(new ObservableBody<BaseModel<RegisterEntity>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseModel<RegisterEntity>, RegisterEntity>() {
                    @Override
                    public RegisterEntity apply(@NonNull BaseModel<RegisterEntity> registerEntityBaseModel) throws Exception {
                        ToastUtils.show(registerEntityBaseModel.message);
                        return registerEntityBaseModel.data.comeback;
                    }
                })
                .subscribe(new ErrorHandlingObserver<RegisterEntity>() {
                    @Override
                    public void onNext(@NonNull RegisterEntity registerEntity) {
                        // Stores the entity under register and sets the loggedIn flag before
                        // exitApp and the relaunch, so the flag is already set when the new
                        // MainActivity runs autoLogin.
                        SpUtils.putObject("register", registerEntity);
                        TreatmentApplication.loggedIn = true;
                        exitApp();
                        openActivity(MainActivity.class);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        addDisposable(disposable);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clicks the tab of the current fragment again; for mine this re-checks isLoggedIn and
        // sends the user to WelcomeActivity if the session is gone.
        if (currentFragment instanceof CommunityFragment) {
            mCommunity.performClick();
        }
        if (currentFragment instanceof MineFragment) {
            mMine.performClick();
        }
        if (currentFragment instanceof DiscoverFragment) {
            mDiscover.performClick();
        }
        if (currentFragment instanceof ShopFragment) {
            mShop.performClick();
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > backPressInterval) {
            ToastUtils.showTextRes(R.string.exitToast);
            lastBackPressTime = currentTime;
        } else {  //真正的退出应用
            // Finishes this activity and then ends the app process by its own pid.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Hides the current fragment and adds fragment to viewID, tagged with its class name, on first
     * use, or shows it if already added; the very first call only adds, and passing the current
     * fragment commits an empty transaction. commitAllowingStateLoss lets this run after state has
     * been saved, e.g. from onResume or onNewIntent.
     */
    protected void switchFragment(int viewID, Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (currentFragment != null) {
            if (currentFragment != fragment) {
                if (!fragment.isAdded()) {
                    fragmentTransaction.hide(currentFragment).add(viewID, fragment, fragment.getClass().getName());
                } else {
                    fragmentTransaction.hide(currentFragment).show(fragment);
                }
            }
        } else {
            fragmentTransaction.add(viewID, fragment, fragment.getClass().getName());
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @OnClick({R.id.community, R.id.scan, R.id.discover, R.id.mine, R.id.selection})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.community:
                if (fragments[0] == null) {
                    fragments[0] = CommunityFragment.newInstance();
                }
                switchFragment(R.id.main_contain, fragments[0]);
                break;
            case R.id.discover:
                if (fragments[2] == null) {
                    fragments[2] = DiscoverFragment.newInstance();
                }
                switchFragment(R.id.main_contain, fragments[2]);
                break;
            case R.id.mine:
                // Mine is gated by login: without a session it opens WelcomeActivity and leaves
                // currentFragment unchanged.
                if (isLoggedIn()) {
                    if (fragments[3] == null) {
                        fragments[3] = MineFragment.newInstance();
                    }
                    switchFragment(R.id.main_contain, fragments[3]);
                } else {
                    openActivity(WelcomeActivity.class);
                    ToastUtils.show("请先登录");
                }
                break;
            case R.id.scan:
                // Scan never changes tabs; it only opens CaptureActivity.
                openActivity(CaptureActivity.class);
                break;
            case R.id.selection:
                if (fragments[1] == null) {
                    fragments[1] = ShopFragment.newInstance();
                }
                switchFragment(R.id.main_contain, fragments[1]);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 20 is passed on, and only to the shop fragment in slot 1 once it exists.
        if (resultCode == 20) {
            if (fragments[1] != null) {
                fragments[1].onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A data extra of 1 selects the shop tab; a missing extra reads as 0 and does nothing.
        int data = intent.getIntExtra("data", 0);
        switch (data) {
            case 1:
                mShop.performClick();
                break;
        }
    }
}
