/*
 * Shows a full-screen, transparent, undimmed dialog whose ViewPager of tabs is filled by
 * AgoraApplyUpMicAdapter from values passed in through arguments. getInstance packs the room,
 * position, tab index, admin and on-mic flags and the user id into a Bundle, and onCreate reads
 * them back. onViewCreated builds the adapter, opens the tab at the given index and lets a tap on
 * empty_vw close the dialog. The dialog listens on the default EventBus from createView until
 * onDestroyView, and closes itself when a DismissEvent is posted.
 */
package com.garretra.kshare.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.AgoraApplyUpMicAdapter;
import cn.symetix.gallavia.event.DismissEvent;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.ui.dialog.BaseRoomDialog;
import cn.symetix.gallavia.room.agora.utils.ImmerseUtils;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.requestobjs.Room;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgoraApplyUpMicDialog extends BaseRoomDialog {

    /**
     * Values travel in the arguments Bundle so they survive the fragment being recreated.
     */
    public static AgoraApplyUpMicDialog getInstance(int type, Room room, int pos, boolean isAdmin,
            boolean isOnMic, String mUid, int at_index) {
        AgoraApplyUpMicDialog dlg = new AgoraApplyUpMicDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("extra_room", room);
        bundle.putInt("extra_pos", pos);
        bundle.putInt("extra_index", at_index);
        bundle.putBoolean("extra_is_admin", isAdmin);
        bundle.putBoolean("extra_is_on_mic", isOnMic);
        bundle.putString("extra_uid", mUid);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default: 0, false or null.
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
            mRoom = (Room)getArguments().getSerializable("extra_room");
            mPos = getArguments().getInt("extra_pos", 0);
            mIndex = getArguments().getInt("extra_index", 0);
            isAdmin = getArguments().getBoolean("extra_is_admin");
            mIsOmMic = getArguments().getBoolean("extra_is_on_mic");
            mUid = getArguments().getString("extra_uid");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_apply_upmic, null);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    private int mType;

    private Room mRoom;

    private boolean isAdmin;

    private boolean mIsOmMic;

    private String mUid;

    private int mPos;

    private int mIndex;

    private AgoraApplyUpMicAdapter mAdapter;

    TabPageIndicator indicator;

    ViewPager mPager;

    View empty_vw;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new AgoraApplyUpMicAdapter(getChildFragmentManager(), mType, mRoom, mPos, isAdmin,
                mIsOmMic, mUid);

        // Keeping as many offscreen pages as the adapter has retains every tab's fragment instead
        // of recreating it on swipe.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mPager.setAdapter(mAdapter);

        indicator.setTextColor(AttrsUtils.getValueOfColorStateListAttr(getActivity(),
                R.attr.tab_head_title_color2));
        // mIndex picks the tab shown first; it is 0 when the argument was absent.
        indicator.setViewPager(mPager, mIndex);
        empty_vw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                AgoraApplyUpMicDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            // MATCH_PARENT both ways plus a transparent background make the dialog cover the whole
            // screen with no frame of its own.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImmerseUtils.immerse21(getDialog().getWindow());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            // Set in onStart, each time the dialog starts, so nothing behind the dialog is dimmed.
            layoutParams.dimAmount = 0.0f;//设置透明度即可
            window.setAttributes(layoutParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissEvent(DismissEvent event) {
        // Allows state loss so that a dismiss event arriving after the host has saved its state
        // does not throw.
        dismissAllowingStateLoss();
    }
}
