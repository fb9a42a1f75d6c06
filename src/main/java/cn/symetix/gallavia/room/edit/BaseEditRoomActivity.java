/*
 * Base screen for editing a room's limits. onCreate builds the mic-permission and multi-status
 * option lists. The three limit rows each open a RoomLimitDialog, and showResultView renders the
 * talk-frequency, flower-frequency and talk-level values from mRoom. A subclass must call initView
 * after its layout is set, because that call looks up the rows and creates mRoomProperty, which
 * onClick reads for each dialog's allowed values. mRoom is not assigned here, so the subclass must
 * set it before showResultView runs or a row is tapped.
 */
package cn.symetix.gallavia.room.edit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.bean.StringSelectBean;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomProperty;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.util.ArrayList;

public abstract class BaseEditRoomActivity extends BaseFragmentActivity implements View.OnClickListener{

    protected int selectMicMode = 0;
    protected TextView tvTalkFre, tvFlowerFre, tvTalkGrade;

    protected Room mRoom;
    protected RoomProperty mRoomProperty;
    /**
     * Entries are added in onCreate in a fixed order (no-all, all, friends), each starting
     * unselected with 0, so a list index identifies the option.
     */
    protected ArrayList<StringSelectBean> songModeList = new ArrayList<>();
    /**
     * Holds two entries; MultiStatusDialog reports a tapped row as its index plus one, so the
     * values it sends are 1 or 2.
     */
    protected ArrayList<StringSelectBean> multiStatusList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化上麦权限选项
        songModeList.add(new StringSelectBean(getResources().getString(R.string.room_allow_no_all_mic), 0));
        songModeList.add(new StringSelectBean(getResources().getString(R.string.room_allow_all_mic), 0));
        songModeList.add(new StringSelectBean(getResources().getString(R.string.room_allow_myfriends_mic), 0));

        // 初始化多人状态选项
        multiStatusList.add(new StringSelectBean(getResources().getString(R.string.multi_status_1), 0));
        multiStatusList.add(new StringSelectBean(getResources().getString(R.string.multi_status_2), 0));
    }

    public void initView() {
        findViewById(R.id.edit_room_talk_frequency_layout).setOnClickListener(this);
        findViewById(R.id.edit_room_send_flower_frequency_layout).setOnClickListener(this);
        findViewById(R.id.edit_room_talk_grade_layout).setOnClickListener(this);

        tvTalkFre = (TextView) findViewById(R.id.edit_room_talk_frequency);
        tvFlowerFre  = (TextView) findViewById(R.id.edit_room_send_flower_frequency);
        tvTalkGrade = (TextView) findViewById(R.id.edit_room_talk_grade);

        // Runs last so that the request object exists before any row can open a dialog that reads
        // its interval and level fields.
        initDate();
    }

    /**
     * Creates a new RoomProperty, attaches the listener and starts the common-property request;
     * onClick later passes its fields to RoomLimitDialog.
     */
    private void initDate() {
        mRoomProperty = new RoomProperty();
        mRoomProperty.setListener(listener);
        mRoomProperty.getCommonProperty();
    }

    private SimpleRequestListener listener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
        }

    };

    /**
     * 显示发言频率、送花频率和发言等级的限制
     */
    public void showResultView() {
        // For each of the three settings, 0 means no limit and shows the shared no-limit text.
        // Otherwise the number fills a format string: talk_fre_time 30 passes "30" to
        // how_many_seconds.
        if (mRoom.talk_fre_time == 0) {
            tvTalkFre.setText(R.string.room_talk_frequency_no_limit);
        } else {
            tvTalkFre.setText(getResources().getString(R.string.how_many_seconds, String.valueOf(mRoom.talk_fre_time)));
        }

        if (mRoom.send_flower_fre_time == 0) {
            tvFlowerFre.setText(R.string.room_talk_frequency_no_limit);
        } else {
            tvFlowerFre.setText(getResources().getString(R.string.how_many_seconds, String.valueOf(mRoom.send_flower_fre_time)));
        }

        if (mRoom.talk_level == 0) {
            tvTalkGrade.setText(R.string.room_talk_frequency_no_limit);
        } else {
            tvTalkGrade.setText(getResources().getString(R.string.how_many_levels,  String.valueOf(mRoom.talk_level)));
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null when the tapped view is none of the three rows, and then nothing is shown.
        RoomLimitDialog dialog = null;
        switch (v.getId()) {
            case R.id.edit_room_talk_frequency_layout:
                // Each dialog gets its type, a title, the current value as text and the matching
                // allowed values from mRoomProperty.
                dialog = RoomLimitDialog.newInstance(RoomLimitDialog.TYPE_LIMIT_TALK_FRE_TIME,
                        getString(R.string.room_talk_frequency_title),
                        String.valueOf(mRoom.talk_fre_time),
                        mRoomProperty.talk_interval);
                break;
            case R.id.edit_room_send_flower_frequency_layout:
                dialog = RoomLimitDialog.newInstance(RoomLimitDialog.TYPE_LIMIT_SEND_FLOWER_FRE_TIME,
                        getString(R.string.room_send_flower_frequency_title),
                        String.valueOf(mRoom.send_flower_fre_time),
                        mRoomProperty.flower_interval);
                break;
            case R.id.edit_room_talk_grade_layout:
                dialog = RoomLimitDialog.newInstance(RoomLimitDialog.TYPE_LIMIT_TALK_LEVEL,
                        getString(R.string.room_talk_grade_title),
                        String.valueOf(mRoom.talk_level),
                        mRoomProperty.level_restrict);
                break;
        }
        if(dialog != null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, RoomLimitDialog.TAG);
            // Adding to the back stack lets the back key pop the dialog; commitAllowingStateLoss
            // keeps the commit from throwing if the activity state was already saved.
            transaction.addToBackStack(RoomLimitDialog.TAG);
            transaction.commitAllowingStateLoss();
        }
    }
}
