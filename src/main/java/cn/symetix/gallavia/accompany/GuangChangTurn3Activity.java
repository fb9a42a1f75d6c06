/*
 * Hidden helper activity that dispatches a GuangChang.Item by datatype. Datatypes "80" and "84"
 * open a song download dialog once external storage permission is granted. Datatypes "100" and
 * "120" run an identity check that can lead to face verification. The window is shrunk to zero
 * size before super.onCreate. Between onCreate and onDestroy the activity listens on EventBus for
 * GuangChangTurnActivity.CloseTurnEvent. The startActivity override finishes it right after it
 * launches any screen other than TedPermissionActivity, so most paths end there or in an explicit
 * finish().
 */
package cn.symetix.gallavia.accompany;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.manager.FaceVerificationManager;
import cn.symetix.gallavia.room.getmic.DownloadDialog;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.FaceVerificationActivity;
import cn.symetix.gallavia.ui.FaceVerificationSucActivity;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GuangChangTurn3Activity extends BaseFragmentActivity {

    /**
     * Read from the "item" extra in parse and also used by the asynchronous callbacks, for bzid,
     * activityid, agreement and authSkipResult.
     */
    private GuangChang.Item item;
    /**
     * The item is stored under the "item" key and read back with getSerializableExtra in parse.
     */
    public static void launch(Context context , GuangChang.Item item){
        Intent intent = new Intent(context,GuangChangTurn3Activity.class);
        intent.putExtra("item",item);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Zero width and height, set before super.onCreate, keep the activity itself invisible;
        // only the dialogs and screens it opens show.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = 0;
        attributes.height = 0;
        getWindow().setAttributes(attributes);
        super.onCreate(savedInstanceState);
        // Registration happens before parse, so a CloseTurnEvent can close the activity while a
        // permission or network request is still pending.
        EventBus.getDefault().register(this);
        parse();
    }

    private void parse(){
        // Any exception, including a JSONException from a malformed agreement or a null datatype,
        // is caught and ends in finish().
        try{
            item = (GuangChang.Item)getIntent().getSerializableExtra("item");
            if(item == null){
                finish();
            }

            if(item.datatype.equals("80")){ //直接下载音乐
                // Datatype "80" needs the shared live room to be in RoomClass.Normal; otherwise a
                // toast is shown and the activity finishes.
                if (LiveRoomShareObject.getInstance().mRoom.getRoomClass() == Room.RoomClass.Normal) {
                    if(!TextUtils.isEmpty(item.bzid))
                        Session.getSharedSession().checkAndRequireExternalStorage(GuangChangTurn3Activity.this, new CheckExternalListener() {
                            @Override
                            public void onPermissionGranted(boolean isConstantsDenied) {
                                // A song Channel already knows for this bzid opens the dialog at
                                // once. Otherwise its info is fetched with APIKey_Song_Info and
                                // the dialog opens in the reply. In both cases uid is set to bzid
                                // first, and the item's activityid is passed to DownloadDialog.
                                Song downloadSong = Channel.getDownloadSongBybzid(item.bzid);
                                if (downloadSong != null) {
                                    downloadSong.uid = downloadSong.bzid;
                                    new DownloadDialog(GuangChangTurn3Activity.this, downloadSong).setActivityid(item.activityid).showDialog();
                                } else {
                                    Song song = new Song();
                                    song.bzid = item.bzid;
                                    song.mListener = new SimpleRequestListener() {
                                        @Override
                                        public void onRequestFinished(RequestObj request) {
                                            // The reply can arrive after the activity has begun
                                            // finishing, for example after a CloseTurnEvent; in
                                            // that case no dialog is shown.
                                            if (isFinishing()) {
                                                return;
                                            }
                                            super.onRequestFinished(request);
                                            song.uid = song.bzid;
                                            new DownloadDialog(GuangChangTurn3Activity.this, song).setActivityid(item.activityid).showDialog();
                                        }
                                    };
                                    song.doAPI(APIKey.APIKey_Song_Info);
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                // Without storage permission the download cannot proceed, so the
                                // user is told and the activity closes.
                                Toast.makeText(GuangChangTurn3Activity.this, "没有磁盘权限无法使用", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                } else {
                    ToastUtil.showShort("房间未处于点歌模式");
                    finish();
                }
            }else if(item.datatype.equals("84")){ //下载音乐，端外
                // Datatype "84" follows the same flow as "80", but without the room-class check
                // and without passing an activityid to DownloadDialog.
                if(!TextUtils.isEmpty(item.bzid))
                Session.getSharedSession().checkAndRequireExternalStorage(GuangChangTurn3Activity.this, new CheckExternalListener() {
                    @Override
                    public void onPermissionGranted(boolean isConstantsDenied) {
                        Song downloadSong = Channel.getDownloadSongBybzid(item.bzid);
                        if(downloadSong!=null){
                            downloadSong.uid = downloadSong.bzid;
                            new DownloadDialog(GuangChangTurn3Activity.this, downloadSong).showDialog();
                        }else{
                            Song song = new Song();
                            song.bzid = item.bzid;
                            song.mListener = new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj request) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    super.onRequestFinished(request);
                                    song.uid = song.bzid;
                                    new DownloadDialog(GuangChangTurn3Activity.this, song).showDialog();
                                }
                            };
                            song.doAPI(APIKey.APIKey_Song_Info);
                        }
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        Toast.makeText(GuangChangTurn3Activity.this, "没有磁盘权限无法使用", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }else if("100".equals(item.datatype) || "120".equals(item.datatype)){
                // Anonymous users are sent to the login screen; the startActivity override then
                // finishes this activity.
                if(Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(this);
                } else {
                    //人证认证
                    JSONObject agreement = new JSONObject(item.agreement);
                    // The agreement JSON is parsed for both datatypes. For "120", its uid must be
                    // non-empty and match the current account's uid. If it is empty, a fixed error
                    // toast is shown; if it differs, the agreement's error_msg is shown. Either
                    // way the activity finishes.
                    if("120".equals(item.datatype)){
                        String uid = agreement.optString("uid");
                        String errorMsg = "";
                        if(TextUtils.isEmpty(uid)){
                            Toaster.showLongAtCenter(this,"数据错误");
                            finish();
                            return;
                        }else{
                            errorMsg = agreement.optString("error_msg");
                        }
                        if(!uid.equals(Session.getCurrentAccount().uid)){
                            Toaster.showLongAtCenter(this,errorMsg);
                            finish();
                            return;
                        }
                    }
                    // optBoolean yields false when the key is absent, so face verification is
                    // forced only when the agreement sets it.
                    boolean forceverify = agreement.optBoolean("forceverify");
                    // The check runs as a UserIdentify request with source FROM_CONFIG, and its
                    // callback picks the next step.
                    UserIdentify identify = new UserIdentify();
                    identify.setFrom(UserIdentify.FROM_CONFIG);
                    identify.setListener(new SimpleRequestListener(){
                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            super.onRequestFinished(obj);
                            if(obj instanceof UserIdentify){
                                UserIdentify i = (UserIdentify)obj;
                                // If identity is still required, FaceVerificationActivity opens
                                // with the item. Otherwise forceverify starts
                                // FaceVerificationManager and finishes. Otherwise an
                                // authSkipResult of "1" opens FaceVerificationSucActivity with the
                                // returned name and certify id. Any other value just finishes.
                                if (i.isNeedIdentity()) {
                                    //需要实名认证
                                    FaceVerificationActivity.launch(GuangChangTurn3Activity.this, UserIdentify.FROM_CONFIG,item);
                                } else if(forceverify){ //是否需要强制人脸识别
                                    new FaceVerificationManager(GuangChangTurn3Activity.this, FaceVerificationManager.Action.FaceVerify, item).startFaceVerify();
                                    finish();
                                }else{
                                    if("1".equals(item.authSkipResult)){
                                        FaceVerificationSucActivity.launche(GuangChangTurn3Activity.this, i.getName(), i.getCertifyId());
                                    }else{
                                        finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onRequestFailed(RequestObj obj) {
                            super.onRequestFailed(obj);
                            // A failed identity request closes the activity without further
                            // feedback from this code.
                            finish();
                        }
                    });
                    // The activity stays open, invisible, until the listener above reacts.
                    identify.identifyInfo();
                }
            }
        }catch (Exception e){
            finish();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Launching any screen finishes this activity, except TedPermissionActivity. That
        // exception keeps it alive while storage permission is requested, so the
        // CheckExternalListener callbacks can still use it.
        super.startActivity(intent);
        if(! TextUtils.equals(intent.getComponent().getClassName() , TedPermissionActivity.class.getName())){
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(GuangChangTurnActivity.CloseTurnEvent event){
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate, so the finished activity no longer receives
        // CloseTurnEvent.
        EventBus.getDefault().unregister(this);
    }
}
