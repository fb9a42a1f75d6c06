/*
 * Shows a list of received gifts, one GuangChang.Item per row, with the sender's title header,
 * avatar, gift icon, count badge, description, time and a reply button. The adapter owns mList:
 * clearItem, addItem and refreshUI change it and then refresh the list. getView stores each row's
 * item as the tag on its avatar and reply views, and onClick reads it back from there. A reply tap
 * builds a WeiBo reply request for the registered OnWeiBoHuiFuListener, an avatar tap opens the
 * sender's zone, and a row tap opens the item entry through UIUtils. The avatar and row paths call
 * the listener without a null check, so setOnWeiBoHuiFuListener is expected to run before those
 * clicks can happen.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SimpleMessageGiftAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "cn.symetix.gallavia.dynamic.SimpleMessageGiftAdapter";
    /**
     * Backing store for every row; it is created here and only cleared or refilled, so it is never
     * null.
     */
    private List<GuangChang.Item> mList = new ArrayList<GuangChang.Item>();
    private DisplayImageOptions optionsGift = ImageUtil.getDefaultOptionForGift();
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    /**
     * Stays null until setOnWeiBoHuiFuListener is called; only the reply branch of onClick checks
     * for null.
     */
    private OnWeiBoHuiFuListener mOnWeiBoHuiFuListener = null;

    private Activity activity;
    private ImageLoader imgLoader;

    public SimpleMessageGiftAdapter(Activity activity) {
        this.activity = activity;
        imgLoader = ImageLoaderUtil.getInstance();
    }

    public void clearItem() {
        this.mList.clear();
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored and does not trigger a refresh; a non-empty list is appended
     * to the current rows.
     */
    public void addItem(List<GuangChang.Item> list) {
        if (list == null)
            return;
        if (list.size() > 0) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list leaves the rows as they are, but an empty list clears them, because the clear
     * still runs before the add.
     */
    public void refreshUI(List<GuangChang.Item> list) {
        if (list != null) {
            this.mList.clear();
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null)
            return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuangChang.Item item = (GuangChang.Item) getItem(position);
        ViewHolder holder = null;
        // A recycled view is reused only when it carries a holder tag; otherwise a new row is
        // inflated with no parent and its views are cached in a fresh holder.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_simple_message_gift_view, null);
            holder = new ViewHolder();
            holder.mFace = (ImageView) convertView.findViewById(R.id.useritem_img_usericon);
            holder.mGift = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.mReply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.gift_record_count_tv = (TextView) convertView.findViewById(R.id.gift_record_count_tv);
            convertView.setTag(holder);
        }
        // The header is rebuilt on every bind from the sender's extension, nickname, level, auth
        // icon and pendant view, so recycled rows never keep the previous sender.
        TitleController.getInstance("\u6536\u5230\u793c\u7269", convertView.findViewById(R.id.ll_title))
                .lowKey(item.from.getExtension().lowkey, item.from.getExtension().peerage_lowkey)
                .titleW(item.from.mNickname, R.style.bb_medium_medium_dp_text_view)
                .level(item.from.mLevel)
                .auth(item.from.authIcon).pendant(convertView.findViewById(R.id.pv),item.from.getExtension());

        imgLoader.displayImage(item.from.getFace(null), holder.mFace, ImageUtil.getOvalDefaultOption());
        holder.mFace.setOnClickListener(this);
        // The tag is set on each bind so that onClick reads this row's item and not the item of an
        // earlier use of the view.
        holder.mFace.setTag(item);

        // The gift is looked up by its id turned into a string. When there is no match, the
        // pending load is cancelled and the image is cleared, so a recycled row does not show
        // another gift.
        if (GiftUtils.getGift(item.gid + "") != null) {
            imgLoader.displayImage(GiftUtils.getGift(item.gid + "").icon, holder.mGift, optionsGift);
        } else {
            imgLoader.cancelDisplayTask(holder.mGift);
            holder.mGift.setImageDrawable(null);
        }

        // The selected state is reset first because rows are recycled. The preference key joins
        // "r_", tid and ts, so a tid of "42" and a ts of 1700 read "r_421700".
        holder.mReply.setSelected(false);
        if (PreferencesUtils.loadPrefBoolean(activity, "r_" + item.tid + item.ts, false)) {
            holder.mReply.setSelected(true);
        }

        // The badge appears only for more than one gift: a giftcount of 3 shows "x3", and 1 or 0
        // hides it.
        if (item.giftcount > 1) {
            holder.gift_record_count_tv.setVisibility(View.VISIBLE);
            holder.gift_record_count_tv.setText("x" + item.giftcount);
        } else {
            holder.gift_record_count_tv.setVisibility(View.GONE);
        }

        holder.mDesc.setText(item.title);
        holder.mTime.setText(DateUtil.converDayTimeDF(item.ts));
        holder.mReply.setOnClickListener(this);
        holder.mReply.setTag(item);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The reply button and the avatar share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.tv_reply:
                GuangChang.Item item2 = (GuangChang.Item) v.getTag();
                // The reply request targets the sender: their nickname, uid, the item's tid and ts
                // as a string, and type "reply". The analytics event and the callback fire only
                // when a listener is set.
                WeiBo wb2 = new WeiBo();
                wb2.nickname = item2.from.mNickname;
                wb2.tid = item2.tid;
                wb2.ts = item2.ts + "";
                wb2.touid = item2.from.mUid;
                wb2.type = "reply";
                if (mOnWeiBoHuiFuListener != null) {
					MobclickAgent.onEvent(activity, "ClickReplyInReceiveGift");
                    mOnWeiBoHuiFuListener.onHuiFu(wb2);
                }
                break;
            case R.id.useritem_img_usericon:
				// The event is logged before the tag is checked, so it is recorded even when the
				// item has no sender.
				MobclickAgent.onEvent(activity, "ClickUserIconInReceiveGift");
                GuangChang.Item item1 = (GuangChang.Item) v.getTag();
                if (item1 != null && item1.from != null) {
                    // The soft keyboard is hidden through the listener before the sender's zone
                    // page opens.
                    mOnWeiBoHuiFuListener.onHideSoftInput();
                    Account user = item1.from.getAccount();
                    ZoneActivity.launch(activity, user);
                }
                break;
        }
    }

    /**
     * Caches the row's views so that rebinding does not repeat findViewById.
     */
    private static class ViewHolder {
        ImageView mFace, mGift;
        TextView mTime, mDesc, mReply,gift_record_count_tv;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The position is shifted down by one before indexing mList, so position 1 maps to the
        // first item.
        GuangChang.Item item = mList.get(position - 1);
        if(item == null) return;

        mOnWeiBoHuiFuListener.onHideSoftInput();
        // The soft keyboard is hidden before the item entry screen opens.
        UIUtils.GuangChangItemEntry(this.activity, item, true);
    }

    /**
     * onHuiFu receives a filled reply request, and onHideSoftInput is called before the adapter
     * leaves for another screen.
     */
    public interface OnWeiBoHuiFuListener {
        void onHuiFu(WeiBo wb);

        void onHideSoftInput();
    }

    public void setOnWeiBoHuiFuListener(OnWeiBoHuiFuListener onWeiBoHuiFuListener) {
        this.mOnWeiBoHuiFuListener = onWeiBoHuiFuListener;
    }
}
