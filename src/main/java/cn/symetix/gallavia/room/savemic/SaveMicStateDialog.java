/*
 * Shows a centred, undimmed dialog for one stage of a save-mic round: start, success or failure.
 * The caller fills an INFO holder, and the constructor reads it exactly once. The constructor
 * sizes the window, inflates the layout and binds its views through ButterKnife, then calls
 * initView, which uses the state to decide which views are visible and what text they hold. show()
 * either suppresses the dialog or shows it and dismisses it again after five seconds. The user can
 * only close it early with the close icon, and only the success state shows that icon.
 */
package cn.symetix.gallavia.room.savemic;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.GlideApp;

public class SaveMicStateDialog extends Dialog {

    @BindView(R.id.tv_state)
    public TextView tv_state;
    @BindView(R.id.tv_mic_username)
    public TextView tv_mic_username;
    @BindView(R.id.tv_info)
    public TextView tv_info;
    @BindView(R.id.iv_stars)
    public ImageView iv_stars;

    @BindView(R.id.iv_head_mic_user)
    public ImageView iv_head_mic_user;
    @BindView(R.id.iv_head_save)
    public ImageView iv_head_save;
    @BindView(R.id.iv_head_kill)
    public ImageView iv_head_kill;

    @BindView(R.id.iv_crown)
    public ImageView iv_crown;

    @BindView(R.id.tv_name_save)
    public TextView tv_name_save;
    @BindView(R.id.tv_name_kill)
    public TextView tv_name_kill;

    @BindView(R.id.rl_users)
    public View rl_users;
    @BindView(R.id.ll_user1)
    public View ll_user1;
    @BindView(R.id.ll_user2)
    public View ll_user2;

    @BindView(R.id.close_iv)
    public ImageView close_iv;

    private INFO info;

    /**
     * The order matters: setContentView must run before ButterKnife.bind so the ids can be found,
     * and info must be assigned before initView reads it.
     */
    public SaveMicStateDialog(Context context, INFO info) {
        super(context, R.style.MyDialog);
        this.getWindow().setGravity(Gravity.CENTER);
        // A dim amount of 0 leaves the screen behind the dialog at full brightness.
        this.getWindow().setDimAmount(0f);
        this.setContentView(R.layout.dialog_save_mic_state);
        this.info = info;
        ButterKnife.bind(this, this);
        // Back presses and outside touches are both ignored, so only close_iv or the timed dismiss
        // can close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.initView();
    }

    @OnClick(R.id.close_iv)
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public void show() {
        // When isZhuYe() is true the dialog is never displayed, and dismiss is called on the base
        // class instead.
        if (LiveRoomManager.get().isZhuYe()) {
            super.dismiss();
        } else {
            super.show();
            // The no-argument Handler uses the calling thread's looper, so show() must run on a
            // looper thread such as the main thread. Any exception thrown by the delayed dismiss
            // is swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 5000);
        }

    }

    private void initView() {
        // The close icon starts hidden, and only the SUCCESS branch makes it visible again.
        close_iv.setVisibility(View.GONE);
        // The name is cleared first so that a null micUser leaves it empty rather than showing the
        // layout's default text.
        tv_mic_username.setText("");
        if (info.micUser != null) {

            GlideApp.with(getContext())
                    .load(info.micUser.mFace)
                    .error(R.drawable.default_ovaled)
                    .into(iv_head_mic_user);
            tv_mic_username.setText(info.micUser.getFullName());
        }
        // START overwrites the user name set above with fixed text, so the mic user's name only
        // survives in SUCCESS and FAILD.
        switch (info.state) {
            case START:
                iv_crown.setVisibility(View.GONE);
                iv_stars.setVisibility(View.GONE);
                rl_users.setVisibility(View.GONE);
                tv_state.setText(getContext().getText(R.string.save_mic_game));
                tv_mic_username.setText(getContext().getText(R.string.save_mic_start));
                // save_mic_time is treated as a format pattern with the duration string as its
                // only argument. The int seconds field is not read here.
                tv_info.setText(String.format(getContext().getString(R.string.save_mic_time), info.duration));
                break;
            case SUCCESS:
                close_iv.setVisibility(View.VISIBLE);
                iv_crown.setVisibility(View.VISIBLE);
                iv_stars.setVisibility(View.VISIBLE);
                rl_users.setVisibility(View.VISIBLE);
                tv_state.setText(getContext().getText(R.string.save_mic_success));
                // The score is shown as a plain number, so a score of 15 displays as "15".
                tv_info.setText(String.valueOf(info.score));
                // The saver row and the disrupter row are each hidden independently when their
                // user is null.
                if (info.saveUser != null) {
                    ll_user1.setVisibility(View.VISIBLE);

                    GlideApp.with(getContext())
                            .load(info.saveUser.mFace)
                            .error(R.drawable.default_ovaled)
                            .into(iv_head_save);
                    tv_name_save.setText(info.saveUser.getFullName());
                } else {
                    ll_user1.setVisibility(View.GONE);

                }
                if (info.killUser != null) {
                    ll_user2.setVisibility(View.VISIBLE);
                    GlideApp.with(getContext())
                            .load(info.killUser.mFace)
                            .error(R.drawable.default_ovaled)
                            .into(iv_head_kill);
                    tv_name_kill.setText(info.killUser.getFullName());
                } else {
                    ll_user2.setVisibility(View.GONE);
                }


                break;
            case FAILD:
                iv_crown.setVisibility(View.GONE);
                iv_stars.setVisibility(View.GONE);
                rl_users.setVisibility(View.GONE);
                tv_state.setText(getContext().getText(R.string.save_mic_faild));
                tv_info.setText(String.valueOf(info.score));
                break;
        }
    }

    public static enum STATE {
        /*
        保卫麦位开始
         */
        START,
        /**
         * 保卫麦位成功
         */
        SUCCESS,
        /**
         * 保卫麦位失败
         */
        FAILD
    }

    /**
     * Only state is set by the constructor. The other fields keep their defaults (0 or null) until
     * the caller assigns them, and they must be assigned before the dialog is constructed.
     */
    public static class INFO {
        public INFO(STATE state) {
            if (state == null) {
                throw new RuntimeException("state不能为空");
            }
            this.state = state;
        }

        /**
         * 麦位状态
         */
        public STATE state;
        /**
         * 日常：保卫时长
         */
        public int seconds;
        /**
         * 日常：保卫时长
         */
        public String duration;
        /**
         * 麦上用户
         */
        public User micUser;
        /**
         * 保卫时 ：带来的麦位分值
         */
        public int score;
        /**
         * 保卫人
         */
        public User saveUser;
        /**
         * 捣乱人
         */
        public User killUser;
    }
}
