/*
 * Shows the exchange records in four swipeable tabs, each backed by its own
 * ExchangeRecordFragment, with a back arrow in the status bar.
 */
package com.mibelix.treatment.activity.shop;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.mibelix.treatment.R;
import com.mibelix.treatment.base.BaseActivity;
import com.mibelix.treatment.view.fragment.ExchangeRecordFragment;

import java.util.ArrayList;

/**
 * Description: 兑换记录(shop的二级界面)
 */
public class ExchangeRecordActivity extends BaseActivity {

	@BindView(R.id.exchange_record_tl) SlidingTabLayout mTabLayout;
	@BindView(R.id.exchange_record_vp) ViewPager mViewPager;

	/**
	 * The titles match the fragments by index, so both lists must keep the same length and order.
	 */
	private String[] tabTitles = { "全部", "待发货", "待收货", "已收货" };
	private ArrayList<Fragment> fragments = new ArrayList<>();

	public ExchangeRecordActivity() {
		super(R.layout.activity_exchange_record);
	}

	@Override protected void initStatusBar() {
		super.initStatusBar();
		showStatusView(R.string.exchange_record, R.color.light_purple, R.color.white);
		statusView.setLeftIcon(R.drawable.back_ic, new View.OnClickListener() {
			@Override public void onClick(View v) {
				finishWithSlideOut();
			}
		});
	}

	@Override protected void initViews() {
		super.initViews();
		// Each fragment gets the argument for the tab at the same index; the order of these calls
		// must match tabTitles.
		fragments.add(ExchangeRecordFragment.newInstance(-1));
		fragments.add(ExchangeRecordFragment.newInstance(0));
		fragments.add(ExchangeRecordFragment.newInstance(1));
		fragments.add(ExchangeRecordFragment.newInstance(2));
		// Links the tab strip to the pager and supplies the titles and fragment pages in one call.
		mTabLayout.setViewPager(mViewPager, tabTitles, ExchangeRecordActivity.this, fragments);
	}
}
