/*
 * Screen for creating a club, shown here as a family. The user picks a photo from the gallery, or
 * from the camera after a permission request. A crop result fills mRoom.uploadImg, and the name
 * field rejects emoji as they are typed. The save button's selected state is recomputed from both
 * inputs whenever either changes. Saving validates, copies the name and room into mClub and asks
 * for confirmation. Confirming calls addClub or editClub, and RoomListener then shows progress,
 * updates the session account and closes the screen. onCreate runs initView before initData, and
 * mRoom must exist before any text change or activity result arrives.
 */
package cn.symetix.gallavia.room.farmily;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.ContainerFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tedpark.tedpermission.rx1.TedRxPermission;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

public class EditFarmilyRoomActivity extends BaseFragmentActivity implements View.OnClickListener,
        ISimpleDialogListener {

    protected static final int UPDATE_UI_PASSWORD = 0;
    protected static final int UPDATE_UI_MODE = UPDATE_UI_PASSWORD + 1;
    protected static final int UPDATE_VEDIO_UI_MODE = UPDATE_UI_PASSWORD + 2;

    /**
     * Dialog request codes start at 101 (2 + 99) and run to 105. They come back through
     * onPositiveButtonClicked.
     */
    protected static final int DIALOG_ADD_CLUB_CODE = UPDATE_VEDIO_UI_MODE + 99;
    protected static final int DIALOG_DELETE_CLUB_CODE_1 = DIALOG_ADD_CLUB_CODE + 1;
    protected static final int DIALOG_DELETE_CLUB_CODE_2 = DIALOG_ADD_CLUB_CODE + 2;
    protected static final int DIALOG_SAVE_TIP_CODE_2 = DIALOG_ADD_CLUB_CODE + 3;
    protected static final int DIALOG_SAVE_TRUE_CODE = DIALOG_ADD_CLUB_CODE + 4;

    /**
     * File the camera writes to, set when the camera is launched. onSaveInstanceState keeps it
     * under the key "cameraFile" so it survives recreation.
     */
    private File cameraFile;
    /**
     * Result file from CameraUtil for non-crop codes, read when the PHOTORESOULT code arrives. It
     * is not saved in the instance state.
     */
    private File scrolFile;

    private ProgressLoadingDialog loadingDialog = null;

    
    /**
     * Created in initData; the text watcher and onActivityResult both dereference it.
     */
    private Room mRoom;
    private ImageView mRoomPhoto;
    private EditText mFarmilyName;
    private TextView mCreatOrDeleteBtn;
    private Club mClub;
    
    /**
     * Starts the screen without a club extra, so initData treats it as a creation.
     */
    public static void dolaunch(Context ctx) {
        Intent intent = new Intent(ctx, EditFarmilyRoomActivity.class);
        ctx.startActivity(intent);
    }
    

    /**
     * Passes the club as a Serializable extra, read back with getSerializableExtra. A null club
     * gives the same result as dolaunch.
     */
    public static void launch(Context ctx, Club club) {

        Intent intent = new Intent(ctx, EditFarmilyRoomActivity.class);
        if(club != null){
        	intent.putExtra(Constants.CLUB, club);
        }
        ctx.startActivity(intent);
    }

    private void createUploadDialog() {
        MMAlert.showAlertListView(this, getString(R.string.alert_upload_pic), getResources().getStringArray(
                R.array.alert_upload_pic_item),null,true, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // Item 0 opens the system gallery; item 1 goes through the camera permission
                // request.
                switch (whichButton) {
                    case 0:
                        CameraUtil.gotoSysPic(EditFarmilyRoomActivity.this);
                        break;
                    case 1:
                        selectCameraPic();
                        break;
                }
            }
        });
    }

    public void selectCameraPic() {
        final EditFarmilyRoomActivity activity = this;
        TedRxPermission.with(this)
                .setDeniedMessage("无访问相机或设备存储权限，请在【设置】中开启")
                .setGotoSettingButtonText("设置")
                .setDeniedCloseButtonText("关闭")
                .setPermissions(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request()
                .subscribe(new Action1<TedPermissionResult>() {
                    @Override
                    public void call(TedPermissionResult tedPermissionResult) {
                        // The camera is only started, and cameraFile only recorded, when both
                        // camera and storage permissions are granted.
                        if (tedPermissionResult.isGranted()){
                            cameraFile = CameraUtil.gotoSysCamera(activity);
                        } else {
                            ToastUtil.showLong("权限获取失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop (PHOTORESOULT) uses the file an earlier result stored in scrolFile. Every other code
        // goes through CameraUtil.
        switch (requestCode) {
            case CameraUtil.PHOTORESOULT:
                // Needs a non-empty file and RESULT_OK; otherwise uploadImg keeps its earlier
                // value. On success the cached images under pic_mid and pic_small are removed, so
                // the old pictures are not shown from cache.
                if (scrolFile != null && scrolFile.length() > 0 && resultCode == RESULT_OK) {
                    ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(), mRoomPhoto);
                    mRoom.uploadImg = scrolFile.getPath();
                    ImageUtil.removeImageCacheFromMemoryDisk(mRoom.pic_mid);
                    ImageUtil.removeImageCacheFromMemoryDisk(mRoom.pic_small);
                }
                ULog.d("=======HOTORESOULT:mRoom.uploadImg====", mRoom.uploadImg +"=======mFarmilyName.getText().toString()============"
                        + mFarmilyName.getText().toString());
                // The same check runs here, in the default branch and in the text watcher, so the
                // button follows both inputs. It is selected whenever the photo or the name is
                // empty.
                if ((!TextUtils.isEmpty(mRoom.uploadImg)) && (!TextUtils.isEmpty(mFarmilyName.getText().toString()))) {
                	mCreatOrDeleteBtn.setSelected(false);
                } else {
                	mCreatOrDeleteBtn.setSelected(true);
                }
                break;
            default:
            // A non-null result replaces scrolFile; null leaves the previous one. Only the crop
            // code above sets uploadImg.
            File file = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, EditFarmilyRoomActivity.this);
            if (file != null) {
                scrolFile = file;
            }
            ULog.d("=======dowmHOTORESOULT:mRoom.uploadImg====", mRoom.uploadImg +"=======mFarmilyName.getText().toString()============"
            		+ mFarmilyName.getText().toString());
            if ((!TextUtils.isEmpty(mRoom.uploadImg)) && (!TextUtils.isEmpty(mFarmilyName.getText().toString()))) {
            	mCreatOrDeleteBtn.setSelected(false);
            } else {
            	mCreatOrDeleteBtn.setSelected(true);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are built, because the camera result can arrive after the
        // activity was recreated.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.act_edit_farmily_room);
        // Must come before initData, which sets text on the button found here.
        initView();
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    public void initView() {
    	((TextView)findViewById(R.id.title_center)).setText(R.string.farmily_creat);
    	findViewById(R.id.title_left_layout).setOnClickListener(this);
        loadingDialog = new ProgressLoadingDialog(this, "Loading...");
        mRoomPhoto = (ImageView) findViewById(R.id.edit_room_image);
        mRoomPhoto.setFocusable(true);
        // Focus goes to the image at start instead of the name field.
        mRoomPhoto.requestFocus();
        mRoomPhoto.setFocusableInTouchMode(true);
        mRoomPhoto.setOnClickListener(this);
        mFarmilyName = (EditText) findViewById(R.id.farmily_name);
        // setFilters replaces any filters the layout set with just the emoji filter.
        mFarmilyName.setFilters(emojiFilters);
        mCreatOrDeleteBtn = (TextView) findViewById(R.id.edit_room_save_button);
        // Starts selected, because both the photo and the name are empty.
        mCreatOrDeleteBtn.setSelected(true);
        mCreatOrDeleteBtn.setOnClickListener(this);
        mFarmilyName.addTextChangedListener(watcher);
    }

    private InputFilter emojiFilter = new InputFilter() {
        // Matches surrogate pairs in two high blocks plus the BMP range U+2600 to U+27FF.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted text is checked. Any match drops the whole insertion by returning
            // an empty string, so pasting "ab☀" inserts nothing. Returning null keeps the input as
            // typed.
            Matcher emojiMatcher = emoji.matcher(source);
            if ( emojiMatcher.find()){
                // Shows the toast at most once every 2000 ms. preToastTimeMillis starts at 0, so
                // the first rejection always shows it.
                if (System.currentTimeMillis() - preToastTimeMillis > 2000) {
                    Toaster.showLong(EditFarmilyRoomActivity.this, R.string.farmily_name_errer_toast);
                    preToastTimeMillis = System.currentTimeMillis();
                }
                return "";
            }
            return null;
        }
    };
    long preToastTimeMillis;
    public InputFilter[] emojiFilters = {emojiFilter};
    
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ULog.d("=======TextChangedmRoom.uploadImg====", mRoom.uploadImg +"=======mFarmilyName.getText().toString()============"
            		+ mFarmilyName.getText().toString());
			// Recomputed after every edit, including deletions, with the same rule used for photo
			// results.
			if ((!TextUtils.isEmpty(mRoom.uploadImg)) && (!TextUtils.isEmpty(mFarmilyName.getText().toString()))) {
				mCreatOrDeleteBtn.setSelected(false);
			} else {
				mCreatOrDeleteBtn.setSelected(true);
			}
		}
	};
    
    private void initData() {
        // mRoom is always a new Room, even when a club was passed; isNew stays false in that case.
        mClub = (Club) getIntent().getSerializableExtra(Constants.CLUB);
        mRoom = new Room();
        // 进行创建操作
        if(mClub == null){
            mClub = new Club();
            // isNew alone decides between addClub and editClub when the user confirms.
            mRoom.isNew = true;
        }
        // Results of the club requests come back through RoomListener.
        mClub.setListener(new RoomListener());
        mCreatOrDeleteBtn.setText(R.string.farmily_creat);
        findViewById(R.id.edit_farmily_name_layout).setOnClickListener(this);
    }

    /**
     * Checks the photo first, then the name, and toasts the first one missing. When both are
     * present it fills mClub and opens a confirmation dialog; nothing is sent until its positive
     * button is pressed.
     */
    private void entrySavePress() {
        // 新建房间必须要上传图片
        if (TextUtils.isEmpty(mRoom.uploadImg)) {
            Toaster.showLong(EditFarmilyRoomActivity.this, "请上传您的家族头像");
        } else if (TextUtils.isEmpty(mFarmilyName.getText().toString())) {
            Toaster.showLong(EditFarmilyRoomActivity.this, "请填写家族名称");
        } else {
        	mClub.mName = mFarmilyName.getText().toString();
        	mClub.mRoom = mRoom;
            MyDialogFragment.createBuilder(EditFarmilyRoomActivity.this,
                            getSupportFragmentManager())
                    .setTitle(R.string.farmily_creat)
                    .setMessage(R.string.farmily_creat_tip)
                    .setNegativeButtonText(R.string.cancel)
                    .setRequestCode(DIALOG_ADD_CLUB_CODE)
                    .setPositiveButtonText(R.string.farmily_creat_item).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_room_image:
                createUploadDialog();
                break;
            case R.id.title_left_layout:
                // The activity is finished first, and the soft keyboard is hidden after that.
                finish();
                KShareUtil.hideSoftInputFromActivity(this);
                break;
            case R.id.edit_farmily_name_layout:
                // Tapping anywhere on the name row opens the keyboard and moves focus into the
                // field.
                KShareUtil.showSoftInputFromActivity(this);
                mFarmilyName.setFocusable(true);
                mFarmilyName.requestFocus();
            	break;
            
            case R.id.edit_room_save_button:
            	entrySavePress();
                break;
        }
    }
    
    /**
     * Null or empty names shake the field and show the empty-name toast. Otherwise
     * StringUtils.checkNickname decides, with a shake and an error toast on failure.
     */
    private boolean checkNickname(String farmiliName) {

        final Animation shakeAction = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (farmiliName != null && farmiliName.length() != 0) {
            if (!StringUtils.checkNickname(farmiliName)) {
                mFarmilyName.startAnimation(shakeAction);
                Toaster.showLong(EditFarmilyRoomActivity.this, R.string.farmily_name_errer_toast);
                return false;
                
            } 
        } else {
            mFarmilyName.startAnimation(shakeAction);
            Toaster.showLong(EditFarmilyRoomActivity.this, this.getResources().getString(R.string.farmily_name_empty_toast));
            return false;
            
        }
        return true;
    }

    /**
     * Shows the loading dialog when a request starts (unless it is already showing) and dismisses
     * it when the request finishes or fails.
     */
    private class RoomListener extends SimpleRequestListener {

        @Override
        public void onRequestStarted(RequestObj rObj) {
            super.onRequestStarted(rObj);
            if (loadingDialog != null && (!loadingDialog.isShowing())) {
                loadingDialog.show();
            }
        }

        @Override
        public void onRequestFinished(RequestObj rObj) {
            super.onRequestFinished(rObj);
            KShareUtil.dismissAlerDialog(loadingDialog);
            // This toast is shown on every finish, before the error code is checked.
            ToastUtils.show(EditFarmilyRoomActivity.this, ContextError.getErrorString(rObj.getErrno()));
            if (rObj instanceof Club) {
            	mClub = (Club) rObj;
                // Only errno -1000 takes this path; any other code shows the error text with its
                // error object. The returned club replaces mClub, and its room replaces mRoom.
                if (mClub.getErrno() == -1000) {
                    mRoom = mClub.mRoom;
                    Session.getCurrentAccount().mClub = mClub;
                    // The API key of the finished request picks the outcome. Add stores the club
                    // and its id in the session, and delete clears the id. Both set the refresh
                    // flag and broadcast the profile change; edit only toasts and closes.
                    switch (mClub.getAPIKey()) {
                        case APIKey_Club_Add:
                            Toaster.showLongToast("创建成功");
                            Session.getCurrentAccount().mClub = mClub;
                            Session.getCurrentAccount().clubId = mClub.mId;
                        	ContainerFragment.isfresh = true;
                        	sendBroadcast(new Intent(
                        			"BROADCAST_USERINFO_MODIFY"));
                        	EditFarmilyRoomActivity.this.finish();
                            break;
                        case APIKey_Club_Edit:
                            Toaster.showLongToast("修改成功");
                        	EditFarmilyRoomActivity.this.finish();
                            break;
                        case APIKey_Club_Del:
                            Toaster.showLongToast("解散家族成功");
                            Session.getCurrentAccount().clubId = "";
                        	ContainerFragment.isfresh = true;
                        	sendBroadcast(new Intent(
                        			"BROADCAST_USERINFO_MODIFY"));
                            EditFarmilyRoomActivity.this.finish();
                            break;
                    }
                } else {
                    ToastUtils.show(EditFarmilyRoomActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            super.onRequestFailed(rObj);
            KShareUtil.dismissAlerDialog(loadingDialog);
            ToastUtils.show(EditFarmilyRoomActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            // Confirming the create dialog sends the request; progress and results arrive in
            // RoomListener.
            case DIALOG_ADD_CLUB_CODE:
            	// Only a screen opened without a club creates one; a passed club is edited.
            	if (mRoom.isNew) mClub.addClub(); else mClub.editClub();
                break;
            // The first delete confirmation only opens a second one with
            // DIALOG_DELETE_CLUB_CODE_2. Only that second confirmation calls delClub.
            case DIALOG_DELETE_CLUB_CODE_1: // 解散家族二次确认框
                MyDialogFragment.createBuilder(EditFarmilyRoomActivity.this,
                                getSupportFragmentManager())
                        .setTitle(R.string.farmily_delete)
                        .setMessage(R.string.farmily_delete_tip_2)
                        .setNegativeButtonText(R.string.cancel)
                        .setRequestCode(DIALOG_DELETE_CLUB_CODE_2)
                        .setPositiveButtonText(R.string.farmily_delete_item).show();
                break;
            case DIALOG_DELETE_CLUB_CODE_2:
            	mClub.delClub();
                break;
            // Re-runs the same validation and confirmation as the save button.
            case DIALOG_SAVE_TIP_CODE_2:
                entrySavePress();
                break;
            case DIALOG_SAVE_TRUE_CODE:
            	EditFarmilyRoomActivity.this.finish();
                break;
        }
    }

    /**
     * Cancelling takes no action, whatever the request code.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

}
