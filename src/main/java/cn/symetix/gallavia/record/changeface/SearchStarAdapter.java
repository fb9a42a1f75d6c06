package cn.symetix.gallavia.record.changeface;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.ChangeFaceList.Content.Result.Face.Zip;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of star faces (a category's faces, or the search results): each cell shows the face's
 * icon and title; the grid's item click takes the Zip at the same position.
 */
public class SearchStarAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Zip> mZips = new ArrayList<>();

    public SearchStarAdapter(Context context) {
        mContext = context;
    }

    /** Adds the faces after those shown. */
    public void addList(List<Zip> zips) {
        if (zips != null) {
            mZips.addAll(zips);
        }
        notifyDataSetChanged();
    }

    /** Shows these faces instead of those shown. */
    public void refreshUI(List<Zip> zips) {
        mZips.clear();
        addList(zips);
    }

    @Override
    public int getCount() {
        return mZips.size();
    }

    @Override
    public Zip getItem(int position) {
        return mZips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = UIUtil.getInstance().dp2px(56);
            cell.addView(new ImageView(mContext), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(mContext);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        Zip zip = mZips.get(position);
        ImageUtil.setImage(mContext, (ImageView) cell.getChildAt(0), zip.icon);
        ((TextView) cell.getChildAt(1)).setText(zip.title);
        return cell;
    }
}
