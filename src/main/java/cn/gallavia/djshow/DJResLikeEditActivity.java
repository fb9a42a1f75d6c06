/*
 * Manages the user's liked pictures and gifs in a four-column grid. The first cell is an "add"
 * entry, and the rest come from LikeAndHistoryHelper's like list. Tapping an item toggles it in
 * optList, and a non-empty optList enables move-to-top and delete. Both actions pass optList to
 * the helper and then rebuild the grid. The add entry offers album or camera; the result comes
 * back in onActivityResult. A gif is stored as it is, and other images are compressed with Luban
 * first.
 */
package cn.gallavia.djshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DJResLikeEditActivity extends BaseSwipeBackActivity implements KeyboardListener {

    /**
     * These view fields stay null until ButterKnife.bind in onCreate fills them through
     * DJResLikeEditActivity_ViewBinding.
     */
    RecyclerView rv_like_container;
    TextView tv_top;
    TextView tv_delete;
    TextView head_title;

    /**
     * The adapter holds this same list instance, so refreshData clears and refills it in place
     * rather than reassigning it.
     */
    private List<ResMetaInfo> reslist = new ArrayList<>();
    /**
     * The currently selected items. Each entry also has isSelect set to true so the grid can draw
     * it as selected.
     */
    private List<ResMetaInfo> optList = new ArrayList<>();
    private DJGifAndPicAdapter adapter;
    /**
     * The output file of the last camera launch. It is read back when request 100 returns.
     */
    private File picFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set on the window, so the window and
        // theme setup comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(ThemeUtils.getInstance().getBlackThemeId());
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        head_title.setText("表情管理");
        rv_like_container.setLayoutManager(new GridLayoutManager(getBaseContext(),4));
        rv_like_container.setHasFixedSize(true);
        rv_like_container.setItemAnimator(new DefaultItemAnimator());
        adapter = new DJGifAndPicAdapter(reslist,this, 2);
        rv_like_container.setAdapter(adapter);
        // optList starts empty, so both action buttons start disabled.
        tv_top.setEnabled(optList.size()>0);
        tv_delete.setEnabled(optList.size()>0);

        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears isSelect on items still selected, so the flag is not left set when the screen
        // closes.
        for(ResMetaInfo info:optList){
            info.isSelect = false;
        }
    }

    private void refreshData() {
        // Only reslist is rebuilt. optList keeps its entries, so the buttons stay enabled as long
        // as it is non-empty.
        reslist.clear();
        // type -1 is the "add" entry shown first in the grid
        reslist.add(new ResMetaInfo(-1,"add"));
        reslist.addAll(LikeAndHistoryHelper.getInstance().getLikeList());
        adapter.notifyDataSetChanged();
        tv_top.setEnabled(optList.size()>0);
        tv_delete.setEnabled(optList.size()>0);
    }

    @Override
    public int getContentView() {
        return R.layout.dj_activity_like_edit;
    }

    /**
     * The checks are separate ifs. back is matched by id, and the two action buttons are matched
     * by reference against the bound fields.
     */
    public void onClick(View v) {
        if(v == null)
            return;
        int id = v.getId();
        if(id == R.id.back){
            finish();
        }
        if(v == tv_top){
            LikeAndHistoryHelper.getInstance().move2top(optList);
            refreshData();
        }
        if(v == tv_delete){
            showDeleteDialog();
        }
    }

    private void showDeleteDialog(){
        // The helper deletes the likes only when the confirm button is pressed. Cancel leaves the
        // selection unchanged.
        MMAlert.showAlertDialog(this,"","确定删除? 删除后无法恢复？",R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // 102 is the confirm button
                if(whichButton == 102){
                    LikeAndHistoryHelper.getInstance().deleteLike(optList);
                    refreshData();
                }
            }
        },true,true,true);
    }

    public static void open(Activity activity){
        activity.startActivity(new Intent(activity,DJResLikeEditActivity.class));
    }

    @Override
    public void onEmojiClick(String emoji) {
    }

    @Override
    public void onEmojiDelete() {
    }

    @Override
    public void onResMetaInfoDelete(ResMetaInfo info) {
    }

    @Override
    public void onResMetaInfoSelect(ResMetaInfo info) {
        // The add entry is never selectable; tapping it only opens the source picker.
        if(info.getType() == -1){
            showSelectDialog();
            return;
        }
        // This is a toggle that relies on ResMetaInfo equality. The first tap on an item adds it
        // and sets isSelect. A second tap removes it and clears the flag.
        if(optList.contains(info)){
            optList.remove(info);
            info.isSelect = false;
        }else{
            optList.add(info);
            info.isSelect = true;
        }
        tv_top.setEnabled(optList.size()>0);
        tv_delete.setEnabled(optList.size()>0);
        // Only the toggled cell is redrawn, located by its position in reslist.
        adapter.notifyItemChanged(reslist.indexOf(info));
    }

    private void showSelectDialog(){
        new AlertDialog.Builder(this).setItems(new String[]{"相册","相机"},new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens the system album and index 1 opens the camera. Other values do
                // nothing.
                switch (which){
                    case 0:
                        CameraUtil.gotoSysPic(DJResLikeEditActivity.this);
                        break;
                    case 1:
                        selectCameraPic();
                        break;
                }
            }
        }).setTitle("请选择").create().show();
    }

    public void selectCameraPic() {
        picFile = CameraUtil.gotoSysCamera(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100: // camera
                // Only the camera branch checks RESULT_OK. The gallery branch relies on the
                // returned Intent and its Uri being present.
                if(resultCode == RESULT_OK){
                    if(picFile != null){//拍照成功
                        compressPic(picFile.getAbsolutePath());
                    }
                }
                break;
            case 101: // gallery
                if(data == null || data.getData() == null){
                    return;
                }
                // The content Uri is resolved to a file path. A null or empty path ends handling
                // with no message.
                String path = ContentUriUtils.getPhotoPathFromContentUri(this,data.getData());
                if(TextUtils.isEmpty(path)){
                    return;
                }
                // A gif is stored uncompressed with type 2, which DJResMetaAdapter treats as
                // animated. Other images go through compressPic and are stored as type 1.
                if (path.endsWith(".gif")) {
                    ResMetaInfo info = new ResMetaInfo(2, path);
                    LikeAndHistoryHelper.getInstance().addLike(info);
                    refreshData();
                } else if (BitmapUtil.isImageFile(path)) {
                    compressPic(path);
                } else {
                    ToastUtils.show(this,"当前是非图片类型格式");
                }
                break;
        }
    }

    private void compressPic(String path){
        // In Luban, ignoreBy(100) leaves files under 100 KB uncompressed. The callbacks show the
        // loading dialog, then hide it on both success and error.
        Luban.with(KShareApplication.getInstance()).load(path).ignoreBy(100).
                setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        DialogUtil.showLoadingDialog(DJResLikeEditActivity.this);
                    }

                    @Override
                    public void onSuccess(File file) {
                        DialogUtil.hideLoadingDialog();
                        // The compressed output path is stored, not the source path, with type 1
                        // for still images.
                        ResMetaInfo info = new ResMetaInfo(1,file.getAbsolutePath());
                        LikeAndHistoryHelper.getInstance().addLike(info);
                        refreshData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideLoadingDialog();
                        ToastUtils.show(DJResLikeEditActivity.this,"图片压缩失败");
                    }
                }).launch();
    }
}
