/*
 * Lets the user write and publish a short post of text with at most one picture or video attached.
 * The launchers put an optional topic bean or song into the intent, and onCreate binds the views,
 * reads those extras, sets the title, the 120-character limit and the input panel, then prefills
 * text and attachment. Picking media goes through a dialog to the album or the system camera, and
 * onActivityResult stores the single choice in mPhoto, which setPhoto sizes into the thumbnail.
 * Publishing takes one of three routes: text alone goes straight to release, a picture is uploaded
 * first and then released with the returned id, and a video is queued with UpLoadDynamicManager
 * while the screen closes. mPhoto, cameraFile and uploadDisposable are the state these steps
 * share.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.main.api.DynamicApi;
import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ADynamicBean;
import cn.symetix.gallavia.bean.DynamicInfoBean;
import cn.symetix.gallavia.dynamic.create.UpLoadDynamicManager;
import cn.symetix.gallavia.dynamic.event.DynamicNotifyEvent;
import cn.symetix.gallavia.dynamic.resp.BaseResp;
import cn.symetix.gallavia.dynamic.resp.RespBody;
import cn.symetix.gallavia.event.ChangeTabEvent;
import cn.symetix.gallavia.input.input.PublishInputFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.GlideEngine;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.PublishEditText;

import com.google.gson.Gson;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.DynamicReleaseObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.MMAlert;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.model.Str;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布图片的动态
 */

public class CreateImageDynamicActivity extends BaseFragmentActivity {

    /**
     * These view fields are filled by ButterKnife.bind in onCreate, so none of them may be touched
     * before that call.
     */
    @BindView(R.id.head_right)
    TextView head_right;

    @BindView(R.id.head_title)
    TextView head_title;

    @BindView(R.id.etInput)
    PublishEditText etInput;

    @BindView(R.id.text_num_limit)
    TextView textNumLimit;

    @BindView(R.id.add_image_iv)
    ImageView add_image_iv;

    @BindView(R.id.remove_image_iv)
    ImageView remove_image_iv;

    /**
     * Request code handed to the album picker; onActivityResult matches it to read the chosen
     * media.
     */
    private final int REQUEST_LIST_CODE = 1000;

    private PublishInputFragment inputFragment;

    /**
     * Set only when launched with a topic bean; its topic is inserted into the text, and while it
     * is present the song extra is not read at all.
     */
    private ADynamicBean bean;

    /**
     * Song from the third launcher; when isHePai() holds it prefills the share text and its video
     * file as the attachment, and after a video publish it also triggers the tab switch and the
     * closing of all activities.
     */
    private Song local_song;

    /**
     * The single attachment; null means a text-only post. Its type string picks the video or
     * picture path, and compressPic may later swap its path for the compressed file.
     */
    private Photo mPhoto;

    /**
     * Set by selectCameraPic before the camera opens and read back in onActivityResult to build
     * the photo.
     */
    public File cameraFile;

    /**
     * Character cap shared by the length filter, the trimming watcher and the counter text.
     */
    private int mMaxLength = 120;

    /**
     * 120 dp converted to pixels, the base edge of the thumbnail and of the empty add button.
     */
    private int dp120 = UIUtil.getInstance().dp2px(120);

    /**
     * Kept from onSubscribe of the picture upload so onDestroy can cancel it.
     */
    private Disposable uploadDisposable;

    /**
     * Opens the screen with no topic and no attachment.
     */
    public static void lanche(Activity activity) {
        Intent it = new Intent(activity, CreateImageDynamicActivity.class);
        activity.startActivity(it);
    }

    /**
     * Stores the bean under its simple class name, the same key initIntentData reads back; its
     * topic becomes the opening text.
     */
    public static void lanche(Activity activity, ADynamicBean bean) {
        Intent it = new Intent(activity, CreateImageDynamicActivity.class);
        it.putExtra(ADynamicBean.class.getSimpleName(), bean);
        activity.startActivity(it);
    }

    /**
     * Starts the screen only for a non-null song whose isHePai() holds; any other song makes this
     * call do nothing. setAspectIfNeeded runs before the song is put into the intent.
     */
    public static void launch(Activity mActivity, Song local_song) {
        if (local_song != null && local_song.isHePai()) {
            local_song.setAspectIfNeeded();
            Intent it = new Intent(mActivity, CreateImageDynamicActivity.class);
            it.putExtra(Song.class.getSimpleName(), (Parcelable) local_song);
            mActivity.startActivity(it);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_image_dynamic);
        ButterKnife.bind(this);
        // Intent data must be read before initView, which relies on bean and local_song to prefill
        // the text and the attachment.
        initIntentData();
        initTitle();
        initView();
        // Runs after binding because the input panel is tied to the etInput view by its id.
        prepareInput();
    }

    private void initIntentData() {
        bean = (ADynamicBean) getIntent()
                .getSerializableExtra(ADynamicBean.class.getSimpleName());
        // The song is read only when no bean arrived, so if both extras were present the bean
        // wins.
        if (bean == null) {
            local_song = getIntent().getParcelableExtra(Song.class.getSimpleName());
        }
    }

    private void prepareInput() {
        // Ties the input panel to etInput by id and places it in inputLayout; the three flags are
        // passed as they stand.
        inputFragment = PublishInputFragment.getInstance(this, R.id.etInput, false, true, false);
        inputFragment.prepare(getSupportFragmentManager(),R.id.inputLayout);
    }

    private void initTitle() {
        head_title.setText("发日常");
        head_right.setVisibility(View.VISIBLE);
        head_right.setText("发布");
    }

    private void initView() {
        etInput.setFinder(PublishEditText.PacketFinder.getInstance()
                .addPacketClass(PublishEditText.PacketAt.class)
                .addPacketClass(PublishEditText.PacketTopic.class));
        // The filter stops typing past mMaxLength; the watcher below still trims anything longer
        // and refreshes the counter.
        etInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(mMaxLength)
        });
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // With 125 characters the range 120 to 125 is deleted; that edit calls this method
                // again with 120, which needs no trim and shows 120/120.
                if (s.length() > mMaxLength) {
                    s.delete(mMaxLength, s.length());
                }
                showTextNumLimit(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Focus is requested here because the topic and mention inserts below and later use the
        // cursor position of etInput.
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        if (bean != null) {
            insertTopic(bean.getTopic());
        } else {
            if (local_song != null && local_song.isHePai()) {
                // The formatted share text goes at position 0, ahead of anything else, using the
                // song's hcUserName.
                etInput.getText().insert(
                        0,
                        String.format(getString(R.string.fmt_hp_share), local_song.hcUserName));
                // Width and height are given as 100 so setPhoto keeps them rather than the video
                // metadata; the type "video" sends publishing down the video route.
                mPhoto = new Photo(local_song.name, local_song.fileURL, local_song.makeTime,
                        100, 100, local_song.mSaveSize, local_song.recordDuration, "video");
                setPhoto();
            }
        }
    }

    @OnClick({
            R.id.remove_image_iv, R.id.head_right, R.id.head_left, R.id.add_image_iv
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_right:
                // A repeated tap inside the double-click window is ignored, so one press publishes
                // once.
                if (RxViewUtils.isDoubleClick(System.currentTimeMillis())) return;
                if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance()
                        .getApplicationContext())) {
                    Toaster.showShort(this, R.string.neterror);
                    return;
                }
                // 上传图片
                String context = "";
                // context stays an empty string when nothing was typed.
                if (!TextUtils.isEmpty(etInput.getText())) {
                    context = etInput.getText().toString();
                }
                if (mPhoto != null) {
                    // Any type containing "video" takes the video route; every other type, such as
                    // "jpg", is treated as a picture.
                    if (mPhoto.type.contains("video")) {
                        // Duration is in milliseconds: 2500 is rejected, 3000 passes, and 3600001
                        // is rejected.
                        if (mPhoto.duration < 3 * 1000 || mPhoto.duration > 60 * 60 * 1000) {
                            ToastUtils.show(this, "视频大小必须大于3秒钟小于60分钟");
                            return;
                        }
                        // Integer division gives whole megabytes: 524,288,000 bytes gives exactly
                        // 500 and passes, while 525,336,576 bytes gives 501 and is rejected.
                        if (new File(mPhoto.path).length() / 1024 / 1024 > 500) {
                            ToastUtils.show(this, "视频大小不能超过500MB");
                            return;
                        }
                        // Effectively final copy so the anonymous class below can read the text.
                        String finalContext = context;
                        // The bean is built on a new thread with type 3; the duplicate check and
                        // queueing then run back on the main thread.
                        Observable.create(new ObservableOnSubscribe<DynamicInfoBean>() {
                            @Override
                            public void subscribe(
                                    ObservableEmitter<DynamicInfoBean> emitter)
                                    throws Exception {
                                DynamicInfoBean dynamicInfoBean = new DynamicInfoBean(mPhoto.path,
                                        finalContext, 3, local_song);
                                emitter.onNext(dynamicInfoBean);
                            }
                        })
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<DynamicInfoBean>() {
                                    @Override
                                    public void accept(
                                            DynamicInfoBean dynamicInfoBean)
                                            throws Exception {
                                        // Looks up an earlier upload record for the same file by
                                        // md5; status 1 or 3 means that file is already uploading,
                                        // so it is not queued a second time.
                                        DynamicInfoBean queryH = Channel.getUploadDynamicByFileMd5(
                                                dynamicInfoBean.getMd5());
                                        if (queryH != null && (queryH.getUpLoadStatus() == 1
                                                || queryH.getUpLoadStatus() == 3)) {
                                            ToastUtils.show(CreateImageDynamicActivity.this,
                                                    "该资源正在上传中...");
                                            return;
                                        }
                                        UpLoadDynamicManager.getInstance()
                                                .addResTask(dynamicInfoBean);
                                    }
                                });
                        // Only for a song whose isHePai() holds: switches to tab 1 and closes
                        // every activity in the task manager.
                        if (local_song != null && local_song.isHePai()) {
                            EventBus.getDefault().post(new ChangeTabEvent(1, ""));
                            ActivityTaskManager.finishAll(true);
                        }
                        // Closes without waiting for the queueing callback; the upload itself is
                        // left to UpLoadDynamicManager.
                        finish();
                    } else {
                        // Both ratios are checked: 1000x400 gives rh 2.5 and is too wide, 400x1000
                        // gives hw 2.5 and is too long, 1000x500 gives 2.0 and passes. A camera
                        // photo has 0x0, so both ratios are NaN, neither comparison holds and it
                        // goes on to upload.
                        float rh = mPhoto.width * 1f / mPhoto.height;
                        float hw = mPhoto.height * 1f / mPhoto.width;
                        if (rh > 2.4444444F) {
                            ToastUtils.show(this, "图片过宽");
                            return;
                        } else if (hw > 2.4444444F) {
                            ToastUtils.show(this, "图片过长");
                            return;
                        }
                        // Pictures use type 1 and the current account's uid and token for the
                        // upload.
                        gotoUploadPicture(
                                new DynamicInfoBean(mPhoto.path, context, 1),
                                Session.getCurrentAccount());
                    }
                } else {
                    // A post without an attachment must have text.
                    if(TextUtils.isEmpty(context)){
                        ToastUtils.show(this, "请输入动态内容");
                        return;
                    }
                    // Text-only posts skip any upload and go straight to release with a null path
                    // and type -1.
                    release(new DynamicInfoBean(null,context,-1));
                }
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.add_image_iv:
                // 选择相册/拍照
                createUploadDialog();
                break;
            case R.id.remove_image_iv:
                // Clearing the attachment restores the add button to a 120 dp square with the
                // theme's plus icon, falling back to the bundled drawable.
                mPhoto = null;
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) add_image_iv.getLayoutParams();
                mLayoutParams.width = dp120;
                mLayoutParams.height = dp120;
                add_image_iv.setLayoutParams(mLayoutParams);
                add_image_iv.setImageResource(AttrsUtils.getValueOfResourceIdAttr(this,
                                R.attr.icon_plus_add,
                                R.drawable.wb_icon_plus_add));
                remove_image_iv.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    /**
     * A count of 37 shows as 37/120.
     */
    private void showTextNumLimit(int count) {

        StringBuilder builder = new StringBuilder();
        builder.append(count + "");
        builder.append("/");
        builder.append(mMaxLength);
        textNumLimit.setText(builder.toString());

    }

    private void createUploadDialog() {
        // Item 0 of the dialog opens the album and item 1 the camera, following the order of the
        // string array; other indexes do nothing.
        MMAlert.showAlertListView(this, getString(R.string.alert_upload_pic),
                getResources().getStringArray(R.array.alert_upload_pic_item),
                null, true,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                selectPicOrVideo();
                                break;
                            case 1:
                                selectCameraPic();
                                break;
                            default:
                                break;
                        }
                    }
                }
                );
    }

    /**
     * 设置图片
     */
    private void setPhoto() {
        // Needs mPhoto to be non-null; an empty path leaves the view unchanged.
        if (!TextUtils.isEmpty(mPhoto.path)) {
            if (mPhoto.type.contains("video")) {
                // 如果是视频文件显示
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Metadata strings are parsed as floats then truncated to int; if reading or
                    // parsing throws, the catch leaves the thumbnail size as it was.
                    retriever.setDataSource(mPhoto.path);
                    // 方向
                    int orientation =
                            (int) Float.parseFloat(
                                    retriever.extractMetadata(MediaMetadataRetriever
                                            .METADATA_KEY_VIDEO_ROTATION));
                    // 宽
                    int videoWidth =
                            (int) Float
                                    .parseFloat(retriever
                                            .extractMetadata(MediaMetadataRetriever
                                                    .METADATA_KEY_VIDEO_WIDTH));
                    // 高
                    int videoHeight =
                            (int) Float
                                    .parseFloat(retriever
                                            .extractMetadata(MediaMetadataRetriever
                                                    .METADATA_KEY_VIDEO_HEIGHT));
                    // Dimensions come from the metadata only when the photo has none; the
                    // song-built photo carries 100x100 and keeps it.
                    if (mPhoto.width == 0 || mPhoto.height == 0) {
                        mPhoto.width = videoWidth;
                        mPhoto.height = videoHeight;
                    }
                    // A rotation of 90 or 270 swaps the sides: a 1920x1080 video rotated 90 gives
                    // wn 1080 and hn 1920, so it counts as portrait.
                    int wn = orientation % 180 == 0 ? mPhoto.width : mPhoto.height;
                    int hn = orientation % 180 == 0 ? mPhoto.height : mPhoto.width;
                    if (mPhoto.type.contains("video")) {
                        int w;
                        int h;
                        // Portrait or square gives 120 dp wide by 160 dp tall, landscape gives 160
                        // wide by 120 tall; with dp120 at 360 px that is 360x480 or 480x360.
                        if (wn<=hn) {
                            w=dp120;
                            h=(int)(w*4*1f/3);
                        }else{
                            h = dp120;
                            w = (int) (h * 4 * 1.0 / 3);
                        }
                        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) add_image_iv.getLayoutParams();
                        mLayoutParams.width = w;
                        mLayoutParams.height = h;
                        add_image_iv.setLayoutParams(mLayoutParams);
                    }
                } catch (Exception ex) {
                } finally {
                    try {
                        // Released in finally so the retriever is freed whether or not reading the
                        // metadata failed.
                        retriever.release();
                    } catch (Exception ex) {
                        // Ignore failures while cleaning up.
                    }
                }
            } else {
                // 压缩图片
                compressPic(mPhoto.path);
                // Pictures always get a 120 dp square thumbnail; compression started above runs
                // asynchronously.
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) add_image_iv.getLayoutParams();
                mLayoutParams.width = dp120;
                mLayoutParams.height = dp120;
                add_image_iv.setLayoutParams(mLayoutParams);
            }
            // Glide loads from mPhoto.path, which for a picture may still be the original file
            // until compression succeeds.
            remove_image_iv.setVisibility(View.VISIBLE);

            GlideApp.with(this).load(mPhoto.path).into(add_image_iv);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 101 is checked before the request code, so any screen that returns 101 is
        // handled as a mention pick.
        if (resultCode == 101) {
            handleAtUserResult(data);
        } else {
            switch (requestCode) {
                case REQUEST_LIST_CODE: {
                    // Only the first returned item is used, matching the single selection set in
                    // selectPicOrVideo.
                    if (data == null) return;
                    ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra(
                            "keyOfEasyPhotosResult");
                    if (resultPhotos != null && resultPhotos.size() > 0) {
                        mPhoto = resultPhotos.get(0);
                        setPhoto();
                    }
                }
                break;
                case CameraUtil.CAMERA_PIC: {
                    // A photo is accepted only when the result is OK and the file has content; a
                    // cancelled shot keeps any earlier attachment.
                    if (cameraFile != null && cameraFile.length() > 0 &&
                            resultCode == Activity.RESULT_OK) {
                        // 返回拍照，有照片
                        // 压缩出简略图 ，界面显示
                        mPhoto = new Photo(cameraFile.getName(),cameraFile.getAbsolutePath(),0,0,0,0,0,"jpg");
                        // The camera photo is built with zero sizes and type "jpg", so publishing
                        // treats it as a picture; its thumbnail is decoded and cropped to a dp120
                        // square here instead of through setPhoto.
                        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) add_image_iv.getLayoutParams();
                        mLayoutParams.width = dp120;
                        mLayoutParams.height = dp120;
                        add_image_iv.setLayoutParams(mLayoutParams);
                        add_image_iv.setImageBitmap(ImageUtil.decodeFile(
                                cameraFile.getAbsolutePath(), dp120, dp120,
                                ImageUtil.ScalingLogic.CROP));
                        remove_image_iv.setVisibility(View.VISIBLE);
                        compressPic(mPhoto.path);
                    }
                }
                break;
                // A topic pick returns its title in the extras, which is inserted as #title#.
                case 108:
                    if (data == null || data.getExtras() == null) {
                        return;
                    }
                    String newTopic = data.getExtras().getString("title");
                    insertTopic(newTopic);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleAtUserResult(Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        // A nickname already present as @name is not added twice; otherwise @name plus a space
        // goes in at the cursor and the uid is recorded among recent contacts.
        Account account = (Account) data.getExtras().getSerializable("account");
        if (account != null && !TextUtils.isEmpty(account.nickname)) {
            String atName = "@" + account.nickname;
            if (etInput.getText().toString().contains(atName)) {
                return;
            }
            int index = etInput.getSelectionStart();
            etInput.getText().insert(index, atName + " ");
            ISp.BaseSp.getSp(this, RecentContactUserSp.class).recorder(account.uid);
        }
    }

    public void insertTopic(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            // A tip of "travel" inserts #travel# at the cursor; null or empty tips are ignored.
            String insertText = "#" + tip + "#";
            int index = etInput.getSelectionStart();
            etInput.getText().insert(index, insertText);
        }
    }

    public void selectPicOrVideo() {

        // Asks for storage read permission; when granted, opens the album for one item with videos
        // allowed, GIFs and the puzzle and clean menus off, returning under REQUEST_LIST_CODE.
        AcTedRxPermission.with(this)
                .setRationaleTitle(R.string.permission_title)
                .setRationaleMessage(R.string.permission_read_storage_message)
                .setRationaleConfirmText(R.string.permission_confirm)
                .setDeniedMessage("无访问SD卡权限，请在【设置】中开启")
                .setGotoSettingButtonText("设置")
                .setDeniedCloseButtonText("关闭")
                .setPermissions("android.permission.READ_EXTERNAL_STORAGE")
                .request()
                .subscribe(new Action1<TedPermissionResult>() {
                    @Override public void call(TedPermissionResult tedPermissionResult) {
                        if (tedPermissionResult.isGranted()) {
                            EasyPhotos.createAlbum(CreateImageDynamicActivity.this,
                                    false, GlideEngine.getInstance())
                                    .setFileProviderAuthority("cn.symetix.gallavia.fileProvider")
                                    .setCount(1)
                                    .setPuzzleMenu(false)
                                    .setCleanMenu(false)
                                    .setVideo(true)
                                    .setGif(false)
                                    .start(REQUEST_LIST_CODE);
                        } else ToastUtils.show(CreateImageDynamicActivity.this,"权限获取失败");
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {

                    }
                });

    }

    public void selectCameraPic() {

        // The returned file is kept so the CAMERA_PIC result can read it.
        cameraFile = CameraUtil.gotoSysCamera(this);
    }

    /**
     * Uploads the picture as multipart data, then on a successful reply stores the returned
     * resource id in the bean and hands it to release; errors are shown as toasts and the loading
     * dialog is hidden on every outcome.
     */
    private void gotoUploadPicture(DynamicInfoBean dynamicInfoBean, Account account) {
        String url = UrlConfig.urlForApiKey(APIKey.APIKEY_UPLOAD_IMAGE_UPLOAD);
        //获取文件名
        MultipartBody.Part file = null;
        // The part is built only when the path is non-empty and the file exists; otherwise the
        // method returns before any dialog appears and nothing is sent.
        if (!TextUtils.isEmpty(dynamicInfoBean.getResPath()) && new File(dynamicInfoBean.getResPath()).exists()) {
            File cf = new File(dynamicInfoBean.getResPath());
            // The file name is URL-encoded and sent in the img_path field.
            file = MultipartBody.Part.createFormData("img_path", URLEncoder.encode(cf.getName()), RequestBody.create(MediaType.parse("multipart/form-data"), cf));
        }

        if (file == null) return;
        DialogUtil.showLoadingDialog(this);

        // uid and taskid are set before the request; the task id reads uid, md5 and the current
        // time in milliseconds joined by underscores.
        dynamicInfoBean.setUid(account.uid);
        dynamicInfoBean.setTaskid(dynamicInfoBean.getUid() + "_" + dynamicInfoBean.getMd5() + "_" + System.currentTimeMillis());
        // md5, size and time come from the bean, and the account token is sent as a separate
        // text/plain part.
        API.get(this, DynamicApi.class).uploadPicRes2(url, account.uid, dynamicInfoBean.getMd5(), dynamicInfoBean.getSize(), dynamicInfoBean.getTime(), dynamicInfoBean.getTaskid(), RequestBody.create(MediaType.parse("text/plain"), account.mToken), file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Str>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        uploadDisposable = d;
                    }

                    @Override
                    public void onNext(Str str) {
                        DialogUtil.hideLoadingDialog();
                        // A null or empty body is reported as a service error.
                        if (str == null || TextUtils.isEmpty(str.toString())) {
                            ToastUtils.show(CreateImageDynamicActivity.this, "服务异常");
                            return;
                        }

                        // The body is parsed twice: as BaseResp for the status, then as ResUpload
                        // for the id. A success with a null result goes no further.
                        BaseResp baseResp = new Gson().fromJson(str.toString(), BaseResp.class);
                        if (baseResp.isSuccess()) {
                            RespBody.ResUpload resUpload = new Gson().fromJson(str.toString(), RespBody.ResUpload.class);
                            RespBody.ResUpload.Result result = resUpload.getResult();
                            if (result != null) {
                                int rid = result.getRid();
                                dynamicInfoBean.setRid(rid);
                                release(dynamicInfoBean);
                            }
                        } else if (baseResp.isError()) {
                            ToastUtils.show(CreateImageDynamicActivity.this, baseResp.getErrmsg());
                        } else {
                            ToastUtils.show(CreateImageDynamicActivity.this, "服务异常");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is hidden in onNext, onError and onComplete so it closes
                        // however the stream ends.
                        DialogUtil.hideLoadingDialog();
                        ToastUtils.show(CreateImageDynamicActivity.this, "服务异常");
                    }

                    @Override
                    public void onComplete() {
                        DialogUtil.hideLoadingDialog();
                    }
                });

    }

    private void release(DynamicInfoBean dynamicInfoBean) {
        DynamicReleaseObj releaseObj = new DynamicReleaseObj(dynamicInfoBean);
        releaseObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                // Only errno -1000 posts the refresh event and closes the screen; any other
                // finished result leaves it open.
                if (requestObj.getErrno() == -1000) {
                    EventBus.getDefault().post(new DynamicNotifyEvent(null, DynamicNotifyEvent.NotifyType.requestRefresh));
                    CreateImageDynamicActivity.this.finish();
                }
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
                super.onRequestFailed(requestObj);
                // Shows the server's error message when one came back, otherwise a generic service
                // error.
                if (requestObj.mErrobj != null &&
                        !TextUtils.isEmpty(requestObj.mErrobj.mErrorMsg)) {
                    ToastUtils.show(CreateImageDynamicActivity.this, requestObj.mErrobj.mErrorMsg);
                } else {
                    ToastUtils.show(CreateImageDynamicActivity.this, "服务异常");
                }
            }
        });
        releaseObj.releaseDynamic();
    }

    // 压缩图片
    private void compressPic(String path) {
        // ignoreBy(100) leaves files under 100 KB uncompressed; progress is shown with the loading
        // dialog.
        Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        DialogUtil.showLoadingDialog(CreateImageDynamicActivity.this);
                    }

                    @Override
                    public void onSuccess(File file) {
                        DialogUtil.hideLoadingDialog();
                        // Swapping the path means a later upload sends the compressed file instead
                        // of the original.
                        mPhoto.path = file.getAbsolutePath();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideLoadingDialog();
                        ToastUtils.show(CreateImageDynamicActivity.this, "图片压缩失败");
                    }
                }).launch();

    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before the screen goes to the background.
        KShareUtil.hideSoftInputFromActivity(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels an upload still in flight and hides the dialog it showed, so its callbacks no
        // longer reach this closing screen.
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
            DialogUtil.hideLoadingDialog();
        }
        super.onDestroy();
    }

}
