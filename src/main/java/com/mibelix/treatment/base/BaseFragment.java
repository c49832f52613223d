/*
 * Shared base for fragments, built for pager pages that load lazily. onCreateView inflates the
 * layout, binds it and calls initViews. The visible work then waits for two things, the view
 * existing (onViewCreated) and the page being visible (setUserVisibleHint), and whichever comes
 * second calls becomeVisible. The loaded flag limits loadDataOnce to once per view. onDestroyView
 * resets both flags, drops the title bar and disposes subscriptions, so a re-created view loads
 * again.
 */
package com.mibelix.treatment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mibelix.treatment.TreatmentApplication;

import butterknife.ButterKnife;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Fragment 基类。
 * onCreateView 依次：加载 getLayoutId() 布局、bindViews(根 View)、initViews()。
 * 页面第一次对用户可见时调用 loadDataOnce()（懒加载，View 重建后再次调用），每次变为可见时调用 onVisible()。
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    /**
     * The title bar; set by showStatusView.
     */
    protected StatusView statusView;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts as the inflated layout; showStatusView replaces it with the wrapper that holds the
     * bar.
     */
    private View rootView;
    /**
     * True from onViewCreated until onDestroyView.
     */
    private boolean viewCreated;
    /**
     * Set once loadDataOnce has run for the current view.
     */
    private boolean loaded;

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building views in showStatusView; it is null before the fragment is attached.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews(rootView);
        initViews();
        // rootView is read after initViews, so a wrapper set by showStatusView inside initViews
        // becomes the fragment's view; calling showStatusView after this return no longer changes
        // what is displayed.
        return rootView;
    }

    /**
     * Binds the @BindView fields to the views in root.
     */
    protected void bindViews(View root) {
        ButterKnife.bind(this, root);
    }

    protected void initViews() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // The hint defaults to true, so a fragment shown outside a pager loads as soon as its view
        // exists; a pager page made visible before its view existed also loads here.
        if (getUserVisibleHint()) {
            becomeVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists is skipped here and picked up by
        // onViewCreated.
        if (isVisibleToUser && viewCreated) {
            becomeVisible();
        }
    }

    private void becomeVisible() {
        if (!loaded) {
            // When the user returns to a page that has already loaded, loadDataOnce is skipped but
            // onVisible still runs.
            loaded = true;
            loadDataOnce();
        }
        onVisible();
    }

    /**
     * Called the first time the page is visible with its views created.
     */
    protected void loadDataOnce() {
    }

    /**
     * Called each time the page becomes visible with its views created.
     */
    protected void onVisible() {
    }

    /**
     * Puts the title bar above root (the layout passed to bindViews) the first time, and sets its
     * title and colours.
     */
    public void showStatusView(@StringRes int titleId, View root, @ColorRes int bgColorId, @ColorRes int textColorId) {
        if (statusView == null) {
            statusView = new StatusView(context);
            LinearLayout wrapper = new LinearLayout(context);
            wrapper.setOrientation(LinearLayout.VERTICAL);
            if (root.getLayoutParams() != null) {
                // The wrapper takes root's layout params, if it has any, so it fits the container
                // the way root would have.
                wrapper.setLayoutParams(root.getLayoutParams());
            }
            wrapper.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1 makes the layout fill the space under the bar.
            wrapper.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            rootView = wrapper;
        }
        statusView.show(getString(titleId), bgColorId, textColorId);
    }

    public boolean isLoggedIn() {
        return TreatmentApplication.loggedIn;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void disposeAll() {
        disposables.clear();
    }

    /**
     * The requests of a view end with it; a new view loads its data again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        loaded = false;
        // Cleared so the next view gets a new bar; the old bar belongs to the destroyed view
        // hierarchy.
        statusView = null;
        disposeAll();
    }
}
