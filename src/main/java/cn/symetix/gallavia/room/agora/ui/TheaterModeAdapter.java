/*
 * Binds each RoomUserStatus in mUsers to an item_agora_theater_mode cell in the theater grid,
 * sized from the parent's item width and height. A full bind sets the role tag and placeholder
 * avatar by identity. For a user on the mic it also loads the face, shows the singing tag, runs
 * the speaking pulse and sets the mute icon. It then sets the host-mic badge and a click handler
 * that reports the position and user. String payloads redo only the mute, speaking, badge or
 * singing parts. The pulse animators are cached per position in the parent's arrays, so they
 * outlive recycled holders.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.GlideApp;

import java.util.List;

public class TheaterModeAdapter extends GridVideoViewContainerAdapter {

    public enum MODE {Normal, Theater}

    public TheaterModeAdapter(Context context, List<RoomUserStatus> users, int itemWidth, int itemHeight) {
        super(context, users, itemWidth, itemHeight);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View layout = mInflater.inflate((R.layout.item_agora_theater_mode), parent, false);
        // Every cell gets the fixed size passed to the constructor, replacing whatever size the
        // inflated layout declares.
        layout.getLayoutParams().width = mItemWidth;
        layout.getLayoutParams().height = mItemHeight;

        return new RecyclerViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full rebind. Otherwise each payload string picks a partial update,
        // and unknown strings are skipped.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            RoomUserStatus status = mUsers.get(position);
            // The payloads are read as Strings through a raw cast, so each one must be a String or
            // the loop throws ClassCastException.
            for (String payload : (List<String>) (List) payloads) {
                if ("payload_silent".equals(payload)) {
                    processSilent(status, holder);
                } else if ("payload_user_view".equals(payload)) {
                    processSpeak(status, holder, position);
                    processHostOrGestOnLineStatus(status, holder, position);
                } else if ("payload_sing".equals(payload)) {
                    if (status.isSinging) {
                        holder.getView(R.id.tag_tv).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tag_tv, mContext.getString(R.string.agora_singing));

                        holder.getView(R.id.tag_tv).setBackgroundResource(R.drawable.bb_small_purple_bg_shape3);
                    } else {
                        // When singing has stopped, a full rebind puts back the identity tag that
                        // the singing tag had overwritten.
                        onBindViewHolder(holder, position);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final RoomUserStatus userStatus = mUsers.get(position);
        View container = holder.getView(R.id.video_view_container);

        // HOST, GUEST and OWNER each get a tag with their own text and background. Any other
        // identity is an empty seat, which hides the tag and shows the sofa icon.
        if (userStatus.identity == RoomUserStatus.IDENTITY.HOST) {
            holder.getView(R.id.tag_tv).setVisibility(View.VISIBLE);
            holder.setText(R.id.tag_tv, mContext.getString(R.string.host_mic));
            holder.getView(R.id.tag_tv).setBackgroundResource(R.drawable.bb_small_purple_bg_shape2);
            ((ImageView)holder.getView(R.id.avatar_waiting)).setImageResource(R.drawable.ic_guest_user);
        } else if (userStatus.identity == RoomUserStatus.IDENTITY.GUEST) {
            holder.getView(R.id.tag_tv).setVisibility(View.VISIBLE);
            holder.setText(R.id.tag_tv, mContext.getString(R.string.vip_mic));
            holder.getView(R.id.tag_tv).setBackgroundResource(R.drawable.bb_small_purple_bg_shape3);
            ((ImageView)holder.getView(R.id.avatar_waiting)).setImageResource(R.drawable.ic_guest_user);
        } else if (userStatus.identity == RoomUserStatus.IDENTITY.OWNER){
            holder.getView(R.id.tag_tv).setVisibility(View.VISIBLE);
            holder.setText(R.id.tag_tv, mContext.getString(R.string.hoster_mic));
            holder.getView(R.id.tag_tv).setBackgroundResource(R.drawable.bb_small_purple_bg_shape4);
            ((ImageView)holder.getView(R.id.avatar_waiting)).setImageResource(R.drawable.ic_guest_user);
        } else {
            holder.getView(R.id.tag_tv).setVisibility(View.GONE);
            ((ImageView)holder.getView(R.id.avatar_waiting)).setImageResource(R.drawable.icon_sofa);
        }



        // Off the mic, the mute icon and audio layout are hidden and the speaking and mute steps
        // are skipped, leaving any cached animators as they were.
        if (!userStatus.isUpMic()) {
            holder.setVisible(R.id.ivDisableAudio, false);
            holder.setVisible(R.id.audioControlLayout, false);
        } else {
            holder.setVisible(R.id.audioControlLayout, true);
            String face = userStatus.getUser().getFace(null);
            GlideApp.with(mContext)
                    .load(face).error(R.drawable.default_ovaled).into(((ImageView)holder.getView(R.id.avatar)));
            // Singing replaces the identity tag set above, both in text and in background.
            if (userStatus.isSinging) {
                holder.getView(R.id.tag_tv).setVisibility(View.VISIBLE);

                holder.setText(R.id.tag_tv, mContext.getString(R.string.agora_singing));
                holder.getView(R.id.tag_tv).setBackgroundResource(R.drawable.bb_small_purple_bg_shape3);
            }

            processSpeak(userStatus, holder, position);
            //设置禁音
            processSilent(userStatus, holder);
        }

        processHostOrGestOnLineStatus(userStatus, holder, position);

        // The click reports the position and user captured at this bind, and the listener is
        // looked up at click time, so it may be set after binding.
        container.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (mOnGridMultiRoomListener != null)
                    mOnGridMultiRoomListener.onGridItemClick(position, userStatus);
            }
        });
    }

    /**
     * A nonzero silent value shows the mute icon and hides both pulse circles, so a muted user
     * shows no speaking pulse.
     */
    private void processSilent(RoomUserStatus streamView, RecyclerViewHolder holder) {
        if (streamView.isUpMic()) {
            if (streamView.getUser().silent == 0) {
                holder.setVisible(R.id.ivDisableAudio, false);
            } else {
                holder.setVisible(R.id.ivDisableAudio, true);

                if (holder.getView(R.id.innerCircle) != null && holder.getView(R.id.innerCircle).getVisibility() == View.VISIBLE) {
                    holder.setVisible(R.id.innerCircle, false);
                }
                if (holder.getView(R.id.outerCircle) != null && holder.getView(R.id.outerCircle).getVisibility() == View.VISIBLE) {
                    holder.setVisible(R.id.outerCircle, false);
                }
            }
        } else {
            holder.setVisible(R.id.ivDisableAudio, false);
        }
    }

    /**
     * Animators are cached per position in arrays kept by the parent adapter, so position must be
     * within their size. Each animator is pointed at the view of the holder being bound.
     */
    private void processSpeak(RoomUserStatus status, RecyclerViewHolder holder, int position) {
        Logger.d("refreshAvatar 2");
        // Both circles are shown first, then each is hidden again unless the volume is above 30
        // and the user is not silent.
        holder.setVisible(R.id.outerCircle, true);
        holder.setVisible(R.id.innerCircle, true);
            // The animator is made on the first bind of this position and retargeted on every
            // bind, because a recycled holder brings different views.
            if (animInnerList[position] == null) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(holder.getView(R.id.innerCircle), "alpha", 0f, 1f, 0f);
                anim.setDuration(1600);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(ObjectAnimator.INFINITE);
                animInnerList[position] = anim;
            }
            animInnerList[position].setTarget(holder.getView(R.id.innerCircle));
            if (animInnerList[position] != null) {
                // For example, volume 45 with silent 0 shows the circle and starts the pulse if it
                // is not running. Volume 30 hides it and cancels the pulse, since the test is
                // strictly greater. Volume 45 while silent hides the circle without cancelling.
                if (status.volume > 30) {
                    if (status.getUser().silent == 0) {
                        holder.setVisible(R.id.innerCircle, true);
                        if (!animInnerList[position].isStarted()) {
                            animInnerList[position].start();
                        }
                    } else {
                        holder.setVisible(R.id.innerCircle, false);
                    }
                } else {
                    holder.setVisible(R.id.innerCircle, false);
                    animInnerList[position].cancel();
                }
            }
        if (animOuterList[position] == null) {
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(holder.getView(R.id.outerCircle), "alpha", 0f, 1f, 0f);
            // Each pulse fades alpha 0 to 1 to 0 over 1600 ms and repeats without end. The start
            // delay makes the outer ring lag the inner by 300 ms when both start together.
            anim2.setStartDelay(300);
            anim2.setDuration(1600);
            anim2.setInterpolator(new LinearInterpolator());
            anim2.setRepeatCount(ObjectAnimator.INFINITE);
            animOuterList[position] = anim2;
        }
        animOuterList[position].setTarget(holder.getView(R.id.outerCircle));
        if (animOuterList[position] != null) {
            if (status.volume > 30) {
                if (status.getUser().silent == 0) {
                    holder.setVisible(R.id.outerCircle, true);
                    if (!animOuterList[position].isStarted()) {
                        animOuterList[position].start();
                    }
                } else {
                    holder.setVisible(R.id.outerCircle, false);
                }
            } else {
                holder.setVisible(R.id.outerCircle, false);
                animOuterList[position].cancel();
            }

        }
    }

    private void processHostOrGestOnLineStatus(RoomUserStatus status, RecyclerViewHolder holder, int position) {
        // Only HOST and GUEST seats show the host-mic badge; both branches here hide it for OWNER
        // and for empty seats.
        if (status.identity != RoomUserStatus.IDENTITY.HOST && status.identity != RoomUserStatus.IDENTITY.GUEST){
            if (status.identity == RoomUserStatus.IDENTITY.OWNER) { //房主
                holder.getView(R.id.hostmic_status).setVisibility(View.GONE);
            } else { //空麦位
                holder.getView(R.id.hostmic_status).setVisibility(View.GONE);
            }
        } else {
            //有主唱或者超级唱将
            if (status.getUser() != null) {
                holder.getView(R.id.hostmic_status).setVisibility(View.VISIBLE);
                if (status.getUser().isOnHostMic) {
                    holder.getView(R.id.hostmic_status).setBackgroundResource(R.drawable.hotmic_online);
                } else {
                    holder.getView(R.id.hostmic_status).setBackgroundResource(R.drawable.hotmic_offline);
                }
            } else {
                holder.getView(R.id.hostmic_status).setVisibility(View.GONE);
            }
        }
    }
}
