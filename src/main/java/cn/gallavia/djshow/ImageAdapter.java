/*
 * Supplies one ImageView per drawable resource id to an AdapterView. getView reuses a recycled
 * ImageView when one is passed in and sets its image from the id at that position.
 */
package cn.gallavia.djshow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<Integer> mResIds;

    public ImageAdapter(Context context, List<Integer> resIds) {
        mContext = context;
        mResIds = resIds;
    }

    @Override
    public int getCount() {
        return mResIds.size();
    }

    @Override
    public Object getItem(int i) {
        return mResIds.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so item ids cannot tell positions apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ImageView imageView;
        // Only newly created views get the 8-pixel padding on each side; a recycled view already
        // carries it from when it was created.
        if (view == null) {
            imageView = new ImageView(mContext);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) view;
        }

        imageView.setImageResource(mResIds.get(i));
        return imageView;
    }
}
