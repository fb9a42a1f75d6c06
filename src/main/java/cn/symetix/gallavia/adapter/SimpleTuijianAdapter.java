/*
 * Renders a list of GuangChang.Item entries as rows showing a round image, a title and an optional
 * auth badge loaded from the item's icon URL. The constructor fixes two maximum title widths from
 * the screen size. getView picks one of them per row according to whether the icon is present, and
 * reuses row views through a holder stored in the view tag.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

public class SimpleTuijianAdapter extends ArrayListAdapter<GuangChang.Item> {

    /**
     * options is used for the row image and optionsNoDefault for the auth badge.
     */
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    DisplayImageOptions optionsNoDefault = ImageUtil.getNoDefaultOption();
    private ImageLoader imgLoader = ImageLoaderUtil.getInstance();
    /**
     * Pixel caps for the title width, computed once in the constructor; the smaller one applies
     * when the row shows an auth badge.
     */
    private int maxWidthWithAuth, maxWidthNoAuth;

    public SimpleTuijianAdapter(Activity context) {
        super(context);

        // Each cap is the screen width minus a fixed dp amount scaled by density; on a 1080-pixel
        // screen at density 3, 136 dp gives 1080 - 408 = 672 and 115 dp gives 1080 - 345 = 735.
        int screen = UIUtil.getInstance().getmScreenWidth();
        maxWidthWithAuth =
                (int) (screen - 136.0 * UIUtil.getInstance().getDensity());
        maxWidthNoAuth = (int) (screen - 115.0 * UIUtil.getInstance().getDensity());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when items are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GuangChang.Item item = (GuangChang.Item) getItem(position);

        ViewHolder holder = null;
        // A missing tag means the view carries no holder, so a fresh row is inflated and given
        // one; otherwise the stored holder is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_simple_user_v3, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTvNickname.setText(item.title);

        // An empty or null icon takes the wider cap, since no badge is shown in that row.
        if (!TextUtils.isEmpty(item.icon)) {
            holder.mTvNickname.setMaxWidth(maxWidthWithAuth);
        } else {
            holder.mTvNickname.setMaxWidth(maxWidthNoAuth);
        }

        imgLoader.displayImage(item.image, holder.mImgUserPortrait, options);
        // Both branches set visibility so that a recycled row that showed a badge hides it when
        // the new item has none.
        if (!TextUtils.isEmpty(item.icon)) {
            ImageLoaderUtil.displayImageBg(holder.authIcon, item.icon,
                    optionsNoDefault);
            holder.authIcon.setVisibility(View.VISIBLE);
        } else {
            holder.authIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait =
                (ImageView) convertView.findViewById(R.id.useritem_img_usericon);
        holder.mTvNickname =
                (TextView) convertView.findViewById(R.id.useritem_tv_username);
        holder.mImgGender =
                (ImageView) convertView.findViewById(R.id.useritem_img_gender);
        holder.addBtn =
                (TextView) convertView.findViewById(R.id.useritem_add_or_del_btn);
        holder.mImgLevel =
                (ImageView) convertView.findViewById(R.id.useritem_img_level);
        holder.authIcon =
                (ImageView) convertView.findViewById(R.id.useritem_img_auth);
        return holder;
    }

    public static class ViewHolder {
        public String mImageUrl;
        public ImageView mImgLevel;
        public TextView mTvNickname;
        public ImageView mImgGender;
        public ImageView mImgUserPortrait;
        public View authIcon;
        public TextView addBtn;
        public boolean mBusy;
    }


}
