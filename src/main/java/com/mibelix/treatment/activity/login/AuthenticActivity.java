/*
 * Shows two tabs in a sliding tab layout over a ViewPager, each backed by its own authentication
 * fragment. The back icon closes the screen.
 */
package com.mibelix.treatment.activity.login;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.view.fragment.AgencyAuthenticFragment;
import com.mibelix.treatment.view.fragment.SalesmanAuthenticFragment;

import java.util.ArrayList;

public class AuthenticActivity extends BaseActivity {
    @BindView(R.id.exchange_record_tl)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.exchange_record_vp)
    ViewPager mViewPager;
    /**
     * The tab labels map to the fragments by index, so this order must match the order of the add
     * calls in initViews.
     */
    private String[] tabTitles = {"业务员","经销商"};
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public AuthenticActivity() {
        super(R.layout.activity_auth);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.auth, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSlideOut();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Fragments are appended on every call, so initViews must run only once per instance, or
        // the list grows beyond the two titles.
        fragments.add(SalesmanAuthenticFragment.newInstance());
        fragments.add(AgencyAuthenticFragment.newInstance());
        mTabLayout.setViewPager(mViewPager, tabTitles, this, fragments);
    }
}
