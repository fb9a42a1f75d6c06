/*
 * Shows search results as a two-column grid. getCount folds the WeiBo list into rows of two, and
 * getView fills row p's left and right cells from items 2p and 2p+1, reusing the ViewHolder kept
 * as the row view's tag. Each cell shows the name, an optional top icon, tags, grade, listen count
 * and a cover image picked from animated, dynamic or static sources. A clicked cell's WeiBo
 * travels through its view tag to addToPlayList, which builds a playlist from the whole list and
 * opens the player.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.VideoUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.LinkedList;
import java.util.List;

public class SearchTopicAdapter extends ArrayListAdapter<WeiBo> {
    private static final String TAG = "";
    DisplayImageOptions options = ImageUtil.getDefaultRoomOption2();
    int index = 0;

    private ImageLoader imgLoader = ImageLoaderUtil.getInstance();

    public SearchTopicAdapter(Activity context) {
        super(context);
    }

    /**
     * Rounds half the list size up, so an odd last item still gets a row: 5 items give 5/2 = 2
     * plus 1 = 3 rows, and 4 items give exactly 2.
     */
    @Override
    public int getCount() {
        int count = 0;
        int size = mList.size();
        count = size / 2;
        if (size % 2 == 0) {
            return count;
        } else {
            return count + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example: with 5 items, row 2 gets index 4 and index1 5; index1 equals size, so the right
     * cell has no item. Every shown field is set on each pass, because a recycled row still holds
     * the previous row's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final int index = position * 2;
        final int index1 = index + 1;
        int size = mList.size();
        final WeiBo zp1;
        final WeiBo zp2;
        zp1 = mList.get(index);
        zp2 = index1 >= size ? null : mList.get(index1);
        if (convertView != null && convertView.getTag() != null) {

            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_zone_zuoping2, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

            // two cells per row: each cell is half of the screen width minus the margins
            int adapteWidth = (int) mContext.getResources().getDimension(R.dimen.bb_all_medium_merge);
            int screenWidth = UIUtil.getInstance().getmScreenWidth();
            // Example: a 1080 px screen and a 30 px margin give (1080 - 60) / 2 = 510 px. The
            // height is set only when a row is inflated, and recycled rows keep it.
            int conunt = (screenWidth - adapteWidth * 2) / 2;
            viewHolder.ccl1.getLayoutParams().height = conunt;
            viewHolder.ccl2.getLayoutParams().height = conunt;
        }
        for (int i = 0; i < 2; i++) {
            WeiBo temp = i == 0 ? zp1 : zp2;
            // A missing item hides the right cell with INVISIBLE, which keeps its layout space,
            // and the loop moves on to the next cell.
            if (temp == null) {
                viewHolder.ll_zuoping2.setVisibility(View.INVISIBLE);
                continue;
            }

            WeiBo w = null;
            String coverUrl = null;
            // Posts of type FORWARD or BOTH take their static cover from the post returned by
            // getFanchangWeibo. Other posts use their own cover.
            boolean isZhuanfa = temp.getWeiBoType() == WeiBo.TypeWeibo.FORWARD
                                || temp.getWeiBoType() == WeiBo.TypeWeibo.BOTH;
            if (isZhuanfa) {
                w = temp.getFanchangWeibo();
                coverUrl = w.getCoverImageUrl();
            } else {
                w = temp;
                coverUrl = w.getCoverImageUrl();
            }
            // A non-empty media_cover overrides the static cover. Dynamic posts use media_cover,
            // or their first frame when it is empty. Other posts use the WebP cover of their
            // getFanchangWeibo post when VideoUtils.isUseCoverAnimal accepts its hasWebP flag.
            String media_cover = null;
            if (temp.isDynamicWeibo()) {
                media_cover = temp.media_cover;
                if (TextUtils.isEmpty(media_cover)) {
                    media_cover = temp.getFirstFrame();
                }
            } else if (temp.getFanchangWeibo() != null
                       && VideoUtils.isUseCoverAnimal(temp.getFanchangWeibo().hasWebP)) {
                media_cover = temp.getFanchangWeibo().getCoverWebPUrl();
            }
            ImageView iv = null;
            switch (i) {
                case 0:
                    viewHolder.ll_zuoping1.setVisibility(View.VISIBLE);
                    // Each branch sets both the text and the top icon's visibility, so a recycled
                    // cell never keeps the other state.
                    if (temp.isTop) {
                        viewHolder.tv_name1.setText("          " + temp.song_name);
                        viewHolder.iv_top1.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_name1.setText(temp.song_name);
                        viewHolder.iv_top1.setVisibility(View.GONE);
                    }
                    // Dynamic posts hide the whole name row, which is the name view's parent, not
                    // just the text.
                    if (temp.isDynamicWeibo()) {
                        ((View) viewHolder.tv_name1.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) viewHolder.tv_name1.getParent()).setVisibility(View.VISIBLE);
                    }
                    iv = viewHolder.iv_img1;
                    temp.updateTags(viewHolder.top_container1, viewHolder.btm_container1);
                    MultiItemAdapterForZone.setTextView(viewHolder.tv_grade1, temp.grade);
                    viewHolder.tv_listen_count1.setText(temp.listend_count);
                    // The click listener reads this tag and hands it to addToPlayList.
                    viewHolder.ll_zuoping1.setTag(temp);
                    // tv1 shows real_content only for dynamic posts whose mediaContent is null or
                    // empty; every other case hides it.
                    if (temp.isDynamicWeibo() && (temp.mediaContent == null || temp.mediaContent.isEmpty())) {
                        viewHolder.tv1.setVisibility(View.VISIBLE);
                        viewHolder.tv1.setText(temp.real_content);
                    } else {
                        viewHolder.tv1.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    viewHolder.ll_zuoping2.setVisibility(View.VISIBLE);
                    if (temp.isTop) {
                        viewHolder.tv_name2.setText("          " + temp.song_name);
                        viewHolder.iv_top2.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tv_name2.setText(temp.song_name);
                        viewHolder.iv_top2.setVisibility(View.GONE);
                    }
                    if (temp.isDynamicWeibo()) {
                        ((View) viewHolder.tv_name2.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) viewHolder.tv_name2.getParent()).setVisibility(View.VISIBLE);
                    }
                    iv = viewHolder.iv_img2;
                    temp.updateTags(viewHolder.top_container2, viewHolder.btm_container2);
                    MultiItemAdapterForZone.setTextView(viewHolder.tv_grade2, temp.grade);
                    viewHolder.tv_listen_count2.setText(temp.listend_count);
                    viewHolder.ll_zuoping2.setTag(temp);
                    if (temp.isDynamicWeibo() && (temp.mediaContent == null || temp.mediaContent.isEmpty())) {
                        viewHolder.tv2.setVisibility(View.VISIBLE);
                        viewHolder.tv2.setText(temp.real_content);
                    } else {
                        viewHolder.tv2.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // Without a media_cover, the static cover is loaded together with the post's fcid.
            // With one, coverUrl goes in as the second URL.
            if (iv != null) {
                if (TextUtils.isEmpty(media_cover)) {
                    MultiItemAdapter.setImageViewSongBg(iv, coverUrl, temp.fcid);
                } else {
                    MultiItemAdapterForZone.setImageViewAndErrorSongBg(iv, media_cover, coverUrl);
                }
            }
        }
        // A single listener serves both cells, because it takes the item from the clicked view's
        // tag.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addToPlayList(v.getTag(), true, false);
            }
        };
        viewHolder.ll_zuoping1.setOnClickListener(clickListener);
        viewHolder.ll_zuoping2.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Builds a new playlist from every non-null item in mList and launches the player with the
     * clicked WeiBo. A null or non-WeiBo item does nothing. A forwarded item that has a replyTo is
     * replaced in the list by that replyTo, while the clicked weibo itself is passed on
     * unreplaced. These o_tid writes change the WeiBo objects held in mList.
     */
    protected void addToPlayList(Object item, boolean setAsCurrent, boolean isLocal) {
        if (item != null && item instanceof WeiBo) {
            WeiBo weibo = (WeiBo) item;
            List<WeiBo> items = new LinkedList<WeiBo>();
            for (WeiBo item1 : mList) {
              if (item1 == null) {
                continue;
              }
              // oid is read before item1 may be swapped for its replyTo, so the replacement
              // records the forwarding item's tid.
              String oid = item1.tid;
              if (item1.isZhuanfa() && item1.replyTo != null) {
                item1 = item1.replyTo;
              }
              item1.o_tid = oid;
              items.add(item1);
            }
            PlayerFragmentActivity.launch(mContext, weibo, items, setAsCurrent);
        }
    }

    public static class ViewHolder {
        public ViewHolder(View v) {
            root = v;
            ButterKnife.bind(this, root);
        }

        @BindView(value = R.id.tv1)
        public TextView tv1;
        @BindView(value = R.id.tv2)
        public TextView tv2;
        @BindView(value = R.id.ll_zuoping1)
        public View ll_zuoping1;
        @BindView(value = R.id.ll_zuoping2)
        public View ll_zuoping2;
        @BindView(value = R.id.ccl1)
        public View ccl1;
        @BindView(value = R.id.iv_img1)
        public ImageView iv_img1;
        @BindView(value = R.id.iv_img2)
        public ImageView iv_img2;
        @BindView(value = R.id.ccl2)
        public View ccl2;
        @BindView(value = R.id.iv_top1)
        public ImageView iv_top1;
        @BindView(value = R.id.iv_top2)
        public ImageView iv_top2;
        @BindView(value = R.id.tv_name1)
        public TextView tv_name1;
        @BindView(value = R.id.tv_name2)
        public TextView tv_name2;
        /**
         * Bound as an ImageView despite the name; getView passes it to
         * MultiItemAdapterForZone.setTextView together with the grade.
         */
        @BindView(value = R.id.tv_grade1)
        public ImageView tv_grade1;
        @BindView(value = R.id.tv_grade2)
        public ImageView tv_grade2;
        @BindView(value = R.id.tv_listen_count1)
        public TextView tv_listen_count1;
        @BindView(value = R.id.tv_listen_count2)
        public TextView tv_listen_count2;
        @BindView(value = R.id.top_container1)
        public ViewGroup top_container1;
        @BindView(value = R.id.top_container2)
        public ViewGroup top_container2;
        @BindView(value = R.id.btm_container1)
        public ViewGroup btm_container1;
        @BindView(value = R.id.btm_container2)
        public ViewGroup btm_container2;
        final View root;
    }
}
