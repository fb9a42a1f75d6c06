/*
 * Lists family tag users as cards, each showing a photo loaded through Glide, a full name and a
 * tag, and each sized to a fixed fraction of the screen width. The owner calls updata with a new
 * list, which replaces the adapter's copy and rebinds every card. Tapping a card opens
 * ZoneActivity for that user's account.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.bean.FamilyTagUser;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;

public class FamilyStarAdapter extends RecyclerView.Adapter<FamilyStarAdapter.ViewHolder> {

    private Activity mActivity;
    private ArrayList<FamilyTagUser> tagUsers = new ArrayList<>();
    /**
     * Width in pixels given to every card. For a 1080 px screen it is 1080 / 7 * 2 = 308.57, which
     * the cast truncates to 308.
     */
    private int itemWidth = 0;

    public FamilyStarAdapter(Activity activity) {
        mActivity = activity;
        // two sevenths of the screen width
        itemWidth = (int) (1.0f * UIUtil.getInstance().getmScreenWidth() / 7 * 2);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_star, null);

        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FamilyTagUser tagUser = tagUsers.get(position);
        // If the image cannot be loaded, default_ovaled is shown instead.
        GlideApp.with(mActivity).load(tagUser.getFace(null)).error(R.drawable.default_ovaled).into(holder.user_photo_iv);

        holder.nick_name.setText(tagUser.getFullName());
        holder.label_tv.setText(tagUser.getTag());

        // A new listener is set on every bind, so a recycled holder always opens the account of
        // the user it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneActivity.launch(mActivity, tagUser.getAccount());
            }
        });

        // The root view was inflated without a parent, so it may not have layout params yet. In
        // that case new ones are built with the card width and wrap_content height; otherwise only
        // the width is overwritten.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = itemWidth;
        } else {
            layoutParams = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        holder.itemView.setLayoutParams(layoutParams);

    }

    @Override
    public int getItemCount() {
        return tagUsers.size();
    }

    /**
     * Copies the given list instead of keeping it, so later changes by the caller reach the
     * adapter only through another call. A null list throws after the old items have already been
     * cleared.
     */
    public void updata(ArrayList<FamilyTagUser> users) {
        tagUsers.clear();
        tagUsers.addAll(users);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.user_photo_iv)
        public ImageView user_photo_iv;

        @BindView(R.id.nick_name)
        public TextView nick_name;

        @BindView(R.id.label_tv)
        public TextView label_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the three @BindView fields through FamilyStarAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
