/*
 * Runs a comment input bar as a DialogFragment: a text field, a send button, a pager of four
 * emoji/GIF/like/history panels and a horizontal strip that shows at most one attached picture,
 * GIF or video. EmotionKeyboard switches between the soft keyboard and the panel pager and reports
 * back through onOpen and onClose. Attachments go from picker or preview activities through
 * onActivityResult, then compressPic, then onResMetaInfoSelect into resMetaInfoList, and send
 * hands that item to the SendClickListener. While another activity covers the bar, disAllowDismiss
 * stops onClose from dismissing it, and openState records which input was open so
 * setUserVisibleHint can bring it back. onCreateView must run before onActivityCreated, which
 * builds the keyboard and then calls initFragment, initView and initAttr in that order.
 */
package cn.gallavia.djshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.bean.ResInfo;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.Toaster;
import com.tencent.qcloud.tuikit.tuichat.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DJKeyboardMainFragment extends DialogFragment implements KeyboardListener, EmotionKeyboard.SwitchListener
        , AnalyzeListener, DialogInterface.OnKeyListener {

    /**
     * Strip for the selected attachment, shown only while resMetaInfoList is non-empty. It can be
     * null before the view exists, so hideVideoMenu and setUserVisibleHint check it first.
     */
    public RecyclerView rv_pic_and_video;
    /**
     * Holds the four child panels with swiping turned off, so a page changes only through the map
     * lookup in onViewClick. It is also the content layout handed to EmotionKeyboard.
     */
    public DJNoScrollViewPager viewPager;
    public LinearLayout ll_root_view;
    /**
     * Transparent area that EmotionKeyboard weights against the panel. A touch on it dismisses the
     * bar.
     */
    public View v_trans_bg;

    public ImageView iv_emotion;
    public ImageView iv_gif;
    public ImageView iv_like;
    public ImageView iv_history;
    public ImageView iv_pic;
    /**
     * onResume and onActivityResult post their delayed restores through this view, so those
     * restores are skipped while it is null.
     */
    public ImageView iv_video = null;

    public EditText bar_edit_text;
    public Button bar_btn_send;

    /**
     * Each result with one of these three codes restores the input state after 200 ms and clears
     * disAllowDismiss after 300 ms. REQUEST_PREVIEW_VIDEO is the code onAnalyzeResult starts the
     * preview with.
     */
    public static final int REQUEST_PREVIEW_ALBUM_PIC = 1;
    public static final int REQUEST_PREVIEW_CAMERA_PIC = 2;
    public static final int REQUEST_PREVIEW_VIDEO = 3;

    private EmotionKeyboard mEmotionKeyboard;

    /**
     * Tab icon selected last. Tapping the same icon again takes a different branch in onViewClick.
     */
    private View lastClickView = null;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Maps each tab icon to its pager index and is filled in initFragment. onViewClick unboxes
     * map.get(view) only for these four icons.
     */
    private Map<View, Integer> map = new HashMap<>();
    private DJResMetaAdapter metaAdapter;
    /**
     * Holds at most one attachment, because onResMetaInfoSelect clears it before each add. Type 1
     * is a compressed image, 2 a GIF and 3 a video with a compressed cover.
     */
    private List<ResMetaInfo> resMetaInfoList = new ArrayList<>();
    private SendClickListener listener;
    private LikeFragment likeFragment;
    /**
     * Set when the like panel's type -1 item asks for a local pick. The next selected resource is
     * then saved as a like instead of attached, and the delayed restores reopen the panel as
     * openState 1.
     */
    private boolean isSelectedFromLikeFragemnt = false;
    private View contentView;
    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public boolean force_dark = true;

    /**
     * The constructor sets this to true through hideVideoMenu, so the video icon starts hidden
     * until showVideoMenu is called.
     */
    private boolean isHideViideo = false;
    private String hint;
    /**
     * Path of the picked gallery image, resolved under request 101. onAnalyzeResult empties it
     * when a video is being previewed.
     */
    private String picPath;

    /**
     * Set just before another activity or a picker is launched, and cleared after a matching
     * result or a denied permission.
     */
    private boolean disAllowDismiss = false;

    /**
     * The fragment starts with showsDialog false, which is why initAttr styles the window only
     * when getDialog returns one. hideVideoMenu runs here before any view exists, so it only sets
     * the flag.
     */
    public DJKeyboardMainFragment() {
        this.setShowsDialog(false);
        hideVideoMenu();
    }

    //记录软键盘和固定布局的打开关闭状态
    // 0 代表什么也没有打开 1代表固定布局打开 2代表软键盘打开
    private int openState = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local hides the contentView field, which only bindToContentView sets.
        View contentView;

        if (force_dark) {
            // Inflates through a context with the black theme, so the layout is dark whatever
            // theme the host activity uses.
            contentView = inflater
                    .cloneInContext(new ContextThemeWrapper(requireActivity(), ThemeUtils.getBlackThemeId()))
                    .inflate(getContentView(), container, false);
        } else {
            contentView = inflater.inflate(getContentView(), container, false);
        }

        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built from the views bound in onCreateView. It must exist before anything calls
        // setUserVisibleHint or setHint, because both call into it.
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setContentView(viewPager)//内容布局view
                .setWeightContent(v_trans_bg)
                .setEditText(bar_edit_text)
                .setListener(this)
                .build();

        // initView creates metaAdapter, which updateResLayout and setUserVisibleHint rely on, so
        // it has to run before any attachment is selected.
        initFragment();
        initView();
        initAttr();
    }

    /**
     * Styles the dialog window when there is one: full width, pinned to the top, no dimming, and
     * resized by the soft keyboard. It also routes keys to onKey.
     */
    private void initAttr() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            setWindowStyle(dialog.getWindow());
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // This runs after setWindowStyle, so the WRAP_CONTENT height replaces the MATCH_PARENT
            // set in getLayoutParams.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.TOP;
            attributes.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.setOnKeyListener(this);
        }
    }

    /**
     * 设置窗口显示。
     */
    protected void setWindowStyle(Window window) {
        // Does nothing when there is no window or the fragment has no context.
        if (window == null || getContext() == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setAttributes(getLayoutParams(windowParams));
    }

    /**
     * 设置窗口显示参数
     */
    protected WindowManager.LayoutParams getLayoutParams(WindowManager.LayoutParams params) {
        if (params == null) {
            return new WindowManager.LayoutParams();
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        return params;
    }

    private void initView() {
        // The adapter works on the same list object, so each later change to resMetaInfoList only
        // needs notifyDataSetChanged.
        metaAdapter = new DJResMetaAdapter(resMetaInfoList, this);
        rv_pic_and_video.setHasFixedSize(true);
        rv_pic_and_video.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv_pic_and_video.setItemAnimator(new DefaultItemAnimator());
        rv_pic_and_video.setAdapter(metaAdapter);
        if (iv_video != null) {
            iv_video.setVisibility(isHideViideo ? View.GONE : View.VISIBLE);
        }

        // A hint passed in before the view existed was stored in the field. It is applied 200 ms
        // later, and through setHint that also opens the soft keyboard.
        bar_edit_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(hint)) {
                    setHint(hint);
                }
            }
        }, 200);

        // Returning false lets the touch carry on to other handlers after dismiss is requested on
        // ACTION_DOWN.
        v_trans_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void bindToContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * Hides the video icon and drops an attached video (type 3), since a video would have been
     * added through that menu. Other attachment types are kept.
     */
    public void hideVideoMenu() {
        isHideViideo = true;
        if (iv_video != null) {
            iv_video.setVisibility(isHideViideo ? View.GONE : View.VISIBLE);
        }
        if (rv_pic_and_video != null) {
            // 已选中的视频资源随菜单一起移除
            if (resMetaInfoList.size() > 0 && resMetaInfoList.get(0).getType() == 3) {
                resMetaInfoList.clear();
                updateResLayout();
            }
        }
    }

    public void showVideoMenu() {
        isHideViideo = false;
        if (iv_video != null) {
            iv_video.setVisibility(isHideViideo ? View.GONE : View.VISIBLE);
        }
    }

    public int getContentView() {
        return R.layout.dj_fragment_main_keyboard;
    }

    /**
     * After a recreation the child FragmentManager already holds the panels, so they are reused
     * instead of added twice, and likeFragment is found again by its type. New panels are created
     * in the order emoji, GIF, like, history, which matches the indices 0 to 3 in map.
     */
    private void initFragment() {
        fragments.clear();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            this.fragments.add(new EmojiFragment(this));
            this.fragments.add(new GifFragment(this));
            likeFragment = new LikeFragment(this);
            this.fragments.add(likeFragment);
            this.fragments.add(new HistoryFragment(this));
        } else {
            this.fragments.addAll(fragments);
            for (Fragment fragment : fragments) {
                if (fragment instanceof LikeFragment) {
                    likeFragment = (LikeFragment) fragment;
                }
            }
        }


        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(
                getChildFragmentManager(), this.fragments);
        // A limit of 4 keeps all four panels alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(commonFragmentPagerAdapter);
        viewPager.setScrollable(false);
        map.put(iv_emotion, 0);
        map.put(iv_gif, 1);
        map.put(iv_like, 2);
        map.put(iv_history, 3);
    }

    /**
     * Four actions: a tab switch for the four panel icons, the attachment picker for iv_pic, a
     * video pick after a permission check, and send.
     */
    public void onViewClick(View view) {
        if (view == iv_emotion || view == iv_gif || view == iv_like || view == iv_history) {
            if (DJUtils.isFastClick()) {
                return;
            }
            if (lastClickView != null) {
                lastClickView.setSelected(false);
            }
            // Example: the emoji tab is selected and the keyboard is hidden. Tapping emoji again
            // leaves it unselected, and showContentLayoutCondition is called again, since
            // lastClickView == view.
            if (lastClickView != null && lastClickView == view) {
                view.setSelected(mEmotionKeyboard.isSoftInputShown());
            } else {
                view.setSelected(true);
            }
            if (!mEmotionKeyboard.isContentLayoutShow() || lastClickView == view) {
                mEmotionKeyboard.showContentLayoutCondition();
            }
            viewPager.setCurrentItem(map.get(view));
            lastClickView = view;
            if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < fragments.size()) {
                // Tells the panel now shown that it is visible, because swiping is off and the
                // pager alone would not report the change.
                fragments.get(viewPager.getCurrentItem()).setUserVisibleHint(true);
            }
        } else if (view == iv_pic) {
            showSelecterDialog();
        } else if (view == iv_video) {
            // Keeps onClose from dismissing while another activity covers this one; cleared 300 ms
            // after a preview result (requests 1 to 3) comes back, or when permission is denied.
            disAllowDismiss = true;
            // Records the open panel or keyboard before the permission prompt or picker covers the
            // bar, so onResume can restore it.
            setUserVisibleHint(false);
            PermissionHelper.requestPermission(3, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The picker result comes back as request 2033 and is handed to
                    // SelectVideoHelper in onActivityResult.
                    SelectVideoHelper.jumpSelectedActivity(DJKeyboardMainFragment.this, 2033);
                }

                @Override
                public void onDenied() {
                    disAllowDismiss = false;
                    Toaster.showShort(KShareApplication.getInstance(), "权限获取失败");
                }
            });
        } else if (view == bar_btn_send) {
            // Anonymous accounts send nothing, and the bar stays open with its text and
            // attachment.
            if (Session.getCurrentAccount().isAnonymous()) {
                return;
            }
            String content = bar_edit_text.getText().toString().trim();
            content = TextUtils.isEmpty(content) ? "" : content;
            if (resMetaInfoList.size() == 0) {
                listener.onSendClick(content, null);
            } else {
                // Only the first attachment is sent. generateParamInfo runs on it before the
                // listener receives it.
                ResMetaInfo resMetaInfo = resMetaInfoList.get(0);
                resMetaInfo.generateParamInfo();
                listener.onSendClick(content, resMetaInfo);
            }
            // Clears the text and the attachment and dismisses, then lets the keyboard handle the
            // pending back-press state.
            sendCommentSuccess();
            mEmotionKeyboard.interceptBackPress();
        }

    }

    /**
     * Item 0 opens the system gallery and item 1 the camera, and both block dismissal first.
     * Closing the dialog without a choice leaves disAllowDismiss as it was.
     */
    private void showSelecterDialog() {
        setUserVisibleHint(false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        disAllowDismiss = true;
                        CameraUtil.gotoSysPic(DJKeyboardMainFragment.this);
                        break;
                    case 1:
                        disAllowDismiss = true;
                        selectCameraPic();
                        break;
                }
            }
        }).setTitle("请选择").create();
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (openState == 1) {
                //打开固定布局的内容面板
                mEmotionKeyboard.showContentLayout();
            } else if (openState == 2) {
                //打开软键盘
                mEmotionKeyboard.showSoftInput();
            }
        } else {
            if (mEmotionKeyboard.isContentLayoutShow()) {
                openState = 1;
            } else if (mEmotionKeyboard.isSoftInputShown()) {
                openState = 2;
            } else {
                openState = 0;
            }

        }
        // Only ever shows the strip here. Hiding it is left to updateResLayout.
        if (resMetaInfoList.size() > 0 && rv_pic_and_video != null) {
            rv_pic_and_video.setVisibility(View.VISIBLE);
            metaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEmojiDelete() {
        new Thread(() -> {
            Instrumentation inst = new Instrumentation();
            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
        }).start();
    }

    @Override
    public void onEmojiClick(String unicode) {
        //界面已经销毁
        if (bar_edit_text == null) {
            return;
        }
        // Inserts at the cursor start and leaves any selected text in place.
        bar_edit_text.getText().insert(bar_edit_text.getSelectionStart(), unicode);
    }

    @Override
    public void onResMetaInfoSelect(ResMetaInfo resMetaInfo) {
        if (resMetaInfo.getType() == -1) {//-1点击按钮，选择本地上传的图片或者拍摄
            isSelectedFromLikeFragemnt = true;
            showSelecterDialog();
            return;
        }
        if (isSelectedFromLikeFragemnt) {//资源添加到喜欢
            LikeAndHistoryHelper.getInstance().addLike(resMetaInfo);
            if (likeFragment != null) {
                likeFragment.refreshData();
            }
            isSelectedFromLikeFragemnt = false;
            return;
        }
        resMetaInfoList.clear();
        resMetaInfoList.add(resMetaInfo);

        updateResLayout();
    }

    @Override
    public void onResMetaInfoDelete(ResMetaInfo resMetaInfo) {
        // Removing an item that is not in the list changes nothing, but the strip is still
        // refreshed.
        resMetaInfoList.remove(resMetaInfo);
        updateResLayout();
    }

    /**
     * Needs initView to have run, because metaAdapter is created there.
     */
    private void updateResLayout() {
        metaAdapter.notifyDataSetChanged();
        rv_pic_and_video.setVisibility(resMetaInfoList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private File picFile;
    private ImportResult currentImportResult;

    public void selectCameraPic() {
        // Kept for the camera branches of onActivityResult, which compress this file.
        picFile = CameraUtil.gotoSysCamera(this);
    }


    @Override
    public void onResume() {
        // Brings back the keyboard or panel recorded before the bar was covered. The 200 ms delay
        // lets the window settle first.
        super.onResume();
        if (iv_video != null) {
            iv_video.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUserVisibleHint(true);
                }
            }, 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PREVIEW_ALBUM_PIC:
                if (iv_video != null) {
                    iv_video.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A pick that started from the like panel reopens the panel instead of
                            // the state recorded earlier.
                            openState = isSelectedFromLikeFragemnt ? 1 : openState;
                            setUserVisibleHint(true);
                        }
                    }, 200);
                }
                if (iv_video != null) {
                    iv_video.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disAllowDismiss = false;
                        }
                    }, 300);
                }
                if (resultCode == Activity.RESULT_OK) {
                    // Acts only when the preview returned select set to true. A GIF is attached as
                    // type 2 without compression, and other image files are compressed first.
                    if (data != null && data.getBooleanExtra("select", false) && !TextUtils.isEmpty(picPath)) {
                        if (picPath.endsWith(".gif")) {
                            onResMetaInfoSelect(new ResMetaInfo(2, picPath));
                        } else if (BitmapUtil.isImageFile(picPath)) {
                            compressPic(picPath);
                        }
                    }
                }
                break;
            case REQUEST_PREVIEW_CAMERA_PIC:
                if (iv_video != null) {
                    iv_video.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openState = isSelectedFromLikeFragemnt ? 1 : openState;
                            setUserVisibleHint(true);
                        }
                    }, 200);
                }
                if (iv_video != null) {
                    iv_video.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disAllowDismiss = false;
                        }
                    }, 300);
                }
                if (resultCode == Activity.RESULT_OK) {
                    // Uses the photo file kept by selectCameraPic, so it only works while picFile
                    // is set.
                    if (data != null && data.getBooleanExtra("select", false) && picFile != null) {
                        compressPic(picFile.getAbsolutePath());
                    }
                }
                break;
            case REQUEST_PREVIEW_VIDEO:
                if (iv_video != null) {
                    iv_video.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openState = isSelectedFromLikeFragemnt ? 1 : openState;
                            setUserVisibleHint(true);
                        }
                    }, 200);
                }
                if (iv_video != null) {
                    iv_video.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disAllowDismiss = false;
                        }
                    }, 300);
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getBooleanExtra("select", false)) {
                        // Compresses the video's cover frame. compressPic then builds a type 3
                        // item that points to the video path.
                        if (currentImportResult != null) {
                            compressPic(currentImportResult.vframePath);
                        }
                    }
                }
                break;

            // Clears currentImportResult so the compressed camera photo is attached as an image
            // and not as a video cover.
            case 100:
                if (iv_video != null) {
                    iv_video.postDelayed(() -> disAllowDismiss = false, 300);
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (picFile != null) {
                        currentImportResult = null;
                        compressPic(picFile.getAbsolutePath());
                    }
                }
                break;

            case 2033:
                // Passes the result to SelectVideoHelper with this fragment as the listener, and
                // shows a loading dialog when the helper returns true.
                if (SelectVideoHelper.onActivityResult(requestCode, resultCode, data, this, false)) {
                    DialogUtil.showLoadingDialog(getActivity());
                }
                break;
            case 101:
                if (iv_video != null) {
                    iv_video.postDelayed(() -> disAllowDismiss = false, 300);
                }
                // A result with no URI ends here after the delayed clear of disAllowDismiss has
                // been posted.
                if (data == null || data.getData() == null) break;

                currentImportResult = null;
                // A path that cannot be resolved, or a file that is neither a GIF nor an image,
                // shows a toast and attaches nothing.
                picPath = ContentUriUtils.getPhotoPathFromContentUri(getContext(), data.getData());
                if (TextUtils.isEmpty(picPath)) {
                    Toaster.showShort(getContext(), "当前资源无法加载");
                    break;
                }
                if (picPath.endsWith(".gif")) {
                    onResMetaInfoSelect(new ResMetaInfo(2, picPath));
                } else {
                    if (BitmapUtil.isImageFile(picPath)) {
                        compressPic(picPath);
                    } else {
                        Toaster.showShort(getContext(), "当前是非图片类型格式");
                    }
                }
                break;
        }
    }

    /**
     * ignoreBy(100) sets Luban's size threshold in KB, and smaller files are not compressed. The
     * loading dialog stays up until onSuccess or onError.
     */
    private void compressPic(String path) {
        Luban.with(getContext())
                .load(path)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        DialogUtil.showLoadingDialog(getActivity());
                    }

                    @Override
                    public void onSuccess(File file) {
                        DialogUtil.hideLoadingDialog();
                        // A pending import result means the compressed file is a video cover,
                        // giving type 3 with the video path attached. It is then cleared, so the
                        // next pick counts as an image.
                        if (currentImportResult == null) {
                            onResMetaInfoSelect(new ResMetaInfo(1, file.getAbsolutePath()));
                        } else {
                            if (currentImportResult != null) {
                                onResMetaInfoSelect(new ResMetaInfo(
                                        3,
                                        file.getAbsolutePath())
                                        .setVideoPath(currentImportResult.path));
                                currentImportResult = null;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideLoadingDialog();
                        Toaster.showShort(getActivity(), "图片压缩失败");
                    }
                }).launch();
    }

    @Override
    public void onOpen() {
        if (listener != null) {
            listener.onOpen();
        }
        updateResLayout();
    }

    @Override
    public void onClose() {
        if (disAllowDismiss) {
            return;
        }
        if (!isDetached() && !isStateSaved()) {
            if (listener != null) {
                listener.onClose();
            }
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded()) {
            return;
        }
        openState = 0;
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (isAdded()) {
            return 0;
        }
        openState = 0;
        return super.show(transaction, tag);
    }

    @Override
    public void onAnalyzeResult(ImportResult result) {
        if (getContext() == null || isDetached()) {
            return;
        }
        currentImportResult = result;
        picPath = "";
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);

        Comment comment = new Comment();
        comment.setMedia_content(new ArrayList<>());
        ResInfo info = new ResInfo();
        info.setType("video");
        info.setUrl(result.path);
        info.setCover(result.vframePath);
        comment.getMedia_content().add(info);

        intent.putExtra("param_song_comment", comment);
        intent.putExtra("PARAM_IS_PREVIEW", true);

        startActivityForResult(intent, REQUEST_PREVIEW_VIDEO);
    }

    /**
     * Example: a 20-character hint becomes its first 15 characters plus "...", 18 characters in
     * all. The value is stored first so initView can apply it later if the view is not built yet.
     */
    public void setHint(String hint) {
        if (hint.length() > 15) {
            hint = hint.substring(0, 15) + "...";
        }
        this.hint = hint;
        // 界面已销毁
        if (bar_edit_text == null) return;
        bar_edit_text.setHint(hint);
        mEmotionKeyboard.showSoftInput();
    }

    /**
     * Leaves the bar empty for the next time it is shown and dismisses it.
     */
    private void sendCommentSuccess() {
        bar_edit_text.setText("");
        resMetaInfoList.clear();
        metaAdapter.notifyDataSetChanged();
        dismiss();
    }

    public void setListener(SendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Host callbacks. In onSendClick, info is null when nothing is attached. onOpen and onClose
     * are forwarded from EmotionKeyboard.
     */
    public interface SendClickListener {

        public void onSendClick(String text, ResMetaInfo info);

        public void onOpen();

        public void onClose();
    }
}
