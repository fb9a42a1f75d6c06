/*
 * Callbacks a paged list uses to enter pages, leave them and read the current index.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.view.View;

public interface OnPageChangeListener {
    void onPageEnter(int position, final View target);
    void leaveHolder(int position);
    int getCurrentPosition();
}
