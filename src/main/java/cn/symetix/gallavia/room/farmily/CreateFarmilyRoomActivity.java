/*
 * Runs the family-creation flow: a server pre-check decides whether the creation screen opens,
 * then the screen collects the family data and submits it. launch rejects anonymous accounts and
 * otherwise sends CreateFamalyReq; that request opens the activity or shows an alert explaining
 * the refusal. The activity gathers an avatar, an optional zone background, a name, a notice and
 * an audit flag into one Club object, mClub. Image picking spans several onActivityResult calls
 * that share cameraFile, scrolFile and changePic. Saving validates the avatar and name, asks for
 * confirmation and calls addClub, and RoomListener then shows progress, stores the result in the
 * session and closes the screen.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.ContainerFragment;
import cn.symetix.gallavia.room.edit.EditInputDialog;
import cn.symetix.gallavia.room.edit.OnEditOperationListener;
import cn.symetix.gallavia.room.event.FamilySetChangeEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.MultiWebViewActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CreateFarmilyRoomActivity extends BaseFragmentActivity implements
    View.OnClickListener, ISimpleDialogListener {


    protected static final int UPDATE_UI_PASSWORD = 0;
    protected static final int UPDATE_UI_MODE = 1;
    protected static final int UPDATE_VEDIO_UI_MODE = 2;
    /**
     * These request codes are passed to the MyDialogFragment builders and come back in
     * onPositiveButtonClicked, which routes each one to its action.
     */
    protected static final int DIALOG_ADD_CLUB_CODE = 101;
    protected static final int DIALOG_DELETE_CLUB_CODE_1 = 102;
    protected static final int DIALOG_DELETE_CLUB_CODE_2 = 103;
    protected static final int DIALOG_SAVE_TIP_CODE_2 = 104;
    protected static final int DIALOG_SAVE_TRUE_CODE = 105;


    private EditText mFarmilyName;
    private ImageView mRoomPhoto;
    private ImageView zone_bg_iv;
    /**
     * mClub is the model every form field writes into; RoomListener replaces it with the Club
     * object that a finished request hands back.
     */
    private Club mClub;
    private TextView mCreatOrDeleteBtn;
    private ProgressLoadingDialog loadingDialog;
    /**
     * cameraFile holds the file returned by CameraUtil.gotoSysCamera; it survives recreation
     * through the saved state and is later passed to CameraUtil.onActivityResult.
     */
    private File cameraFile;
    private TextView family_notice_content_tv;
    private AppCompatCheckBox family_check_box;


    /**
     * Anonymous accounts get the login prompt and no request is sent; for other accounts the
     * server pre-check decides what happens next.
     */
    public static void launch(Activity pActivity) {
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(pActivity);
            return;
        }
        new CreateFamalyReq(pActivity).doAPI();
    }

    /**
     * Server pre-check for family creation that also parses its own reply. A failed or cancelled
     * request, a missing result object, a parse error and an allow value of 1 all end in
     * createFamily. Any other allow value instead shows an alert.
     */
    public static class CreateFamalyReq extends RequestObj implements RequestObjParse {

        final Activity act;

        public CreateFamalyReq(Activity pAct) {
            this.act = pAct;
        }

        @Override
        public void requestFailed(KHttpRequest httpRequest) {
            super.requestFailed(httpRequest);
            this.createFamily();
        }

        @Override
        public void requestCanceled(KHttpRequest httpRequest) {
            super.requestCanceled(httpRequest);
            this.createFamily();
        }

        @Override
        public void parseIn(APIKey eKey, List<KURL> urls, Object obj) {
            KShareApplication.getInstance();
            KURL url_param = urls.get(0);
            // Adds the account token as the sig parameter on the first URL, so urls must hold at
            // least one entry.
            url_param.getParameter.put("sig", Session.getCurrentAccount().mToken);
        }

        private void createFamily() {
            final Activity pAct = this.act;
            {
                Intent t = new Intent(pAct, CreateFarmilyRoomActivity.class);
                t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pAct.startActivity(t);
            }
        }

        @Override
        public void parseOut(APIKey eKey, Object obj) {
            try {
                String json = obj.toString();
                JSONObject jObject = new JSONObject(json);
                JSONObject result = jObject.optJSONObject("result");
                // A reply without a result object is treated the same as permission granted.
                if (null == result) {
                    this.createFamily();
                    return;
                }

                // optInt yields 0 when allow is missing, and 0 falls into the refusal branch, so
                // only an explicit 1 opens the screen.
                int allow = result.optInt("allow");
                if (allow == 1) {
                    this.createFamily();
                } else {
                    // A value of 2 is the only refusal that gets the upgrade button text and a
                    // click handler; any other refusal value gets the confirm text and a null
                    // listener.
                    final boolean isVip = allow == 2;
                    // The server's reason text is shown when present; otherwise the local
                    // creation-condition string is used.
                    String msg = result.optString("reason", this.act.getString(R.string.farmily_creat_condition));
                    MMAlert.showMyAlertDialog(this.act, this.act.getString(R.string.farmily_creat), msg, isVip ? R.string.be_huiyuan : R.string.ensure, R.string.cancel, isVip ? new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int which) {
                            switch (which) {
                                // Only selection id 102 reacts here; other ids do nothing.
                                case 102: {
                                    // Each of the five page URLs gets the sig through addSigToUrl
                                    // and then the current uid appended, so every page carries
                                    // both.
                                    final String APPEND = "&uid=" + Session.getCurrentAccount().uid;
                                    final String vip_url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail)) + APPEND;
                                    final String zz_url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail)) + APPEND;
                                    final String zs_url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_GetVipList)) + APPEND;
                                    final String dj_url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail)) + APPEND;
                                    final String cf_url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Fortune_Detail)) + APPEND;
                                    // All five pages are passed to a single MultiWebViewActivity
                                    // launch, in the order listed.
                                    MultiWebViewActivity.launch(CreateFamalyReq.this.act, new MultiWebViewActivity.WebPageInfo[]{new MultiWebViewActivity.WebPageInfo("VIP", vip_url), new MultiWebViewActivity.WebPageInfo("贵族", zz_url), new MultiWebViewActivity.WebPageInfo("贵宾", zs_url), new MultiWebViewActivity.WebPageInfo("等级", dj_url), new MultiWebViewActivity.WebPageInfo("财富", cf_url)});
                                }
                                break;

                            }
                        }
                    } : null);
                }
            } catch (Exception e) {
                // Any parse failure, such as a reply that is not JSON, falls back to opening the
                // creation screen.
                this.createFamily();
            }
        }

        public void doAPI() {
            // The anonymous check is repeated here, so a direct doAPI call from an anonymous
            // account sends nothing.
            if (Session.getCurrentAccount().isAnonymous()) {
                return;
            }
            super.doAPI(APIKey.APIKEY_CREATE_FAMALIY);
        }

    }

    // 过滤emoji 或者 其他非法字符
    private InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // find scans the whole inserted chunk, so a paste containing one matching character is
            // dropped entirely, ordinary text included.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                long curTimeMillis = System.currentTimeMillis();
                // Toasts are throttled to one per 2000 ms. preToastTimeMillis starts at 0, so the
                // first rejection always toasts. For example, a rejection 1500 ms after the last
                // toast drops the text silently.
                if (curTimeMillis - preToastTimeMillis > 2000) {
                    Toaster.showLong(CreateFarmilyRoomActivity.this,
                            R.string.farmily_name_errer_toast);
                    preToastTimeMillis = System.currentTimeMillis();
                }
                // Returning an empty string discards the inserted text, while returning null below
                // keeps it unchanged.
                return "";
            }
            return null;
        }
    };
    public InputFilter emojiFilters[] = new InputFilter[]{emojiFilter};
    long preToastTimeMillis;

    /**
     * 家族名称 watcher
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            ULog.d("=======TextChangedmRoom.uploadImg====", mClub.uploadImg + "=======mFarmilyName.getText().toString()============" + mFarmilyName.getText().toString());
            // The save button stays selected while either the avatar path or the name is empty,
            // and is unselected once both are set. onActivityResult repeats the same check after
            // image results.
            if (TextUtils.isEmpty(mClub.uploadImg) || TextUtils.isEmpty(mFarmilyName.getText().toString())) {
                mCreatOrDeleteBtn.setSelected(true);
            } else {
                mCreatOrDeleteBtn.setSelected(false);
            }
        }
    };
    /**
     * scrolFile is the last non-null file from CameraUtil.onActivityResult; the PHOTORESOULT
     * branch applies it to an image.
     */
    private File scrolFile;
    /**
     * changePic picks the target of the next image: true for the family avatar, false for the zone
     * background. The two image rows set it before opening the picker.
     */
    private boolean changePic = true;


    /**
     * Item 0 opens the system picture picker and item 1 the camera, whose file is kept in
     * cameraFile.
     */
    private void createUploadDialog() {
        MMAlert.showAlertListView(this, getString(R.string.alert_upload_pic),
                getResources().getStringArray(R.array.alert_upload_pic_item),
                null, true, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                CameraUtil.gotoSysPic(CreateFarmilyRoomActivity.this);
                                break;
                            case 1:
                                selectCameraPic();
                                break;
                        }
                    }
                });

    }

    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    /**
     * Results come in two stages. Any request code other than PHOTORESOULT goes through CameraUtil
     * together with cameraFile and may produce scrolFile. A later PHOTORESOULT result then applies
     * scrolFile to the avatar or the background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 裁剪完成
            case CameraUtil.PHOTORESOULT: {
                // A missing or empty file, or a result that is not OK, leaves both images
                // unchanged, but the save button state is still refreshed below.
                if (scrolFile != null && scrolFile.length() > 0 && resultCode == RESULT_OK) {
                    if (changePic) {
                        mClub.uploadImg = scrolFile.getPath();
                        // Evicts the cache entry for familyimg_path_m before the local file is
                        // displayed; the background branch does the same with
                        // familyhomeimg_path_m.
                        ImageUtil.removeImageCacheFromMemoryDisk(mClub.familyimg_path_m);
                        ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(),
                                mRoomPhoto);
                    } else {
                        // Only the avatar feeds uploadImg and the save check; the background path
                        // is stored separately and never blocks saving.
                        mClub.upLocalFamilyZoneBg = scrolFile.getPath();
                        ImageUtil.removeImageCacheFromMemoryDisk(mClub.familyhomeimg_path_m);
                        ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(),
                                zone_bg_iv);

                    }

                }
                ULog.d("=======HOTORESOULT:mRoom.uploadImg====", mClub.uploadImg + "======mClub.upLocalFamilyZoneBg============" + mClub.upLocalFamilyZoneBg);

                if (TextUtils.isEmpty(mClub.uploadImg) || TextUtils.isEmpty(mFarmilyName.getText().toString())) {
                    mCreatOrDeleteBtn.setSelected(true);
                } else {
                    mCreatOrDeleteBtn.setSelected(false);
                }

            }
            break;
            default: {
                File f = CameraUtil.onActivityResult(requestCode, resultCode,
                        data, cameraFile, this);
                // A null result keeps the earlier scrolFile, so a pick that returns nothing does
                // not clear a previous choice.
                if (f != null) {
                    scrolFile = f;
                }
                ULog.d("=======dowmHOTORESOULT:mRoom.uploadImg====", mClub.uploadImg + "=======mFarmilyName.getText().toString()============" + mFarmilyName.getText().toString());
                if (TextUtils.isEmpty(mClub.uploadImg) || TextUtils.isEmpty(mFarmilyName.getText().toString())) {
                    mCreatOrDeleteBtn.setSelected(true);
                } else {
                    mCreatOrDeleteBtn.setSelected(false);
                }
            }
            break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file saved in onSaveInstanceState, so a camera result delivered
        // after the activity is recreated can still be matched to its file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.act_edit_farmily_room);
        EventBus.getDefault().register(this);
        // initData must run before initView, because the text watcher and the audit checkbox
        // listener both read mClub.
        initData();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    public void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.farmily_creat);
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.edit_farmily_name_layout).setOnClickListener(this);
        family_notice_content_tv = (TextView) findViewById(R.id.family_notice_content_tv);
        mFarmilyName = (EditText) findViewById(R.id.farmily_name);
        // The emoji filter runs on every edit before the watcher sees the text.
        mFarmilyName.setFilters(emojiFilters);
        mFarmilyName.addTextChangedListener(watcher);
        loadingDialog = new ProgressLoadingDialog(this, "Loading...");
        findViewById(R.id.family_pic_rl).setOnClickListener(this);
        mRoomPhoto = (ImageView) findViewById(R.id.edit_room_image);
        findViewById(R.id.family_zone_bg_layout).setOnClickListener(this);
        zone_bg_iv = (ImageView) findViewById(R.id.zone_bg_iv);
        findViewById(R.id.family_notice_rl).setOnClickListener(this);
        mCreatOrDeleteBtn = (TextView) findViewById(R.id.edit_room_save_button);
        // Starts selected, which matches the watcher's state for an empty name.
        mCreatOrDeleteBtn.setSelected(true);
        mCreatOrDeleteBtn.setOnClickListener(this);
        family_check_box = (AppCompatCheckBox) findViewById(R.id.family_check_box);
        // Stores the audit flag as the string "1" when checked and "0" when unchecked; until the
        // box is toggled, noaudit keeps whatever new Club() set.
        family_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mClub.noaudit = "1";
                } else {
                    mClub.noaudit = "0";

                }
            }
        });
    }

    private void initData() {
        mClub = new Club();
        // The nested Room is created when Club supplies none, because the notice dialog writes
        // mClub.mRoom.welcome.
        if (null == mClub.mRoom)
            mClub.mRoom = new Room();
        // RoomListener receives progress and results for the addClub and delClub calls made on
        // this club.
        mClub.setListener(new RoomListener());
    }


    /**
     * Checks the avatar first and the name second, toasting on the first one missing. Only when
     * both exist is the name copied into mClub.mName and the confirmation shown; its positive
     * button leads to addClub.
     */
    private void entrySavePress() {

        if (TextUtils.isEmpty(mClub.uploadImg)) {
            Toaster.showLong(this, "请上传您的家族头像");
            return;
        }

        if (TextUtils.isEmpty(mFarmilyName.getText().toString())) {
            Toaster.showLong(this, "请填写家族名称");
            return;
        }

        mClub.mName = mFarmilyName.getText().toString();
        MyDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.farmily_creat).setMessage(R.string.farmily_creat_tip)
                .setNegativeButtonText(R.string.cancel)
                .setRequestCode(DIALOG_ADD_CLUB_CODE)
                .setPositiveButtonText(R.string.farmily_creat_item).show();

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.edit_farmily_name_layout: {
                KShareUtil.showSoftInputFromActivity(this);
                // Focus is requested after the soft keyboard is shown, so typing goes into the
                // name field.
                mFarmilyName.setFocusable(true);
                mFarmilyName.requestFocus();
            }
            break;
            case R.id.edit_room_save_button: {
                entrySavePress();
            }
            break;
            case R.id.family_notice_rl: {
                // 家族公告
                EditInputDialog editInputDialog = EditInputDialog.newInstance(EditInputDialog.TYPE_INUPUT_FAMILY_ANNOUN, "公告", "", 500);
                // The entered notice is kept in mClub.mRoom.welcome and echoed into the notice
                // text view.
                editInputDialog.setmOnEditOperationListener(new OnEditOperationListener.SimpleOnEditOperationListener() {
                    @Override
                    public void onGetInput(int operationType, String data) {
                        super.onGetInput(operationType, data);
                        mClub.mRoom.welcome = data;
                        family_notice_content_tv.setText(mClub.mRoom.welcome);

                    }
                });
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(editInputDialog, EditInputDialog.TAG);
                transaction.addToBackStack(EditInputDialog.TAG);
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, in which case the dialog is not restored with that state.
                transaction.commitAllowingStateLoss();


            }
            break;
            case R.id.family_pic_rl: {
                // 家族头像
                changePic = true;
                // Both image rows share one picker; changePic, set just above, decides which image
                // the result updates.
                createUploadDialog();


            }
            break;
            case R.id.family_zone_bg_layout: {
                // 家族主页
                changePic = false;
                createUploadDialog();

            }
            break;
            case R.id.left_btn: {
                // finish runs first, and the soft keyboard is then hidden for this activity.
                finish();
                KShareUtil.hideSoftInputFromActivity(this);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Request callbacks for mClub: start shows the loading dialog, failure dismisses it with an
     * error toast, and finish either reports an error or closes the screen after a short delay.
     */
    private class RoomListener extends SimpleRequestListener {

        @Override
        public void onRequestStarted(RequestObj obj) {
            super.onRequestStarted(obj);
            // The isShowing check avoids showing the same dialog twice when a second request
            // starts.
            if (null != loadingDialog && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            super.onRequestFailed(obj);
            KShareUtil.dismissAlerDialog(loadingDialog);
            ToastUtils.show(CreateFarmilyRoomActivity.this,
                    ContextError.getErrorString(obj.getErrno(),obj.getErrObj()));
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            if (obj instanceof Club) {
                // From here on mClub is the returned object, so later form reads use its fields.
                mClub = (Club) obj;
                // Any errno other than -1000 is reported as an error, the loading dialog is
                // dismissed and the screen stays open.
                if (mClub.getErrno() != -1000) {
                    KShareUtil.dismissAlerDialog(loadingDialog);
                    ToastUtils.show(
                            CreateFarmilyRoomActivity.this,
                            ContextError.getErrorString(obj.getErrno(),obj.getErrObj()));
                    return;
                }
                // Dismissal and finish are posted 500 ms ahead, so the session updates, toast and
                // broadcast below run first.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        KShareUtil.dismissAlerDialog(loadingDialog);
                        finish();
                    }
                }, 500);
                // The returned club is stored in the session for every successful request, not
                // only for creation.
                Session.getCurrentAccount().mClub = mClub;

                APIKey apiKey = mClub.getAPIKey();
                switch (apiKey) {
                    // Only a completed create also sets the session club id, raises
                    // ContainerFragment.isfresh and sends BROADCAST_USERINFO_MODIFY; other API
                    // keys skip these steps.
                    case APIKey_Club_Add: {
                        Toaster.showLongToast("创建成功");
                        Session.getCurrentAccount().mClub = mClub;
                        Session.getCurrentAccount().clubId = mClub.mId;
                        ContainerFragment.isfresh = true;
                        sendBroadcast(new Intent("BROADCAST_USERINFO_MODIFY"));
                    }
                    break;
                }
            }
        }

    }

    /**
     * Returns false, with a shake animation and a toast, for a null or empty name or for one that
     * StringUtils.checkNickname rejects; otherwise returns true.
     */
    private boolean checkNickname(String name) {
        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (null == name || name.length() == 0) {
            mFarmilyName.startAnimation(shakeAnim);
            Toaster.showLong(this,
                    getResources().getString(R.string.farmily_name_empty_toast));
            return false;
        } else if (!StringUtils.checkNickname(name)) {
            mFarmilyName.startAnimation(shakeAnim);
            Toaster.showLong(this,
                    R.string.farmily_name_errer_toast);
            return false;
        }
        return true;
    }

    /**
     * Routes accepted dialogs by request code. Adding calls addClub. Deletion needs two
     * confirmations before delClub runs. The save-tip code re-runs the entrySavePress validation,
     * and the save-true code closes the screen.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_ADD_CLUB_CODE: {
                mClub.addClub();

            }
            break;
            case DIALOG_DELETE_CLUB_CODE_1: {
                MyDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle(R.string.farmily_delete)
                        .setMessage(R.string.farmily_delete_tip_2)
                        .setNegativeButtonText(R.string.cancel)
                        .setRequestCode(DIALOG_DELETE_CLUB_CODE_2)
                        .setPositiveButtonText(R.string.farmily_delete_item).show();

            }
            break;
            case DIALOG_DELETE_CLUB_CODE_2: {
                mClub.delClub();
            }
            break;
            case DIALOG_SAVE_TIP_CODE_2: {
                entrySavePress();
            }
            break;
            case DIALOG_SAVE_TRUE_CODE: {
                finish();
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * Delivered on the main thread, so the text view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeChange(FamilySetChangeEvent event) {
        if (event.getChangetype() == FamilySetChangeEvent.Changetype.NoticeChange) {
            String welcome;
            // An empty notice is replaced by a default greeting built around mClub.mName; for a
            // name such as Stars the text becomes 欢迎来到Stars,快点点歌吧.
            if (TextUtils.isEmpty(event.getNewNotice())) {
                welcome = "欢迎来到" + mClub.mName + ",快点点歌吧";
            } else {
                welcome = event.getNewNotice();
            }
            family_notice_content_tv.setText(welcome);
            // This writes mClub.welcome, while the notice dialog in onClick writes
            // mClub.mRoom.welcome.
            mClub.welcome = welcome;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
