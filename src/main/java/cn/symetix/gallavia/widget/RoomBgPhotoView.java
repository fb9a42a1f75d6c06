/*
 * Shows one user's avatar, pendant, nickname, follow button and timer text over a room background.
 * show() starts two asynchronous requests, one for account details and one for the follow
 * relationship. Each callback applies its result only if mShowSeq still equals the value captured
 * when show() began. Hiding the view with GONE bumps that counter and clears the UI, so replies
 * for an earlier user or for a hidden view are dropped. Taps are forwarded by performing clicks on
 * views found in the hosting Activity, and timer ticks write straight into time_tv.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.utils.TitleController;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;

public class RoomBgPhotoView extends FrameLayout implements TimerListener {
    PendantView pv;
    ImageView user_head_image;
    TextView nickname_tv;
    TextView time_tv;
    TextView down_mic_tv;
    ImageView follow_iv;
    private UserRelationship userRelationship;
    private String mUid;
    /**
     * Counts show() calls. Each show() that passes its checks, and each hide with GONE, increments
     * it.
     */
    private int mShowSeq;

    public RoomBgPhotoView(Context context) {
        super(context);
        initView();
    }

    public RoomBgPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoomBgPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_room_bg_photo, null);
        addView(v);
        ButterKnife.bind(this, v);
    }

    public void show(boolean downMicBtnVisible, String uid, final String faceUrl, final String nickname) {
        // An empty uid or face URL returns before the counter moves. The earlier content and any
        // pending callbacks for it then stay in effect.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        if (TextUtils.isEmpty(faceUrl)) {
            return;
        }
        mUid = uid;
        // Example: show for user A takes seq 1, then show for B takes seq 2. When A's reply
        // arrives, 1 != 2, so it is ignored.
        final int seq = ++mShowSeq;
        final Account account = new Account();
        account.uid = uid;
        account.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Pendant, avatar and nickname are set only when the account reply reports errno
                // -1000. Any other result leaves them as they were.
                if (seq == mShowSeq && obj.getErrno() == -1000) {
                    TitleController.getInstance("个人空间标题(别人)", null)
                            .lowKey(account.getExtension().lowkey, account.getExtension().peerage_lowkey)
                            .pendant(pv, account.getExtension());

                    GlideApp.with(getContext())
                            .load(faceUrl)
                            .placeholder(R.drawable.default_ovaled)
                            .circleCrop()
                            .into(user_head_image);

                    setNickname(nickname);

                }
            }
        });
        account.refresh();

        // Comparing with the signed-in account decides two things: whether the relationship is
        // fetched, and whether the leave-mic text can show.
        boolean meSelf = TextUtils.equals(uid, Session.getCurrentAccount().uid);

        if (!meSelf) {
            userRelationship = new UserRelationship();
            userRelationship.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (seq != mShowSeq) {
                        return;
                    }
                    if (userRelationship.isFollow) {
                        follow_iv.setVisibility(View.GONE);
                    } else {
                        follow_iv.setVisibility(View.VISIBLE);
                    }
                }
            });
            userRelationship.getRelationShipWithMe(uid);
        }
        // The follow button is hidden at once, and only a matching relationship reply can show it
        // again. The signed-in user's own view sends no such request.
        follow_iv.setVisibility(GONE);

        // Visible only when the caller asks for it and the user is the signed-in one.
        down_mic_tv.setVisibility(downMicBtnVisible && meSelf ? VISIBLE : GONE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_head_image:
                userInfoClick();
                break;
            case R.id.down_mic_tv:
                downMicClick();
                break;
            case R.id.follow_iv:
                followClick();
                break;
            default:
                break;
        }

    }

    private void setNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return;
        }
        // Names of up to 8 characters are shown whole. Longer ones keep 7 characters plus "...",
        // so "abcdefghi" becomes "abcdefg...". An empty name leaves the previous text in place.
        if (nickname.length() <= 8) {
            nickname_tv.setText(nickname);
        } else {
            nickname_tv.setText(nickname.substring(0, 7) + "...");
        }
    }

    private void userInfoClick() {
        // The view's context must be an Activity, or the cast throws. Nothing happens if that
        // Activity has no first_mic_head view.
        View mic = ((Activity) getContext()).findViewById(R.id.first_mic_head);
        if (mic != null) {
            mic.performClick();
        }
    }

    private void downMicClick() {
        View mic = ((Activity) getContext()).findViewById(R.id.first_mic_button);
        if (mic != null) {
            mic.performClick();
        }
    }

    private void followClick() {
        // Needs an earlier show() for another user to have created userRelationship. The button's
        // visibility is not changed here.
        if (userRelationship == null) {
            return;
        }
        if (TextUtils.isEmpty(mUid)) {
            return;
        }
        userRelationship.follow(mUid);
    }


    /**
     * state is a View visibility constant such as VISIBLE or GONE.
     */
    public void setTimeTvState(int state) {
        time_tv.setVisibility(state);
    }


    @Override
    public void onTimer(long l, String str) {
        time_tv.setText(str);
    }

    @Override
    public void destryTimer() {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Besides clearing the UI, bumping mShowSeq turns any pending reply from the last show()
        // into a no-op.
        if (visibility == View.GONE) {
            mShowSeq++;
            down_mic_tv.setVisibility(GONE);
            follow_iv.setVisibility(GONE);
            nickname_tv.setText("");
            time_tv.setText("");
            user_head_image.setImageDrawable(null);
            pv.getPendant().setImageDrawable(null);
        }
    }
}
