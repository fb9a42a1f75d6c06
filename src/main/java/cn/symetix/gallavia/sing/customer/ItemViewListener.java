package cn.symetix.gallavia.sing.customer;

import android.view.View;

/** Told which page view (and its position) became the current one of a pager. */
public interface ItemViewListener {
    void onItemViewChanged(View view, int position);
}
