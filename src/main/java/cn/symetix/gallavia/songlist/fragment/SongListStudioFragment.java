/*
 * Shows the songs of one song list in a pull-to-refresh list where they can be checked in bulk,
 * reordered by dragging, deleted, copied into another song list, or flipped between the two order
 * modes. Each change is sent to the server by rewriting the shared mSongList's songs string and
 * calling updateSongList, and its result goes to whichever listener was last set on mSongList. The
 * view is inflated and wired in onCreate, the first page is requested there, and the same view is
 * returned from onCreateView. The adapter's checked-count callback drives the bottom batch buttons
 * and the select-all label. An event-bus subscription, registered in onViewCreated and removed in
 * onDestroyView, applies order flips.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.HeJiSortEvent;
import cn.symetix.gallavia.interfaces.ISongSortCallBack;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import cn.symetix.gallavia.songlist.adapter.SongListSongsForSelectAdapter;
import cn.symetix.gallavia.songlist.adapter.SongListSongsForSelectSortAdapter;
import cn.symetix.gallavia.songlist.util.SongListUtil;
import cn.symetix.gallavia.ui.HeJiSortDialogFragment;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view fields are not private because the generated binding class assigns them directly from
 * outside the fragment.
 */
public class SongListStudioFragment extends BaseFragment {
    public TextView head_left;
    public TextView head_title;
    public TextView head_right;
    public RecyclerView rcv;

    public ViewGroup rl_no_result;
    public ImageView iv_add_to;
    public TextView tv_add_count;
    public ViewGroup rl_batch;
    public ViewGroup rl_batch_delete;
    public ImageView iv_batch_delete;
    public TextView tv_batch_delete;
    public ViewGroup rl_batch_addto;
    public ImageView iv_batch_addto;
    public TextView tv_batch_addto;

    public TextView play_order_tv;
    public TextView song_count_tv;
    private String TAG = SongListStudioFragment.class.getSimpleName();
    /**
     * Shared by every request: songCollectList.tids is treated as the whole list's tids while the
     * adapter holds only the pages loaded so far, songs is the string updateSongList sends, and
     * reverse picks the order label.
     */
    public SongList mSongList = new SongList();
    SmartRefreshLayout refresh_layout;

    public enum OptionType {
        Add, Batch
    }

    /**
     * Must be set before onCreate runs, because initView switches on it there to build the
     * adapter; updateBottomBtn also reacts only in Batch mode.
     */
    public OptionType optionType;
    private SongListSongsForSelectAdapter mAdapter;
    public View mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once here rather than in onCreateView, so views can be bound and the first page
        // requested before the fragment's view is attached; onCreateView just hands this view
        // back.
        mContainer = View.inflate(getContext(), R.layout.frg_songlist_studio, null);
        initView();
        initViewData();
        requestRefreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so sort events are received only while the
        // views exist.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // Fills the view fields and click handlers through the generated binding, so it must run
        // before any view field below is touched.
        ButterKnife.bind(this, mContainer);
        head_left.setVisibility(View.VISIBLE);
        head_right.setVisibility(View.VISIBLE);
        head_right.setText("关闭");
        // Replaces the click listener the binding put on head_right; both end in goBack.
        head_right.setOnClickListener(v -> goBack());
        switch (optionType) {
            case Add:
                break;
            case Batch:
                // Batch mode uses the sortable adapter and attaches its drag helper to the list so
                // rows can be reordered by dragging.
                mAdapter = new SongListSongsForSelectSortAdapter();
                ((SongListSongsForSelectSortAdapter) mAdapter).getItemTouchHelper().attachToRecyclerView(rcv);
                head_title.setText("批量处理");
                head_left.setText("全选");
                rl_batch.setVisibility(View.VISIBLE);
                // Nothing is checked yet, so delete and add-to start disabled.
                disableBatchBtn();
                break;
            default:
                break;
        }
        ((SongListSongsForSelectSortAdapter) mAdapter).setSongSortCallBack(new ISongSortCallBack() {
            @Override
            public void onSortFinish() {
                if (((SongListSongsForSelectSortAdapter) mAdapter).isSort) {
                    saveSort(false);
                }
            }
        });
        mAdapter.setCallBack(new SongListSongsForSelectAdapter.CallBack() {
            @Override
            public void onCheckedChanged(int count) {
                // Every checkbox change re-evaluates the batch buttons and the select-all label.
                SongListStudioFragment.this.updateBottomBtn(count);
            }

            @Override
            public boolean isTidExistInSonglist(String tid) {
                switch (optionType) {
                    case Add:
                        return false;
                    default:
                        return false;
                }
            }
        });
        // Pull-down reloads from the first page and pull-up appends the next page; both paths end
        // in loadFinish.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestRefreshData();
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reqeustMoredata();
            }
        });
    }

    private void requestRefreshData() {
        mSongList.getSongListPrePage(true);
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // The adapter is cleared before adding, so a refresh replaces the shown rows
                // instead of appending to them.
                mAdapter.getList().clear();
                mAdapter.addAll(mSongList.songCollectList.songlist);
                showNoResultViewIfNeeded();
                loadFinish();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                // On failure the old rows stay; the server status is shown as a toast and the
                // spinner is stopped.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                showNoResultViewIfNeeded();
                loadFinish();
            }
        });
    }

    private void reqeustMoredata() {
        mSongList.getSongListNextpage();
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Unlike a refresh, this success handler appends the page and does not re-check
                // the empty view.
                mAdapter.addAll(mSongList.songCollectList.songlist);
                loadFinish();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                loadFinish();
            }
        });
    }

    /**
     * Used by both refresh and load-more callbacks, so it stops both indicators whichever one is
     * running, then syncs the select-all label with the rows now loaded.
     */
    private void loadFinish() {
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
        updateSelectAllBtn();
    }

    private void initViewData() {
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(mAdapter);
    }

    /**
     * Toggles: if every row is checked all are unchecked, otherwise all are checked, so a partly
     * checked list becomes fully checked; the label then names the opposite action and the batch
     * buttons follow the new count.
     */
    public void selectOrUnselectAll() {
        boolean isAllSelected = SongListUtil.isAllSelected(mAdapter.getList());
        if (isAllSelected) {
            SongListUtil.unSelectAll(mAdapter.getList());
            head_left.setText("全选");
        } else {
            SongListUtil.selectAll(mAdapter.getList());
            head_left.setText("取消全选");
        }
        updateBottomBtn(SongListUtil.getSelectCount(mAdapter.getList()));
        mAdapter.notifyDataSetChanged();
    }

    public void onPlay_order_tv() {
        // Opens the sort dialog with the current reverse value; order flips are applied in
        // onHeJiSortEvent when a HeJiSortEvent arrives.
        HeJiSortDialogFragment.getInstance(mSongList.reverse).show(getChildFragmentManager(), HeJiSortDialogFragment.class.getSimpleName());
    }

    private void updateSelectAllBtn() {
        boolean isAllSelected = SongListUtil.isAllSelected(mAdapter.getList());
        // The label shows the action a click would take: cancel-all when every row is checked,
        // select-all otherwise.
        if (isAllSelected)
            head_left.setText("取消全选");
        else
            head_left.setText("全选");
    }

    public void batchDelete() {
        // Deletion starts only after the user confirms in the alert built by showDeleteDialog.
        showDeleteDialog(getActivity());
    }

    public void delete() {
        showProgressDialog(getString(R.string.songlist_delete_now));
        // The selection is taken once and reused by the success handler to remove exactly those
        // rows from the adapter.
        List selectList = SongListUtil.getSelectList(mAdapter.getList());
        // The new song string comes from SongListUtil.remove over songCollectList.tids and the
        // selection, so it covers the whole list rather than only the loaded rows.
        mSongList.songsArr = SongListUtil.remove(mSongList.songCollectList.tids, selectList);
        mSongList.songs = SongListUtil.convertListToString(mSongList.songsArr);
        ULog.out("SongList.songs:" + mSongList.songs);
        mSongList.updateSongList();
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                ToastUtil.showShort(getString(R.string.songlist_delete_success));
                // Local rows change only after the server accepts the update; nothing is checked
                // afterwards, so the batch buttons are disabled and the empty view is re-checked.
                mAdapter.getList().removeAll(selectList);
                mAdapter.notifyDataSetChanged();
                disableBatchBtn();
                updateSelectAllBtn();
                dismissProgressDialog();
                showNoResultViewIfNeeded();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                dismissProgressDialog();
            }
        });
    }

    public void batchAddTo() {
        // The picked list's slid comes back through onActivityResult into batchAddToSonglist.
        SongListListActivity.launch(getActivity(), true);
    }

    public void batchAddToSonglist(String slid) {
        // Two chained requests: first load the target list's first page to learn its current tids,
        // then merge the checked songs into them and write the result back.
        showProgressDialog(getString(R.string.songlist_batch_now));
        SongList songList = new SongList();
        songList.slid = slid;
        songList.getSongListPrePage(true);
        songList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // The selection is read from the adapter when the first request finishes, not when
                // this method was called.
                songList.songsArr = SongListUtil.addSelectListToAnotherList2(getContext(), songList.songCollectList.tids, SongListUtil.getSelectList(mAdapter.getList()));
                songList.songs = SongListUtil.convertListToString(songList.songsArr);
                songList.updateSongList();
                songList.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        // The success toast and dialog dismissal wait 1000 ms after the update
                        // reply; a failure at either step dismisses the dialog at once.
                        mContainer.postDelayed(new Runnable() {
                            public void run() {
                                ToastUtil.showShort(getString(R.string.songlist_add_success));
                                dismissProgressDialog();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the song list picker started by batchAddTo()
        if (requestCode == SongListListActivity.REQUEST_CODE_ADD_SONG) {
            // Without a result intent or an slid extra nothing is added.
            if (data != null && data.hasExtra("slid")) {
                batchAddToSonglist(data.getStringExtra("slid"));
            }
        }
    }

    private ProgressLoadingDialog dialog;

    /**
     * One dialog is reused across operations; later calls only change its title before showing it
     * again.
     */
    private void showProgressDialog(String content) {
        if (dialog == null) {
            dialog = new ProgressLoadingDialog(getContext(), content);
        } else {
            dialog.setTitle(content);
        }
        dialog.show();
    }

    private void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void saveSort(boolean isByClose) {
        // Moves the loaded rows, in their new order, to the front of the full tid list. Example:
        // tids [a,b,c,d] with loaded rows reordered to [c,a] become [b,d] after removeAll and
        // [c,a,b,d] after addAll at index 0.
        mSongList.songsArr = SongListUtil.convertWeiboListToTidList(mAdapter.getList());
        mSongList.songCollectList.tids.removeAll(mSongList.songsArr);
        mSongList.songCollectList.tids.addAll(0, mSongList.songsArr);
        mSongList.songs = SongListUtil.convertListToString(mSongList.songCollectList.tids);
        mSongList.updateSongList();
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Only a save with isByClose set shows a toast and finishes the activity; saves
                // after a drag stay silent.
                if (isByClose) {
                    ToastUtil.showShort("保存成功!");
                    getActivity().finish();
                }
                ((SongListSongsForSelectSortAdapter) mAdapter).isSort = false;
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);

            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onBackPressedCalled() {
        // Back press behaves like the close button and finishes the host activity without saving.
        goBack();
    }

    public void goBack() {
        getActivity().finish();
    }

    private void showDeleteDialog(Activity context) {
        MMAlert.showMyAlertDialog(context, context.getString(R.string.alert), "确定要删除选择的歌曲吗?", R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int which) {
                // Only the OK button starts delete; any other choice does nothing.
                if (which == MMAlert.MMAlertOK) {
                    delete();
                }
            }
        });
    }

    private void updateBottomBtn(int selectCount) {
        // Only Batch mode, the one that shows the batch bar, reacts: zero checked disables both
        // buttons and any positive count enables them.
        switch (optionType) {
            case Add:
                break;
            case Batch:
                boolean isDisable = selectCount == 0 ? true : false;
                if (isDisable) {
                    disableBatchBtn();
                } else {
                    enableBatchBtn();
                }
                updateSelectAllBtn();
                break;
        }
    }

    private void enableBatchBtn() {
        rl_batch_addto.setEnabled(true);
        rl_batch_delete.setEnabled(true);
    }

    private void disableBatchBtn() {
        rl_batch_addto.setEnabled(false);
        rl_batch_delete.setEnabled(false);
    }

    private void showNoResultViewIfNeeded() {
        // Request callbacks can arrive after the fragment is detached; without a context the color
        // lookups below cannot run, so it returns early.
        if (getContext() == null) {
            return;
        }
        // With no rows the placeholder replaces the list and select-all is disabled and dimmed;
        // otherwise the list, the song count and the current order label are shown.
        boolean needShow = mAdapter.getAdapterItemCount() == 0 ? true : false;
        if (needShow) {
            rl_no_result.setVisibility(View.VISIBLE);
            rcv.setVisibility(View.INVISIBLE);
            head_left.setEnabled(false);
            head_left.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_dark_color, R.color.bb_text_dark));
        } else {
            rl_no_result.setVisibility(View.INVISIBLE);
            rcv.setVisibility(View.VISIBLE);
            head_left.setEnabled(true);
            head_left.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal));
            song_count_tv.setText(String.format("共%d首", mSongList.count));
            play_order_tv.setText(mSongList.reverse == 0 ? "顺序排序" : "倒序排序");
            play_order_tv.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeJiSortEvent(HeJiSortEvent event) {
        // Events that do not flip the order are ignored.
        if (!event.isFlip())
            return;
        // Toggles reverse: 0 becomes 1 and any other value becomes 0.
        mSongList.reverse = (mSongList.reverse == 0) ? 1 : 0;
        // The stored tids are reversed in place to match and sent as the new song string; once
        // saved, autoRefresh reloads the first page through the refresh listener so the rows show
        // the new order.
        Collections.reverse(mSongList.songCollectList.tids);
        mSongList.songs = SongListUtil.convertListToString(mSongList.songCollectList.tids);
        ULog.out("SongList.songs.sorted:" + mSongList.songs);
        mSongList.updateSongList();
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                refresh_layout.autoRefresh();
            }
        });
    }
}
