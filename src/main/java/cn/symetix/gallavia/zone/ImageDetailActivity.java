/*
 * Shows an account's album photos in a swipeable pager. launch passes the Account and a start
 * index, initDate builds the adapter over account.albums, and onPageSelected keeps
 * extraCurrentItem and the counter label in step with the visible page. The menu can save the
 * current photo, and it can also delete the photo when the viewed account's uid equals the session
 * account's. Saving loads the full image, writes a JPEG and posts its path to handler for a toast.
 * Deleting sends the photo's pid and, on success, removes the entry and rebuilds every page.
 */
package cn.symetix.gallavia.zone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuikit.tuichat.util.FileUtil;

import java.io.File;

import rx.functions.Action1;

public class ImageDetailActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "ImageDetailActivity";

    private ViewPager mPager;
    private TextView numTv;
    private View backBtn;
    private ImagePagerAdapter mAdapter;
    private DisplayImageOptions options;
    private Account account;
    /**
     * Holds the index of the page now shown. It starts from the image_index extra, is updated by
     * onPageSelected, and is read by the counter and by the save and delete paths.
     */
    private int extraCurrentItem;

    /**
     * Index of the photo sent for deletion.
     */
    private int deletingItem;

    /**
     * Message code that tells handler a photo was written, and msg.obj carries the file path.
     */
    private static final int SAVE_PHOTO = 0x000;

    /**
     * Handles the result of deleting the photo at deletingItem. It drops that photo locally,
     * rebuilds the pages and refreshes the counter.
     */
    private SimpleRequestListener listener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj ro) {

            // The broadcast is sent before the finishing check, so it goes out even when this
            // screen is closing.
            sendBroadcast(new Intent("BROADCAST_ALBUMS_MODIFY"));
            if (ImageDetailActivity.this == null || ImageDetailActivity.this.isFinishing()) return;

            // Removes by the index recorded when the photo was sent for deletion.
            account.albums.remove(deletingItem);
            mAdapter.notifyDataSetChanged();
            // The limit is the count minus one so that every remaining page stays alive. With 4
            // photos left, that is 3 offscreen pages plus the current one.
            mPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
            if (account.albums.size() == 0) {
                numTv.setText("相册中已无照片");
            } else {
                // The label is rebuilt from extraCurrentItem and the new album size.
                numTv.setText(getNumIndex(extraCurrentItem));
            }
        }

        @Override
        public void onRequestFailed(RequestObj ro) {
            Toaster.showLong(ImageDetailActivity.this, ContextError.getErrorString(ro.getErrno(),
                    ro.getErrObj()));
        }

    };

    /**
     * Handles the album fetch that initDate starts when no Account was passed. On success it sets
     * the adapter up again so the pager picks up the loaded photos, and failures are ignored.
     */
    private SimpleRequestListener albumListener = new SimpleRequestListener() {

        @Override
        public void onRequestFailed(RequestObj ro) {

        }

        @Override
        public void onRequestFinished(RequestObj ro) {
            setAccountData();
        }
    };

    public static void launch(Context context, Account account, int index) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("account", account);
        // Negative indices become 0, so -3 opens the first photo.
        intent.putExtra("image_index", index < 0 ? 0 : index);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_pager);
        // Disk-caching options are built once here and handed to every page fragment.
        options = new DisplayImageOptions.Builder().cacheOnDisc().build();
        initView();
        // initView must run first because initDate writes to numTv.
        initDate();
    }

    private void initView() {
        backBtn = findViewById(R.id.footer_back_btn);
        backBtn.setOnClickListener(this);
        numTv = (TextView) findViewById(R.id.tv_num_index);
        Button btn = (Button) findViewById(R.id.header_right_txtbtn);
        btn.setBackgroundResource(R.drawable.btn_more);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.imagedetail_pager);
    }

    private void initDate() {

        // With no account extra, a fresh Account requests its albums through albumListener using
        // the always-use-cache policy. The pager is set up now and set up again when that request
        // finishes.
        account = (Account) getIntent().getSerializableExtra("account");
        if (account == null) {
            account = new Account("11");
            account.setListener(albumListener);
            account.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_AlwaysUseCache);
            account.getUserAlbums();
        }
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        extraCurrentItem = getIntent().getIntExtra("image_index", 0);
        numTv.setText(getNumIndex(extraCurrentItem));
        setAccountData();

    }

    /**
     * Sets the adapter, registers this activity for page changes and jumps to extraCurrentItem. It
     * is called from initDate and again by albumListener. Index 0 needs no jump because the pager
     * starts there.
     */
    private void setAccountData() {
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        if (extraCurrentItem != 0) {
            mPager.setCurrentItem(extraCurrentItem);
        }
        if (numTv != null) {
            numTv.setText(getNumIndex(extraCurrentItem));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_right_txtbtn:
                showPopupWindow();
                break;
            case R.id.footer_back_btn:
                finish();
                break;

        }
    }

    public void showPopupWindow() {
        String[] items;
        // Non-owners get only the save item, so choice 1 (delete) exists only when the viewed uid
        // matches the session account's uid.
        if (!Session.getCurrentAccount().uid.equals(account.uid))
            items = new String[]{getResources().getString(R.string.photo_save_to_phone)};
        else
            items = new String[]{getResources().getString(R.string.photo_save_to_phone),
                    getResources().getString(R.string.photo_delete)};

        MMAlert.showAlertListView(this, null, items, null, true, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // whichButton is the position in items: 0 saves and 1 deletes.
                switch (whichButton) {
                    case 0:
                        reqPermissionAndSaveImage();
                        break;
                    case 1:
                        MMAlert.showMyAlertDialog(ImageDetailActivity.this, getString(R.string.alert),
                                getString(R.string.alert_remove_pic_title), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {

                                    @Override
                                    public void onClick(int which) {
                                        if (which == MMAlert.MMAlertOK) {
                                            // The size check skips the request when
                                            // extraCurrentItem is past the end of the list.
                                            if (account.albums.size() > extraCurrentItem) {
                                                // The index is recorded now, so the success listener
                                                // removes the photo that was sent even if the user
                                                // swipes in the meantime.
                                                deletingItem = extraCurrentItem;
                                                account.willdeletepids = account.albums.get(extraCurrentItem).pid;
                                                // The delete listener is set before deleteUserAlbums
                                                // so that the result of this request reaches it.
                                                account.setListener(listener);
                                                account.deleteUserAlbums();
                                            }
                                        }
                                    }
                                });
                        break;
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        ULog.i(TAG, "pager select:" + position);
        // Keeping extraCurrentItem current is what lets save and delete act on the visible photo.
        extraCurrentItem = position;
        numTv.setText(getNumIndex(position));

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds the one-based counter text from the index and the album size; index 2 with 5 photos
     * reads as photo 3 of 5.
     */
    private String getNumIndex(int index) {
        return "第 " + (index + 1) + "张（共 " + account.albums.size() + " 张 ）";
    }

    /**
     * Pages are built on demand from account.albums, so the count and the contents follow the live
     * list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return account.albums.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the full image URL, the small image URL and the shared disk-cache
            // options.
            return ImageDetailFragment.newInstance(account.albums.get(position).image, account.albums.get(position).simage, options);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // cancelWork stops the page's loads and clears its views before the base class removes
            // the page. Exceptions from that removal are printed and swallowed.
            ImageDetailFragment fragment = (ImageDetailFragment) object;
            fragment.cancelWork();
            try {
                super.destroyItem(container, position, object);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, which is how
            // a deleted photo disappears and later photos shift left.
            return POSITION_NONE;
        }


    }

    private void reqPermissionAndSaveImage() {

        // Above Android 10 no storage permission is requested, and saveImage then writes to the
        // app image cache and copies the file into the gallery.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            saveImage();
            return;
        }

        AcTedRxPermission.with(ImageDetailActivity.this)
                .setRationaleTitle(R.string.permission_title)
                .setRationaleMessage(R.string.permission_storage_message)
                .setRationaleConfirmText(R.string.permission_confirm)
                .setDeniedMessage("无存储权限，请在【设置】中开启")
                .setGotoSettingButtonText("设置")
                .setDeniedCloseButtonText("关闭")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request()
                .subscribe(new Action1<TedPermissionResult>() {
                    @Override
                    public void call(TedPermissionResult tedPermissionResult) {
                        if (tedPermissionResult.isGranted()) {
                            // When permission is granted, the session's
                            // whenHasSDCheckAndInitRObjAndProgress runs before the image is saved.
                            Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                            saveImage();
                        } else {
                            // A denial shows a short failure toast, and errors from the permission
                            // stream are ignored.
                            ToastUtil.showShort("下载失败...");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }

    private void saveImage() {
        // Returns silently when the current index is past the album, for example index 3 after the
        // album has shrunk to 3 photos.
        if (extraCurrentItem >= account.albums.size()) {
            return;
        }
        // Loads the full image rather than the small one, and the file is written in
        // onLoadingComplete.
        ImageLoaderUtil.getInstance().loadImage(account.albums.get(extraCurrentItem).image, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Out-of-memory failures get their own toast, and every other failure type shares
                // the network-or-image message.
                if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    Toaster.showLong(ImageDetailActivity.this, "保存图片失败!(程序内存不足!)");
                } else {
                    Toaster.showLong(ImageDetailActivity.this, "保存图片失败!(网络或图片不正常!)");
                }

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ULog.d(TAG, "onLoadingComplete");
                if (loadedImage == null) {
                    Toaster.showLong(ImageDetailActivity.this, "保存图片失败!(网络或图片不正常!)");
                    return;
                }
                String nickname = account.nickname;
                // The name is the current time in milliseconds plus .jpg, grouped by the account's
                // nickname. On newer releases the nickname is a name prefix, and otherwise it is a
                // subfolder.
                String filename = System.currentTimeMillis() + ".jpg";
                File file;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    file = new File(CommonUtil.getImageCacheDir(), nickname + "_" + filename);
                } else {
                    File cacheDir = new File(ImageUtil.getSavePath(), nickname);
                    // Creates the nickname folder under the save path the first time it is needed.
                    if (!cacheDir.exists()) cacheDir.mkdirs();
                    file = new File(cacheDir, filename);
                }
                ImageUtil.saveBitmap(loadedImage, file.getAbsolutePath());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // On newer releases the file sits in an app cache directory, so it is also
                    // copied into the gallery.
                    FileUtil.saveImageToGallery(ImageDetailActivity.this, file.getAbsolutePath());
                }
                // The path goes through handler, which shows the success toast with it.
                Message msg = handler.obtainMessage();
                msg.what = SAVE_PHOTO;
                msg.obj = file.getAbsolutePath();
                handler.sendMessage(msg);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Created on the thread that builds the activity. It acts only on SAVE_PHOTO messages whose
     * obj is a String path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_PHOTO:
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof String) {
                        String path = (String) obj;
                        if (path != null) {
                            Toaster.showLong(ImageDetailActivity.this, "保存成功!地址:(" + path + ")");
                        }
                    }
                    break;
            }

        }
    };

}
