/*
 * Shared base for the app's activities. onCreate registers the page in ActivityStack, sets the
 * layout the subclass gave its constructor, binds views and then calls the three hooks in a fixed
 * order. onDestroy undoes this in reverse: it closes the dialog, disposes subscriptions and then
 * removes the page from the stack. In between, the class offers a title bar that it inserts into
 * the content view, navigation that always animates, one reusable progress dialog, and a few input
 * checks.
 */
package com.mibelix.treatment.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mibelix.treatment.R;
import com.mibelix.treatment.TreatmentApplication;
import com.mibelix.treatment.util.ActivityStack;
import com.mibelix.treatment.util.PhoneUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

import butterknife.ButterKnife;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Activity 基类。
 * onCreate 依次：setContentView(布局)、ButterKnife 绑定、initStatusBar()、initViews()、setupViews()。
 * 所有 startActivity* 方法进入新页面时都从右侧滑入；传入的数据放在 extra "data" 中。
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null before then; it is useful inside anonymous listeners,
     * where this means the listener.
     */
    protected Context context;
    /**
     * The title bar; set by showStatusView.
     */
    protected StatusView statusView;

    /**
     * Passed up by each subclass's no-argument constructor and inflated in onCreate.
     */
    private final int layoutId;
    /**
     * Holds the subscriptions registered through addDisposable until disposeAll or onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One dialog serves showProgressDialog and showSubmitDialog, so dismissProgressDialog closes either.
     */
    private ProgressDialog progressDialog;

    public BaseActivity(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Paired with popActivity in onDestroy; exitApp finishes every page pushed here.
        ActivityStack.pushActivity(this);
        setContentView(layoutId);
        // Binding must come after setContentView, because the @BindView fields are looked up in
        // the content view, and before the hooks that use those fields.
        ButterKnife.bind(this);
        // initStatusBar may wrap the content in a title bar; initViews and setupViews then run
        // with the views already bound.
        initStatusBar();
        initViews();
        setupViews();
    }

    protected void initStatusBar() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    public void showStatusView(@StringRes int titleId, @ColorRes int bgColorId, @ColorRes int textColorId) {
        showStatusView(getString(titleId), bgColorId, textColorId);
    }

    /**
     * Puts the title bar above the layout (the first time) and sets its title and colours.
     */
    public void showStatusView(String title, @ColorRes int bgColorId, @ColorRes int textColorId) {
        if (statusView == null) {
            statusView = new StatusView(this);
            ViewGroup content = findViewById(android.R.id.content);
            // The layout set by setContentView is the single child of android.R.id.content; it is
            // moved, not re-inflated, so the bound fields still point at live views.
            View layout = content.getChildAt(0);
            content.removeView(layout);
            LinearLayout wrapper = new LinearLayout(this);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1 lets the layout fill whatever height the bar leaves.
            wrapper.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            content.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Later calls reuse the same bar and only change its title and colours.
        statusView.show(title, bgColorId, textColorId);
    }

    public void openActivity(Class<?> clazz) {
        // -1 means a plain start with no result expected (see startWithSlideIn).
        startWithSlideIn(new Intent(this, clazz), -1);
    }

    public void startActivityWithData(Class<?> clazz, boolean data) {
        // Each overload puts its value under "data", so the target reads it with the matching
        // getter, e.g. getBooleanExtra("data", false).
        startWithSlideIn(new Intent(this, clazz).putExtra("data", data), -1);
    }

    public void startActivityWithData(Class<?> clazz, int data) {
        startWithSlideIn(new Intent(this, clazz).putExtra("data", data), -1);
    }

    public void startActivityWithData(Class<?> clazz, Serializable data) {
        startWithSlideIn(new Intent(this, clazz).putExtra("data", data), -1);
    }

    public void startActivityWithDataForResult(Class<?> clazz, boolean data, int requestCode) {
        startWithSlideIn(new Intent(this, clazz).putExtra("data", data), requestCode);
    }

    public void startActivityWithDataForResult(Class<?> clazz, Serializable data, int requestCode) {
        startWithSlideIn(new Intent(this, clazz).putExtra("data", data), requestCode);
    }

    public void startActivityWithRequestCode(Class<?> clazz, int requestCode) {
        startWithSlideIn(new Intent(this, clazz), requestCode);
    }

    /**
     * A negative requestCode starts without waiting for a result.
     */
    private void startWithSlideIn(Intent intent, int requestCode) {
        if (requestCode < 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
        // Called right after the start so it applies to this transition: the new page enters from
        // the right while this one leaves to the left.
        overridePendingTransition(R.anim.anim_right_enter, R.anim.anim_left_exit);
    }

    /**
     * Finishes; this page slides out to the left while the page below fades in.
     */
    public void finishWithSlideOut() {
        finish();
        overridePendingTransition(R.anim.alpha_enter, R.anim.anim_left_exit);
    }

    public void finishWithFade() {
        finish();
        // Both pages cross-fade instead of sliding.
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    /**
     * Finishes every open page (util.ActivityStack).
     */
    public void exitApp() {
        ActivityStack.finishAllActivities();
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            // Created once per activity and reused; calling again while it is showing only changes
            // the message.
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showSubmitDialog() {
        showProgressDialog("提交中...");
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so callers may call
        // it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Disposes every subscription added so far; later ones can still be added.
     */
    public void disposeAll() {
        disposables.clear();
    }

    /**
     * Reads the flag a login sets (TreatmentApplication.loggedIn).
     */
    public boolean isLoggedIn() {
        return TreatmentApplication.loggedIn;
    }

    public boolean isValidPhone(String phone) {
        return PhoneUtils.isMobile(phone);
    }

    /**
     * True for one or more digits, e.g. "250"; false for "", "-1" or "2.5".
     */
    public boolean isNumeric(String text) {
        // A null returns false instead of throwing, and Pattern.matches needs the whole string to
        // match, so "12a" is false.
        return text != null && Pattern.matches("[0-9]+", text);
    }

    @Override
    protected void onDestroy() {
        // The dialog closes before the window goes away, and disposing keeps pending callbacks
        // from reaching this finished page.
        dismissProgressDialog();
        disposeAll();
        // Removed from the stack before super.onDestroy runs.
        ActivityStack.popActivity(this);
        super.onDestroy();
    }
}
