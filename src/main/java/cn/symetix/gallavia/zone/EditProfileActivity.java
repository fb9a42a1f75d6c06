/*
 * Shows a user's profile and, when that user is the signed-in account, lets them edit avatar,
 * nickname, signature, birthday, area, gender and single status. Edits land either in the views or
 * straight in the currentAccount fields. Leaving through the back key or the header back button
 * calls save, which uploads a newly picked avatar first and then sends the remaining fields
 * through modifyMyInfo, skipping the request when the fingerprint taken at startup is unchanged. A
 * nickname is validated and committed to the server as soon as its dialog is saved. A bound
 * MessageCenter service is told of a successful change, and each resume schedules a session
 * refresh that updates the auth row.
 */
package cn.symetix.gallavia.zone;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.common.ui.SimpleEditTextDialog;
import cn.gallavia.blackbeauty.mine.setting.auth.AuthSelectFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditProfileActivity extends BaseFragmentActivity implements View.OnClickListener,
        SimpleEditTextDialog.OnEditSavedListener {
    // 头像上传的URI
    private Uri faceUploadImg;

    private TextView tvBirthday;
    private TextView sexTV;
    private TextView singleTv;
    private TextView nikeNameTV;
    private ImageView btnUserPic;
    private TextView etUserSayings;
    private TextView etArea;
    private Button btnConfirm;
    private View layoutBirthday;
    /**
     * Request code that onActivityResult handles by showing scrolFile and marking it for upload.
     */
    public static final int PHOTORESOULT = 4;
    public static final int REQUEST_CODE_LOCATION_SELECT = 10;
    /**
     * Length limit read by showViewDialog when it opens an edit dialog; onClick and checkUserName
     * set it before each open, to 30 for the signature and 20 for the nickname.
     */
    private int MAX_TEXT_LENGTH = 30;
    /**
     * Holds the chosen birthday; the date picker starts from it and setBirthday formats it into
     * tvBirthday.
     */
    protected Calendar calendar;
    /**
     * Last file returned by CameraUtil.onActivityResult, shown and uploaded once a PHOTORESOULT
     * result arrives.
     */
    private File scrolFile;
    /**
     * File the system camera writes to; it is handed back to CameraUtil when the camera result
     * comes in.
     */
    private File cameraFile;
    /**
     * True when the shown account's uid matches the session account's uid; every editing action
     * checks it, and a false value makes the screen read-only.
     */
    private boolean isMe;

    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    private ProgressLoadingDialog dialog;
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;
    /**
     * Fingerprint from getAccountSig taken in initDate; modifyMyInfo compares against it to decide
     * whether a request is needed.
     */
    private int initUserSignature = 0;
    /**
     * Nickname at startup, written back into the edit field when a nickname commit fails.
     */
    private String initUserName = "";

    /**
     * Account being shown and edited; it comes from the launch intent, or from the session when
     * the intent carries none.
     */
    private Account currentAccount;

    /**
     * Runs the delayed refresh posted in onResume; onDestroy clears its queue.
     */
    private final Handler mHandler = new Handler();
    /**
     * Listener that onResume installs on the session account; onDestroy compares against it so it
     * removes only its own listener.
     */
    private SimpleRequestListener authListener;

    public static void launch(Context c, Account account) {
        launch(c, account, null, null);
    }
    /**
     * Title and right button text are added to the intent only when non-empty, so initHeadView
     * falls back to its defaults for null or empty values.
     */
    public static void launch(Context c, Account account, String title,
                              String rightBtnStr) {
        Intent intent = new Intent(c, EditProfileActivity.class);
        intent.putExtra("currentAccount", account);
        if (!TextUtils.isEmpty(title))
            intent.putExtra("title", title);
        if (!TextUtils.isEmpty(rightBtnStr))
            intent.putExtra("right_btn_str", rightBtnStr);
        c.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile_v3);
        // Views must be found before initDate, which fills them from the account.
        initViews();
        initDate();
        // Binding fills mMessageCenterBinder asynchronously, so the binder can still be null when
        // a save finishes; the success path checks for that.
        bindService(new Intent(this, MessageCenter.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Drops the refresh posted by onResume if it has not run yet, so it cannot install a
        // listener after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Clears the session listener only when it is still the one set here, so a listener
        // installed later by other code is kept.
        if (Session.getCurrentAccount().mListener == authListener) {
            Session.getCurrentAccount().setListener(null);
        }
        // Matches the bindService call in onCreate.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    private void initViews() {
        initHeadView();
        btnUserPic = (ImageView) findViewById(R.id.editprofile_img_user);
    findViewById(R.id.editprofile_face_layout).setOnClickListener(this);
        etUserSayings = (TextView) findViewById(R.id.editprofile_et_sayings);
        findViewById(R.id.editprofile_saysing_layout).setOnClickListener(this);

        nikeNameTV = (TextView) findViewById(R.id.editprofile_nike_name_tv);
        findViewById(R.id.editprofile_nike_name_layout).setOnClickListener(this);
        // 生日只通过日期选择框修改，不弹出键盘
        layoutBirthday = findViewById(R.id.editprofile_birthday_layout);
        tvBirthday = (TextView) findViewById (R.id.editprofile_tv_birthday);
        // With clicks and focus off on the text, a tap reaches the surrounding layout, whose click
        // listener opens the date picker.
        tvBirthday.setClickable(false);
        tvBirthday.setFocusable(false);
        tvBirthday.setFocusableInTouchMode(false);
        layoutBirthday.setOnClickListener(this);

        etArea = (TextView) findViewById(R.id.editprofile_tv_area);
        findViewById(R.id.editprofile_area_layout).setOnClickListener(this);
        sexTV = (TextView) findViewById(R.id.editprofile_sex_text);
        findViewById(R.id.editprofile_sex_layout).setOnClickListener(this);

        singleTv = (TextView) findViewById(R.id.editprofile_singler_tv);
        findViewById(R.id.editprofile_singler_layout).setOnClickListener(this);

        dialog = new ProgressLoadingDialog(this, "加载中...");

        rl_auth = findViewById(R.id.rl_auth);
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        iv_auth = (ImageView) findViewById(R.id.iv_auth);
    }

    /**
     * Returns false and shakes the given view, with a toast, when the nickname is null, empty or
     * rejected by StringUtils.checkNickname. The empty toast and the invalid toast use different
     * strings.
     */
    private boolean checkNickname(String nickname,View view){
        Animation shake = AnimationUtils.loadAnimation(EditProfileActivity.this, R.anim.shake);
        if(nickname == null || nickname.length() == 0) {
            view.startAnimation(shake) ;
            Toaster.showLong(EditProfileActivity.this,
                    getResources().getString(R.string.nickname_empty_toast));
            return false;
        }
        if (!StringUtils.checkNickname(nickname))
        {
            view.startAnimation(shake) ;
            Toaster.showLong(EditProfileActivity.this,
                    getResources().getString(R.string.confirm_info_error_tip2));
            return false;
        }
        return true;
    }
    public void initHeadView() {
        btnConfirm = (Button) findViewById(R.id.setting_btn_confirmEdit);
        // The confirm button stays hidden; saving happens on back instead. It still gets a click
        // listener, but onClick has no case for its id.
        btnConfirm.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.header_goback).setOnClickListener(this);

        // The header title set here is replaced in initDate, which sets it again depending on
        // whether the account is the user's own.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.header_tv_title))
                    .setText(R.string.editprofile_setting_title);
        } else {
            ((TextView) findViewById(R.id.header_tv_title))
                    .setText(title);
        }
        // The button text also comes from the title extra, falling back to the default finish
        // label.
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            btnConfirm.setText(R.string.wan_cheng);
        } else {
            btnConfirm.setText(title);
        }
    }

    /**
     * Fingerprint of the editable profile fields (gender, nickname, address, signature, city,
     * birthday), joined into one string and hashed. modifyMyInfo compares it with the value taken
     * at startup to skip the request when nothing changed. The single status is part of it too. A
     * null account gives 0.
     */
    private int getAccountSig(Account account) {
        if (account != null) {
            return (account.gender + account.nickname
                    + account.address + account.signature + account.city + account.birthday
                    + account.single
            ).hashCode();
        } else {
            return 0;
        }

    }

    private void initDate() {

        currentAccount = (Account) getIntent().getSerializableExtra(
                "currentAccount");
        // With no account in the intent, the session account is edited.
        if (currentAccount == null) {
            currentAccount = Session.getCurrentAccount();
        }
        Account session =Session. getCurrentAccount();
        // The serial number row depends on the session account, not on the account being shown.
        if (TextUtils.isEmpty(session.zc_number)){
            findViewById(R.id.serial_number_layout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.serial_number_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_serial_number)).setText(session.zc_number);
        }


        // Taken before any view or setter changes the account, so it reflects the values as
        // loaded.
        initUserSignature = getAccountSig(currentAccount);

        // A null uid never matches, so such an account opens read-only.
        if (currentAccount.uid != null
                && (currentAccount.uid)
							 .equals(Session.getCurrentAccount().uid)) {
            isMe = true;
            ((TextView) findViewById(R.id.header_tv_title)).setText(R.string.editprofile_setting_title);
        } else {
            isMe = false;
            // 查看他人资料时隐藏编辑箭头
            ((TextView) findViewById(R.id.header_tv_title)).setText("个人信息");
            findViewById(R.id.iv_jiantou_1).setVisibility(View.GONE);
            findViewById(R.id.iv_jiantou_2).setVisibility(View.GONE);
            findViewById(R.id.iv_jiantou_3).setVisibility(View.GONE);
            findViewById(R.id.iv_jiantou_4).setVisibility(View.GONE);
            findViewById(R.id.iv_jiantou_5).setVisibility(View.GONE);
        }

        calendar = Calendar.getInstance();
        // A birthday such as "1995-07-20" splits into three parts, and the month "07" becomes
        // Calendar index 6 because Calendar months start at 0. Fewer than three parts leave the
        // calendar at today, and a non-numeric part throws NumberFormatException.
        if (!TextUtils.isEmpty(currentAccount.birthday)) {
            String[] birthdatTmp = currentAccount.birthday.split("-");
            if (birthdatTmp.length > 2) {
                calendar.set(Calendar.YEAR,
                        Integer.valueOf(birthdatTmp[0]));
                calendar.set(Calendar.MONTH,
                        Integer.valueOf(birthdatTmp[1])-1);
                calendar.set(Calendar.DAY_OF_MONTH,
                        Integer.valueOf(birthdatTmp[2]));
            }
        } else {
            // With no stored birthday the picker starts in 1990.
            calendar.set(Calendar.YEAR, 1990);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        // setBirthday writes the calendar's date, but the next line replaces it with the raw
        // stored string, so an empty birthday still shows as blank.
        setBirthday();
        tvBirthday.setText(currentAccount.birthday);
        // setSex and setSingleStatue also write back into currentAccount, which is harmless here
        // because they receive the account's own values.
        setSex(currentAccount.gender);
        setSingleStatue(currentAccount.single);

        if (!TextUtils.isEmpty(currentAccount.signature)) {
            etUserSayings.setText(currentAccount.signature);
        }
        if (!TextUtils.isEmpty(currentAccount.nickname)) {
            nikeNameTV.setText(currentAccount.nickname);
        }
        // Kept so a failed nickname commit can restore the starting name.
        initUserName= currentAccount.nickname;

        if (!TextUtils.isEmpty(currentAccount.city)) {
            etArea.setText(currentAccount.city);
        }

        ULog.d("userFaceGuoyongTest","   EditProfileActivity.initDate()  currentAccount.face_original:"+currentAccount.face_original);

        // If the face fails to load, Glide shows the default oval drawable.
        GlideApp.with(this).load(currentAccount.getFace()).error(R.drawable.default_ovaled).into(btnUserPic);
        initAuth(currentAccount);
    }

    private void initAuth(Account account){
        // Returns early so a late refresh callback does not touch views of a finishing activity.
        if(this.isFinishing()){
            return;
        }

        // The auth row is hidden when auth_info is null or empty.
        rl_auth.setVisibility(TextUtils.isEmpty(account.auth_info) ? View.GONE
                : View.VISIBLE);
        tv_auth.setText(account.auth_info);
        GlideApp.with(this).load(account.authIcon).into(iv_auth);
        rl_auth.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the session account after 100 ms and replaces authListener with a
        // new listener, so onDestroy compares against the newest one.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Session.getCurrentAccount().refresh();
                Session.getCurrentAccount().setListener(authListener = new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj resultObj) {
                        // Any exception from updating the auth row is swallowed.
                        try {
                            initAuth(Session.getCurrentAccount());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        },100);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is handled, not key repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isMe) {
                // For the user's own profile, back is consumed and save decides when the screen
                // closes, on success, failure or no change.
                save();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void save() {
        // With a new avatar, only the upload starts here; accountListener calls modifyMyInfo once
        // the upload succeeds, so the two requests run one after the other.
        if (faceUploadImg != null) {
            currentAccount.uploadImg = faceUploadImg.getPath();
            currentAccount.setListener(accountListener);
            currentAccount.modifyMyFace();
            // The cached images for all three face URLs are removed so the new picture is not
            // hidden behind old cache entries.
            ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().getFace());
            ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().face_original);
            ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().face_small);
        } else {
            modifyMyInfo();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_goback:
                // The header back button behaves like the back key: it finishes at once for
                // another user's profile and saves for one's own.
                if (!isMe) {
                    finish();
                    return;
                }
                save();
                break;
            case R.id.editprofile_saysing_layout:
                if (!isMe) {
                    return;
                }
                MAX_TEXT_LENGTH = 30;


                View saysingview = getLayoutInflater().inflate(
                        R.layout.dialog_editview, null);
                // The inflated view is not passed on; showViewDialog opens a SimpleEditTextDialog
                // seeded with the current signature text.
                showViewDialog("个性签名", saysingview, etUserSayings);
                break;
            case R.id.editprofile_nike_name_layout:
                if (!isMe) {
                    return;
                }
                MAX_TEXT_LENGTH = 20;
                final View nikeNameview = getLayoutInflater().inflate(
                        R.layout.dialog_editview, null);

                showViewDialog("更改昵称", nikeNameview, nikeNameTV);
                // The watcher goes on the EditText of this inflated layout and runs checkNickname
                // on every change.
                final EditText et = (EditText) nikeNameview
                        .findViewById(R.id.dialog_edittext);

                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String nickname = et.getText().toString();
                        checkNickname(nickname,et);

                    }

                    @Override
                    public void beforeTextChanged(CharSequence sequence, int arg1,
                                                  int arg2, int arg3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence sequence, int arg1,
                                              int arg2, int arg3) {
                    }
                });
                break;
            case R.id.editprofile_birthday_layout:
                if (!isMe) {
                    return;
                }
                try {
                    // onDateSet only moves the calendar; the text is updated on dismiss.
                    final DatePickerDialog dialog = new DatePickerDialog(
                            EditProfileActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH,
                                            dayOfMonth);
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // Dismissing the dialog, even by cancel, rewrites tvBirthday from the calendar
                    // in yyyy-MM-dd form.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setBirthday();
                        }
                    });
                    dialog.show();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.editprofile_face_layout:
                if (!isMe) {
                    // For another user, a tap opens the original face in preview. The current time
                    // is added as a query, so the URL differs on each launch.
                    IconPreviewActivity.launch(this, currentAccount.face_original + "?" + System.currentTimeMillis());
                } else {
                    createUploadDialog();
                }
                break;
            case R.id.editprofile_area_layout:
                if (!isMe) {
                    return;
                }
                // LocationActivity receives the current city under "loc", and onActivityResult
                // reads the chosen value back under the same key.
                startActivityForResult(
                        new Intent(this, LocationActivity.class).putExtra(
                                "loc", currentAccount.city),
                        REQUEST_CODE_LOCATION_SELECT);
                break;
            case R.id.editprofile_sex_layout:
                if (!isMe) {
                    return;
                }
                // Choosing an item calls setSex or setSingleStatue through showAlertListView.
                showAlertListView(getResources().getStringArray(R.array.editprofile_sex_item), getString(R.string.editprofile_sex), sexTV);
                break;
            case R.id.editprofile_singler_layout:
                if (!isMe) {
                    return;
                }
                showAlertListView(getResources().getStringArray(R.array.editprofile_singler_item), getString(R.string.register_info_single), singleTv);
                break;
            case R.id.rl_auth:
                // Opens auth selection whether or not the profile is the user's own.
                CommonFragmentActivity.launch(this, AuthSelectFragment.class);
                break;
            default:

                break;
        }
    }


    private void showEditDialog(String title, String initText, String inputHint, int maxTextLength, int widgetId) {
        // The widget id travels with the dialog and comes back in onEditSaved, which uses it to
        // find the view to update.
        SimpleEditTextDialog editDialog = SimpleEditTextDialog.newInstance(
                new SimpleEditTextDialog.Params().title(title)
                        .initText(initText)
                        .id(widgetId)
                        .maxNum(maxTextLength)
                        .inputHint(inputHint));
        editDialog.show(getSupportFragmentManager(), SimpleEditTextDialog.TAG);
    }

    @Override
    public boolean onEditSaved(int resId, String name) {
        // Routes the dialog result by the widget id given to showEditDialog. Returning true
        // reports the save as handled.
        View v = findViewById(resId);
        if (v != null && v instanceof TextView) {
            // The nickname is not written to its view here; checkUserName validates and commits
            // it, and sets the view only after the server accepts it.
            if (resId == R.id.editprofile_nike_name_tv) {
                checkUserName(name);
            } else {
                ((TextView) v).setText(name);
            }
        }

        return true;
    }

    /**
     * 功能：弹出编辑框，初始内容为 textView 当前的文字
     */
    private void showViewDialog(String title, View view, TextView textView) {
        // The empty string is the input hint.
        showEditDialog(title, textView.getText().toString(), "", MAX_TEXT_LENGTH, textView.getId());
    }

    private void showAlertListView(final String[] items, String name, final View v) {
        MMAlert.showAlertListView(
                EditProfileActivity.this,
                name,
                items,
                null, true,
                new MMAlert.OnAlertSelectId() {
                    public void onClick(int whichButton) {
                        // Indices at or past the item count are ignored. A sex index maps to a
                        // gender one higher: index 0 gives gender 1, index 1 gives gender 2. A
                        // single index is passed on unchanged.
                        if (whichButton < items.length) {
                            if (v == sexTV) {
                                setSex(whichButton+1);
                            } else if (v == singleTv) {
                                setSingleStatue(whichButton);
                            }
                        }
                    }
                });
    }
    /**
     * Gender 1 and 2 show the first and second labels and are stored in the account. Any other
     * value shows the second label and leaves gender as it was.
     */
    private void setSex(int sex) {
        String[] items = getResources().getStringArray(R.array.editprofile_sex_item);
        switch (sex) {
            case 1:
                sexTV.setText(items[0]);
                currentAccount.gender = 1;
                break;
            case 2:
                sexTV.setText(items[1]);
                currentAccount.gender = 2;
                break;
            default:
                sexTV.setText(items[1]);
                break;
        }
    }
    /**
     * A status inside the label array is shown. Only 0, 1 and 2 are stored in the account; other
     * values leave single unchanged.
     */
    private void setSingleStatue(int statue) {
        String[] items = getResources().getStringArray(R.array.editprofile_singler_item);
        if (statue < items.length && statue>= 0) {
            singleTv.setText(items[statue]);
        }
        switch (statue) {
            case 0:
                currentAccount.single = 0;
                break;
            case 1:
                currentAccount.single = 1;
                break;
            case 2:
                currentAccount.single = 2;
                break;
            default:

                break;
        }
    }

    /**
     * Builds the request from the views: nickname validation can stop it, then signature, city and
     * birthday are copied in. Gender, single status and a committed nickname are already in
     * currentAccount from their setters.
     */
    private void modifyMyInfo() {

        String nickname = nikeNameTV.getText().toString().trim();
        if (!checkNickname(nickname,nikeNameTV)) {
            return;
        }

        // Marks that this request does not carry a nickname change, unlike checkUserName, which
        // sets the flag to true.
        currentAccount.needCommitNickName = false;

        // Only the signature is trimmed; city and birthday are copied as shown.
        currentAccount.signature = etUserSayings.getText().toString().trim();
        currentAccount.city = etArea.getText().toString();
        currentAccount.birthday = tvBirthday.getText().toString();


        /**
         * 未做任何修改不调接口
         */
        if (initUserSignature == getAccountSig(currentAccount)) {
            finish();
            return;
        }
        // A request sent through changeInfoListener finishes the activity whether it succeeds or
        // fails.
        currentAccount.setListener(changeInfoListener);
        currentAccount.modifyMyInfo();
    }

    /**
     * Runs when the nickname dialog is saved. An invalid name shows the checkNickname toast and
     * leaves everything unchanged; a valid name is stored in currentAccount and sent at once.
     */
    private void checkUserName(final String nickname) {
        if (!checkNickname(nickname,nikeNameTV)) {
            return;
        }
        currentAccount.nickname = nickname;
        currentAccount.needCommitNickName = true;
        currentAccount.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj resultObj) {

                final Account account = (Account) resultObj;

                String errmsg = account.errmsg;
                // A non-empty errmsg in the result takes priority: it is shown and the activity
                // closes.
                if (!TextUtils.isEmpty(errmsg)) {
                    Toaster.showLongToast(errmsg);
                    finish();
                    return;
                }

                int errno = account.getErrno();
                // -1000 is the errno treated as success in every listener here; only then does the
                // view show the new name.
                if (errno == -1000) {
                    nikeNameTV.setText(nickname);

                } else {
                    // 修改失败，提示后重新弹出昵称编辑框
                    showErrnoTip(resultObj);
                    // On a rejected name the nickname dialog is reopened. It is seeded from
                    // nikeNameTV, which still holds the previous name.
                    if (isMe){
                        MAX_TEXT_LENGTH = 20;

                        final View nikeNameview = getLayoutInflater().inflate(
                                R.layout.dialog_editview, null);

                        showViewDialog("更改昵称", nikeNameview,
                                nikeNameTV);
                    }
                }
            }

            @Override
            public void onRequestFailed(RequestObj resultObj) {
                showErrnoTip(resultObj);
                // A failed request also reopens the nickname dialog, and the starting nickname is
                // put into the edit field of the inflated layout.
                if (isMe){
                    MAX_TEXT_LENGTH = 20;

                    final View nikeNameview = getLayoutInflater().inflate(
                            R.layout.dialog_editview, null);

                    showViewDialog("更改昵称", nikeNameview, nikeNameTV);
                    final EditText et = (EditText) nikeNameview
                            .findViewById(R.id.dialog_edittext);
                    et.setText(initUserName);
                }
            }
        });
        currentAccount.modifyMyInfo();
    }

    private void setBirthday() {
        // Formats the calendar as yyyy-MM-dd, for example 1995-07-20, the same layout initDate
        // splits on "-".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        tvBirthday.setText(dateFormat.format(calendar.getTime()));
    }

    private View rl_auth;
    private ImageView iv_auth;
    private TextView tv_auth;

    private void createUploadDialog() {
        MMAlert.showAlertListView(
                this,
                "请选择:",
                getResources().getStringArray(R.array.alert_upload_face_pic_item),
                null, true, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // Item 0 opens the gallery, 1 the camera, and 2 previews the current
                        // original face with a time query added.
                        switch (whichButton) {
                            case 0:
                                CameraUtil.gotoSysPic(EditProfileActivity.this);
                                break;
                            case 1:
                                selectCameraPic();
                                break;
                            case 2:
                                IconPreviewActivity.launch(EditProfileActivity.this,
                                        currentAccount.face_original + "?" +
                                                System.currentTimeMillis());
                                break;
                        }
                    }
                });
    }

    /**
     * @Description: 打开系统相机拍照
     */
    public void selectCameraPic() {
        // The returned file is kept so the default branch of onActivityResult can hand it back to
        // CameraUtil.
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_SELECT:
                // The area text changes only on RESULT_OK with data; a cancelled pick keeps the
                // old city.
                if (resultCode == RESULT_OK && null != data)
                    etArea.setText(data.getStringExtra("loc"));
                break;
            case PHOTORESOULT:
                // The photo is accepted only if a file from an earlier result exists and is
                // non-empty and the result is OK; faceUploadImg stays unchanged otherwise.
                if (scrolFile != null && scrolFile.length() > 0
                        && resultCode == RESULT_OK) {
                    ImageLoaderUtil.getInstance().displayImage("file://" + scrolFile.getPath(), btnUserPic, options);
                    faceUploadImg = Uri.fromFile(scrolFile);
                }
                break;
            default:
                // Request codes other than the two above go to CameraUtil with the camera file; a
                // non-null returned file replaces scrolFile.
                File file = CameraUtil.onActivityResult(requestCode, resultCode, data, this.cameraFile, EditProfileActivity.this);
                if (file != null) {
                    scrolFile = file;
                }
                break;

        }
    }

    /**
     * Handles the avatar upload started by save. On success it clears the cached face file, stores
     * the upload time, and chains into modifyMyInfo. On any failure it shows the error and
     * finishes without saving the other fields.
     */
    SimpleRequestListener accountListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj resultObj) {

            final Account account = (Account) resultObj;
            if (account.getErrno() == -1000) {

                File faceFile = new File(
                        CommonUtil.getImageCacheDir(),
                        ImageUtil.ImageSaveNameGenerator
                                .getFileName(currentAccount.getFace()));
                if (faceFile.exists()) {
                    faceFile.delete();
                }

                // faceUploadImg is set to null here, so this upload is not triggered again.
                if (faceUploadImg != null) {
                    currentAccount.uploadImg = faceUploadImg.getPath();
                    faceUploadImg = null;
                }

                // Records the upload time in shared preferences under "get_account_face_time".
                SharedPreferencesUtil.setSimpleString(KShareApplication.getInstance(),
                        "get_account_face_time", "" + System.currentTimeMillis());
                // modifyMyInfo may still finish without a request if no other field changed,
                // because the avatar is not part of the fingerprint.
                modifyMyInfo();
            } else {
                showErrnoTip(resultObj);
                finish();
            }

        }

        @Override
        public void onRequestFailed(RequestObj resultObj) {
            KShareUtil.showToastJsonStatus(EditProfileActivity.this,
                    resultObj);
            finish();
        }
    };


    /**
     * Handles the info update from modifyMyInfo. The progress dialog is shown on start and
     * dismissed in both outcomes, and every outcome finishes the activity.
     */
    SimpleRequestListener changeInfoListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj ro) {
            dialog.show();
        }

        @Override
        public void onRequestFinished(RequestObj resultObj) {
            KShareUtil.dismissAlerDialog(dialog);
            final Account account = (Account) resultObj;

            String errmsg = account.errmsg;
            if (!TextUtils.isEmpty(errmsg)) {
                Toaster.showLongToast(errmsg);
                finish();
                return;
            }

            int errno = account.getErrno();
            if (errno == -1000) {
                KShareUtil.showToastJsonStatus(EditProfileActivity.this,
                        resultObj, R.string.success_editinfo);
                // The MessageCenter binder is null until the service connects, so the notice is
                // skipped if it has not connected yet.
                if (mMessageCenterBinder != null) {
                    mMessageCenterBinder.ChangeUser();
                }

                // The updated account is added to the shared session, and both ImageLoader caches
                // plus the session face entries are cleared so pictures load fresh.
                Session.getSharedSession().addAccount(account);
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
                ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().getFace());
                ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().face_original);
                ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().face_small);
                finish();

                // The broadcast is sent after finish is called, which works because finish only
                // schedules the activity's end.
                sendBroadcast(new Intent("BROADCAST_USERINFO_MODIFY"));
            } else {
                showErrnoTip(resultObj);
                finish();
            }
        }

        @Override
        public void onRequestFailed(RequestObj resultObj) {
            KShareUtil.dismissAlerDialog(dialog);
            showErrnoTip(resultObj);
            finish();
        }
    };

    /**
     * Errno -7 shows the invalid-nickname tip, and 115 shows the server's own error message when
     * an error object is present. Any other code falls back to the generic status toast.
     */
    private void showErrnoTip(RequestObj resultObj) {
        if (resultObj.getErrno() == -7) {
            Toaster.showLong(this, R.string.confirm_info_error_tip2);
        } else if (resultObj.getErrno() == 115) {
            if (resultObj != null && resultObj.getErrObj() != null) {
                Toaster.showLong(this, resultObj.getErrObj().mErrorMsg);
            }
        } else {
            KShareUtil.showToastJsonStatus(EditProfileActivity.this,
                    resultObj);
        }
    }

    /**
     * Keeps mMessageCenterBinder set only while the service is connected; it is cleared on
     * disconnect.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageCenterBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
        }
    };
}
