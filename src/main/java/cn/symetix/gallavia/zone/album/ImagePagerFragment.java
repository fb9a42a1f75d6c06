/*
 * Shows a swipeable pager of album images taken from the AlbumShareData singleton, with previous
 * and next buttons and a save button. The singleton holds both the list and the current position:
 * page selection writes the position back to it, and the arrow buttons, the save action and the
 * shared-element mapping all read it from there. onCreateView fills the local list, installs the
 * adapter, sets the starting page and button states, then prepares the enter transition and
 * postpones it on first creation. Saving downloads the current image through Glide as a file and
 * copies it to a location chosen by API level, asking for storage permission first on older
 * versions.
 */
package cn.symetix.gallavia.zone.album;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.widget.ViewPagerFixed;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 图片查看列表
 */
public class ImagePagerFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ImagePagerFragment.class.getSimpleName();

    private ViewPagerFixed viewPager;
    /**
     * Refilled in place by updateData rather than reassigned, so this object is the one handed to
     * the adapter.
     */
    private List<UserAlbum> albums = new ArrayList<>();
    private TextView leftBtn, rightBtn;
    /**
     * Text colours for the arrow buttons, applied by updateLeftOrRightStatus on every page change.
     */
    private int enableColor, disableColor;
    private ImagePagerAdapter imagePagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        leftBtn = view.findViewById(R.id.left_button);
        rightBtn = view.findViewById(R.id.right_button);

        // Resolved once here so page changes only reuse the stored values.
        enableColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal);
        disableColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_dark_color, R.color.bb_text_dark);

        view.findViewById(R.id.save_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.save_button).setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // This replaces the local album list with the shared one, so calling it again does not
        // duplicate entries. Here the adapter is still null, so no notify happens on
        // the first fill.
        updateData();
        imagePagerAdapter = new ImagePagerAdapter(this, albums);
        viewPager.setAdapter(imagePagerAdapter);
        // The jump happens before the page listener below is attached, so updatePosition is not
        // called for it, and the button state is set by hand on the next line instead.
        viewPager.setCurrentItem(AlbumShareData.getInstance().getCurrentPosition());
        updateLeftOrRightStatus(AlbumShareData.getInstance().getCurrentPosition());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Writing the position back to the singleton keeps goLeftOrRight, saveImage and
                // the transition callback, which all read it from there, in step with the visible
                // page.
                AlbumShareData.getInstance().updatePosition(position);
                ULog.d(TAG, "onPage Selected: " + position);
                updateLeftOrRightStatus(position);
            }
        });

        prepareSharedElementTransition();
        if (savedInstanceState == null) {
            // Avoid a postponeEnterTransition on orientation change, and postpone only of first creation.
            postponeEnterTransition();
        }
        return view;
    }

    /**
     * Once the view exists this also redraws the pager with the new list; the shared position is
     * left as it is.
     */
    public void updateData() {
        albums.clear();
        albums.addAll(AlbumShareData.getInstance().getCurrentAlbumList());
        if (imagePagerAdapter != null) {
            imagePagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                goLeftOrRight(false);
                break;
            case R.id.right_button:
                goLeftOrRight(true);
                break;
            case R.id.save_button://保存到本地
                reqPermissionAndSaveImage();
                break;
            default:
                break;

        }
    }

    /**
     * Both buttons are reset to enabled first, then each end disables one: with 3 albums, position
     * 0 disables left, position 2 disables right and position 1 leaves both on. With a single
     * album, position 0 disables both.
     */
    private void updateLeftOrRightStatus(int position) {
        if (albums == null) {
            return;
        }
        leftBtn.setEnabled(true);
        rightBtn.setEnabled(true);
        leftBtn.setTextColor(enableColor);
        rightBtn.setTextColor(enableColor);
        if (position == 0) {
            leftBtn.setEnabled(false);
            leftBtn.setTextColor(disableColor);
        }
        if (position == albums.size() - 1) {
            rightBtn.setEnabled(false);
            rightBtn.setTextColor(disableColor);
        }
    }


    /**
     * Starts from the shared position rather than the pager's own item, steps one place and moves
     * only if the result stays within 0 to size-1; with 4 albums at position 3, moving right gives
     * 4 and nothing happens. The shared position itself changes later, through onPageSelected.
     */
    private void goLeftOrRight(boolean toRight) {
        if (albums == null || albums.size() == 0) {
            return;
        }
        int position = AlbumShareData.getInstance().getCurrentPosition();
        if (toRight) {
            if (++position < albums.size()) {
                viewPager.setCurrentItem(position, true);
            }
        } else {
            if (--position >= 0 && position < albums.size()) {
                viewPager.setCurrentItem(position, true);
            }
        }
    }

    /**
     * 设置共享元素相关动画
     */
    private void prepareSharedElementTransition() {
        // Shared-element transitions need API 21, the first level above KITKAT_WATCH, so older
        // devices skip this setup entirely.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            android.transition.Transition transition =
                    TransitionInflater.from(getContext())
                            .inflateTransition(R.transition.image_shared_element_transition);
            setSharedElementEnterTransition(transition);
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Locate the image view at the primary fragment (the ImageFragment that is currently
                    // visible). To locate the fragment, call instantiateItem with the selection position.
                    // At this stage, the method will simply return the fragment at the position and will
                    // not create a new one.
                    if (viewPager.getAdapter() != null) {
                        // Returns the fragment already shown at the shared position, so its view
                        // holds the image that is mapped to the first shared-element name below.
                        Fragment currentFragment = (Fragment) viewPager.getAdapter()
                                .instantiateItem(viewPager, AlbumShareData.getInstance().getCurrentPosition());
                        View view = currentFragment.getView();
                        if (view == null) {
                            return;
                        }

                        // Map the first shared element name to the child ImageView.
                        sharedElements.put(names.get(0), view.findViewById(R.id.image));
                    }
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    private void reqPermissionAndSaveImage() {
        // Above Q (API 29) no runtime storage permission is requested and saving goes straight
        // ahead; on 29 and below WRITE_EXTERNAL_STORAGE has to be granted first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            saveImage();
        } else {
            // The returned subscription is not kept, which is what the CheckResult suppression on
            // this method covers.
            AcTedRxPermission.with(getContext())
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
                            // A denied result shows a failure toast and nothing is downloaded.
                            if (tedPermissionResult.isGranted()) {
                                saveImage();
                            } else {
                                ToastUtil.showShort("下载失败...");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * The shared position is checked against the list size before indexing: with 2 albums and
     * position 2, the method returns without saving.
     */
    private void saveImage() {
        if (albums == null) {
            return;
        }
        if (albums.size() <= AlbumShareData.getInstance().getCurrentPosition()) {
            return;
        }
        // The album is picked now, so paging away while the download runs does not change which
        // image is saved.
        UserAlbum album = albums.get(AlbumShareData.getInstance().getCurrentPosition());
        if (album == null) {
            return;
        }
        // Tying the request to this fragment makes Glide follow the fragment's lifecycle; the
        // callbacks below run once the file is ready or the load fails.
        GlideApp.with(this)
                .asFile()
                .load(album.image)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // A millisecond timestamp gives each save its own file name instead of
                        // overwriting an earlier one.
                        String imageName = System.currentTimeMillis() + ".jpg";
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            // On API 30 and above, the file is first copied into the app image
                            // cache and then handed to the gallery by path. A failure in either
                            // step shows a retry toast.
                            File imageFile = new File(CommonUtil.getImageCacheDir(), imageName);
                            try {
                                FileUtils.copyFile(resource, imageFile);
                                FileUtil.saveImageToGallery(getContext(), imageFile.getAbsolutePath());
                                Toaster.showShortToast(R.string.save_success);
                            } catch (Exception e) {
                                ULog.d(TAG, "exception: ", e);
                                Toaster.showShortToast(R.string.save_fail_retry);
                            }
                        } else {
                            // On API 29 and below the copy goes to the path from
                            // ImageUtil.getSavePath, and, unlike the branch above, no separate
                            // gallery call is made.
                            File imageFile = new File(ImageUtil.getSavePath(), imageName);
                            try {
                                FileUtils.copyFile(resource, imageFile);
                                Toaster.showShortToast(R.string.save_success);
                            } catch (Exception e) {
                                ULog.d(TAG, "exception: ", e);
                                Toaster.showShortToast(R.string.save_fail_retry);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // This only runs when Glide cannot fetch the image, so neither copy branch
                        // is reached.
                        super.onLoadFailed(errorDrawable);
                        // Download failure tells the user to retry.
                        Toaster.showShortToast(R.string.save_fail_retry);
                    }
                });
    }
}
