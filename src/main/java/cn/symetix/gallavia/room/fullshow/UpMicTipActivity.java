/*
 * Shows a full-screen prompt asking the user to go on the mic, either to start singing or in
 * answer to an invitation, and reports the choice over EventBus rather than through setResult.
 * Callers start it through one of the two static launchers, which pack the media kind, the type
 * ordinal, an optional picture and either mi or a user into the intent. onCreate unpacks them,
 * picks the title text and avatar shape by type, and starts a fifteen-second countdown on a
 * Handler. Refusing or timing out posts a cancelled ActivityResultEvent, while accepting posts an
 * OK ActivityResultEvent, or a MicEvent when a user was passed, and every path finishes the
 * activity.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.ActivityResultEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.garretra.kshare.GlideApp;

import org.greenrobot.eventbus.EventBus;

public class UpMicTipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The type travels as its ordinal and is turned back into the enum in onCreate, so reordering
     * Type changes which branch an already-built intent selects; imageUrl is only stored when
     * non-null, otherwise the avatar keeps its layout default.
     */
    public static void launch(Activity activity, String media, String mi, Type type, String imageUrl) {
        Intent intent = new Intent();
        intent.putExtra(key_media, media);
        intent.putExtra(key_mi, mi);
        intent.putExtra(key_type, type.ordinal());
        if (imageUrl != null) {
            intent.putExtra(key_pic, imageUrl);
        }
        intent.setClass(activity, UpMicTipActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Fixes the media to audio and passes the user instead of mi; accepting this type posts a
     * MicEvent for that user rather than an ActivityResultEvent.
     */
    public static void launchForAgora(Activity activity, User user, String imageUrl) {
        Intent intent = new Intent();
        intent.putExtra(key_media, "audio");
        intent.putExtra(key_user, user);
        intent.putExtra(key_type, Type.agora_invite_up.ordinal());
        if (imageUrl != null) {
            intent.putExtra(key_pic, imageUrl);
        }
        intent.setClass(activity, UpMicTipActivity.class);
        activity.startActivity(intent);
    }

    public static final String key_type = "type";
    public static final String key_user = "key_user";
    public static final String key_media = "media";
    public static final String key_mi = "mi";
    public static final String key_pic = "key_pic";

    /**
     * Carried as the request code in each ActivityResultEvent this screen posts, since results go
     * out over EventBus and no setResult is made.
     */
    public static final int req_code = 4298;

    @BindView(R.id.iv_head)
    RoundedImageView iv_head;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.tip_tv)
    TextView tip_tv;
    @BindView(R.id.v_ring_outter)
    View v_ring_outter;
    @BindView(R.id.v_ring_inner)
    View v_ring_inner;


    private String media;
    private String mi;
    private User mUser;

    private Type type;
    @Override
    public boolean supportThemeChange() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.media = intent.getStringExtra(key_media);
        this.mi = intent.getStringExtra(key_mi);
        // A missing type extra falls back to up_mic; an ordinal outside the enum would throw
        // ArrayIndexOutOfBoundsException.
        this.type = Type.values()[intent.getIntExtra(key_type, Type.up_mic.ordinal())];
        this.mUser = (User)intent.getSerializableExtra(key_user);

        setContentView(R.layout.layout_invitee_mic2);
        ButterKnife.bind(this);

        tv_nickname.setTextColor(Color.WHITE);
        tip_tv.setTextColor(Color.WHITE);

        tip_tv.setText(null);

        String pic = intent.getStringExtra(key_pic);
        if (pic != null) {
            GlideApp.with(this).load(pic)
                    .placeholder(R.drawable.default_ovaled)
                    .error(R.drawable.default_ovaled)
                    .into(iv_head);
        }

        // Only up_mic gets a square avatar with 4dp corners and hidden rings; both invite types
        // keep the rings and show an oval avatar with the invite text.
        if (type == Type.up_mic) {
            tv_nickname.setText(getString("video".equals(media) ? R.string.start_to_sing_video : R.string.start_to_sing_audio));
            iv_head.setOval(false);
            v_ring_outter.setVisibility(View.GONE);
            v_ring_inner.setVisibility(View.GONE);
            iv_head.setCornerRadius(DisplayUtils.dip2px(this, 4));
        } else if (type == Type.invite) {
            tv_nickname.setText(getString("video".equals(media) ? R.string.invite_up_mic_video : R.string.invite_up_mic_audio));
            iv_head.setOval(true);
        } else if (type == Type.agora_invite_up) {
            tv_nickname.setText(getString("video".equals(media) ? R.string.invite_up_mic_video : R.string.invite_up_mic_audio));
            iv_head.setOval(true);
        }
        findViewById(R.id.iv_accept).setOnClickListener(this);
        findViewById(R.id.iv_refuse).setOnClickListener(this);

        upMicRunnable = new Runnable() {
            // Counts down from 15 once per second: the first run shows 15s, and the sixteenth,
            // about fifteen seconds later, shows 0s, posts a cancelled result and finishes without
            // rescheduling.
            private int time = 15;
            @Override
            public void run() {
                tip_tv.setText(time + "s");
                if (time == 0) {
                    // 超时没有点击接受
                    EventBus.getDefault().post(new ActivityResultEvent(req_code, Activity.RESULT_CANCELED, null, type, media));
                    finish();
                } else {
                    time--;
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick runs almost at once so the countdown text appears right after the screen
        // opens.
        mHandler.postDelayed(upMicRunnable, 1);
    }

    Runnable upMicRunnable;
    final Handler mHandler = new Handler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refuse:
                // Removing the pending tick first keeps the countdown from posting a second
                // cancelled event before the activity is gone.
                mHandler.removeCallbacks(upMicRunnable);
                EventBus.getDefault().post(new ActivityResultEvent(req_code, Activity.RESULT_CANCELED, null, type, media));
                finish();

                break;
            case R.id.iv_accept:
                if (type == Type.up_mic || type == Type.invite) {

                    mHandler.removeCallbacks(upMicRunnable);
                    Intent data = new Intent();
                    data.putExtra(key_media, media);
                    EventBus.getDefault().post(new ActivityResultEvent(req_code, Activity.RESULT_OK, data, type, media));
                    finish();
                } else if (type == Type.agora_invite_up) {
                    // With no user in the intent nothing is posted, yet the screen still closes;
                    // the countdown is stopped in onDestroy.
                    if (mUser != null) {
                        EventBus.getDefault().post(new MicEvent(6, mUser, BaseMessage.ACKType.Accept, false));
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending tick so the countdown cannot post a timeout result or call finish after
        // the activity is destroyed.
        mHandler.removeCallbacks(upMicRunnable);
    }

    public enum Type {
        up_mic,
        invite,
        agora_invite_up
    }
}
