/*
 * Asks the current user to accept or refuse being put on a room's host mic or guest mic, and sends
 * the answer as a request. newInstance stores the room id and the mic kind in the fragment
 * arguments and passes the room and live config directly. onCreate reads the arguments back, and
 * createView picks the title and the guest notice from the mic kind. Clicks go through onClick to
 * agree, refuse or a plain dismissal. If the view is destroyed while handled is still false,
 * onDestroyView sends a refusal, so closing without a choice counts as refusing. Request results
 * go to the agree or refuse listener set by the caller.
 */
package com.garretra.kshare.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.ui.dialog.BaseRoomDialog;
import cn.symetix.gallavia.room.agora.utils.ImmerseUtils;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.AuthCheck;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.HosterUpMicLogicObj;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;

public class SetHostMicTipDialog extends BaseRoomDialog {
    public static final String TAG = "SetHostMicTipDialog";
    /**
     * Set directly by the caller. agree runs the already-on-mic check only when this is non-null.
     */
    public LiveObjectController liveObjectController;
    public String rid;
    /**
     * The kind of mic the invite is for. GuestMic selects the invite-reply request; any other
     * value selects the host-mic request.
     */
    public LiveObjectIndex lo_index;
    private LiveConfig mLiveConfig;
    private Room mRoom;
    private SimpleRequestListener agreeListener;
    private SimpleRequestListener refuseListener;
    /**
     * Set by refuse, and by agree once it is past its early returns. onDestroyView reads it to
     * decide whether an automatic refusal is still owed.
     */
    private boolean handled = false;
    public TextView tv_tip_private;
    public TextView dialog_up_title;

    public static SetHostMicTipDialog newInstance(Room mRoom, LiveConfig liveConfig,
                                                  LiveObjectController.LiveObjectIndex index) {
        SetHostMicTipDialog setHostMicTipDialog = new SetHostMicTipDialog();
        Bundle args = new Bundle();
        // Only the room id and the mic kind go into the arguments. The room and the config are
        // kept in plain fields through setData.
        args.putString("rid", mRoom.rid);
        // The enum is stored by ordinal and read back through values() in onCreate, so the two
        // match only while the enum keeps the same order.
        args.putInt("index", index.ordinal());
        setHostMicTipDialog.setArguments(args);

        setHostMicTipDialog.setData(mRoom, liveConfig);

        return setHostMicTipDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AgoraRoomAnimDialog);

        // Without arguments, rid and lo_index stay null. A null lo_index then takes the host-mic
        // branch in createView, agree and refuse.
        if (getArguments() != null) {
            this.rid = getArguments().getString("rid");
            lo_index = LiveObjectIndex.values()[getArguments().getInt("index")];
        }

    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.dialog_host_mic_tip, null);
        ButterKnife.bind(this, view);
        if (lo_index == LiveObjectIndex.GuestMic) {
            tv_tip_private.setVisibility(View.VISIBLE);
            tv_tip_private.setText(R.string.guest_up_tip);
        } else {
            tv_tip_private.setVisibility(View.GONE);
        }
        // The title is the "you are set" string followed by either the guest-mic or the host-mic
        // label.
        String title = getString(R.string.you_are_set) + (lo_index == LiveObjectIndex.GuestMic ? getString(R.string.guestmic) : getString(R.string.hostmic));
        dialog_up_title.setText(title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // An all-zero ARGB color is fully transparent, so only the layout's own drawing shows
            // over the full-screen window.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            ImmerseUtils.immerse21(getDialog().getWindow());
            setStatusBarDarkFont(getBarDarkFont());

            // After 500 ms, the invite is refused and the dialog is closed without user input,
            // provided the dialog is still visible and SongStudioActivity.get() returns an
            // activity that is not finishing.
            KShareApplication.getInstance().getHandler().postDelayed(() -> {
                SongStudioActivity ssa = SongStudioActivity.get();
                if (!isVisible()) {
                    return;
                }

                if (ssa == null || ssa.isFinishing()) {
                    return;
                }
                // refuse(false) leaves the dismissal to the next line. handled is already true by
                // then, so onDestroyView sends no second refusal.
                refuse(false);
                dismiss();
            }, 500);
        }
    }

    public void setData(Room room, LiveConfig liveConfig) {
        this.mRoom = room;
        this.mLiveConfig = liveConfig;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.give_up:
                refuse(true);
                break;
            case R.id.btn_agree:
                agree();
                break;
            // A tap on the root layout dismisses without an answer. handled stays false, so
            // onDestroyView sends the refusal.
            case R.id.rootLayout:
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setRefuseListener(SimpleRequestListener simpleRequestListener) {
        this.refuseListener = simpleRequestListener;
    }

    private void agree() {
        // If the controller's recorder is the current user and is already on the Primary or
        // Secondary mic, a toast is shown and the invite is refused instead of accepted.
        if (this.liveObjectController != null) {
            LiveObject lo = this.liveObjectController.findRecorder();
            if (lo != null && lo.getUser() != null && User.isMe(lo.getUser())) {
                if (lo.getIndex() == LiveObjectController.LiveObjectIndex.Primary || lo.getIndex() == LiveObjectController.LiveObjectIndex.Secondary) {
                    ToastUtils.show(getActivity(), "您已经在麦上");
                    refuse(true);
                    return;
                }
            }
        }

        // checkPhoneValidate runs unless the user owns the room's mic. When it returns true, the
        // dialog closes without accepting; handled stays false, so onDestroyView then refuses.
        if (!RoomUtils.isOnwerMic(mRoom, Session.getCurrentAccount().uid)) {
            if (AuthCheck.checkPhoneValidate(getActivity(), mLiveConfig)) {
                dismissAllowingStateLoss();
                return;
            }
        }
        handled = true;
        // Guest invites are answered with handleInvite(rid, true), and host-mic invites with
        // requestAcceptHostMic. In both cases the result goes to agreeListener if one was set.
        if (this.lo_index == LiveObjectIndex.GuestMic) {
            UserRelationship userRelationship = new UserRelationship();
            userRelationship.handleInvite(rid, true);
            userRelationship.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (SetHostMicTipDialog.this.agreeListener != null) {
                        SetHostMicTipDialog.this.agreeListener.onRequestFinished(obj);
                    }
                }
            });
        } else {
            HosterUpMicLogicObj hObj = new HosterUpMicLogicObj();
            hObj.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (SetHostMicTipDialog.this.agreeListener != null) {
                        SetHostMicTipDialog.this.agreeListener.onRequestFinished(obj);
                    }
                }
            });
            hObj.requestAcceptHostMic(rid);
        }
        // The dialog closes right after the request is sent, and the reply arrives later through
        // the listener.
        dismissAllowingStateLoss();
    }

    /**
     * doDismiss is false when the caller closes the dialog itself or the dialog is already being
     * torn down, as in onDestroyView.
     */
    protected void refuse(boolean doDismiss) {
        handled = true;
        if (this.lo_index == LiveObjectIndex.GuestMic) {
            UserRelationship userRelationship = new UserRelationship();
            userRelationship.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (SetHostMicTipDialog.this.refuseListener != null) {
                        SetHostMicTipDialog.this.refuseListener.onRequestFinished(obj);
                    }
                }
            });
            userRelationship.handleInvite(rid, false);
        } else {
            HosterUpMicLogicObj hObj = new HosterUpMicLogicObj();
            hObj.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (SetHostMicTipDialog.this.refuseListener != null) {
                        SetHostMicTipDialog.this.refuseListener.onRequestFinished(obj);
                    }
                }
            });
            hObj.requestRefuseHostMic(rid);
        }
        if (doDismiss) {
            dismissAllowingStateLoss();
        }
    }

    public void setAgreeListener(SimpleRequestListener simpleRequestListener) {
        this.agreeListener = simpleRequestListener;
    }

    @Override
    public void onDestroyView() {
        // A dialog destroyed with handled still false, for instance after a root-layout tap, sends
        // a refusal here. refuseListener then fires when that request finishes.
        super.onDestroyView();
        ULog.d(TAG, "onDestroyView dialog is null:" + (getDialog() == null));
        if (!handled) {
            refuse(false);
        }
    }
}
