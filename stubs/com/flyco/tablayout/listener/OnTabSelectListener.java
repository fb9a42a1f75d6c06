// Stand-in for FlycoTabLayout 2.1 (com.flyco, not served on Maven Central): only what the app calls.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
