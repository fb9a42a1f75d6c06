package cn.symetix.gallavia.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.ImageUtil;

/**
 * Friends found by the search box of the private-message share: a tap toggles the row's check and
 * hands the account with its new state to the listener, which keeps the selection (at most 10).
 */
public class PMAccountSearchAdapter extends BaseRecyclerAdapter<Account> {

    public interface OnItemClickListener {
        void onItemClick(Account account, boolean isChecked);
    }

    private OnItemClickListener onItemClickListener;
    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();

    public PMAccountSearchAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void bindData(RecyclerViewHolder holder, final Account account, int position) {
        final CheckBox checkBox = holder.getView(R.id.checkBox);
        checkBox.setChecked(account.isSelected);
        ImageView face = holder.getView(R.id.avatar);
        ImageLoaderUtil.getInstance().displayImage(account.getFace(), face, options);
        if (!TextUtils.isEmpty(account.nickname)) {
            holder.setText(R.id.name, account.nickname);
        } else {
            holder.setText(R.id.name, "");
        }
        holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.isSelected = !account.isSelected;
                checkBox.setChecked(account.isSelected);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(account, account.isSelected);
                }
                // the listener may refuse the pick (more than 10) and reset isSelected
                checkBox.setChecked(account.isSelected);
            }
        });
    }
}
