/*
 * Shows a full-screen, transparent room dialog with a tab strip over a pager of invite pages,
 * which AgoraInviteInfoAdapter supplies. getInstance packs the room, action type, position, start
 * page, mic flag, uid and user map into the argument Bundle, and onCreate reads them back into
 * fields before any view exists. createView inflates the layout, binds the views and registers
 * with EventBus. onViewCreated then builds the adapter from those fields, links the pager and
 * indicator, and selects the start page. The dialog closes on a tap on empty_vw, on a DismissEvent
 * or on three AaRequestMicListEvent types, and it unregisters from EventBus when its view is
 * destroyed.
 */
package com.garretra.kshare.dialog;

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
import cn.symetix.gallavia.adapter.AgoraInviteInfoAdapter;
import cn.symetix.gallavia.event.DismissEvent;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.ui.dialog.BaseRoomDialog;
import cn.symetix.gallavia.room.agora.utils.ImmerseUtils;
import cn.symetix.gallavia.room.event.AaRequestMicListEvent;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.requestobjs.Room;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 邀请麦上的人
 */
public class AgoraInviteDialog extends BaseRoomDialog {
    /**
     * indicator, mPager and empty_vw are filled by ButterKnife.bind in createView, so they are
     * null until then and must not be touched earlier.
     */
    TabPageIndicator indicator;
    ViewPager mPager;
    /**
     * Each key is written in getInstance and read in onCreate under the same name. Renaming it on
     * only one side makes onCreate fall back to a default value.
     */
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_ROOM = "param_room";
    public static final String PARAM_POS = "param_pos";
    public static final String PARAM_INDEX = "param_index";
    public static final String PARAM_IS_ON_MIC = "param_is_on_mic";
    public static final String PARAM_UID = "param_uid";
    public static final String PARAM_ON_MIC_USER = "param_on_mic_user";
    private Room room;
    private int actionType;
    private int pos;
    private int index;

    /**
     * Deserialized from the arguments and handed to the adapter unchanged; this class never reads
     * it.
     */
    private HashMap<String, User> onMicUsers;
    private boolean mIsOnMic;
    private String mUid;

    private AgoraInviteInfoAdapter mAdapter;
    View empty_vw;

    /**
     * Delegates with index 0, so the pager opens on its first page.
     */
    public static AgoraInviteDialog getInstance(Room room, int type, int pos,
                                                HashMap<String, User> onMicUsers, boolean isOnMic, String uid) {
        return getInstance(room, type, pos, onMicUsers, isOnMic, uid, 0);
    }

    /**
     * The values go into the argument Bundle rather than constructor fields because the framework
     * restores arguments when it re-creates a fragment.
     */
    public static AgoraInviteDialog getInstance(Room room, int type, int pos,
                                                HashMap<String, User> onMicUsers, boolean isOnMic, String uid, int index) {
        AgoraInviteDialog dialog = new AgoraInviteDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_TYPE, type);
        bundle.putSerializable(PARAM_ROOM, room);
        bundle.putInt(PARAM_POS, pos);
        bundle.putInt(PARAM_INDEX, index);
        bundle.putBoolean(PARAM_IS_ON_MIC, isOnMic);
        bundle.putString(PARAM_UID, uid);
        bundle.putSerializable(PARAM_ON_MIC_USER, onMicUsers);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AgoraRoomAnimDialog);
        // Without arguments every field keeps its Java default: null room, map and uid, 0 for the
        // ints and false for the mic flag.
        if (getArguments() != null) {
            room = (Room) getArguments().getSerializable(PARAM_ROOM);
            pos = getArguments().getInt(PARAM_POS);
            index = getArguments().getInt(PARAM_INDEX);
            actionType = getArguments().getInt(PARAM_TYPE);

            mIsOnMic = getArguments().getBoolean(PARAM_IS_ON_MIC);
            mUid = getArguments().getString(PARAM_UID);
            // Unchecked cast: the Bundle only returns a Serializable, which is cast back to the
            // map type that getInstance stored.
            onMicUsers = (HashMap<String, User>) getArguments().getSerializable(PARAM_ON_MIC_USER);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_agora_invite, null);
        ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView, so events are delivered only while the view
        // exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreate having already read the arguments, which the fragment lifecycle
        // guarantees because onCreate runs before onViewCreated.
        mAdapter = new AgoraInviteInfoAdapter(getChildFragmentManager(), actionType, room, pos, onMicUsers, mIsOnMic, mUid);
        // Setting the limit to the page count keeps every page alive, so switching tabs does not
        // rebuild them.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mPager.setAdapter(mAdapter);
        indicator.setTextColor(AttrsUtils.getValueOfColorStateListAttr(getActivity(), R.attr.tab_head_title_color2));
        // The adapter is set on the pager first, so the indicator can see the pages when it is
        // attached.
        indicator.setViewPager(mPager);

        // empty_vw is the area around the content, and a tap on it closes the dialog.
        empty_vw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });
        // Selects the page given by PARAM_INDEX, which is 0 when the six-argument factory was
        // used.
        initPageIndex();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the window to the full screen and gives it a fully transparent background
        // (alpha 0), so only the inflated layout is drawn.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            ImmerseUtils.immerse21(getDialog().getWindow());
        }
    }

    /**
     * MAIN delivery runs the handler on the UI thread, where dismissing is allowed. Only the three
     * listed types close the dialog; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAarequestMicListEvent(AaRequestMicListEvent event) {
        switch (event.getType()) {
            case mirrorContainerClicked:
            case reqMicBtnCickedForUpMic:
            case reqMicBtnCickedForDownMic:
                // dismissAllowingStateLoss does not throw if the host has already saved its state,
                // which can happen when an event arrives late.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissEvent(DismissEvent event) {
        // Any DismissEvent closes the dialog; the event's content is not read.
        dismissAllowingStateLoss();
    }

    private void initPageIndex() {
        mPager.setCurrentItem(index);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            // A dim amount of 0 stops the area behind the dialog from being darkened, which
            // matches the transparent background set in onActivityCreated.
            lp.dimAmount = 0f;
            window.setAttributes(lp);
        }
    }
}
