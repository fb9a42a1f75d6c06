/*
 * Shows a RecyclerView of clubs and lets the user apply to join one. Each bound row takes its
 * name, picture, member count, level icon and lock state from the Club and its room. It then picks
 * the join label from the club's relation and its noaudit flag. Tapping the label sends applyAdd
 * for the current user. Success either posts JoinFamilyClubSucEvent or marks the club as applied
 * and redraws. Tapping the row opens the club.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.JoinFamilyClubSucEvent;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ImageUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FarmilyRoomAdapter2 extends RecyclerView.Adapter<FarmilyRoomAdapter2.ClubItemHolder> {
    private Activity mActivity;
    /**
     * Holds a copy of the list given to the constructor, so later changes to the caller's list are
     * not seen here.
     */
    public ArrayList<Club> clubs = new ArrayList<Club>();
    private DisplayImageOptions options = ImageUtil.getDefaultOption();
    private ImageLoader imgLoader;
    private int lockIcon = R.drawable.bb_icon_lock;
    public FarmilyRoomAdapter2(Activity ctx, ArrayList<Club> clubs) {
        mActivity = ctx;
        this.clubs.addAll(clubs);
        imgLoader = ImageLoaderUtil.getInstance();
        lockIcon = AttrsUtils.getValueOfResourceIdAttr(ctx,R.attr.icon_lock,R.drawable.bb_icon_lock);
    }
    @Override
    public ClubItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), R.layout.item_farmily_room_hot2, null);
        return new ClubItemHolder(inflate);

    }

    @Override
    public void onBindViewHolder(ClubItemHolder holder, int position) {

        final Club club = clubs.get(position);
        // Nothing is bound for a null club or a club without a room.
        if(club!=null&&club.mRoom!=null){
            // layout1 carries the club content; layout2 is hidden for every bound row.
            holder.layout2.setVisibility(View.GONE);
            holder.layout1.setVisibility(View.VISIBLE);
            final Room room = club.mRoom;
            holder.mTvClubName.setText(club.mName);
            imgLoader.displayImage(club.mRoom.pic_mid,holder.mImgUserPortrait, options);
            holder.mImgUserPortrait.setTag(position);
            holder.mTvRoomUserNum.setText("成员"+club.mCount);
            GlideApp.with(mActivity).load(club.level_icon).into(holder.level_iv);

            if (room.needpwd) {
                holder.mRoomIsNeedPassword.setImageResource(lockIcon);
            } else {
                holder.mRoomIsNeedPassword.setImageDrawable(null);
            }
            // A pending application shows the checking label and clears the click listener,
            // because recycled holders would otherwise keep the join listener of another club.
            if(Club.ClubRelation.getClubRelation(club.relation) ==Club.ClubRelation.Apply ){
                holder.join_join_tip_tv.setText(mActivity.getString(R.string.family_checking));
                holder.join_join_tip_tv.setOnClickListener(null);

            }else{
                // A noaudit of "1" gets the free-trial label and, on success, goes straight to the
                // join event; any other value, null included, gets the apply label.
                if ("1".equals(club.noaudit)){
                    holder.join_join_tip_tv.setText(mActivity.getString(R.string.family_free_trial));

                }else {
                    holder.join_join_tip_tv.setText(mActivity.getString(R.string.family_apply));
                }
                holder.join_join_tip_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is stored on the Club itself, so each tap replaces it
                        // before the request goes out, and the callback acts on that same club.
                        club.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                super.onRequestFinished(obj);
                                switch (obj.getAPIKey()) {
                                    // Only the apply response is acted on; any other API key
                                    // reaching this listener is ignored.
                                    case APIKey_Club_Apply_Add:
                                        if ("1".equals(club.noaudit)){//goto room
                                            EventBus.getDefault().post(new JoinFamilyClubSucEvent());
                                        }else{
                                            // Setting the relation to Apply and redrawing rebinds
                                            // this row in the checking state, which also removes
                                            // the label's click listener.
                                            club.setRelation(Club.ClubRelation.Apply.getmKey());
                                            FarmilyRoomAdapter2.this.notifyDataSetChanged();
                                        }
                                        break;
                                }

                            }

                            @Override
                            public void onRequestFailed(RequestObj obj) {
                                super.onRequestFailed(obj);
                                // The toast text comes from ContextError, built from the request's
                                // error number and error object.
                                Toast.makeText(mActivity,ContextError.getErrorString(obj.getErrno(), obj.getErrObj()),Toast.LENGTH_SHORT).show();
                            }
                        });
                        club.applyAdd(Session.getCurrentAccount().uid);
                    }
                });
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row whose club id is empty does nothing when tapped; otherwise the club's
                    // own screen opens.
                    if (!TextUtils.isEmpty(club.mId)) {
                        MyFarmilyFragmentActivity.launch(mActivity, club.mId);
                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return clubs.size();
    }

    public class ClubItemHolder extends RecyclerView.ViewHolder{

        public ImageView mImgUserPortrait,mRoomIsNeedPassword,level_iv;
        public TextView mTvClubName,mTvRoomUserNum,join_join_tip_tv;
        public View layout1,layout2;
        public ClubItemHolder(View itemView) {
            super(itemView);
            mImgUserPortrait = itemView.findViewById(R.id.room_img_usericon);
            mRoomIsNeedPassword = itemView.findViewById(R.id.room_is_need_password);
            mTvClubName = itemView.findViewById(R.id.room_user_name);
            mTvRoomUserNum = itemView.findViewById(R.id.room_tv_user_num);
            layout1=itemView.findViewById(R.id.item_layout1);
            layout2=itemView.findViewById(R.id.item_layout2);
            join_join_tip_tv=itemView.findViewById(R.id.join_join_tip_tv);
            level_iv=itemView.findViewById(R.id.level_iv);

        }
    }
}
