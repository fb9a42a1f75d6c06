/*
 * List adapter for recent visitors: it keeps its own list of items and binds each row's avatar,
 * description, relative time and a title line built by `TitleController`. A row tap, or an avatar
 * click with a valid index tag, opens that item through `UIUtils.GuangChangItemEntry`.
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
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SimpleMessageFangWenAdapter extends BaseAdapter implements AdapterView.OnItemClickListener , View.OnClickListener{

    private static final String TAG = SimpleMessageFangWenAdapter.class.getName();
    private List<GuangChang.Item> mList = new ArrayList<GuangChang.Item>();
    private Activity activity;
    private ImageLoader imgLoader;
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();

    public SimpleMessageFangWenAdapter(Activity activity) {
        this.activity = activity;
        imgLoader = ImageLoaderUtil.getInstance();
    }

    public void clearItem() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows; a null or empty list is ignored without notifying.
     */
    public void addItem(List<GuangChang.Item> list) {
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces all rows; an empty list clears the view, while a null list is ignored.
     */
    public void refreshUI(List<GuangChang.Item> list) {
        if (list == null) {
            return;
        }
        mList.clear();
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int index) {
        if (mList == null)
            return null;
        return mList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        GuangChang.Item user = (GuangChang.Item) getItem(position);

        // A recycled view is reused only when it carries a holder tag; otherwise a new row is
        // inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_simple_message_fanwen_view, null);
            holder = new ViewHolder();
            holder.mFace = (ImageView) convertView.findViewById(R.id.useritem_img_usericon);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        }
        imgLoader.displayImage(user.from.getFace(null),holder.mFace,ImageUtil.getOvalDefaultOption());

        // The description is capped at half the screen width.
        holder.mDesc.setMaxWidth((int) (UIUtil.getInstance().getmScreenWidth()*0.5));
        holder.mDesc.setText(user.title);
        holder.mTime.setText(DateUtil.converTime(user.ts));

        // The title line is rebuilt on every bind because recycled rows may still show another
        // user's nickname, level and badges.
        TitleController.getInstance("最近访问", convertView.findViewById(R.id.ll_title))
                .lowKey(user.from.getExtension().lowkey, user.from.getExtension().peerage_lowkey)
                .titleW(user.from.mNickname, R.style.bb_medium_medium_dp_text_view)
                .level(user.from.mLevel)
                .auth(user.from.authIcon)
                .pendant(convertView.findViewById(R.id.pv), user.from.getExtension());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.useritem_img_usericon:
            MobclickAgent.onEvent(activity, "ClickUserIconInRecentVisit");
            // The tag is read as the row index and bounds-checked against `mList` before use.
            int usernametag = (Integer) v.getTag();
            if (usernametag < 0 || usernametag >= mList.size())
                return;
            GuangChang.Item user = mList.get(usernametag);
            if (user == null)
                return;
            UIUtils.GuangChangItemEntry(activity, user, true);
            break;

        default:
            break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the position, treating the first `ListView` row as not part of
        // `mList`.
        GuangChang.Item item = mList.get(position - 1);
        if (item == null)
            return;
        UIUtils.GuangChangItemEntry(activity, item, true);
    }

    private static class ViewHolder {
        TextView mDesc;
        TextView mTime;
        ImageView mFace;
    }

    @Override
    public long getItemId(int postion) {
        // The row id is simply its position.
        return postion;
    }

}
