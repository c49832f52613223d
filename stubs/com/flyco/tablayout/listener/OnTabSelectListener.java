// Stand-in for FlycoTabLayout's OnTabSelectListener: a tab was chosen, or the current tab was tapped again.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
