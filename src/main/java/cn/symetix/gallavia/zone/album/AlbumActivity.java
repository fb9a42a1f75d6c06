/*
 * Shows one account's photo album as a grid and lets the owner upload and delete pictures. The
 * account comes from saved state or the launching intent, and the screen closes when neither holds
 * one. The AlbumShareData singleton holds the account, the album list and the viewed position that
 * the grid and this activity share. On resume the albums are fetched only if that list is empty,
 * and albumListener either replaces the list or puts a just-uploaded picture first. The back stack
 * depth decides whether the header shows a position counter or the album title with an edit
 * button.
 */
package cn.symetix.gallavia.zone.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.List;

public class AlbumActivity extends BaseFragmentActivity {

    static final String TAG = "AlbumActivity";
    public static final String KEY_ALBUM_USER = "key_album_user";

    Account account = null;
    /**
     * True only when the logged-in account is not anonymous and matches the album's account; it
     * gates the edit button.
     */
    private boolean isSessionUser = false;

    GridFragment gridFragment = null;

    FrameLayout fragmentContainer;

    View headBack;
    TextView headTitle;
    Button headRight;

    /**
     * Set while any fragment is on the back stack; updateHeadTitle writes the position counter
     * only when this is true.
     */
    boolean showHeadPosition = false;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Cleared first because initData skips fetching whenever the shared list is non-empty,
        // which would otherwise show an earlier album's pictures.
        AlbumShareData.getInstance().cleanData();
        if(savedInstanceState != null && savedInstanceState.containsKey(AlbumActivity.KEY_ALBUM_USER)) {
            account = (Account) savedInstanceState.getSerializable(AlbumActivity.KEY_ALBUM_USER);
        } else {
            account = (Account) getIntent().getSerializableExtra(AlbumActivity.KEY_ALBUM_USER);
        }

        if (account == null) {
            Toaster.showShortToast(R.string.entry_program_error);
            this.finish();
            return;
        }

        AlbumShareData.getInstance().initAccount(account);
        // The callback refreshes the counter title when the viewed position changes; onDestroy
        // removes it.
        AlbumShareData.getInstance().setOnPositionChange(position -> updateHeadTitle());

        if (Session.getCurrentAccount().isAnonymous() || !Session.getCurrentAccount().isSame(AlbumShareData.getInstance().getCurrentAccount())) {
            isSessionUser = false;
        } else {
            isSessionUser = true;
        }

        initView();

    }

    private void initView() {
        ButterKnife.bind(this);
        headTitle.setText(R.string.album);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the grid under this tag, so the existing
        // one is reused and not added twice. Its listeners are set again either way.
        gridFragment = (GridFragment) supportFragmentManager.findFragmentByTag(GridFragment.class.getSimpleName());
        boolean restoredGrid = gridFragment != null;
        if (!restoredGrid) {
            gridFragment = GridFragment.getInstance(account.iscpAccount);
        }
        gridFragment.setOnAddImageClick(() -> addImageClick());
        // After a deletion other screens are notified by broadcast, and changeMod switches the
        // grid out of edit mode back to preview.
        gridFragment.setOnDeleteListener(deleted -> {
            if (deleted) {
                sendBroadcast(new Intent("BROADCAST_ALBUMS_MODIFY"));
                changeMod();
            }
        });
        if (!restoredGrid) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, gridFragment, GridFragment.class.getSimpleName()).commit();
        }

        headBack.setOnClickListener(view -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ULog.d(TAG, "head back: " + fragmentManager.getBackStackEntryCount());
            // With a detail fragment on the back stack, back pops one entry; otherwise it closes
            // the activity.
            if(fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                AlbumActivity.this.finish();
            }

        });

        headRight.setText(R.string.album_edit);
        if(isSessionUser) {
            headRight.setVisibility(View.VISIBLE);
            headRight.setOnClickListener(view -> {
                changeMod();
            });
        } else {
            headRight.setVisibility(View.GONE);
        }
        supportFragmentManager.addOnBackStackChangedListener(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A non-empty stack shows the counter and hides the edit button; an empty one restores
            // the title and shows the button again, but only to the album's owner.
            if(fragmentManager.getBackStackEntryCount() > 0) {
                showHeadPosition = true;
                updateHeadTitle();
                headRight.setVisibility(View.GONE);
            } else {
                showHeadPosition = false;
                headTitle.setText(R.string.album);
                if(isSessionUser) {
                    headRight.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void addImageClick() {
        MMAlert.showAlertListView(AlbumActivity.this, getString(R.string.alert_upload_pic), this.getResources().getStringArray(R.array.alert_upload_pic_item), null, true, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int idx) {
                // Index 0 opens the gallery and 1 the camera, following the item order of the
                // string array; other indexes do nothing.
                switch (idx) {
                    case 0:
                        CameraUtil.gotoSysPic(AlbumActivity.this);
                        break;
                    case 1:
                        selectCameraPic();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private File scrolFile;

    public void selectCameraPic() {
        // The target file is kept so the camera result can be matched to it in onActivityResult.
        cameraFile = CameraUtil.gotoSysCamera(this);
    }
    private File cameraFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // Request code 4 uploads the picture stored in scrolFile by an earlier camera or
            // gallery result, but only if that file is non-empty; the response arrives in
            // albumListener.
            case 4:
                 {
                     File old = scrolFile;
                    if (old != null && old.length() > 0 && resultCode == RESULT_OK) {
                        ULog.d(TAG, "size: " + account.albums.size());
                        account.uploadImg = scrolFile.getPath();
                        account.uploadUserAlbums();
                    }
                }
                break;
            case CameraUtil.CAMERA_PIC:
            case CameraUtil.ALBUM_PIC: {
                // CameraUtil returns the resulting file or null; only a non-null file replaces
                // scrolFile, so otherwise the previous pick is kept.
                File file = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
                if (file != null) {
                    scrolFile = file;
                }
            }
            break;
        }
    }

    /**
     * Toggles the grid: EDIT goes to preview and PREVIEW goes to edit; with no grid or any other
     * mode nothing happens.
     */
    private void changeMod() {
        if(gridFragment == null) return;
        if(gridFragment.getGridMod() == GridAdapter.GridMod.EDIT) {
            previewAlbum();
        } else if(gridFragment.getGridMod() == GridAdapter.GridMod.PREVIEW) {
            editAlbum();
        }
    }

    private void editAlbum() {
        if(gridFragment != null) {
            gridFragment.changeEditMode();
        }
        // While editing, back is hidden and the right button reads cancel, so the only way out is
        // tapping it again.
        headBack.setVisibility(View.GONE);
        headRight.setText(R.string.cancel);
    }
    private void previewAlbum() {
        if(gridFragment != null) {
            gridFragment.changePreviewMode();
        }
        headBack.setVisibility(View.VISIBLE);
        headRight.setText(R.string.album_edit);
    }

    private void updateHeadTitle() {
        if(showHeadPosition)
            headTitle.setText(String.format("%d/%d", AlbumShareData.getInstance().getCurrentPosition() + 1, AlbumShareData.getInstance().getAlbumSize()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but initData returns early once the shared list holds albums.
        initData();
    }

    @Override
    public void onDestroy() {
        // Removes the position callback before teardown so the singleton no longer calls into this
        // activity.
        AlbumShareData.getInstance().setOnPositionChange(null);
        super.onDestroy();
    }

    private SimpleRequestListener albumListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj obj) {
            super.onRequestStarted(obj);
            ULog.d(TAG, "开始获取相册");
        }

        @Override
        public void onRequesting(RequestObj obj) {
            super.onRequesting(obj);
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            super.onRequestCancel(obj);
            ULog.d(TAG, "退出请求");
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            ULog.d(TAG, "获取相册成功");
            switch (obj.getAPIKey()) {
                // After an upload the last album entry is taken to be the new one, and its image
                // and simage are pointed at the local file URI. updateImageListView(false) then
                // puts that entry at the front of the grid.
                case APIKEY_UploadUserAlbums:
                    Toaster.showLong(AlbumActivity.this, R.string.success_upload_pic);
                    sendBroadcast(new Intent("BROADCAST_ALBUMS_MODIFY"));
                    if(scrolFile != null) {
                        if(account != null && account.albums != null && account.albums.size() > 0) {
                            int size = account.albums.size() - 1;
                            account.albums.get(size).image = "file://" + scrolFile.getPath();
                            account.albums.get(size).simage = "file://" + scrolFile.getPath();
                        }
                        updateImageListView(false);
                    }
                    break;
                case APIKEY_GetUserAlbums:
                    // A fetched list replaces the shared list completely.
                    updateImageListView(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // Shows the server's error message when one is present, otherwise a generic error
            // string.
            if (obj.getErrObj() != null)
                Toaster.showLongToast(obj.getErrObj().mErrorMsg);
            else
                Toaster.showLongToast(R.string.error);
        }
    };

    private void initData() {
        // 初始化数据
        if (AlbumShareData.getInstance().getAlbumSize() > 0) {
            return;
        }
        // The listener is set before the request so its callbacks reach albumListener.
        account.setListener(albumListener);
        account.getUserAlbums();
    }

    private void updateImageListView(boolean getList) {
        ULog.d(TAG, "updateImageListView: " + getList);
        // Nothing changes until the account has an album list.
        if (account == null || account.albums == null)
            return;
        // true rebuilds the shared list from account.albums and hands the grid the current list.
        if (getList) {
            AlbumShareData.getInstance().cleanAlbumList();
            AlbumShareData.getInstance().addAllToAlbum(account.albums);
            if(gridFragment!= null) gridFragment.updatePicList(AlbumShareData.getInstance().getCurrentAlbumList());
        } else {

            // Otherwise only the last album is added at index 0; with 5 albums, subList(4, 5)
            // holds the fifth, which is then shown first.
            int index = account.albums.size();
            if (index > 0) {
                List<UserAlbum> data = account.albums.subList(index - 1, index);
                AlbumShareData.getInstance().addAllToAlbum(0, data);
                if(gridFragment!= null) {
                    ULog.d(TAG, "add New : " + data.get(0).image);
                    gridFragment.addNewPicList(0,data);
                }
            }
        }
    }

}
