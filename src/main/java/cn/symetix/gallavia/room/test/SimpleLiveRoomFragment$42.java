/*
 * Runs on a Handler tied to the owning fragment and turns message codes into room UI actions.
 * Codes 5 and 6 fade in a share-room or send-gift tip image, wire its click, and post a task on
 * the fragment's mHandler that fades it out after 6000 ms. Code 7 asks the controller to show the
 * delayed down-mic time, and code 8 plays the enter-room animation for a SimpleMessage payload.
 * Other codes do nothing.
 */
package cn.symetix.gallavia.room.test;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.utils.ULog;

class SimpleLiveRoomFragment$42 extends Handler {
    /**
     * Owning fragment; every branch reads its views, activity and handler through this reference.
     */
    final SimpleLiveRoomFragment this$0;

    SimpleLiveRoomFragment$42(SimpleLiveRoomFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Once the fragment is finishing, every message is dropped, so late or delayed messages do
        // not touch its views.
        if (!this.this$0.isFinishing()) {
            switch (msg.what) {
                case 5:
                    ULog.d(SimpleLiveRoomFragment.TAG, "share room tips");
                    if (!this.this$0.isFinishing()) {
                        RelativeLayout.LayoutParams shareRoomParams = (RelativeLayout.LayoutParams) this.this$0.findViewById(R.id.shareroom_tip_iv).getLayoutParams();
                        // Integer division in three steps gives a right margin of width/30; for a
                        // 1080 px display, 1080/5 = 216, then 108, then 36.
                        shareRoomParams.rightMargin = DisplayUtils.getDisplayWidth(this.this$0.getActivity()) / 5;
                        shareRoomParams.rightMargin /= 2;
                        shareRoomParams.rightMargin /= 3;
                        this.this$0.findViewById(R.id.shareroom_tip_iv).setAnimation(AnimationUtils.loadAnimation(this.this$0.getActivity(), R.anim.alpha_in));
                        this.this$0.findViewById(R.id.shareroom_tip_iv).setVisibility(0);
                        // A tap on the tip opens the share dialog, and a fade-out is posted for
                        // six seconds later whether or not it is tapped.
                        this.this$0.findViewById(R.id.shareroom_tip_iv).setOnClickListener(SimpleLiveRoomFragment$42$$Lambda$1.lambdaFactory$(this));
                        this.this$0.mHandler.postDelayed(SimpleLiveRoomFragment$42$$Lambda$2.lambdaFactory$(this), 6000);
                        break;
                    }
                    break;
                case 6:
                    ULog.d(SimpleLiveRoomFragment.TAG, "send gift tips");
                    if (!this.this$0.isFinishing()) {
                        // The tip shows only while the stored count is below 3; stored values 0, 1
                        // and 2 each show it and are bumped, so it appears three times before
                        // stopping.
                        int shareCount = SharedPreferencesUtil.getShareRoomCountTip(this.this$0.getActivity());
                        if (shareCount < 3) {
                            shareCount++;
                            SharedPreferencesUtil.setShareRoomCountTip(this.this$0.getActivity(), shareCount);
                            this.this$0.findViewById(R.id.sendgift_tip_iv).setAnimation(AnimationUtils.loadAnimation(this.this$0.getActivity(), R.anim.alpha_in));
                            RelativeLayout.LayoutParams sendGiftTipParams = (RelativeLayout.LayoutParams) this.this$0.findViewById(R.id.sendgift_tip_iv).getLayoutParams();
                            // Left margin ends up as width/10, e.g. 1080/5 = 216, then 108.
                            sendGiftTipParams.leftMargin = DisplayUtils.getDisplayWidth(this.this$0.getActivity()) / 5;
                            sendGiftTipParams.leftMargin /= 2;
                            this.this$0.findViewById(R.id.sendgift_tip_iv).setVisibility(0);
                            this.this$0.findViewById(R.id.sendgift_tip_iv).setOnClickListener(SimpleLiveRoomFragment$42$$Lambda$3.lambdaFactory$(this));
                            this.this$0.mHandler.postDelayed(SimpleLiveRoomFragment$42$$Lambda$4.lambdaFactory$(this), 6000);
                            break;
                        }
                    }
                    break;
                case 7:
                    // With no controller yet, code 7 is ignored.
                    if (this.this$0.mController != null) {
                        this.this$0.mController.showDelayDownMicTime(true);
                        break;
                    }
                    break;
                case 8:
                    // A payload that is null or of another type is ignored.
                    if (msg.obj instanceof SimpleMessage) {
                        this.this$0.floatEnterRoomAnimView.setRoom(this.this$0.getRoom()).showAnim((SimpleMessage) msg.obj);
                        break;
                    }
                    break;
            }
        }
    }

    final void _lambda$handleMessage$0(View v) {
        // Click handler for the share tip: builds a share dialog for the current room and shows
        // it.
        new OnekeyShare(this.this$0.getRoom(), this.this$0.getActivity()).show();
    }

    final void _lambda$handleMessage$1() {
        // Delayed task from code 5: fades the share tip out and sets it to GONE.
        this.this$0.findViewById(R.id.shareroom_tip_iv).setAnimation(AnimationUtils.loadAnimation(this.this$0.getActivity(), R.anim.alpha_out));
        this.this$0.findViewById(R.id.shareroom_tip_iv).setVisibility(8);
    }

    final void _lambda$handleMessage$2(View v) {
        // Click handler for the gift tip: sends a gift to the mMicUser held by the
        // LiveRoomShareObject singleton.
        this.this$0.sendGift(LiveRoomShareObject.getInstance().mMicUser);
    }

    final void _lambda$handleMessage$3() {
        this.this$0.findViewById(R.id.sendgift_tip_iv).setAnimation(AnimationUtils.loadAnimation(this.this$0.getActivity(), R.anim.alpha_out));
        this.this$0.findViewById(R.id.sendgift_tip_iv).setVisibility(8);
    }
}
