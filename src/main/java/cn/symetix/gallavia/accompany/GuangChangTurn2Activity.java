/*
 * Hidden helper activity that acts on one GuangChang.Item passed in the intent. Datatype "72"
 * opens a share panel, and "75" lets the user pick a gallery image or take a photo, which is then
 * uploaded. The window is shrunk to zero size, so only the dialogs it opens are visible. For the
 * image path, onActivityResult first stores the file returned for request code 100 or 101 in
 * scrolFile. A later result with code 4 uploads that file through Account, and
 * upCpZoneImageListener decides when to close.
 */
package cn.symetix.gallavia.accompany;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.WebRefresh;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformGridView;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.CameraUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GuangChangTurn2Activity extends BaseFragmentActivity {

    /**
     * Read from the "item" extra in parse; its datatype selects the share or the upload path.
     */
    private GuangChang.Item item;
    /**
     * Capture target returned by CameraUtil.gotoSysCamera; handed back to
     * CameraUtil.onActivityResult for request codes 100 and 101.
     */
    private File cameraFile;
    /**
     * Latest non-null file produced by CameraUtil for codes 100 or 101; a code 4 result uploads
     * it.
     */
    private File scrolFile;

    /**
     * The item travels under the "item" key and is read back with getSerializableExtra in parse.
     */
    public static void launch(Context context , GuangChang.Item item){
        Intent intent = new Intent(context,GuangChangTurn2Activity.class);
        intent.putExtra("item",item);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Zero width and height are applied before super.onCreate, so the activity takes no screen
        // area and only the share panel or picker dialog opened by parse is seen.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = 0;
        attributes.height = 0;
        getWindow().setAttributes(attributes);
        super.onCreate(savedInstanceState);

        parse();
    }

    private void parse(){
        // Any exception while reading or dispatching the item, such as an item whose datatype is
        // null, is caught and ends in finish().
        try{
            item = (GuangChang.Item)getIntent().getSerializableExtra("item");
            if(item == null){
                finish();
            }
            // Share info is built only when share_title is non-empty; otherwise OnekeyShare
            // receives null. The target URL gets the share signature from
            // UIUtils.addShareSigToUrl.
            if(item.datatype.equals("72")){ //直接分享
                OnekeyShare.WebPageShareInfo shareInfo = null;
                if(!TextUtils.isEmpty(item.share_title)){
                    shareInfo = new OnekeyShare.WebPageShareInfo();
                    shareInfo.title = item.share_title;
                    shareInfo.content = item.share_desc;
                    shareInfo.picUrl = item.share_imgUrl;
                    shareInfo.channel = item.share_channel;
                    shareInfo.targetUrl = UIUtils.addShareSigToUrl(item.getAccessUrl());
                    shareInfo.aid = item.aid;
                    shareInfo.uid = Session.getCurrentAccount().uid;
                }
                // The visible platforms come from share_channel through getPlatforms; closing the
                // panel finishes the activity through dismissListener.
                OnekeyShare oks = new OnekeyShare(shareInfo, this, getPlatforms(item.share_channel));
                oks.setWeiboLiuStyle(true);
                oks.setOnDismissListener(dismissListener);
                oks.show();

                ULog.out("shareinfo:"+shareInfo);
            }else if(item.datatype.equals("75")){ //customimg
                addImageClick();
            }
        }catch (Exception e){
            finish();
        }
    }


    /**
     * Splits the comma-separated channel list and maps each key through PlatformGridView.keyMap,
     * keeping input order, so "a,b" gives two entries. Returns null for a null or empty list, on
     * any exception, and when splitting yields no parts: for example "," gives none, because split
     * drops trailing empty strings.
     */
    public ArrayList<String> getPlatforms(String share_channel){
        try {
            ArrayList<String> s_platforms = null;
            if(TextUtils.isEmpty(share_channel)){
                return null;
            }
            String[] strings = share_channel.split(",");
            s_platforms = new ArrayList<String>();
            for (String share_type:strings) {
                s_platforms.add(PlatformGridView.keyMap.get(share_type));
            }
            if(s_platforms.size()==0)
                s_platforms = null;

            return s_platforms;
        }catch (Exception e){
            return null;
        }
    }

    // 上传图片
    private void addImageClick() {
        // Choice 0 opens the gallery through CameraUtil.gotoSysPic, choice 1 opens the camera
        // through selectCameraPic, and any other id does nothing.
        MMAlert.showAlertListView(this, this.getString(R.string.alert_upload_pic),
                getResources().getStringArray(R.array.alert_upload_pic_item), null, true, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                CameraUtil.gotoSysPic(GuangChangTurn2Activity.this);
                                break;
                            case 1:
                                GuangChangTurn2Activity.this.selectCameraPic();
                                break;
                            default:
                                break;
                        }
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing depends on CommonUtil.isForeground for this class. Cancelling the
                // picker closes the activity, while a dismiss reported when it is not in front
                // leaves it alive to receive onActivityResult.
                boolean isForegroud = CommonUtil.isForeground(GuangChangTurn2Activity.this, GuangChangTurn2Activity.this.getClass().getName());
                if (isForegroud) {
                    GuangChangTurn2Activity.this.finish();
                }
            }
        });

    }

    public void selectCameraPic() {
        // Keeps the file CameraUtil returns, so onActivityResult can pass it back for codes 100
        // and 101.
        cameraFile = CameraUtil.gotoSysCamera(GuangChangTurn2Activity.this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result at any step of the pick-then-upload sequence ends the
        // activity.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            // Uploads the scrolFile stored by an earlier 100 or 101 result as the user home
            // picture, with iscpAccount set. A null or empty file is not uploaded.
            case 4: //上传图片 调用系统摄像
                Account account = new Account();
                File newFile = null;
                if (scrolFile != null && scrolFile.length() > 0 && resultCode == RESULT_OK) {
                    account.uploadImg = scrolFile.getPath();
                    account.iscpAccount = true;
                    account.setListener(upCpZoneImageListener);
                    account.modifyUserHomePic();
                }
                break;
            case 100:
            case 101:
                // CameraUtil.onActivityResult receives the request code, the data and cameraFile.
                // A null return keeps the previous scrolFile. Nothing finishes here, so the
                // activity waits for the next result.
                newFile = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
                if (newFile != null) {
                    scrolFile = newFile;
                }
                break;
        }

    }

    private SimpleRequestListener upCpZoneImageListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            super.onRequestFinished(request);
            // Errno -1000 is treated as success: after 2000 ms a WebRefresh with an empty argument
            // is posted and the activity finishes. Any other errno finishes at once.
            if(request.getErrno()!=-1000){
                finish();
            }else{
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new WebRefresh(""));
                        finish();
                    }
                }, 2000);
            }

        }
    };

    /** 玩转新版分享列表广场 finish玩转activity */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Closing the datatype "72" share panel in any way ends this otherwise invisible
            // activity.
            GuangChangTurn2Activity.this.finish();
        }
    };

}
