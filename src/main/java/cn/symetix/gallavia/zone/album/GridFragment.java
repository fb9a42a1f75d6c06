/*
 * Hosts the album grid, keeping the album list urls that GridAdapter displays and switching the
 * adapter between PREVIEW and EDIT. When the session user views their own album, a placeholder
 * UserAlbum with pid SHOW_ADD_ICON sits at index 0 in preview and is removed in edit, and position
 * mappings add one for it. In EDIT, selection changes arrive as SelectDeleteAlbumImgEvent on the
 * main thread and update the delete button. Confirming sends the marked pids through
 * Account.deleteUserAlbums, and a reply with errno -1000 removes those albums from urls. The enter
 * transition waits for the adapter to report the current image, and the grid scrolls to it after
 * the first layout.
 */
package cn.symetix.gallavia.zone.album;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.SelectDeleteAlbumImgEvent;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GridFragment extends Fragment {
    private final static String TAG = "GridFragment";

    /**
     * The same list object is given to both adapters, so every change here must be followed by a
     * notify call on mAdapter.
     */
    private List<UserAlbum> urls = new ArrayList<>();

    // 保存正在删除的相册
    private List<UserAlbum> editUrls = new ArrayList<>();

    private GridAdapter mAdapter;
    private EditGridAdapter mEditAdapter;
    private RecyclerView recyclerView;

    private boolean isSessionUser = false;

    /**
     * Read from the KEY_IS_CPALBUM argument and passed as Account.iscpAccount with each delete
     * request.
     */
    private boolean iscpAccount = false;

    private onAddImageClick onAddImageClick = null;

    private onDeleteListener onDeleteListener = null;

    private TextView delete_tv;

    private View mBtnDelete;

    public static final String SHOW_ADD_ICON = "show_add_icon";

    public static final String KEY_IS_CPALBUM = "key_is_cpalbum";

    /**
     * Storing the flag in the arguments Bundle lets it survive re-creation of the fragment by the
     * system.
     */
    public static GridFragment getInstance(boolean iscpAlbum){
        GridFragment gridFragment = new GridFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_CPALBUM, iscpAlbum);
        gridFragment.setArguments(bundle);
        return gridFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        mBtnDelete = view.findViewById(R.id.btn_delete);
        mBtnDelete.setVisibility(View.GONE);
        delete_tv = view.findViewById(R.id.delete_tv);
        // Must match the test in GridAdapter's constructor: this flag decides whether the add tile
        // exists, and the adapter's flag shifts positions for it.
        if (!Session.getCurrentAccount().isAnonymous()
                && Session.getCurrentAccount().isSame(AlbumShareData.getInstance().getCurrentAccount())) {
            isSessionUser = true;
        }else {
            isSessionUser = false;
        }
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_IS_CPALBUM)){
            iscpAccount = bundle.getBoolean(KEY_IS_CPALBUM);
        }
        mAdapter = new GridAdapter(this, urls);
        // Forwards to whatever listener is set on this fragment when the tap happens, so
        // setOnAddImageClick may be called after the view exists.
        mAdapter.setOnAddImageClick(() -> {
            if (onAddImageClick != null) {
                onAddImageClick.onAddImageClick();
            }
        });

        mEditAdapter = new EditGridAdapter(this, urls);

        recyclerView.setAdapter(mAdapter);
        prepareTransitions();
        // GridAdapter calls startPostponedEnterTransition once the image at the current position
        // has loaded or failed.
        postponeEnterTransition();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollToPosition();
        // Paired with the unregister in onDestroyView, so events arrive only while delete_tv
        // exists.
        EventBus.getDefault().register(this);
    }

    /**
     * position is an album index; for the session user it is moved past the add tile, so inserting
     * at 0 places the new albums at urls index 1. A position beyond urls.size() makes addAll throw
     * IndexOutOfBoundsException.
     */
    public void addNewPicList(int position, List<UserAlbum> newUrls){
        if (isSessionUser){
            position++;
        }
        urls.addAll(position,newUrls);
        mAdapter.notifyItemRangeInserted(position, newUrls.size());
    }

    /**
     * Returns early in EDIT so marked items keep their positions. Otherwise it rebuilds the list
     * and re-adds the add tile for the session user. It may run before onCreateView; the filled
     * list is shown once the adapter exists.
     */
    public void updatePicList(List<UserAlbum> userAlbumList) {
        if (mAdapter != null) {
            if (mAdapter.getGridMod() == GridAdapter.GridMod.EDIT){
                //如果是编辑模式，则不刷新UI
                return;
            }
        }
        urls.clear();
        urls.addAll(userAlbumList);
        if (isSessionUser) {
            UserAlbum userAlbum = new UserAlbum();
            userAlbum.pid = SHOW_ADD_ICON;
            urls.add(0, userAlbum);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike GridAdapter.getCurrentViewPosition, this adds one for the session user in either
     * mode.
     */
    public int getViewPosition() {
        int currentPosition = AlbumShareData.getInstance().getCurrentPosition();
        return isSessionUser ? currentPosition + 1 : currentPosition;
    }

    public void setOnAddImageClick(GridFragment.onAddImageClick onAddImageClick) {
        this.onAddImageClick = onAddImageClick;
    }

    public void setOnDeleteListener(GridFragment.onDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface onAddImageClick {
        public void onAddImageClick();
    }

    /**
     * The listener removes itself, so it acts on the first layout change only. The scroll is
     * posted so it runs after the current layout pass.
     */
    private void scrollToPosition() {
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                recyclerView.removeOnLayoutChangeListener(this);
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                View viewAtPosition = layoutManager.findViewByPosition(getViewPosition());
                ULog.d(TAG, "onLayoutChange to postion: " + viewAtPosition);
                // Scroll to position if the view for the current position is null (not
                // currently part of layout manager children), or it's not completely
                // visible.
                if (viewAtPosition == null || layoutManager
                        .isViewPartiallyVisible(viewAtPosition, false, true)) {
                    recyclerView.post(() -> layoutManager.scrollToPosition(getViewPosition()));
                }
            }
        });
    }

    /**
     * GridAdapter casts this exit transition to TransitionSet, so grid_exit_transition must
     * inflate to one. The callback remaps the first shared-element name to the card_image of the
     * holder at the current shared position.
     */
    private void prepareTransitions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            setExitTransition(
                    TransitionInflater.from(getContext())
                            .inflateTransition(R.transition.grid_exit_transition));

            setExitSharedElementCallback(
                    new SharedElementCallback() {
                        @Override
                        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                            // Locate the ViewHolder for the clicked position.
                            RecyclerView.ViewHolder selectedViewHolder = recyclerView
                                    .findViewHolderForAdapterPosition(getViewPosition());
                            // The holder is null when that position is not laid out; the mapping
                            // is then left as the framework built it.
                            if (selectedViewHolder == null || selectedViewHolder.itemView == null) {
                                return;
                            }

                            // Map the first shared element name to the child ImageView.
                            sharedElements
                                    .put(names.get(0), selectedViewHolder.itemView.findViewById(R.id.card_image));
                        }
                    });
        }
    }

    /**
     * Each callback clears isDeleting so the next confirmation can start a request.
     */
    private SimpleRequestListener listener = new SimpleRequestListener(){
        @Override
        public void onRequestCancel(RequestObj reqObj) {
            super.onRequestCancel(reqObj);
            isDeleting = false;
        }

        @Override
        public void onRequestFinished(RequestObj reqObj) {
            // 恢复删除按钮状态，刷新页面
            isDeleting = false;
            // Nothing more is done once the activity is gone or finishing, or without a request
            // object.
            if (getActivity() == null || getActivity().isFinishing() || reqObj == null) {
                return;
            }
            // Only errno -1000 removes the requested albums. A set onDeleteListener then receives
            // true; without one, changePreviewMode re-adds the add tile and rebinds the grid.
            if (reqObj.getErrno() == -1000) {
                urls.removeAll(editUrls);
                if (onDeleteListener != null) {
                    onDeleteListener.onDeleteListener(true);
                }else {
                    changePreviewMode();
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj reqObj) {
            isDeleting = false;
            // Shows the text ContextError gives for this errno and error object.
            Toaster.showLongToast(ContextError.getErrorString(reqObj.getErrno(), reqObj.getErrObj()));
        }
    };

    /**
     * Set by deleteUserAlbums and cleared by the listener callbacks; a confirmation while it is
     * true does nothing.
     */
    boolean isDeleting = false;

    /**
     * 删除用户相册
     */
    final void deleteUserAlbums(){
        // Builds a comma-separated pid string ending in a comma, so pids a and b give "a,b,". With
        // nothing marked the string stays empty and no request is sent.
        if (isDeleting){
            return;
        }
        isDeleting = true;
        String pids = "";
        List<UserAlbum> chlidUrls = mAdapter.getWillDeleteAlbums();
        // Cleared before each attempt so only this request's albums are removed on success.
        editUrls.clear();
        if (chlidUrls != null){
            for (UserAlbum userAlbum: chlidUrls) {
                pids = pids + userAlbum.pid + ",";
            }
        }
        if (!TextUtils.isEmpty(pids)){
            editUrls.addAll(chlidUrls);
            Account acc = new Account();
            acc.willdeletepids = pids;
            acc.iscpAccount = iscpAccount;
            acc.setListener(listener);
            acc.deleteUserAlbums();
        }
    }

    /**
     * 改变为编辑模式
     */
    public void changeEditMode(){
        // For the session user, removes the add tile at index 0 and shows the delete button at 0.3
        // alpha until an album is marked. Other users only switch the adapter mode.
        if (isSessionUser){
            if (urls.size() > 0){
                urls.remove(0);
                mAdapter.notifyItemRemoved(0);
            }
            delete_tv.setEnabled(false);
            delete_tv.setAlpha(0.3f);
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDelete.setOnClickListener((v) -> {
                // The disabled state lives on delete_tv while clicks arrive on mBtnDelete, so this
                // check is what blocks them.
                if (!delete_tv.isEnabled()){
                    return;
                }
                // 删除图片
                MMAlert.showMyAlertDialog(getActivity(), getString(R.string.alert), getString(R.string.alert_remove_pic_title), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        // Deletion starts only on the OK choice of the confirmation dialog.
                        if (which == MMAlert.MMAlertOK) {
                            deleteUserAlbums();
                        }
                    }
                });
                UserAlbum useralb = new UserAlbum();

            });
        }
        // Runs after the tile removal, so the full rebind covers the shortened list.
        mAdapter.updateMod(GridAdapter.GridMod.EDIT);
    }

    public GridAdapter.GridMod getGridMod(){
        return mAdapter.getGridMod();
    }
    /**
     * Re-inserts the add tile for the session user and hides the delete button; updateMod empties
     * the marked list.
     */
    public void changePreviewMode(){
        if (isSessionUser){
            UserAlbum userAlbum = new UserAlbum();
            userAlbum.pid = SHOW_ADD_ICON;
            urls.add(0,userAlbum);
            mAdapter.notifyItemInserted(0);
        }
        mBtnDelete.setVisibility(View.GONE);
        mAdapter.updateMod(GridAdapter.GridMod.PREVIEW);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Delivered on the main thread, so delete_tv can be changed here. The button is enabled at
     * full alpha when at least one album is marked, and dimmed to 0.3 otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void willDeleteDataChangeListener(SelectDeleteAlbumImgEvent event){
        if (mAdapter == null){
            return;
        }
        List<UserAlbum> willDeleteAlbums = mAdapter.getWillDeleteAlbums();
        if (willDeleteAlbums != null && willDeleteAlbums.size() > 0){
            delete_tv.setAlpha(1.0f);
            delete_tv.setEnabled(true);
        }else {
            delete_tv.setAlpha(0.3f);
            delete_tv.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives true after errno -1000; when set, switching back to preview is left to its
     * implementer.
     */
    public interface onDeleteListener {
        void onDeleteListener(boolean isDelete);
    }
}
