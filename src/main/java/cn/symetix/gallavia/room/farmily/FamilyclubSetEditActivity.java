/*
 * Shows and edits one family club's settings: its picture, zone background, notice, join-review
 * switch and gift-share switch, and lets the owner dissolve the club. The Club sent in the launch
 * intent is held in mClub, and initView fills the ButterKnife-bound views from it. Picture edits
 * go from the upload choice dialog to the gallery or camera, then through CameraUtil, then to a
 * crop result that calls editClub. Switch edits arrive as BaseSelectEvent over EventBus and are
 * applied to a clone of mClub; mClub and the labels change only when that request finishes.
 * Changes are posted as FamilySetChangeEvent, which this activity also receives for notice
 * updates.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.BaseSelectEvent;
import cn.symetix.gallavia.dynamic.ContainerFragment;
import cn.symetix.gallavia.room.bean.StringSelectBean;
import cn.symetix.gallavia.room.edit.EditInputDialog;
import cn.symetix.gallavia.room.edit.OnEditOperationListener;
import cn.symetix.gallavia.room.event.FamilySetChangeEvent;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.FamilyPermissionFragment;
import cn.symetix.gallavia.ui.SongPrivateSetSelectFragment;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilyclubSetEditActivity extends BaseFragmentActivity
        implements View.OnClickListener, ISimpleDialogListener {
    /**
     * Assigned by the binding class in the same package, which is why these views are not private;
     * they stay null until ButterKnife.bind runs in onCreate.
     */
    public RelativeLayout dissolve_family_rl;
    public TextView family_notice_content_tv;
    public ImageView pic_iv;
    public ImageView zone_bg_iv;
    TextView check_state_tv;
    TextView family_gift_desc_tv;
    /**
     * Given to the dissolve dialog and matched in onPositiveButtonClicked; no other dialog here
     * uses a request code.
     */
    private static final int DIALOG_DELETE_CLUB_CODE = 106;
    /**
     * Capture target of the last camera launch, handed back to CameraUtil when a non-crop result
     * arrives; null until the camera option is chosen.
     */
    private File cameraFile;
    /**
     * Keeps its last value across results, because a null return from CameraUtil does not
     * overwrite it.
     */
    private File scrolFile;
    /**
     * The club being edited, read from the launch intent's "club" extra and changed in place as
     * edits succeed.
     */
    private Club mClub;
    /**
     * The club must be Serializable, since onCreate reads it back with getSerializableExtra under
     * the same "club" key.
     */
    public static void launch(Activity activity, Club club) {
        Intent intent = new Intent(activity, FamilyclubSetEditActivity.class);
        intent.putExtra("club", club);
        activity.startActivity(intent);
    }
    /**
     * Picks which image the next crop result updates: true for the family picture, false for the
     * zone background. The clicks set it just before opening the upload dialog, and the request
     * callbacks read it again later.
     */
    private boolean changePic = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familyclubsetedit);
        ButterKnife.bind(this);
        // Pairs with unregister in onDestroy; without it noticeChange and onFamilySelectEvent
        // never receive events.
        EventBus.getDefault().register(this);

        // Precondition: the intent must carry the club, because initView reads mClub fields right
        // away.
        mClub = (Club) getIntent().getSerializableExtra("club");
        initView();
    }

    public void initView() {
        TextView txtheader = (TextView) findViewById(R.id.txtheader);
        txtheader.setText(R.string.family_setting);
        findViewById(R.id.back).setOnClickListener(this);
        ImageLoaderUtil.getInstance().displayImage(mClub.familyimg_path_m, pic_iv, ImageUtil.getNoDefaultOption());
        ImageLoaderUtil.getInstance().displayImage(mClub.familyhomeimg_path_m, zone_bg_iv, ImageUtil.getNoDefaultOption());
        // A null or empty welcome falls back to a default greeting built from the club name, the
        // same rule noticeChange applies.
        String content = TextUtils.isEmpty(mClub.welcome) ? ("欢迎来到" + mClub.mName + ",快点点歌吧") : mClub.welcome;
        family_notice_content_tv.setText(content);

        // Only noaudit "1" shows the first label; any other value, null included, shows the
        // second. onFamilySelectEvent sets the same labels after a toggle.
        if("1".equals(mClub.noaudit)){
            check_state_tv.setText("不开启");
        }else {
            check_state_tv.setText("开启");
        }

        // Same scheme for enable_fenbei: only "1" picks the first string resource.
        if ("1".equals(mClub.enable_fenbei)){
            family_gift_desc_tv.setText(getString(R.string.family_gift_jiru_fenbei));
        }else{
            family_gift_desc_tv.setText(getString(R.string.family_gift_bujiru_fenbei));
        }


    }

    /**
     * Receives notice edits posted by the notice dialog's success callback, on the main thread so
     * the TextView can be updated; other change types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeChange(FamilySetChangeEvent event){
        if(event.getChangetype() == FamilySetChangeEvent.Changetype.NoticeChange){
            String content = TextUtils.isEmpty(event.getNewNotice()) ? ("欢迎来到" + mClub.mName + ",快点点歌吧") : event.getNewNotice();
            family_notice_content_tv.setText(content);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop (PHOTORESOULT) uses scrolFile. Every other code goes to CameraUtil, whose returned
        // file is kept in scrolFile for the later crop pass.
        if (requestCode == CameraUtil.PHOTORESOULT) {
            // Needs a non-empty crop file and RESULT_OK; a cancelled crop or an empty file leaves
            // the club and both images untouched.
            if (scrolFile != null && scrolFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                ULog.d("=====TexstscrolFile.getPath()", scrolFile.getPath());
                // changePic picks the pair that changes: uploadImg with the family picture, or
                // upLocalFamilyZoneBg with the zone background. The old remote image is dropped
                // from the cache and the view shows the local file at once.
                if(changePic){
                    mClub.uploadImg = scrolFile.getPath();
                    ImageUtil.removeImageCacheFromMemoryDisk(mClub.familyimg_path_m);
                    ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(), pic_iv);

                }else{
                    mClub.upLocalFamilyZoneBg = scrolFile.getPath();
                    ImageUtil.removeImageCacheFromMemoryDisk(mClub.familyhomeimg_path_m);
                    ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(), zone_bg_iv);
                }

                mClub.editClub();
                mClub.setListener(new SimpleRequestListener(){
                    @Override
                    public void onRequestFinished(RequestObj robj) {
                        super.onRequestFinished(robj);
                        // Both upload paths are cleared when the request ends, whatever the
                        // outcome, so a later editClub call does not find them set.
                        mClub.uploadImg = null;
                        mClub.upLocalFamilyZoneBg = null;
                        // EditFamilyInfo tells other subscribers the club changed; noticeChange
                        // here ignores this type.
                        EventBus.getDefault().post(new FamilySetChangeEvent(FamilySetChangeEvent.Changetype.EditFamilyInfo));
                    }

                    @Override
                    public void onRequestFailed(RequestObj robj) {
                        // On failure the remote image is reloaded into the view that changePic
                        // selects, replacing the local preview.
                        if(changePic){
                            ImageLoaderUtil.getInstance().displayImage(mClub.familyimg_path_m, pic_iv);
                        }else{
                            ImageLoaderUtil.getInstance().displayImage(mClub.familyhomeimg_path_m, zone_bg_iv);
                        }
                        mClub.uploadImg = null;
                        mClub.upLocalFamilyZoneBg = null;
                        KShareUtil.showToastJsonStatus(FamilyclubSetEditActivity.this, robj);
                    }
                });
            }
        } else {
            ULog.d("=====xiangji", "xiangji");
            // CameraUtil gets cameraFile so it can resolve a camera capture; a null return keeps
            // the earlier scrolFile.
            File fd = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
            if(fd != null) {
                scrolFile = fd;
            }
        }
    }


    /**
     * Index 0 opens the gallery and index 1 the camera, and both come back through
     * onActivityResult; any other index does nothing.
     */
    public void createUploadDialog() {
        String[] value = getResources().getStringArray(R.array.alert_upload_pic_item);
        MMAlert.showAlertListView(this, getString(R.string.alert_upload_pic), value, null, true, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        CameraUtil.gotoSysPic(FamilyclubSetEditActivity.this);
                        break;
                    case 1:
                        selectCameraPic();
                        break;
                }
            }
        });
    }

    /**
     * Stores the capture file so onActivityResult can pass it back to CameraUtil.
     */
    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    /**
     * Single handler for every bound click, reached through the binding class's debouncing
     * listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dissolve_family_rl:
                // The club is not deleted here; the dialog reports back through
                // onPositiveButtonClicked with DIALOG_DELETE_CLUB_CODE.
                MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(R.string.farmily_delete)//
                        .setMessage(R.string.farmily_delete_tip)//
                        .setNegativeButtonText(R.string.cancel)//
                        .setRequestCode(DIALOG_DELETE_CLUB_CODE)//
                        .setPositiveButtonText(R.string.farmily_delete_item)//
                        .show();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.family_pic_rl:
                // Set before the dialog opens so the later crop result updates the family picture.
                changePic = true;
                createUploadDialog();
                break;
            case R.id.family_notice_rl:
                String channelname = "公告";
                // Prefills the editor with mRoom.welcome, or null when there is no room; 500 goes
                // in as the last argument.
                String channeldesc = mClub.mRoom == null ? null : mClub.mRoom.welcome;

                EditInputDialog dialog = EditInputDialog.newInstance(EditInputDialog.TYPE_INUPUT_FAMILY_ANNOUN, channelname, channeldesc, 500);
                dialog.setmOnEditOperationListener(new OnEditOperationListener.SimpleOnEditOperationListener() {

                    @Override
                    public void onGetInput(int flag, String value) {
                        super.onGetInput(flag, value);
                        // An empty Room is created when missing so the new notice has somewhere to
                        // be stored.
                        if (mClub.mRoom == null) {
                            mClub.mRoom = new Room();
                        }
                        mClub.mRoom.welcome = value;
                        // The label shows the new text before the server answers; on failure only
                        // a toast appears and the label keeps the new text.
                        family_notice_content_tv.setText(mClub.mRoom.welcome);
                        mClub.editClub();
                        mClub.setListener(new SimpleRequestListener(){

                            @Override
                            public void onRequestFinished(RequestObj robj) {
                                super.onRequestFinished(robj);
                                // On success the edited club becomes the session account's club
                                // and the shared live-room club, then NoticeChange carries the
                                // text to noticeChange and any other subscriber.
                                Session.getCurrentAccount().mClub = mClub;
                                LiveRoomShareObject.getInstance().setClub(mClub);
                                EventBus.getDefault().post(new FamilySetChangeEvent(FamilySetChangeEvent.Changetype.NoticeChange).setNewNotice(mClub.mRoom.welcome));
                                ULog.d("====FarmilyNoticeAcitivy=", mClub.welcome + "robj" + robj.toString());
                            }

                            @Override
                            public void onRequestFailed(RequestObj robj) {
                                KShareUtil.showToastJsonStatus(FamilyclubSetEditActivity.this, robj);
                            }

                        });
                    }
                });

                // The dialog is added as a fragment on the back stack; commitAllowingStateLoss
                // lets the commit run even after the activity's state has been saved.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, EditInputDialog.TAG);
                ft.addToBackStack(EditInputDialog.TAG);
                ft.commitAllowingStateLoss();
                break;
            case R.id.family_zone_bg_layout:
                // Set before the dialog opens so the later crop result updates the zone
                // background.
                changePic = false;
                createUploadDialog();
                break;
            case R.id.family_check_layout:
                ArrayList<StringSelectBean> check_list = new ArrayList<>();
                // Selection flags: the first entry gets 1 when noaudit is "0" and the second when
                // it is "1"; any other value marks neither. The fragment reports the choice back
                // as a BaseSelectEvent.
                check_list.add(new StringSelectBean(getResources().getString(R.string.join_family_check),("0".equals(mClub.noaudit))?1:0));
                check_list.add(new StringSelectBean(getResources().getString(R.string.join_family_no_check),("1".equals(mClub.noaudit))?1:0));

                FamilyPermissionFragment.getInstance(FamilyPermissionFragment.JOIN_CHECK, check_list).show(getSupportFragmentManager(), SongPrivateSetSelectFragment.class.getSimpleName());
                break;
            case R.id.family_gift_desc_layout:
                ArrayList<StringSelectBean> family_gift = new ArrayList<>();
                // Same scheme for enable_fenbei, with "1" marking the first entry and "0" the
                // second.
                family_gift.add(new StringSelectBean(getResources().getString(R.string.family_gift_jiru_fenbei),("1".equals(mClub.enable_fenbei))?1:0));
                family_gift.add(new StringSelectBean(getResources().getString(R.string.family_gift_bujiru_fenbei),("0".equals(mClub.enable_fenbei))?1:0));
                FamilyPermissionFragment.getInstance(FamilyPermissionFragment.GIFT_JIESUAN, family_gift).show(getSupportFragmentManager(), SongPrivateSetSelectFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * Only DIALOG_DELETE_CLUB_CODE acts, and only when mClub is set; other request codes are
     * ignored.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_DELETE_CLUB_CODE:
                if (mClub != null) {
                    // The listener is attached before delClub so it is in place when the request
                    // reports back.
                    mClub.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj robj) {
                            // Only a Club_Del completion acts: it clears the account's clubId,
                            // flags ContainerFragment to refresh, broadcasts the user-info change
                            // and closes this screen.
                            switch (robj.getAPIKey()) {
                                case APIKey_Club_Del:
                                    Toaster.showLongToast("解散家族成功");
                                    Session.getCurrentAccount().clubId = "";
                                    ContainerFragment.isfresh = true;
                                    sendBroadcast(new Intent("BROADCAST_USERINFO_MODIFY"));
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onRequestFailed(RequestObj robj) {
                            // The message shown is built from the request's error number and error
                            // object.
                            Toaster.showLongToast(ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));
                        }
                    });
                    mClub.delClub();
                }
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * Handles choices from FamilyPermissionFragment. Only events with isFlip true go on, and each
     * one inverts the current value instead of applying the chosen entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFamilySelectEvent(BaseSelectEvent event){

        if(!event.isFlip()){
            return;
        }

        if(TextUtils.equals(event.getType(),FamilyPermissionFragment.JOIN_CHECK)){//审核
            // Works on a clone so mClub keeps its old value until the server accepts; if clone
            // does not return a Club, nothing happens. Example: noaudit "1" becomes "0" on the
            // clone, and on success mClub.noaudit is set to "0" with the matching label. Any value
            // other than "1" becomes "1".
            Object obj = mClub.clone();
            if(obj instanceof Club){
                final Club newClub = (Club) obj;
                newClub.noaudit = ("1".equals(newClub.noaudit))?"0":"1";
                newClub.setListener(new SimpleRequestListener(){
                    @Override
                    public void onRequestFinished(RequestObj robj) {
                        super.onRequestFinished(robj);
                        if("1".equals(newClub.noaudit)){
                            mClub.noaudit = "1";
                            check_state_tv.setText("不开启");
                        }else{
                            mClub.noaudit = "0";
                            check_state_tv.setText("开启");
                        }
                        // Only the review toggle posts EditFamilyInfo; the gift toggle below posts
                        // nothing.
                        EventBus.getDefault().post(new FamilySetChangeEvent(FamilySetChangeEvent.Changetype.EditFamilyInfo));
                    }
                });
                newClub.editClub();
            }
        }else if(TextUtils.equals(event.getType(),FamilyPermissionFragment.GIFT_JIESUAN)) {//判断是否开启礼物分成结算
            // Gift toggle: enable_fenbei is inverted on the clone the same way, but the request
            // waits for the confirm dialog below.
            Object obj = mClub.clone();
            if (obj instanceof Club) {
                final Club newClub = (Club) obj;
                newClub.enable_fenbei = ("1".equals(newClub.enable_fenbei)) ? "0" : "1";
                newClub.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj robj) {
                        super.onRequestFinished(robj);
                        if ("1".equals(newClub.enable_fenbei)) {
                            mClub.enable_fenbei = "1";
                            family_gift_desc_tv.setText(getString(R.string.family_gift_jiru_fenbei));
                        } else {
                            mClub.enable_fenbei = "0";
                            family_gift_desc_tv.setText(getString(R.string.family_gift_bujiru_fenbei));
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestObj robj){
                            super.onRequestFailed(robj);
                            // A toast appears only when the error object carries a non-empty
                            // message.
                            if(robj.getErrObj() != null && !TextUtils.isEmpty(robj.getErrObj().mErrorMsg)){
                                    Toaster.showShort(FamilyclubSetEditActivity.this,robj.getErrObj().mErrorMsg);
                            }
                    }
                });


                SimpleDialog.Builder builder = new SimpleDialog.Builder(this);
                // The tip follows the clone's new value, so the user confirms the state being
                // switched to.
                builder.setContent( TextUtils.equals(newClub.enable_fenbei,"1") ? getString(R.string.family_gift_jiru_tip) : getString(R.string.family_gift_bujiru_tip));
                builder.setButton2(getString(R.string.ensure), new SimpleDialog.OnButtonClick() {
                    @Override
                    public void OnButtonClick(Dialog dialog, View view) {
                        // Only confirming sends the request; cancel just closes the dialog and
                        // leaves mClub unchanged.
                        newClub.editClub();
                        dialog.dismiss();
                    }
                }).setButton1(getString(R.string.cancel), new SimpleDialog.OnButtonClick() {
                    @Override
                    public void OnButtonClick(Dialog dialog, View view) {
                         dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
