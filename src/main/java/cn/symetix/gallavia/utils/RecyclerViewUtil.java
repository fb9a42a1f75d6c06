/*
 * Estimates how far a RecyclerView with a LinearLayoutManager has scrolled, from its first visible
 * item and header heights kept in MyZoneFragmentNew2.headerHeightArray.
 */
package cn.symetix.gallavia.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.symetix.gallavia.zone.MyZoneFragmentNew2;

public class RecyclerViewUtil {
    public static int getRecycleViewScrollY(RecyclerView recyclerView) {
        int height = 0;
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            View itemView = layoutManager.findViewByPosition(firstVisibleItemPosition);//滑动时获取第一可见项
            // At position 0, stores item 0's height in slot 0 of the shared header array. A
            // position of -1 (nothing visible) fails the array access and returns 0.
            if (firstVisibleItemPosition < 1) {
                //在item数组中保存第一项的item的高度
                View firstItem = layoutManager.findViewByPosition(firstVisibleItemPosition);
                MyZoneFragmentNew2.headerHeightArray[firstVisibleItemPosition] = firstItem.getHeight();
            }
            int itemHeight = itemView.getHeight();
            //获取滑动的y轴距离
            if (firstVisibleItemPosition == 0) {
                //如果是getTop()的值就是正值,则条目上划的距离就是这两个的差值
                height = firstVisibleItemPosition * itemHeight - itemView.getTop();
            } else {
                // Past position 0, adds up every stored header height. Position 3, item height
                // 200, top -50 and header sum 400 give 600 + 50 + 400 = 1050.
                int top = 0;
                for (int i = 0; i < MyZoneFragmentNew2.headerHeightArray.length; i++) {
                    top += MyZoneFragmentNew2.headerHeightArray[i];
                }
                //如果不是第一个则加上头部高度之和,就是上滑的距离
                height = firstVisibleItemPosition * itemHeight - itemView.getTop() + top;
            }
        } catch (Exception e) {

        }
        return height;
    }
}
