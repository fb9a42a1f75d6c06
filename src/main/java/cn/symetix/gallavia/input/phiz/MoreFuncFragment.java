/*
 * Extra-functions panel of the emoji board in chats, offering album images, a camera photo, a red
 * bag and the user's works list. Clicks reach onClick through the generated view binding. The
 * album and camera routes start another activity, and onActivityResult turns its result into image
 * messages for the MoreFuncInterface callback. That callback must be set before a result arrives,
 * or the images are not sent. The arguments decide whether the red bag entry or a placeholder view
 * shows, and supply the chat info for the red bag dialog.
 */
package cn.symetix.gallavia.input.phiz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.gift.ChatRedBagDialog;
import cn.symetix.gallavia.ui.MyZuoPinActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.GlideEngine;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.huantansheng.easyphotos.EasyPhotos;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestSendRedBag;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.io.File;
import java.util.ArrayList;

public class MoreFuncFragment extends PhizChildFragment implements View.OnClickListener{

    public int icon() {
        return 0;
    }

    /**
     * 创建后刷新界面
     */
    @Override
    public void refreshUI() {

    }

    public interface MoreFuncInterface{
        void sendPic(TUIMessageBean picMessage);
    }

    /**
     * View fields are assigned by MoreFuncFragment_ViewBinding when ButterKnife.bind runs in
     * onViewCreated, so they are null before then.
     */
    LinearLayout photo_ll;
    private boolean isShowRedBag = true;
    private static final String SHOW_RED_BAG = "show_red_bag";
    private static final String CHATINFO = "chatinfo";
    View view_holder;
    View red_bag_ll;
    /**
     * Request code for the album picker; results carrying it are read in onActivityResult.
     */
    private final int REQUEST_LIST_CODE = 1000;
    private ChatInfo chatInfo;

    /**
     * The chat info is stored as a Serializable in the arguments and read back in
     * onActivityCreated along with the red bag flag.
     */
    public static MoreFuncFragment getInstance(ChatInfo chatInfo,boolean showRedBag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_RED_BAG, showRedBag);
        bundle.putSerializable(CHATINFO,chatInfo);
        return (MoreFuncFragment) Fragment.instantiate(KShareApplication.getInstance(),
                MoreFuncFragment.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_fun, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bound views already exist here, since onViewCreated runs first. Without arguments
        // the red bag entry stays shown, because isShowRedBag starts true; when it is hidden,
        // view_holder takes its place.
        if (getArguments() != null) {
            chatInfo = (ChatInfo) getArguments().getSerializable(CHATINFO);
            isShowRedBag = getArguments().getBoolean(SHOW_RED_BAG);
        }
        if(isShowRedBag){
            view_holder.setVisibility(View.GONE);
            red_bag_ll.setVisibility(View.VISIBLE);
        }else {
            view_holder.setVisibility(View.VISIBLE);
            red_bag_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 100 is treated as the camera result. A message is built only when
            // selectCameraPic left a non-empty file and the activity returned RESULT_OK, so a
            // cancelled capture sends nothing.
            case 100:{
                if(cameraFile != null && cameraFile.length() > 0 && resultCode == Activity.RESULT_OK){
                    TUIMessageBean picMessage = ChatMessageBuilder.buildImageMessage(Uri.fromFile(cameraFile));
                    if(callBack != null){
                        callBack.sendPic(picMessage);
                    }
                }
            }
            break;
            case REQUEST_LIST_CODE:{
                // Album results are read without checking resultCode; a missing intent or missing
                // path list sends nothing.
                if(data == null){
                    return;
                }
                ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                if (resultPaths != null) {
                    for (String path : resultPaths) {
                        if(!TextUtils.isEmpty(path)){
                            File uploliadFile = new File(path);
                            // Size is counted in whole megabytes by integer division, so a file is
                            // rejected only from 21 MB (22,020,096 bytes) up. Rejection shows a
                            // toast and returns, skipping the remaining paths, while images
                            // already sent stay sent.
                            long sizeInMB = uploliadFile.length() / 1024 / 1024;
                            if( sizeInMB > 20){
                                Toaster.showShort(getActivity(),"图片不能超过20M");
                                return;
                            }
                            TUIMessageBean picMessage = ChatMessageBuilder.buildImageMessage(Uri.fromFile(uploliadFile));
                            if(callBack != null){
                                callBack.sendPic(picMessage);
                            }
                        }
                    }
                }
            }
        }
    }

    public File cameraFile;
    /**
     * The returned file is kept in cameraFile so the camera result can read it later in
     * onActivityResult.
     */
    public void selectCameraPic(){
       cameraFile = CameraUtil.gotoSysCamera(this);
    }

    @Override
    public void onClick(View v) {
        // A click that RxViewUtils reports as a double click is ignored, on top of the debouncing
        // the view binding applies.
        if (RxViewUtils.isDoubleClick(System.currentTimeMillis())) {
            return;
        }
        switch (v.getId()){
            case R.id.photo_ll:{
                // The album opens only after READ_EXTERNAL_STORAGE is granted, with the puzzle and
                // clean menus turned off, and its result returns under REQUEST_LIST_CODE. Errors
                // from the permission request are ignored.
                AcTedRxPermission.with(getContext()).setRationaleTitle(R.string.permission_title)
                        .setRationaleMessage(R.string.permission_read_storage_message).setRationaleConfirmText(R.string.permission_confirm)
                        .setDeniedMessage("无访问SD卡权限，请在【设置】中开启")
                        .setGotoSettingButtonText("设置")
                        .setDeniedCloseButtonText("关闭")
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).request()
                        .subscribe(result -> {
                            if (result.isGranted()) {
                                EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                                        .setPuzzleMenu(false)
                                        .setCleanMenu(false)
                                        .start(REQUEST_LIST_CODE);
                            } else {
                                ToastUtils.show(getActivity(), "权限获取失败");
                            }
                        }, throwable -> {
                        });
            }
            break;
            case R.id.red_bag_ll:{
                sendRedBag();
            }
            break;
            case R.id.camear_ll://摄像头
            {
                selectCameraPic();
            }
            break;
            case R.id.zuopin_ll:
                MyZuoPinActivity.launche(getActivity());
            break;
        }
    }

    public MoreFuncInterface callBack;

    /**
     * The red bag dialog opens only when the request finishes with a non-null gift, and it
     * receives the chat info from the arguments.
     */
    private void sendRedBag(){
        RequestSendRedBag requestSendRedBag = new RequestSendRedBag();
        requestSendRedBag.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                Gift gift = ((RequestSendRedBag) request).getRedBag();
                if(gift !=null){
                    ChatRedBagDialog.launch(getActivity(),gift,chatInfo,hashCode());
                }
            }
        });
        requestSendRedBag.rquestSendRedBag();
    }

    /**
     * Receives the image messages built in onActivityResult; without it, picked and captured
     * images are not sent.
     */
    public void setCallBack(MoreFuncInterface callBack) {
        this.callBack = callBack;
    }
}
