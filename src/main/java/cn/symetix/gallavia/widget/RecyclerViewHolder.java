/*
 * Wraps one RecyclerView item view and lets callers reach its child views by resource id. Each
 * lookup is cached in a sparse array, so findViewById runs once per found id for this holder. The
 * two static get methods build a holder either by inflating a layout or from an existing view.
 * Every setter resolves its view through getView and returns the holder, so calls can be chained.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的ViewHolder
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Lazily filled cache from view id to child view, owned by this holder and never cleared.
     */
    private SparseArray<View> mViews;
    private View mConvertView;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
        mViews = new SparseArray<>();
    }

    public static RecyclerViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // Passing the parent with attachToRoot false lets the inflater apply the parent's layout
        // params while RecyclerView stays in charge of attaching the view.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    public static RecyclerViewHolder get(View view) {
        return new RecyclerViewHolder(view);
    }

    /**
     *
     * @param viewId  需要获取的view的ID，如果为0，则直接返回根View
     * @param <T>     泛型参数
     * @return        获取的View
     */
    public <T extends View> T getView(int viewId) {
        // The cast to T is unchecked, so asking for the wrong view type fails with
        // ClassCastException where the caller assigns the result.
        if (viewId == 0) {
            return (T) mConvertView;
        }
        View view = mViews.get(viewId);
        // An id missing from the layout caches null, and null reads as a miss here, so each later
        // call searches the tree again.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置 TextView 的文本
     */
    public RecyclerViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }


    /**
     * 设置 ImageView的资源
     */
    public RecyclerViewHolder setImageResource(int viewId, int resourceId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resourceId);
        return this;
    }


    /**
     * 为特定的View设置点击事件
     */
    public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置 view 是否显示
     */
    public RecyclerViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // GONE removes the view from layout, unlike the INVISIBLE used by setInVisible, which
        // keeps its space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 设置 View 是否隐藏
     */
    public RecyclerViewHolder setInVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // The flag reads the opposite way to setVisible: true hides the view while keeping its
        // space, and false shows it.
        view.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        return this;
    }

    /**
     * 判断 view 是否显示
     */
    public boolean isVisible(int viewId) {
        View view = getView(viewId);
        // Both INVISIBLE and GONE count as not visible.
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置 view 的字体颜色
     */
    public RecyclerViewHolder setColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * 设置 view 是否可用
     */
    public RecyclerViewHolder setEnabled(int viewId, boolean enable) {
        View view = getView(viewId);
        view.setEnabled(enable);
        return this;
    }

    /**
     * 设置 view 的背景颜色
     */
    public RecyclerViewHolder setBackground(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public View getRootView() {
        return mConvertView;
    }
}
