/*
 * Holds pagination state for list requests: limit, offset, totals and page numbers. getNew resets
 * to the first page and marks a fresh load, while getMore marks an appended load.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

public class Page implements Serializable {
    public static final int DEFAULT_LIMIT = 20;
    public int mLimit = DEFAULT_LIMIT;
    public int mOffset = 0;
    public int mTotal;
    public int mCount;
    public int mCurrentPage;
    public int mPageCount;
    public int mPrevPage;
    public int mNextPage;
    public int mIdMin;
    public int mIdMax;
    public boolean isMore = true;

    public boolean hasMore() {
        // Example: total 45, limit 20, current 1 and next 2 give true. Right after refresh,
        // current equals next, so the result is false.
        return mTotal > mLimit && mCurrentPage < mNextPage;
    }

    public void refresh() {
        mTotal = 0;
        mCount = 0;
        mLimit = DEFAULT_LIMIT;
        mPageCount = 1;
        mCurrentPage = 1;
        mPrevPage = 1;
        mNextPage = 1;
    }

    public void getNew() {
        isMore = false;
        refresh();
    }

    public void getMore() {
        isMore = true;
    }
}
