/*
 * Shows the MV filter grid in four columns, marks the entry whose id matches the chosen filter and
 * saves that id in TempSp. When an unlocked, unselected filter is tapped, the fragment copies the
 * filter's asset folder into the filter directory on a background thread if it is not there yet.
 * It then marks the filter selected and posts a FilterSelectEvent. Theme picks arrive as
 * ThemeFilterEvent and move the theme's filter to the front, adding it to filterListNew if it is
 * not a known MV filter. EventBus is registered in onCreateView and unregistered in onDestroyView,
 * which also cancels a pending copy.
 */
package cn.symetix.gallavia.mv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.mv.event.FilterSelectEvent;
import cn.symetix.gallavia.mv.event.ThemeFilterEvent;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterListFragment extends Fragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private FilterAdapter mFilterAdapter;
    private Disposable mDisposable;
    /**
     * filterList is assigned in onViewCreated and is null before that. filterListNew holds filters
     * added from theme events that are not in filterList, and it lasts as long as the fragment
     * instance.
     */
    private ArrayList<FilterUtil.FilterClass> filterList, filterListNew = new ArrayList<>();
    private GridLayoutManager manager;

    public static FilterListFragment newInstance() {
        FilterListFragment fragment = new FilterListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_list, container, false);
        ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterList = FilterUtil.getMVFilterList(getActivity());

        manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);

        mFilterAdapter = new FilterAdapter(getActivity(), R.layout.layout_filter_list);
        // The adapter list receives the same FilterClass objects as filterList, so setting
        // isSelected through one is seen through the other.
        mFilterAdapter.getDataList().addAll(filterList);
        recyclerView.setAdapter(mFilterAdapter);

        //分割线
        recyclerView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getActivity(), 8), DisplayUtils.dip2px(getActivity(), 20), true));

        mFilterAdapter.setOnFilterClickListener(new FilterAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(final FilterUtil.FilterClass filter) {
                // Only these four filter classes are checked for a lock. Each pair shows its own
                // unlock hint and returns before any copying or selection.
                if((filter.mFilter instanceof FeiDaiFilter) || (filter.mFilter instanceof TianMeiFilter)){
                    if(filter.isLock){
                        ToastUtils.show(getActivity(), getResources().getString(R.string.bind_phone_unlock_filter));
                        return;
                    }
                }

                if((filter.mFilter instanceof YueGuangFilter) || (filter.mFilter instanceof WeiMeiFilter)){
                    if(filter.isLock){
                        ToastUtils.show(getActivity(), getResources().getString(R.string.share_song_unlock_filter));
                        return;
                    }
                }
                // Tapping the filter already in use does nothing.
                if (filter.isSelected) {
                    return;
                }
                // Only one copy is pending at a time. An earlier copy is cancelled so its
                // completion cannot select a filter the user has since moved away from.
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    mDisposable.dispose();
                    mDisposable = null;
                }
                mDisposable = io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                        //开始复制滤镜文件夹
                        if (!FileUtils.checkFilesFassets(KShareApplication.getInstance(), filter.mFilterId, CommonUtil.getFilterDir() + filter.mFilterId)) {
                            // The asset folder named by mFilterId is copied to getFilterDir() +
                            // mFilterId only when the check returns false, so selecting the same
                            // filter again skips the copy.
                            FileUtils.copyFilesFassets(KShareApplication.getInstance(), filter.mFilterId, CommonUtil.getFilterDir() + filter.mFilterId);
                        }
                        // The string value is ignored by the consumer, and emitting it only serves
                        // to trigger selection on the main thread.
                        e.onNext("copy complete");
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(@NonNull String s) throws Exception {
                                // This runs on the main thread because it changes the adapter and
                                // the layout manager. selectFilter saves the id before the event
                                // is posted.
                                selectFilter(filter);
                                changeFilter(filter);
                            }
                        });

            }
        });
        // Restores the last chosen filter and falls back to id "10000" when nothing has been saved
        // yet.
        String mvFilterId = ISp.BaseSp.getSp(getContext(), TempSp.class).getLastMvFilterId();
        if (TextUtils.isEmpty(mvFilterId)) {
            selectFilter("10000");
        } else {
            selectFilter(mvFilterId);
        }
    }

    private void selectFilter(FilterUtil.FilterClass filterClass) {
        selectFilter(filterClass.mFilterId);
    }

    /**
     * Sets isSelected on every adapter item by id, scrolls to the last match and saves the id. If
     * nothing matches, every item ends up unselected, the grid scrolls to 0 and the id is still
     * saved. filterId must be non-null because equals is called on it.
     */
    private void selectFilter(String filterId) {
        int position = 0;
        for (int i = 0; i < mFilterAdapter.getDataList().size(); i++) {
            mFilterAdapter.getDataList().get(i).isSelected = filterId.equals(mFilterAdapter.getDataList().get(i).mFilterId);
            if (mFilterAdapter.getDataList().get(i).isSelected) {
                position = i;
            }
        }
        manager.scrollToPosition(position);
        mFilterAdapter.notifyDataSetChanged();

        ISp.BaseSp.getSp(getContext(), TempSp.class).saveLastMvFilterId(filterId);
    }

    /**
     * Handles theme picks by moving the chosen filter to the front of the adapter list. Example:
     * with filterList A,B,C and filterListNew X,Y and Y picked, the list is rebuilt as A,B,C,X,Y,
     * index 3+1=4 (Y) is removed and reinserted at 0, giving Y,A,B,C,X. Unlike
     * selectFilter(String), it neither scrolls nor saves the id.
     */
    private void selectFilter(String filterId, String mFilterTitle, String mFilterImageUrl) {
        boolean isMvFilter = false;
        int index = 0;
        FilterUtil.FilterClass filterClass = null;

        int oldIndex = 0;
        FilterUtil.FilterClass oldFilterClass = null;

        // Marks filterList entries by id, and a match means the pick is a built-in MV filter.
        for (int i = 0; i < filterList.size(); i++) {
            filterList.get(i).isSelected = filterId.equals(filterList.get(i).mFilterId);
            if (filterList.get(i).mFilterId.equals(filterId)) {
                oldIndex = i;
                oldFilterClass = filterList.get(i);
                isMvFilter = true;
            }
        }
        if (!isMvFilter) {
            //新建滤镜
            for (int i = 0; i < filterListNew.size(); i++) {
                // This search runs only when no MV filter matched; otherwise every filterListNew
                // entry is cleared further down.
                filterListNew.get(i).isSelected = filterId.equals(filterListNew.get(i).mFilterId);
                if (filterListNew.get(i).mFilterId.equals(filterId)) {
                    index = i;
                    filterClass = filterListNew.get(i);
                }
            }
        }

        // Rebuilding from filterList restores the built-in order each time, so earlier moves to
        // the front do not pile up.
        if (isMvFilter) {
            mFilterAdapter.getDataList().clear();
            mFilterAdapter.getDataList().addAll(filterList);
            mFilterAdapter.getDataList().remove(oldIndex);
            mFilterAdapter.getDataList().add(0, oldFilterClass);
            for (FilterUtil.FilterClass newFilter : filterListNew) {
                newFilter.isSelected = false;
            }
            mFilterAdapter.getDataList().addAll(filterListNew);

        } else {
            if (filterClass != null) {
                mFilterAdapter.getDataList().clear();
                mFilterAdapter.getDataList().addAll(filterList);
                mFilterAdapter.getDataList().addAll(filterListNew);
                // The filterListNew entries start right after the filterList entries in the
                // rebuilt list, hence the offset.
                mFilterAdapter.getDataList().remove(filterList.size() + index);
                mFilterAdapter.getDataList().add(0, filterClass);
            } else {
                // An unknown id becomes a new entry built from the event's title and image URL. It
                // is kept in filterListNew so later rebuilds include it, and it is put at the
                // front without rebuilding the rest. The loops above have already cleared
                // isSelected on every other entry.
                filterClass = new FilterUtil.FilterClass(filterId, mFilterTitle, mFilterImageUrl);
                filterClass.isSelected = true;
                filterListNew.add(filterClass);
                mFilterAdapter.getDataList().add(0, filterClass);
            }
        }

        mFilterAdapter.notifyDataSetChanged();
    }

    private void changeFilter(FilterUtil.FilterClass filterClass) {
        EventBus.getDefault().post(new FilterSelectEvent(filterClass));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the registration in onCreateView, so a recreated view can register again.
        EventBus.getDefault().unregister(this);
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * MAIN thread mode is needed because selectFilter changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeFilterEvent(ThemeFilterEvent event) {
        selectFilter(event.mFilterId, event.mFilterTitle, event.mFilterImageUrl);
    }
}
