/*
 * A base list adapter that keeps the rows to display in mList, and subclasses supply only getView.
 * Each add goes through processLimit, which can trim the list to a maximum size. Single items and
 * plain lists can instead be routed through a scroll buffer. When buffering is on and the status
 * is not Normal, new data waits in mBufferList. Calling setScorllStatus with Normal moves that
 * data into mList. Every notifyDataSetChanged call is wrapped by the optional before and end
 * listener callbacks.
 */
package com.garretra.kshare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    public Activity mContext;
    protected LayoutInflater mInflater;
    protected List<T> mBufferList;//Scroll时前端用于缓存数据的List
    private OnNotifyDataSetChangedListener mNotifyListener = null;

    public static final int DEFAULT_MAX = 100;
    private int mMax = 100;
    private boolean isLimit = false;
    private boolean keepHead = false;
    /**
     * Trimming only happens on the next add, refresh or status change, not here. With keepHead
     * true the first max items survive; with false the last max items survive.
     */
    public void setLimit(int max, boolean keepHead) {
        this.isLimit = true;
        this.mMax = max;
        this.keepHead = keepHead;
    }

    public void setOnNotifyDataSetChangedListener(
            OnNotifyDataSetChangedListener listener) {
        mNotifyListener = listener;
    }

    public interface OnNotifyDataSetChangedListener {
        void onNotifyDataSetChangedBefore();
        void onNotifyDataSetChangedEnd();
    }

    public ArrayListAdapter(Activity c) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }

    protected List<T> mList = new ArrayList<T>();

    public List<T> getList() {
        return mList;
    }

    public T getLastData() {
        return mList != null && mList.size() > 0 ? mList.get(mList.size() - 1) : null;
    }

    public void replaceLastData(T t) {
        if(mList != null){
            mList.set(mList.size() - 1, t);
            notifyDataSetChanged();
        }
    }


    /**
     * Does not notify, so the view keeps showing stale rows until notifyDataSetChanged is called.
     */
    public void clearItem() {
        mList.clear();
    }

    /**
     * A null list is ignored, while an empty list clears every row and notifies.
     */
    public void refreshUI(List<T> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            processLimit();
            notifyDataSetChanged();
        }
    }

    protected int getMax(){
        return mMax;
    }

    /**
     * The list is cut only when its size exceeds the maximum. For example, with max 100, 130 items
     * and keepHead false, indices 0 to 29 are removed, leaving the newest 100. It notifies on its
     * own when it trims, so callers that also notify trigger a second refresh.
     */
    private void processLimit(){
        if(isLimit){
            int max = getMax();
            if(mList.size() > max){
                if(keepHead == true){
                    mList.subList(mMax, mList.size()).clear();
                }else{
                    mList.subList(0, mList.size() - mMax).clear();
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Inserts at the given index directly, skipping the scroll buffer; the index must lie between
     * 0 and the current size.
     */
    public void addItem(int index,T item, boolean isrefresh) {
        if (item != null) {
            mList.add(index,item);
            processLimit();
        }

        if (isrefresh) {
            notifyDataSetChanged();
        }
    }
    /**
     * An empty or null list is ignored entirely, and it does not notify; this overload also skips
     * the scroll buffer.
     */
    public void addItem(List<T> list, boolean isrefresh) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            processLimit();
            if (isrefresh) {
                notifyDataSetChanged();
            }
        }
    }

    public void addItem(T item, boolean isrefresh) {
        if (item != null) {
            // A true result means the item was either already added or buffered, so it must not be
            // added again here.
            if(!processScorllBuffer(null, item)){
                mList.add(item);
            }
            processLimit();
        }

        if (isrefresh) {
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item, boolean isrefresh) {
        if (item != null) {
            mList.remove(item);
        }

        if (isrefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies even for an empty list; only null returns without a refresh.
     */
    public void addItem(List<T> list) {
        if(list == null) {
            return ;
        }
        if (list.size() > 0) {
            if(!processScorllBuffer(list, null)){
                mList.addAll(list);
            }
            processLimit();
        }
        notifyDataSetChanged();
    }

    public void addItem(int index,List<T> list) {
        if(list == null) {
            return ;
        }
        if (list.size() > 0) {
            mList.addAll(index,list);
            processLimit();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true whenever buffering is enabled, in every status, meaning the data has been
     * handled. In Normal it first flushes earlier buffered rows, then appends the new ones, so
     * their order is kept.
     */
    private boolean processScorllBuffer(List<T> list, T item) {
        if (useBufferForScorll) {
            if (mBufferList == null) {
                mBufferList = new ArrayList<T>();
            }
            switch (mScorllStatus) {
                case Normal:/*数据全部、直接加载到用于显示的List*/
                    if (mBufferList.size() > 0) {
                        mList.addAll(mBufferList);
                        mBufferList.clear();
                    }
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                    }
                    if (item != null) {
                        mList.add(item);
                    }
                    notifyDataSetChanged();
                    break;
                // While scrolling, data is only parked and nothing is notified, so visible rows
                // stay still until the status returns to Normal.
                case Scorlling:
                case ScorllStep:
                    if (list != null && list.size() > 0) {
                        mBufferList.addAll(list);
                    }
                    if (item != null) {
                        mBufferList.add(item);
                    }
                    break;
            }
            return true;
        }

        return false;
    }

    public int getItemNum() {
        return mList != null ? mList.size() : 0;
    }

    private int mOffset = 1;

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public enum ScorllStatus {
        Normal, Scorlling, ScorllStep
    }

    private boolean useBufferForScorll = false;
    private ScorllStatus mScorllStatus = ScorllStatus.Normal;

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mList == null) {
            return null;
        }
        // Positions past the end yield null instead of throwing.
        return (position < mList.size()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public void notifyDataSetChanged() {
        if (mNotifyListener != null) {
            mNotifyListener.onNotifyDataSetChangedBefore();
        }
        super.notifyDataSetChanged();
        if (mNotifyListener != null) {
            mNotifyListener.onNotifyDataSetChangedEnd();
        }
    }

    public void setUseBufferForScorll(boolean isUseBufferForScorll) {
        useBufferForScorll = isUseBufferForScorll;
    }

    /**
     * Passing null data flushes the buffer when the new status is Normal and does nothing while
     * scrolling; the limit is then applied to the result.
     */
    public void setScorllStatus(ScorllStatus status) {
        mScorllStatus = status;

        processScorllBuffer(null, null);
        processLimit();
    }
}
