/*
 * Shows a messages screen with three tabs. initStatusBar sets up the header, fills the fragment
 * and title lists through populateTabs, and hands both lists to a TabPagerAdapter on the
 * ViewPager. The TabLayout then follows the pager, and the first page is selected at start.
 */
package com.mibelix.treatment.activity.login;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.base.TabPagerAdapter;
import com.mibelix.treatment.view.fragment.AnnounceFragment;
import com.mibelix.treatment.view.fragment.CommentFragment;
import com.mibelix.treatment.view.fragment.NoticeFragment;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity {

    @BindView(R.id.msgs_tl)
    TabLayout mMsgTl;
    @BindView(R.id.msgs_vp)
    ViewPager mMsgVp;

    /**
     * Parallel to fragments: the title at index i belongs to the fragment at index i.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public MsgActivity() {
        super(R.layout.activity_msgs);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        showStatusView(R.string.msgs, R.color.light_purple, R.color.white);
        statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlideOut();
            }
        });
        // populateTabs only appends, so it must run exactly once, before the adapter is built from
        // the filled lists.
        populateTabs(fragments, titles);
        TabPagerAdapter viewPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
        mMsgVp.setAdapter(viewPagerAdapter);
        mMsgVp.setCurrentItem(0);
        mMsgTl.setupWithViewPager(mMsgVp);
    }

    /**
     * Adds AnnounceFragment, CommentFragment and NoticeFragment, with their titles in the same
     * order, so each index pairs a page with its label.
     */
    public void populateTabs(List<Fragment> fragments, List<String> titles) {

        fragments.add(AnnounceFragment.newInstance("announce"));
        fragments.add(CommentFragment.newInstance("comment"));
        fragments.add(NoticeFragment.newInstance("notice"));

        titles.add("公告");
        titles.add("评论");
        titles.add("通知");
    }
}
