/*
 * Shows one theme tab of an MV's theme list as a three-column grid and keeps the selection flags
 * of every theme in step through EventBus. Arguments from newInstance are read in onCreate.
 * onViewCreated scans the downloaded zip files, builds the adapter, fills it with this tab's zips
 * (tab 0 shows recently used themes read from preferences) and may restore a saved selection.
 * executeThemeSelect rewrites the isSelected flag of every zip in every theme of mMV and posts
 * events so that registered tabs repaint. The fragment registers with EventBus in onCreateView and
 * unregisters in onDestroyView, so its subscribers only run while it has a view.
 */
package cn.symetix.gallavia.mv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.event.DownloadErrorEvent;
import cn.symetix.gallavia.mv.event.DownloadProgressEvent;
import cn.symetix.gallavia.mv.event.PauseMVEvent;
import cn.symetix.gallavia.mv.event.SaveClickEvent;
import cn.symetix.gallavia.mv.event.ThemeDownloadEvent;
import cn.symetix.gallavia.mv.event.ThemeHistoryUpdateEvent;
import cn.symetix.gallavia.mv.event.ThemeListRefreshEvent;
import cn.symetix.gallavia.mv.event.ThemeListRestoreEvent;
import cn.symetix.gallavia.mv.event.ThemeLoadEvent;
import cn.symetix.gallavia.mv.event.ThemeRefreshEvent;
import cn.symetix.gallavia.mv.event.ThemeRestoreEvent;
import cn.symetix.gallavia.mv.event.ThemeSelectDismissEvent;
import cn.symetix.gallavia.mv.event.ThemeSelectEvent;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentMvThemeSp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeListFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String EXTRA_MV = "extra_mv";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_MORE = "extra_more";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_AUDIO_VIDEO_TYPE = "extra_audio_video_type";

    /**
     * Values for mType: TYPE_MORE makes a selection also post ThemeSelectDismissEvent.
     */
    public static final int TYPE_MV = 1;
    public static final int TYPE_MORE = 2;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    private MV mMV;
    /**
     * When true, a holder item sits at adapter index 0, so every zip's adapter position is its
     * list index plus one.
     */
    private boolean isMore = false;
    private ThemeAdapter mThemeAdapter;

    private int mPosition;
    private int mType;
    /**
     * Zip files already on disk, collected by initMVCache and extended by ThemeDownloadEvent.
     */
    private ArrayList<File> downloadedZips;
    GridLayoutManager manager;
    /**
     * Set by SaveClickEvent; the next onMoreClick only clears it and does not open the dialog, so
     * one save click swallows one more click.
     */
    private boolean isSaveClick = false;
    private MVActivity.TYPE mAudioVideoType;

    public ThemeListFragment() {
    }

    public static ThemeListFragment newInstance(MV mv, int position, int type, MVActivity.TYPE dataType) {
        return newInstance(mv, position, type, false, dataType);
    }

    public static ThemeListFragment newInstance(MV mv, int position, int type, boolean more,
                                                MVActivity.TYPE dataType) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MV, mv);
        args.putInt(EXTRA_POSITION, position);
        args.putInt(EXTRA_TYPE, type);
        args.putBoolean(EXTRA_MORE, more);
        args.putSerializable(EXTRA_AUDIO_VIDEO_TYPE, dataType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMV = (MV) getArguments().getSerializable(EXTRA_MV);
        mPosition = getArguments().getInt(EXTRA_POSITION);
        isMore = getArguments().getBoolean(EXTRA_MORE);
        mType = getArguments().getInt(EXTRA_TYPE);
        mAudioVideoType = (MVActivity.TYPE) getArguments().getSerializable(EXTRA_AUDIO_VIDEO_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_list, container, false);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setDownloadedZips below, which reads the list this fills.
        initMVCache();
        manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        mThemeAdapter = new ThemeAdapter(getActivity(), R.layout.layout_theme, new
                ThemeMultiItemTypeSupport(), mType, mPosition);
        // The footer is added only when picking themes before recording video; fitGridSpan is
        // passed the same span count of 3 as the layout manager.
        if (mAudioVideoType == MVActivity.TYPE.VIDEO_BEFORE) {
            View mvThemeFooter = View.inflate(getContext() , R.layout
                    .layout_mv_theme_footer , null);
            mThemeAdapter.addFooterView(mvThemeFooter);
            mThemeAdapter.fitGridSpan(manager , 3);
        }
        recyclerView.setAdapter(mThemeAdapter);
        recyclerView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getActivity(), 8.0F),
                DisplayUtils.dip2px(getActivity(), 8.0F), false));

        mThemeAdapter.setThemeClickListener(new ThemeAdapter.ThemeClickListener() {
            @Override
            public void onThemeClick(MV.Content.Result.Theme.Zip zip) {

            }

            @Override
            public void onCheckSuccess(MV.Content.Result.Theme.Zip zip) {
                executeThemeSelect(zip);
            }

            @Override
            public void onMoreClick() {
                // Consume the flag once so a later tap on "more" works again.
                if (isSaveClick) {
                    isSaveClick = false;
                    return;
                }
                EventBus.getDefault().post(new PauseMVEvent());
                ThemeMoreDialogFragment dialogFragment = ThemeMoreDialogFragment.newInstance
                        (mMV, mAudioVideoType);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "ThemeMoreDialogFragment");
            }

            @Override
            public void onDownloadSuccess(File filePath, MV.Content.Result.Theme.Zip zip) {
                EventBus.getDefault().post(new ThemeDownloadEvent(filePath , zip));
            }
        });


        // Holder item goes first, ahead of the zips added below, which is why progress and scroll
        // positions add one when isMore is set.
        if (isMore) {
            MV.Content.Result.Theme.Zip zip = new MV.Content.Result.Theme.Zip();
            zip.type = ThemeMultiItemTypeSupport.TYPE_HOLDER;
            mThemeAdapter.getDataList().add(zip);
        }


        mThemeAdapter.setDownloadedZips(downloadedZips);

        // A position past the last theme gets no zips and shows an empty grid apart from any
        // holder.
        if (mPosition < mMV.content.result.themes.size()) {
            // Tab 0 is filled from the recent-theme store rather than from the MV data.
            if (mPosition == 0) {// 最近使用
                onThemeHistoryUpdateEvent(null);
            } else {
                mThemeAdapter.getDataList().addAll(mMV.content.result.themes.get(mPosition).zips);
            }
        }

        // Runs last so the adapter already holds the zips that may be selected.
        preSelect();
    }

    /**
     * 切换页签时更新最近使用页数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mMV is only set in onCreate, so a visibility change before that is ignored.
        if (mMV == null) return;
        if (isVisibleToUser) {
            onThemeHistoryUpdateEvent(null);
        }
    }

    /**
     * Restores a saved MV choice only when picking themes after video, and only on the tab whose
     * index was stored as the last used tab. If no zip id matches, pos stays 0 and nothing is
     * selected, but the list still scrolls to the top. For example, a match at index 4 with isMore
     * set scrolls to adapter position 5.
     */
    private void preSelect() {
        if (ISp.BaseSp.getSp(getContext() ,TempSp.class).hasSelectMv() && mAudioVideoType
                == MVActivity.TYPE.VIDEO_AFTER) {
            int lsatMvThemeTabPos = ISp.BaseSp.getSp(getContext(), TempSp.class).getLsatMvThemeTabPos();
            ULog.out("preSelect:lsatMvThemeTabPos=" + lsatMvThemeTabPos + ",mPosition=" + mPosition);
            if (mPosition != lsatMvThemeTabPos) {
                return;
            }
            String selectMv = ISp.BaseSp.getSp(getContext() ,TempSp.class).getSelectMv();
            int pos = 0;
            MV.Content.Result.Theme theme = mMV.content.result.themes.get(mPosition);
            for (int i = 0; i < theme.zips.size(); i++) {
                MV.Content.Result.Theme.Zip zip = theme.zips.get(i);
                if (zip.id.equals(selectMv)) {
                    pos = i;
                    executeThemeSelect(zip);
                    // The saved choice is deleted once applied so it is restored only one time.
                    ISp.BaseSp.getSp(getContext() , TempSp.class).deleteMv();
                    break;
                }
            }
            mThemeAdapter.notifyDataSetChanged();
            manager.scrollToPosition(isMore ? pos + 1 : pos);
        }
    }


    private void initMVCache() {
        if (downloadedZips == null) {
            downloadedZips = new ArrayList<>();
        }
        File mvThemeFolder = new File(CommonUtil.getMVThemeDir());
        // The returned list replaces the field, so the adapter must be given downloadedZips after
        // this call.
        downloadedZips = FileUtils.getZipFiles(mvThemeFolder, downloadedZips);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSelectEvent(ThemeSelectEvent event) {
        executeThemeSelect(event.zip);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeHistoryUpdateEvent(ThemeHistoryUpdateEvent event) {
        // Only the recently used tab reacts. It replaces both the adapter data and theme 0's zips,
        // so later selection and progress lookups by mPosition see the same items the grid shows.
        if (mPosition == 0) {
            List<MV.Content.Result.Theme.Zip> dataList = ISp.BaseSp.getSp(KShareApplication.getInstance(), RecentMvThemeSp.class).getThemeZips(mMV);
            mThemeAdapter.getDataList().clear();
            mThemeAdapter.getDataList().addAll(dataList);
            mThemeAdapter.notifyDataSetChanged();
            mMV.content.result.themes.get(0).zips.clear();
            mMV.content.result.themes.get(0).zips.addAll(dataList);
        }
    }

    /**
     * 取消当前页所有MV的选中状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeListRestoreEvent(ThemeListRestoreEvent event) {
        ULog.out("MVActivity.onThemeListRestoreEvent:" + mPosition);
        // Clears only this tab's theme; flags in other themes are left as they are.
        for (MV.Content.Result.Theme.Zip zip : mMV.content.result.themes.get(mPosition).zips) {
            zip.isSelected = false;
        }
        mThemeAdapter.notifyDataSetChanged();
    }

    /**
     * 选择MV
     */
    private void executeThemeSelect(MV.Content.Result.Theme.Zip item) {
        // Toggles the item, then gives the same flag to every zip across all themes that shares
        // its id and clears every other zip, so at most one id stays selected. For example,
        // tapping an item that is already selected sets it false everywhere and posts the restore
        // events instead of a load.
        if (mPosition >= mMV.content.result.themes.size()) return;

        item.isSelected = !item.isSelected;
        boolean select = item.isSelected;
        for (int index = 0; index < mMV.content.result.themes.size(); index++) {
            for (MV.Content.Result.Theme.Zip zip : mMV.content.result.themes.get(index).zips) {
                if (!zip.id.equals(item.id)) {
                    zip.isSelected = false;
                } else {
                    zip.isSelected = select;
                }
            }
        }
        if (item.isSelected) {// 选中
            EventBus.getDefault().post(new ThemeLoadEvent(item));
            // The chosen id is saved so preSelect can pick it again later.
            ISp.BaseSp.getSp(getContext() , TempSp.class).selectMv(item.id);
            // Tab 0 is the history tab itself, so it does not post an update for itself.
            if (mPosition != 0) {// 更新最近使用页的数据
                EventBus.getDefault().post(new ThemeHistoryUpdateEvent());
            }
        } else {
            EventBus.getDefault().post(new ThemeRestoreEvent());
            EventBus.getDefault().post(new ThemeListRestoreEvent());
        }

        // 刷新所有页面
        EventBus.getDefault().post(new ThemeListRefreshEvent());

        if (mType == TYPE_MORE) {
            EventBus.getDefault().post(new ThemeSelectDismissEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeListRefreshEvent(ThemeListRefreshEvent event) {
        mThemeAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeDownloadEvent(ThemeDownloadEvent event) {
        // Appends to downloadedZips, the list handed to the adapter in onViewCreated.
        downloadedZips.add(event.file);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        // Looks up the zip by id in this tab's theme only, marks it loading until progress reaches
        // 100, and sends a partial update carrying the progress. For example, progress 40 for the
        // zip at index 2 with isMore set calls notifyItemChanged(3, "progress:40").
        if (mPosition >= mMV.content.result.themes.size()) return;

        int index = 0;
        boolean isFind = false;
        for (index = 0; index < mMV.content.result.themes.get(mPosition).zips.size(); index++) {
            if (event.id.equals(mMV.content.result.themes.get(mPosition).zips.get(index).id)) {
                isFind = true;
                break;
            }
        }
        if (!isFind) return;
        if (event.progress == 100) {
            mMV.content.result.themes.get(mPosition).zips.get(index).loading = false;
        } else {
            mMV.content.result.themes.get(mPosition).zips.get(index).loading = true;
        }
        mThemeAdapter.notifyItemChanged(isMore ? index + 1 : index, "progress:" + event.progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadErrorEvent(DownloadErrorEvent event) {
        if (mPosition >= mMV.content.result.themes.size()) return;

        int index = 0;
        // When no id matches, the loop ends with index equal to the list size, which the check
        // below treats as not found.
        for (index = 0; index < mMV.content.result.themes.get(mPosition).zips.size(); index++) {
            if (event.zipId.equals(mMV.content.result.themes.get(mPosition).zips.get(index).id)) {
                break;
            }
        }
        // 未找到时不处理
        if (index >= mMV.content.result.themes.get(mPosition).zips.size()) {
            return;
        }
        mMV.content.result.themes.get(mPosition).zips.get(index).loading = false;
        mThemeAdapter.notifyItemChanged(isMore ? index + 1 : index, "error");
        Toaster.showShortToast(getResources().getString(R.string.downloadfailed));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeRefreshEvent(ThemeRefreshEvent event) {
        // Takes the last selected zip found on any theme other than the one that posted the event,
        // then makes event.theme agree: its zips with another id are cleared and those with the
        // same id are selected. If no other theme has a selection, event.theme is left unchanged.
        MV.Content.Result.Theme.Zip selectedItem = null;
        for (int index = 0; index < mMV.content.result.themes.size(); index++) {
            if (index != event.position) {// 不是触发的那个页面
                for (int subIndex = 0; subIndex < mMV.content.result.themes.get(index).zips.size(); subIndex++) {
                    if (mMV.content.result.themes.get(index).zips.get(subIndex).isSelected) {
                        selectedItem = mMV.content.result.themes.get(index).zips.get(subIndex);
                    }
                }
            }
        }

        if (selectedItem != null && event.theme != null) {
            for (int subIndex = 0; subIndex < event.theme.zips.size(); subIndex++) {
                if (event.theme.zips.get(subIndex).isSelected && !event.theme.zips.get(subIndex).id.equals(selectedItem.id)) {
                    event.theme.zips.get(subIndex).isSelected = false;
                }
            }
            for (int subIndex = 0; subIndex < event.theme.zips.size(); subIndex++) {
                if (event.theme.zips.get(subIndex).id.equals(selectedItem.id)) {
                    event.theme.zips.get(subIndex).isSelected = true;
                }
            }
        }

        // The adapter is null until onViewCreated has run.
        if (mThemeAdapter != null) {
            mThemeAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveClickEvent(SaveClickEvent event) {
        isSaveClick = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
        if (mThemeAdapter != null) {
            mThemeAdapter.destroy();
        }
    }
}
