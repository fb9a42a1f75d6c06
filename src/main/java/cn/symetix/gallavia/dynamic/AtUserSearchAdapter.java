/*
 * Shows contacts in a recycler list with avatar, nickname and level badge, and reports row taps to
 * a listener. The level comes from a shared user cache keyed by account uid. On a cache miss the
 * adapter requests the user's details, stores them in the cache and refreshes that row, so the
 * badge appears on the next bind.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.LevelSvgaView;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUsersInfoObj;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

public class AtUserSearchAdapter extends BaseRecyclerAdapter<ContactItemBean> {

    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Optional: taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public AtUserSearchAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.mContext = context;
        options = ImageUtil.getOvalDefaultOption();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, final ContactItemBean account, final int position) {
        final ImageView avatarIv = (ImageView) holder.getView(R.id.avatar);
        ImageLoaderUtil.getInstance().displayImage(account.getAvatarUrl(), avatarIv, options);
        // An empty nickname clears whatever text the recycled view already holds.
        if (!TextUtils.isEmpty(account.getNickName()))
            holder.setText(R.id.name, account.getNickName());
        else
            holder.setText(R.id.name, "");
        // A new listener is set on every bind so that it captures this row's bean and position,
        // not those of a recycled row.
        holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(account, position);
            }
        });

        final LevelSvgaView levelSvgaView = (LevelSvgaView) holder.getView(R.id.level_iv);
        // Converts the contact's IM id into the account uid used as the cache key.
        final String uid = TxImManager.getAcUid(account.getId());
        // The holder's adapter position is captured here and later used to refresh this row once
        // the request finishes.
        User userInfo = getUserInfo(holder.getAdapterPosition(), uid);

        if (userInfo != null) {
            levelSvgaView.show(userInfo.mLevel);
        } else {
            // Clears the badge so a recycled row does not keep a previous user's level.
            levelSvgaView.clearImg();
        }
    }

    private User getUserInfo(final int posi, final String uid) {
        // Without a network connection or a uid, there is neither a cache lookup nor a request,
        // and the caller clears the badge.
        if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance()) || TextUtils.isEmpty(uid)) {
            return null;
        }

        User user = SimpleUsersInfoObj.getUserInfo(uid);
        if (user == null) {
            // not cached yet: fetch it and refresh this item when it arrives
            final Account account = new Account();
            account.uid = uid;
            account.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj req) {
                    super.onRequestFinished(req);
                    // Only a result with errno -1000 is cached and refreshed. Any other result
                    // leaves the cache unchanged, so the next bind of this row requests the user
                    // again.
                    if (req.getErrno() == -1000) {
                        User user = User.getUser(account);
                        SimpleUsersInfoObj.putUser(uid, user);
                        notifyItemChanged(posi);
                    }
                }
            });
            account.getUserDialogInfo();
        }

        // Null on a cache miss. The row then shows no level until the refreshed bind finds the
        // cached user.
        return user;
    }

    public interface OnItemClickListener {
        void onItemClick(ContactItemBean bean, int position);
    }

}
