/*
 * Shows and edits the settings of a room, or of the club attached to it: name, password,
 * announcement, marquee text, picture, room mode and its permission. The Room passed in the intent
 * is loaded through Club.refresh or Room.getRoomInfo. RoomListener then sorts each result by API
 * key: info and create results fill the form through showResultView, edit results finish the
 * screen, and a club deletion broadcasts and finishes. Input and choice dialogs report back
 * through the OnEditOperationListener callbacks, which write into mRoom or the views, and
 * entrySavePress copies the views into mRoom before sending editRoom or editClub. Confirmation
 * dialogs return through onPositiveButtonClicked keyed by request code, and VIP charge events
 * arrive over EventBus, registered from onCreate to onDestroy.
 */
package cn.symetix.gallavia.room.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.room.agora.event.VipChargeSuccessEvent;
import cn.symetix.gallavia.room.bean.RoomMode;
import cn.symetix.gallavia.room.event.ImageEvent;
import cn.symetix.gallavia.room.event.RoomNameChangeEvent;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.share.ShareObject;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.TiBaoSetting;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both checkboxes on this screen use inverted meaning: a checked mNeedPass means no password
 * (needpwd false), and a checked mMarqueeMode means the marquee is off (marquee_enable 0).
 * CheckListener shows the matching edit row only when its box is unchecked, and entrySavePress
 * reads the boxes with the same inversion.
 */
public class EditRoomActivity extends BaseEditRoomActivity implements View.OnClickListener,
        ISimpleDialogListener, OnEditOperationListener {
    private static final String TAG = EditRoomActivity.class.getName();
    private TextView mRoomId;
    private ImageView mRoomPhoto;
    private EmojiTextView mRoomName;
    private TextView mRoomPass;
    private CheckBox mNeedPass;
    private EditText mRoomMarqueeText;
    private CheckBox mMarqueeMode;
    private EmojiTextView mRoomNotice;
    private TextView mTitle;
    private TextView mTvTiBaoLimit;
    private TextView tvMode, tvModePermission, tvSelectedPermission;
    /**
     * Modes offered by EditModeDialog: Normal and FullShow are added in initData, and Multi is
     * appended once by showResultView when the room allows it. Each entry's isSelect is kept in
     * step with the room's class by updateRoomMode.
     */
    private ArrayList<RoomMode> mRoomModeList = new ArrayList<RoomMode>();

    /**
     * scrolFile is the picture file returned by CameraUtil for the room image, and it is applied
     * once the crop result arrives. cameraFile is the capture target from gotoSysCamera, kept so
     * onActivityResult can hand it back to CameraUtil.
     */
    private File scrolFile, cameraFile;
    private ProgressLoadingDialog loadingDialog;

    private static final int DIALOG_DELETE_CLUB_CODE = 106;
    protected static final int UPDATE_UI_PASSWORD = 0;
    protected static final int UPDATE_UI_MODE = 1;
    private static final int UPDATE_MARQUEE_UI_MODE = 2;
    protected static final int DIALOG_SAVE_TIP_CODE_2 = 104;
    protected static final int DIALOG_SAVE_TRUE_CODE = 105;

    /**
     * Set only when the loaded room is new; leaving or saving the screen then also shares the room
     * (and after a save opens LiveRoomShareObject).
     */
    private boolean isEnterLiveRoom = false;
    /**
     * Room class as loaded from the server; saveSetting compares against it to decide whether the
     * mode-change warning is needed.
     */
    private Room.RoomClass initMode = Room.RoomClass.Normal;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so checkbox updates queued here run after the current showResultView pass has
     * finished. msg.obj always carries the Boolean checked state passed to handleMessage(int,
     * boolean).
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            int updateCode = msg.what;
            boolean noNeedPass = (Boolean) msg.obj;
            switch (updateCode) {
                case UPDATE_UI_PASSWORD:
                    mNeedPass.setChecked(noNeedPass);
                    break;
                case UPDATE_MARQUEE_UI_MODE:
                    mMarqueeMode.setChecked(noNeedPass);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by both checkboxes and dispatched on the view id. Unchecking reveals the text row
     * (marquee text or password), and checking hides it. When the marquee row hides, focus is
     * offered to the room photo so the marquee EditText does not keep it.
     */
    private class CheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.edit_room_marquee_mode:
                    if (!isChecked) {
                        findViewById(R.id.edit_room_marquee_notice_layout).setVisibility(
                                View.VISIBLE);
                        mRoomMarqueeText.setFocusable(true);
                        mRoomMarqueeText.setFocusableInTouchMode(true);
                    } else {
                        findViewById(R.id.edit_room_marquee_notice_layout).setVisibility(View.GONE);
                        mRoomPhoto.setFocusable(true);
                        mRoomPhoto.setFocusableInTouchMode(true);
                    }
                    break;
                case R.id.edit_room_passward_check:
                    ULog.d(TAG, "mRoom.needpwd = " + isChecked);
                    if (!isChecked) {
                        findViewById(R.id.edit_room_passward_text_layout).setVisibility(
                                View.VISIBLE);
                    } else {
                        findViewById(R.id.edit_room_passward_text_layout).setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the screen without a "room" extra, so initData finds no Room and returns before any
     * request or form setup.
     */
    public static void launch(Context context) {
        if (context == null)
            return;
        Intent i = new Intent(context, EditRoomActivity.class);
        context.startActivity(i);
    }

    /**
     * Room travels as a Serializable extra under "room", which initData reads back with
     * getSerializableExtra.
     */
    public static void launch(Context context, Room room) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(context, EditRoomActivity.class);
        i.putExtra("room", room);
        context.startActivity(i);
    }

    /**
     * Item 0 opens the system gallery and item 1 the camera. Either path returns through
     * onActivityResult, where CameraUtil yields the file to crop and upload.
     */
    private void createUploadDialog() {
        MMAlert.showAlertListView(this, getString(R.string.alert_upload_pic),
                getResources().getStringArray(R.array.alert_upload_pic_item), null, true,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0:
                                CameraUtil.gotoSysPic(EditRoomActivity.this);
                                break;
                            case 1:
                                selectCameraPic();
                                break;
                        }
                    }
                });
    }

    /**
     * The returned file must be kept so that the camera result in onActivityResult can be matched
     * to it.
     */
    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code except the crop's PHOTORESOULT goes through CameraUtil, and the file it
        // returns becomes the image to upload. PHOTORESOULT is when that file is applied to the room.
        if (requestCode != CameraUtil.PHOTORESOULT) {
            File file = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
            if (file != null) {
                scrolFile = file;
            }
        } else if (scrolFile != null && scrolFile.length() > 0 && resultCode == RESULT_OK) {
            // The new picture is shown locally and stored in uploadImg for the next edit request.
            // The cached mid and small images of the old URLs are dropped so later screens do not
            // show the stale picture.
            ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(), mRoomPhoto);
            mRoom.uploadImg = scrolFile.getPath();
            ImageUtil.removeImageCacheFromMemoryDisk(mRoom.pic_mid);
            ImageUtil.removeImageCacheFromMemoryDisk(mRoom.pic_small);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_room);
        // Registered before the views and data are set up, so a VIP charge event can reach
        // onVipChargeSuccessEvent at any point while the screen exists. It is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.tv_title_name);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        loadingDialog = new ProgressLoadingDialog(this, "Loading...");
        mRoomPhoto = (ImageView) findViewById(R.id.edit_room_image);
        // The photo takes focus at start so the marquee EditText does not grab it and open the
        // keyboard.
        mRoomPhoto.setFocusable(true);
        mRoomPhoto.setFocusableInTouchMode(true);
        mRoomPhoto.setOnClickListener(this);
        findViewById(R.id.edit_room_image_layout).setOnClickListener(this);

        mRoomId = (TextView) findViewById(R.id.edit_room_id);
        mRoomName = (EmojiTextView) findViewById(R.id.edit_room_name);
        // Each text row opens an EditInputDialog as a fragment with a type flag, a title, the
        // current text and a numeric argument. The entered text comes back through onGetInput with
        // the same type flag. commitAllowingStateLoss lets the dialog open even after the activity
        // state has been saved.
        findViewById(R.id.edit_room_name_layout).setOnClickListener((v) -> {
            EditInputDialog editInputDialog = EditInputDialog.newInstance(EditInputDialog.TYPE_INPUT_NAME, getResources().getString(R.string.str_room_name), mRoomName.getText().toString(), 100);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(editInputDialog, EditInputDialog.TAG);
            ft.addToBackStack(EditInputDialog.TAG);
            ft.commitAllowingStateLoss();
        });

        mRoomPass = (TextView) findViewById(R.id.edit_room_passward);
        findViewById(R.id.edit_room_passward_text_layout).setOnClickListener((v) -> {
            // The password dialog always starts empty instead of showing the current password.
            EditInputDialog editInputDialog = EditInputDialog.newInstance(EditInputDialog.TYPE_INPUT_PASSWORD, getResources().getString(R.string.room_password), "", 20);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(editInputDialog, EditInputDialog.TAG);
            ft.addToBackStack(EditInputDialog.TAG);
            ft.commitAllowingStateLoss();
        });

        mNeedPass = (CheckBox) findViewById(R.id.edit_room_passward_check);
        mNeedPass.setOnCheckedChangeListener(new CheckListener());
        // Both boxes start checked (no password, marquee off) and cannot be tapped directly. Taps
        // on their row layouts toggle them in onClick, and showResultView later sets the real
        // state through the Handler.
        mNeedPass.setChecked(true);
        mNeedPass.setClickable(false);

        mRoomMarqueeText = (EditText) findViewById(R.id.edit_room_marquee_notice);
        mMarqueeMode = (CheckBox) findViewById(R.id.edit_room_marquee_mode);
        mMarqueeMode.setOnCheckedChangeListener(new CheckListener());
        mMarqueeMode.setChecked(true);
        mMarqueeMode.setClickable(false);

        mRoomNotice = (EmojiTextView) findViewById(R.id.edit_room_notice);
        findViewById(R.id.edit_room_notice_layout).setOnClickListener((v) -> {
            EditInputDialog editInputDialog = EditInputDialog.newInstance(EditInputDialog.TYPE_INPUT_ANNOUNCEMENT, getResources().getString(R.string.room_announcement), mRoomNotice.getText().toString(), 256);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(editInputDialog, EditInputDialog.TAG);
            ft.addToBackStack(EditInputDialog.TAG);
            ft.commitAllowingStateLoss();
        });
        findViewById(R.id.edit_room_passward_layout).setOnClickListener(this);
        findViewById(R.id.edit_room_marquee_mode_layout).setOnClickListener(this);

        tvMode = (TextView) findViewById(R.id.tvMode);
        tvModePermission = (TextView) findViewById(R.id.tvModePermission);
        tvSelectedPermission = (TextView) findViewById(R.id.tvSelectedPermission);

        mTvTiBaoLimit = (TextView) findViewById(R.id.tvTiBaoLimit);
        findViewById(R.id.tiBaoSettingLayout).setOnClickListener(this);
        // The gift-limit row stays hidden unless initData finds a TB game in the room's live
        // games.
        findViewById(R.id.divide_line_five).setVisibility(View.GONE);
        findViewById(R.id.tiBaoSettingLayout).setVisibility(View.GONE);
    }

    /**
     * Fills the mode list first, then picks a loading path. A room with a club is loaded as club
     * info (type Info, id "-1") through refresh. A room with only an rid is loaded with
     * getRoomInfo. Any other room, including a missing one, stops here and leaves the form empty.
     * Both requests report to RoomListener, which calls showResultView on success.
     */
    private void initData() {
        mRoomModeList.add(new RoomMode(Room.RoomClass.Normal, getResources().getString(R.string.mode_normal), 0));
        mRoomModeList.add(new RoomMode(Room.RoomClass.FullShow, getResources().getString(R.string.mode_full_show), 0));
        mRoom = (Room) getIntent().getSerializableExtra("room");
        if (mRoom != null && mRoom.mClub != null) {
            mRoom.mClub.mType = Club.ClubType.Info;
            mRoom.mClub.mId = "-1";
            mRoom.setListener(new RoomListener());
            mRoom.mClub.setListener(new RoomListener());
            mRoom.mClub.refresh();
        } else if (mRoom != null && !TextUtils.isEmpty(mRoom.rid)) {
            mRoom.mType = Room.RoomType.Default;
            mRoom.setListener(new RoomListener());
            mRoom.getRoomInfo();
        } else {
            return;
        }

        // Until the room's own picture arrives, the photo slot shows the current account's face.
        if (!TextUtils.isEmpty(Session.getCurrentAccount().getFace()))
            ImageLoaderUtil.getInstance().displayImage(Session.getCurrentAccount().getFace(),
                    mRoomPhoto, ImageUtil.getDefaultOption());

        refreshMaxGift();

        // LiveGameUtil.find returns null when the room has no game of type TB; otherwise the
        // gift-limit row is revealed.
        if (LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.TB) != null) {
            findViewById(R.id.divide_line_five).setVisibility(View.VISIBLE);
            findViewById(R.id.tiBaoSettingLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the room's max-gift setting with its own listener and writes maxgift into the limit
     * text. The result is ignored once the activity is finishing. It runs again from
     * onSetMaxGiftFinish after the tibao dialog saves a value.
     */
    private void refreshMaxGift() {
        if (mRoom != null) {
            TiBaoSetting setting = new TiBaoSetting();
            setting.rid = mRoom.rid;
            setting.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    if (obj instanceof TiBaoSetting && !isFinishing()) {
                        mTvTiBaoLimit.setText(String.valueOf(((TiBaoSetting) obj).maxgift));
                    }
                }

                @Override
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);
                }
            });
            setting.getMaxGift();
        }
    }

    /**
     * Fills the form from mRoom and can run more than once, for example after club info and again
     * after room info or creation, so the Multi mode is added only if the list lacks it. A new
     * room gets the "not opened" title and sets isEnterLiveRoom; an existing room gets the edit
     * title and a visible submit button wired to saveSetting.
     */
    @Override
    public void showResultView() {
        super.showResultView();
        boolean multiFound = false;
        if (mRoom.multi_enabled) {
            for (RoomMode roomMode : mRoomModeList) {
                if (roomMode.roomClass == Room.RoomClass.Multi) {
                    multiFound = true;
                }
            }
            if (!multiFound)
                mRoomModeList.add(new RoomMode(Room.RoomClass.Multi, getResources().getString(R.string.mode_multi), 0));
        }

        if (mTitle != null) {
            if (mRoom.isNew) {
                mTitle.setText(R.string.zone_room_noopen_my);
                isEnterLiveRoom = true;
            } else {
                mTitle.setText(R.string.room_edit);
                Button btSubmit = (Button) findViewById(R.id.btn_submit);
                btSubmit.setOnClickListener(this);
                btSubmit.setVisibility(View.VISIBLE);
                // Text of the submit button (a save label) with spaces around it.
                btSubmit.setText("  保存  ");
            }

            mRoomId.setText(mRoom.rid);
            mRoomName.setText(mRoom.name);
            mRoomNotice.setText(mRoom.welcome);

            // allowmic is stored in the base class's selectMicMode and marks the matching entry of
            // songModeList as selected.
            setAllowMicType(mRoom.allowmic);
            updateSongAllowMic(mRoom.allowmic);

            if (mRoom.needpwd) {
                findViewById(R.id.edit_room_passward_text_layout).setVisibility(View.VISIBLE);
                mRoomPass.setText(mRoom.passward);
            }

            mRoomMarqueeText.setText(mRoom.marquee_text);
            mRoomMarqueeText.setSelection(mRoomMarqueeText.getText().length());

            if (mRoom.marquee_enable == 1)
                findViewById(R.id.edit_room_marquee_notice_layout).setVisibility(View.VISIBLE);

            // Checked state is the inverse of the stored flag. For example, marquee_enable 1
            // queues false, the box ends up unchecked, and CheckListener keeps the marquee text
            // row visible.
            handleMessage(UPDATE_MARQUEE_UI_MODE, mRoom.marquee_enable == 0);

            ULog.d(TAG, "mRoom.needpwd = " + mRoom.needpwd);
            handleMessage(UPDATE_UI_PASSWORD, !mRoom.needpwd);

            ULog.d(TAG, "mRoom.mClass = " + mRoom.getRoomClass());
            switch (mRoom.getRoomClass()) {
                case Show:
                    handleMessage(UPDATE_UI_MODE, false);
                    break;

                case Normal:
                case Match:
                case Multi:
                case FullShow:
                default:
                    break;
            }
            // initMode is recorded here, after the server data arrives, so that later mode changes
            // made in EditModeDialog count as changes in saveSetting.
            initMode = mRoom.getRoomClass();
            updateRoomMode(initMode);

            mRoomPhoto.setFocusable(true);
            mRoomPhoto.setFocusableInTouchMode(true);

            showRoomPic();

            // A club-backed room replaces the title set above with the family manager title.
            if (mRoom.mClub != null) {
                mTitle.setText(R.string.farmily_manager);
            }
            updateMultiStatus(mRoom.status);
            setModeAndPermission(initMode);
            findViewById(R.id.selectModeLayout).setOnClickListener(this);
            findViewById(R.id.permissionLayout).setOnClickListener(this);
        }
    }

    /**
     * Queues a checkbox update on mHandler instead of setting it directly; the Boolean is boxed
     * into msg.obj, which the Handler reads back.
     */
    private void handleMessage(int updateCode, boolean noNeedPass) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = updateCode;
            msg.obj = noNeedPass;
            mHandler.sendMessage(msg);
        }
    }

    private void showRoomPic() {
        if (mRoom != null) {
            ImageLoaderUtil.getInstance().displayImage(mRoom.pic_mid, mRoomPhoto, ImageUtil.getDefaultOption());
        }
    }

    private void showEditResultView() {
        ToastUtils.show(EditRoomActivity.this, "修改成功");
    }

    private void setAllowMicType(int type) {
        selectMicMode = type;
    }

    /**
     * Only runs with a logged-in account. For QQ Weibo and Sina it builds a message from the
     * server's share template for that service, falling back to a fixed text containing the room
     * name and room number when the template is missing or yields an empty string. It then appends
     * the service's share URL. Nothing is shared when the QQ share config is missing.
     */
    private void shareToSns() {
        if (Session.getCurrentAccount() == null)
            return;

        String defautMsg = String.format("我正在爱唱现场秀K歌(房间名： %s,房间ID：%s)！小伙伴们快来一起唱歌吧！", mRoom.name, mRoom.getLiangNoOrRoomNo());
        SnsService.getShareRoomUrl(mRoom.rid, ThirdConfig.ThirdType.QQ, ThirdConfig.ThirdInfoType.RoomNew);

        ThirdConfig.ThirdInfo qqjiekong = ThirdConfig.getThirdInfo(ThirdConfig.ThirdType.QQ, ThirdConfig.ThirdInfoType.RoomNew);
        if (qqjiekong != null) {
            qqjiekong.formatMsg(mRoom, null);
            String qqjkimageurl = qqjiekong.imgurl;

            String qqweibo_use_url = SnsService.getShareRoomUrl(mRoom.rid, ThirdConfig.ThirdType.QQWeiBo, ThirdConfig.ThirdInfoType.RoomNew);

            ThirdConfig.ThirdInfo tweibo = ThirdConfig.getThirdInfo(ThirdConfig.ThirdType.QQWeiBo, ThirdConfig.ThirdInfoType.RoomNew);
            String msg = "";
            if (tweibo != null) {
                msg = tweibo.formatMsg(mRoom, null);
            }
            if (TextUtils.isEmpty(msg)) {
                SnsService.doRoomShareToQQWeibo(this,
                        new ShareObject(mRoom, ThirdConfig.ThirdInfoType.RoomNew, defautMsg),
                        null, null, defautMsg + qqweibo_use_url);
            } else {
                SnsService.doRoomShareToQQWeibo(this,
                        new ShareObject(mRoom, ThirdConfig.ThirdInfoType.RoomNew, msg, ThirdConfig.ThirdType.QQWeiBo, null),
                        null, null, msg + qqweibo_use_url);
            }

            String sina_url = SnsService.getShareRoomUrl(mRoom.rid, ThirdConfig.ThirdType.SINA, ThirdConfig.ThirdInfoType.RoomNew);

            ThirdConfig.ThirdInfo sina = ThirdConfig.getThirdInfo(ThirdConfig.ThirdType.SINA, ThirdConfig.ThirdInfoType.RoomNew);
            String sinaMsg = "";
            if (sina != null) {
                sinaMsg = sina.formatMsg(mRoom, null);
            }
            if (TextUtils.isEmpty(sinaMsg)) {
                SnsService.doShareObjetToSina(this, null,
                        new ShareObject(mRoom, ThirdConfig.ThirdInfoType.RoomNew, defautMsg), null,
                        defautMsg + sina_url);

            } else {
                SnsService.doShareObjetToSina(this, null, new ShareObject(mRoom,
                        ThirdConfig.ThirdInfoType.RoomNew, sinaMsg, ThirdConfig.ThirdType.SINA, null), null, sinaMsg + sina_url);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks run before anything is written to mRoom: the name must not be empty, and when a
     * password is required (box unchecked) it must be non-empty and digits only. For example,
     * "12ab" is rejected with the hint toast. On success the form is copied into mRoom with the
     * inverted checkbox meaning, and editClub or editRoom is sent. Its result arrives at
     * RoomListener as APIKey_Club_Edit or APIKey_Room_Edit.
     */
    private void entrySavePress() {

        if (TextUtils.isEmpty(mRoomName.getText().toString())) {
            Toaster.showLong(this, "请填写名称");
            return;
        }

        if (!mNeedPass.isChecked() && TextUtils.isEmpty(mRoomPass.getText().toString())) {
            Toaster.showLong(this, getResources().getString(R.string.room_passward_hint));
            return;
        }

        if (!mNeedPass.isChecked() && !TextUtils.isEmpty(mRoomPass.getText().toString())) {
            if (!TextUtils.isDigitsOnly(mRoomPass.getText().toString())) {
                Toaster.showLong(this, getResources().getString(R.string.room_passward_hint));
                return;
            }
        }

        mRoom.name = mRoomName.getText().toString();
        mRoom.needpwd = !mNeedPass.isChecked();
        mRoom.passward = mRoomPass.getText().toString().trim();
        mRoom.welcome = mRoomNotice.getText().toString();
        mRoom.marquee_enable = (!mMarqueeMode.isChecked() ? 1 : 0);
        mRoom.marquee_text = mRoomMarqueeText.getText().toString().trim();
        if (mRoom.mClub != null) {
            // The club carries the edited room, so editClub sends the room fields together with
            // the club.
            mRoom.mClub.mRoom = mRoom;
            mRoom.mClub.setListener(new RoomListener());
            mRoom.mClub.editClub();
        } else {
            mRoom.setListener(new RoomListener());
            mRoom.editRoom();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the cases below handle only this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            // Row taps toggle the boxes, which cannot be clicked directly. The CheckListener then
            // shows or hides the related text row.
            case R.id.edit_room_marquee_mode_layout:
                if (!mMarqueeMode.isChecked()) {
                    mMarqueeMode.setChecked(true);
                } else
                    mMarqueeMode.setChecked(false);
                break;
            case R.id.edit_room_passward_layout:
                if (!mNeedPass.isChecked()) {
                    mNeedPass.setChecked(true);
                } else
                    mNeedPass.setChecked(false);
                break;
            case R.id.edit_room_image:
            case R.id.edit_room_image_layout:
                createUploadDialog();
                break;

            case R.id.btn_title_back:
                backAffirm();
                break;

            case R.id.btn_submit:
                saveSetting();
                break;
            case R.id.selectModeLayout:
                if (mRoom != null) {
                    EditModeDialog editModeDialog = EditModeDialog.newInstance(mRoomModeList, mRoom);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(editModeDialog, EditModeDialog.TAG);
                    ft.addToBackStack(EditModeDialog.TAG);
                    ft.commitAllowingStateLoss();
                }
                break;
            // Permission editing depends on the current class: Normal and Match pick a song mic
            // mode (onSongChooseMode), show classes open the white list screen, and Multi picks a
            // multi status (onMultiStatus). Other classes do nothing.
            case R.id.permissionLayout:
                if (mRoom.getRoomClass() == Room.RoomClass.Normal || mRoom.getRoomClass() == Room.RoomClass.Match) {
                    SongChooseModeDialog songChooseModeDialog = SongChooseModeDialog.newInstance(getResources().getString(R.string.mode_permission_normal));
                    FragmentTransaction attraction = getSupportFragmentManager().beginTransaction();
                    attraction.add(songChooseModeDialog, SongChooseModeDialog.TAG);
                    attraction.addToBackStack(SongChooseModeDialog.TAG);
                    attraction.commitAllowingStateLoss();

                } else if (mRoom.getRoomClass().isShow()) {
                    WhiteListAcitivity.launch(this, mRoom);
                } else if (mRoom.getRoomClass() == Room.RoomClass.Multi) {
                    MultiStatusDialog multiStatusDialog = MultiStatusDialog.newInstance(getResources().getString(R.string.mode_permission_multi));
                    FragmentTransaction attraction = getSupportFragmentManager().beginTransaction();
                    attraction.add(multiStatusDialog, MultiStatusDialog.TAG);
                    attraction.addToBackStack(MultiStatusDialog.TAG);
                    attraction.commitAllowingStateLoss();
                }

                break;
            case R.id.tiBaoSettingLayout: {
                EditTiBaoDialog editTiBaoDialog = EditTiBaoDialog.newInstance(mRoom);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(editTiBaoDialog, EditTiBaoDialog.TAG);
                ft.addToBackStack(EditTiBaoDialog.TAG);
                ft.commitAllowingStateLoss();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Changing the room mode warns that all queued mics will be cleared, and the save goes through
     * only after the positive button (DIALOG_SAVE_TIP_CODE_2). Without a mode change the save
     * starts at once.
     */
    private void saveSetting() {
        if (mRoom.getRoomClass() != initMode) {
            MyDialogFragment.createBuilder(EditRoomActivity.this, getSupportFragmentManager()).setTitle("警告").setMessage("切换模式后，所有排麦将被清空").setNegativeButtonText(R.string.cancel).setRequestCode(DIALOG_SAVE_TIP_CODE_2)
                    .setPositiveButtonText(R.string.ok).show();
        } else {
            entrySavePress();
        }
    }

    /**
     * Both the title back button and the system back key ask for confirmation. Confirming returns
     * DIALOG_SAVE_TRUE_CODE and closes the screen without saving.
     */
    private void backAffirm() {
        MyDialogFragment.createBuilder(EditRoomActivity.this, getSupportFragmentManager()).setTitle("退出").setMessage(R.string.room_edit_dialog_tip)
                .setNegativeButtonText(R.string.cancel).setRequestCode(DIALOG_SAVE_TRUE_CODE)
                .setPositiveButtonText(R.string.ok).show();
    }

    @Override
    public void onBackPressed() {
        backAffirm();
    }

    /**
     * Every confirmation dialog on this screen reports here by request code. Leaving a new room
     * shares it before finishing. CODE_VIP opens the VIP detail page using the signed API URL plus
     * the account uid.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_SAVE_TIP_CODE_2:
                entrySavePress();
                break;
            case DIALOG_DELETE_CLUB_CODE:
                if (mRoom.mClub != null) {
                    mRoom.mClub.setListener(new RoomListener());
                    mRoom.mClub.delClub();
                }
                break;
            case DIALOG_SAVE_TRUE_CODE:
                if (isEnterLiveRoom) {
                    shareToSns();
                }
                finish();
                break;
            case CODE_VIP:
                String url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail)) + "&uid=" + Session.getCurrentAccount().uid;
                SimpleWebView.launch(this, new SimpleWebView.SimpleWebViewParams().url(url));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * Shared listener for the room and club requests. It shows the loading dialog when a request
     * starts, and on finish or failure it closes the dialog and shows the server error or handles
     * the result by API key.
     */
    private class RoomListener extends SimpleRequestListener {

        @Override
        public void onRequestStarted(RequestObj obj) {
            super.onRequestStarted(obj);
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);

            // Runs before the isFinishing check, so a finished request that carried an uploaded
            // picture still posts the ImageEvent even when the screen is closing.
            if (obj.getErrno() == -1000 && scrolFile != null && !TextUtils.isEmpty(mRoom.uploadImg)) {
                ImageEvent imageEvent = new ImageEvent(scrolFile.getAbsolutePath(), 1);
                EventBus.getDefault().post(imageEvent);
            }

            if (isFinishing())
                return;

            KShareUtil.dismissAlerDialog(loadingDialog);
            ULog.d(TAG, "stop loadingDialog");
            // Only errno -1000 continues to the per-API handling below. Any other value is turned
            // into an error toast by ContextError.
            if (obj.getErrno() != -1000) {
                ToastUtils.show(EditRoomActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            } else {
                // Each Room result also replaces the account's cached room in Session.
                if (obj instanceof Room) {
                    Session.getCurrentAccount().mRoom = (Room) obj;
                }

                switch (obj.getAPIKey()) {
                    // Club info replaces mRoom with the club's room, links the club back to it and
                    // caches the club on the account. It then falls through to showResultView like
                    // a room result.
                    case APIKey_Get_Club_Info:
                        mRoom = ((Club) obj).mRoom;
                        mRoom.mClub = (Club) obj;
                        Session.getCurrentAccount().mClub = (Club) obj;
                    case APIKey_Room_Info:
                    case APIKey_Room_Create:
                        showResultView();
                        break;

                    // A successful edit toasts and closes the screen. For a new room it first
                    // shares the room and opens LiveRoomShareObject with the returned Room; that
                    // cast assumes the edit result is a Room.
                    case APIKey_Room_Edit:
                    case APIKey_Club_Edit:
                        showEditResultView();
                        if (isEnterLiveRoom) {
                            shareToSns();
                            LiveRoomShareObject.launch(EditRoomActivity.this, (Room) obj);
                        }
                        finish();
                        break;

                    case APIKey_Club_Del:
                        Toaster.showLongToast("解散家族成功");
                        // Broadcasts that user info changed so other screens can reload after the
                        // club is dissolved.
                        sendBroadcast(new Intent("BROADCAST_USERINFO_MODIFY"));
                        finish();
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            super.onRequestFailed(obj);
            if (isFinishing())
                return;
            KShareUtil.dismissAlerDialog(loadingDialog);
            ULog.d(TAG, "stop loadingDialog");
            ToastUtils.show(EditRoomActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
        }
    }

    /**
     * Sets the mode label, permission title and current permission for the given class. Normal and
     * any unlisted class index songModeList by allowmic. Multi uses the 1-based status, so status
     * 2 shows multiStatusList entry 1, and a status below 1 leaves the text unchanged. Show and
     * FullShow have no selected permission.
     */
    private void setModeAndPermission(Room.RoomClass roomClass) {
        if (roomClass == Room.RoomClass.Normal) {
            tvMode.setText(getResources().getString(R.string.mode_normal));
            tvModePermission.setText(getResources().getString(R.string.mode_permission_normal));
            tvSelectedPermission.setText(songModeList.get(mRoom.allowmic).name);
        } else if (roomClass == Room.RoomClass.Show) {
            tvMode.setText(getResources().getString(R.string.mode_show));
            tvModePermission.setText(getResources().getString(R.string.mode_permission_show));
            tvSelectedPermission.setText("");
        } else if (roomClass == Room.RoomClass.Multi) {
            tvMode.setText(getResources().getString(R.string.mode_multi));
            tvModePermission.setText(getResources().getString(R.string.mode_permission_multi));
            if (mRoom.status >= 1) {
                tvSelectedPermission.setText(multiStatusList.get(mRoom.status - 1).name);
            }
        } else if (roomClass == Room.RoomClass.FullShow) {
            tvMode.setText(getResources().getString(R.string.mode_full_show));
            tvModePermission.setText(getResources().getString(R.string.mode_permission_show));
            tvSelectedPermission.setText("");
        } else {
            tvMode.setText(getResources().getString(R.string.mode_normal));
            tvModePermission.setText(getResources().getString(R.string.mode_permission_normal));
            tvSelectedPermission.setText(songModeList.get(mRoom.allowmic).name);
        }
    }

    /**
     * Callback from EditModeDialog. It changes the class on mRoom only; the server sees it at the
     * next save, where the difference from initMode triggers the warning.
     */
    @Override
    public void onSelectMode(RoomMode roomModel) {
        mRoom.setRoomClass(roomModel.roomClass);
        updateRoomMode(roomModel.roomClass);
        setModeAndPermission(roomModel.roomClass);
    }

    @Override
    public void onSongChooseMode(int mode) {
        mRoom.allowmic = mode;
        updateSongAllowMic(mode);
        tvSelectedPermission.setText(songModeList.get(mRoom.allowmic).name);
    }

    @Override
    public void onMultiStatus(int status) {
        mRoom.status = status;
        updateMultiStatus(status);
        if (mRoom.status >= 1) {
            tvSelectedPermission.setText(multiStatusList.get(mRoom.status - 1).name);
        }
    }

    @Override
    public void onSetMaxGiftFinish() {
        refreshMaxGift();
    }

    @Override
    public void onGetInput(int flag, String input) {
        switch (flag) {
            case EditInputDialog.TYPE_INPUT_NAME:
                mRoomName.setText(input);
                EventBus.getDefault().post(new RoomNameChangeEvent(input));
                break;
            case EditInputDialog.TYPE_INPUT_PASSWORD:
                mRoomPass.setText(input);
                break;
            case EditInputDialog.TYPE_INPUT_ANNOUNCEMENT:
                mRoomNotice.setText(input);
                break;
        }
    }

    @Override
    public void onRoomLimit(int grade, String input) {
        switch (grade) {
            case RoomLimitDialog.TYPE_LIMIT_SEND_FLOWER_FRE_TIME:
                mRoom.send_flower_fre_time = Integer.valueOf(input);
                mRoom.setting_send_flower_fre_time = input;
                if ("0".equalsIgnoreCase(input))
                    tvFlowerFre.setText(R.string.room_talk_frequency_no_limit);
                else
                    tvFlowerFre.setText(getResources().getString(R.string.how_many_seconds, input));
                break;
            case RoomLimitDialog.TYPE_LIMIT_TALK_FRE_TIME:
                mRoom.talk_fre_time = Integer.valueOf(input);
                mRoom.setting_talk_fre_time = input;
                if ("0".equalsIgnoreCase(input))
                    tvTalkFre.setText(R.string.room_talk_frequency_no_limit);
                else
                    tvTalkFre.setText(getResources().getString(R.string.how_many_seconds, input));
                break;
            case RoomLimitDialog.TYPE_LIMIT_TALK_LEVEL:
                mRoom.talk_level = Integer.valueOf(input);
                mRoom.setting_talk_level = input;
                if ("0".equalsIgnoreCase(input))
                    tvTalkGrade.setText(R.string.room_talk_frequency_no_limit);
                else
                    tvTalkGrade.setText(getResources().getString(R.string.how_many_levels, input));
                break;
        }
    }

    /**
     * Show is folded into FullShow because the mode list has no Show entry. Entries are matched by
     * getValue, so exactly the matching mode gets isSelect 1; with no match none is selected.
     */
    private void updateRoomMode(Room.RoomClass roomClass) {
        if (roomClass == Room.RoomClass.Show) {
            roomClass = Room.RoomClass.FullShow;
        }
        for (RoomMode roomMode : mRoomModeList) {
            if (roomMode.roomClass.getValue().equals(roomClass.getValue())) {
                roomMode.isSelect = 1;
            } else {
                roomMode.isSelect = 0;
            }
        }
    }

    /**
     * The mic mode is an index into songModeList, so only the entry at that position is marked
     * selected.
     */
    private void updateSongAllowMic(int mode) {
        for (int i = 0; i < songModeList.size(); i++) {
            if (mode == i) {
                songModeList.get(i).isSelect = 1;
            } else {
                songModeList.get(i).isSelect = 0;
            }
        }
    }

    /**
     * status is 1-based: status 3 selects list index 2, and status 0 or less selects nothing.
     */
    private void updateMultiStatus(int status) {
        int mode = status - 1;
        for (int i = 0; i < multiStatusList.size(); i++) {
            if (mode == i) {
                multiStatusList.get(i).isSelect = 1;
            } else {
                multiStatusList.get(i).isSelect = 0;
            }
        }
    }

    /**
     * Used both as the VIP charge event type and as the request code of the VIP dialog, which
     * sends the positive button to the CODE_VIP case of onPositiveButtonClicked.
     */
    private static final int CODE_VIP = 1;
    /**
     * Delivered on the main thread. Type 1 (CODE_VIP) shows the server's multi-mode VIP message.
     * Type 2 sends createRoom; a success reported as APIKey_Room_Create goes to showResultView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipChargeSuccessEvent(VipChargeSuccessEvent event) {
        if (event.type == CODE_VIP) {
            if (mRoom != null) {
                multiVip();
            }
        } else if (event.type == 2) {
            if (mRoom != null) {
                mRoom.createRoom();
            }
        }
    }

    /**
     * Shown only while the activity is alive and the room has a message to show. It cannot be
     * cancelled, and the listener is set on the dialog so that its buttons reach this activity's
     * callbacks.
     */
    private void multiVip() {
        if (!isFinishing() && !TextUtils.isEmpty(mRoom.mMultiMessage)) {
            ((MyDialogFragment) MyDialogFragment.createBuilder(EditRoomActivity.this, getSupportFragmentManager()).setTitle(getResources().getString(R.string.tip)).setMessage(mRoom.mMultiMessage)
                    .setNegativeButtonText(R.string.cancel).setCancelable(false).setRequestCode(CODE_VIP)
                    .setPositiveButtonText(getResources().getString(R.string.be_vip))
                    .show()).setISimpleDialogListener(this);
        }
    }
}
