/*
 * Binds a RecyclerView of WeiBo items with thumbnail, title, duration, listen count and private
 * tag, and marks the item whose tid equals the constructor's tid with a highlighted
 * recently-viewed label. The adapter owns the list and changes it through addAll, removeAll and
 * clear, each notifying the RecyclerView. onBindViewHolder picks text and image by item kind,
 * while addRecentlyLookTag measures title plus label with a StaticLayout and shortens the title so
 * the label stays visible.
 */
package cn.symetix.gallavia.songlist.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.holder.HeJiDiangeItemHolder;
import cn.symetix.gallavia.widget.RecentlyLookBgSpan;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class HeJiDianGeAdapter extends BaseRecyclerAdapter<HeJiDiangeItemHolder> {

    private View.OnClickListener listener;
    protected List<WeiBo> mWeibos = new ArrayList<WeiBo>();
    private String mTid;
    /**
     * Holds 30dp despite its name; it is one of the margins subtracted in NAME_VIEW_WIDTH.
     */
    private int dp16 = UIUtil.getInstance().dp2px(30);
    private int dp12 = UIUtil.getInstance().dp2px(12);
    private int dp56 = UIUtil.getInstance().dp2px(56);
    /**
     * Width used to measure titles in addRecentlyLookTag. For example, with 12dp = 36px, 56dp =
     * 168px and 30dp = 90px on a 1080px screen: 1080 - 144 - 336 - 90 = 510px.
     */
    private final int NAME_VIEW_WIDTH = UIUtil.getInstance().getmScreenWidth() - dp12 * 4 - dp56 * 2 - dp16;


    public HeJiDianGeAdapter(View.OnClickListener listener, String tid) {
        this.listener = listener;
        this.mTid = tid;
    }

    /**
     * index must lie between 0 and the current size, otherwise List.addAll throws
     * IndexOutOfBoundsException; a null list is ignored without notifying.
     */
    public void addAll(int index, List<WeiBo> weibos) {
        if (weibos != null) {
            mWeibos.addAll(index, weibos);
            notifyItemRangeInserted(index, weibos.size());
        }
    }

    public void addAll(List<WeiBo> weibos) {
        if (weibos != null) {
            mWeibos.addAll(weibos);
            // The inserted block starts at the old size: with 5 items and 3 added, the range
            // notified is positions 5 to 7.
            notifyItemRangeInserted(mWeibos.size() - weibos.size(), weibos.size());
        }
    }

    public void removeAll(List<WeiBo> weibos) {
        if (weibos != null) {
            mWeibos.removeAll(weibos);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mWeibos.clear();
        notifyDataSetChanged();
    }

    public List<WeiBo> getList() {
        return mWeibos;
    }

    @Override
    public HeJiDiangeItemHolder getViewHolder(View view) {
        return new HeJiDiangeItemHolder(view, false);
    }


    @Override
    public HeJiDiangeItemHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        HeJiDiangeItemHolder holder = new HeJiDiangeItemHolder(View.inflate(parent.getContext(), R.layout.item_heji_diange, null), true);
        return holder;
    }

    @Override
    public void onBindViewHolder(HeJiDiangeItemHolder holder, final int position2, boolean isItem) {
        final WeiBo weibo = mWeibos.get(position2);
        // Restores end ellipsis on every bind because addRecentlyLookTag turns it off, and a
        // recycled holder would otherwise keep that setting.
        holder.song_item_name.setEllipsize(TextUtils.TruncateAt.END);
        Context context = holder.mContainer.getContext();
        // Dynamic items take their title from the nested fanchang weibo's real_content, falling
        // back to a fixed label when it is empty.
        if (weibo.isDynamicWeibo()) {
            String fanchangWeibo_real_content = weibo.getFanchangWeibo().real_content;
            if (TextUtils.equals(weibo.tid , mTid)) {
                addRecentlyLookTag(holder,TextUtils.isEmpty(fanchangWeibo_real_content) ? "日常动态" : fanchangWeibo_real_content);

            } else {
                if(TextUtils.isEmpty(fanchangWeibo_real_content)){
                    holder.song_item_name.setText("日常动态");
                }else{
                    holder.song_item_name.setText(fanchangWeibo_real_content);
                }

            }
            // The first media entry sets the thumbnail: an image uses its url, a video its cover,
            // anything else the default drawable. With no media the pending Glide request is
            // cleared and the image emptied so a recycled row shows no stale picture.
            if (weibo.getFanchangWeibo().mediaContent != null && weibo.getFanchangWeibo().mediaContent.size() > 0) {
                DynamicMediaBean mediaBean = weibo.getFanchangWeibo().mediaContent.get(0);
                if ("image".equals(mediaBean.getType())) {
                    GlideApp.with(context).load(mediaBean.getUrl()).into(holder.song_item_image);
                } else if ("video".equals(mediaBean.getType())) {
                    GlideApp.with(context).load(mediaBean.getCover()).into(holder.song_item_image);
                } else {
                    holder.song_item_image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_my));
                }
            } else {
                GlideApp.with(context).clear(holder.song_item_image);
                holder.song_item_image.setImageDrawable(null);
            }
        } else {

            if (TextUtils.equals(weibo.tid , mTid)) {
                addRecentlyLookTag(holder, weibo.song_name);
            } else {
                holder.song_item_name.setText(weibo.song_name);
            }
            GlideApp.with(context).load(weibo.getCoverImageUrl()).into(holder.song_item_image);
        }

        // duration is divided by 1000 before formatting, so 215000 gives 215.
        holder.song_time.setText(CommonUtil.timeConversion(weibo.duration / 1000));
        holder.tv_listen_count.setText(weibo.listend_count);
        holder.mContainer.setAlpha(1);
        // Private items owned by someone else are dimmed to 0.4 and their button only shows a
        // toast; the uid check ignores case and uses the nested fanchang weibo's uid.
        if (weibo.is_private == 1 && !Session.getCurrentAccount().uid.equalsIgnoreCase(weibo.getFanchangWeibo().uid)) {//表示私有并且不是本人
            holder.tv_private.setVisibility(View.VISIBLE);
            holder.mContainer.setAlpha((float) 0.4);

            holder.song_item_btn.setOnClickListener(v -> ToastUtil.showLong(context.getString(R.string.song_have_private2)));
        } else {
            // The owner's private items keep the private tag but stay fully opaque and clickable.
            holder.tv_private.setVisibility(weibo.is_private == 1 ? View.VISIBLE : View.GONE);
            holder.mContainer.setAlpha(1);
            holder.song_item_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        v.setTag(weibo);
                        listener.onClick(v);
                    }
                }
            });
        }
    }


    @Override
    public int getAdapterItemCount() {
        return mWeibos.size();
    }


    /**
     * Appends the recently-viewed label to textName and styles it with RecentlyLookBgSpan,
     * choosing the result by how many lines the combined text takes at NAME_VIEW_WIDTH: one line
     * is shown as is, two lines are kept or shortened to one, and more than two lines are cut back
     * to two.
     */
    private void addRecentlyLookTag(HeJiDiangeItemHolder holder, String textName) {
        holder.song_item_name.setEllipsize(null);
        String name = textName;
        String new_name = textName + "刚刚看过";
        // Measured with the TextView's own paint, spacing multiplier 1 and no extra spacing, so
        // line breaks are computed with the same font metrics the view uses.
        StaticLayout sl = new StaticLayout(new_name, holder.song_item_name.getPaint(), NAME_VIEW_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

        int lIndex = name.length();
        int lineCount = sl.getLineCount();
        if (lineCount == 1) {
            SpannableString ss = new SpannableString(new_name);
            // The span runs from the label's start to the end of the string, using theme color
            // attributes with fallback colors and a 4dp size argument.
            ss.setSpan(new RecentlyLookBgSpan(AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.wbF0F0F0_bb464A5A,R.color.color_f0f0f0), AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.bb_text_normal_color,R.color.white), UIUtil.getInstance().dp2px(4)), new_name.indexOf("刚刚看过"), new_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.song_item_name.setText(ss);

        } else if (lineCount == 2) {

            // If the second line starts inside the name, the name itself wraps, so the full text
            // is kept on two lines.
            if (sl.getLineStart(1) < name.length()) {
                SpannableString ss = new SpannableString(new_name);
                ss.setSpan(new RecentlyLookBgSpan(AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.wbF0F0F0_bb464A5A,R.color.color_f0f0f0), AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.bb_text_normal_color,R.color.white), UIUtil.getInstance().dp2px(4)), new_name.indexOf("刚刚看过"), new_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.song_item_name.setText(ss);
                return;
            } else {
                // Only the tag wrapped: shorten the name until everything fits on one line
                int des = -4;
                // Truncation starts 4 characters short of the full name: a 10-character name first
                // tries its first 6 characters plus an ellipsis and the label, then 5, and so on.
                lIndex = lIndex + des;
                do {
                    new_name = name.substring(0, lIndex) + "..." + "刚刚看过";
                    sl = new StaticLayout(new_name, holder.song_item_name.getPaint(), NAME_VIEW_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

                    lIndex--;

                    if (sl.getLineCount() == 1) {
                        SpannableString ss = new SpannableString(new_name);
                        ss.setSpan(new RecentlyLookBgSpan(AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.wbF0F0F0_bb464A5A,R.color.color_f0f0f0), AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.bb_text_normal_color,R.color.white), UIUtil.getInstance().dp2px(4)), new_name.indexOf("刚刚看过"), new_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.song_item_name.setText(ss);
                        return;
                    }

                } while (sl.getLineCount() == 2);
                return;
            }

        } else if (lineCount > 2) {
            // lineE is the end offset of the second line in the combined text; truncation starts 4
            // characters before it and shrinks until exactly two lines remain. For example, if
            // line two ends at 30, the first attempt keeps 26 characters.
            int lineE = sl.getLineEnd(1);
            int des = -4;
            lIndex = lineE + des;
            do {
                new_name = name.substring(0, lIndex) + "..." + "刚刚看过";
                sl = new StaticLayout(new_name, holder.song_item_name.getPaint(), NAME_VIEW_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                lIndex--;

                if (sl.getLineCount() == 2) {
                    SpannableString ss = new SpannableString(new_name);
                    ss.setSpan(new RecentlyLookBgSpan(AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.wbF0F0F0_bb464A5A,R.color.color_f0f0f0), AttrsUtils.getValueOfColorAttr(holder.song_item_name.getContext(),R.attr.bb_text_normal_color,R.color.white), UIUtil.getInstance().dp2px(4)), new_name.indexOf("刚刚看过"), new_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.song_item_name.setText(ss);
                }

            } while (sl.getLineCount() > 2);
        }
    }
}
