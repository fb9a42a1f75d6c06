/*
 * Lists the current account's works in a selectable, pageable list and reports the selection count
 * to an IUpdataSongListCallback. On activity creation it first requests mSongList's song list.
 * When that request finishes, it loads the first page of works into a lazily created WeiBoList
 * whose single listener handles every page. Pull-down reloads from the first page, and pull-up
 * asks for the next page only while more data is reported. The IOfferId methods expose select-all,
 * the selection count and the adapter rows to the host.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IOfferId;
import cn.symetix.gallavia.interfaces.IUpdataSongListCallback;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.songlist.adapter.SongListSongsForSelectAdapter;
import cn.symetix.gallavia.songlist.util.SongListUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.KShareUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Iterator;
import java.util.List;

public class ZuoPinFragment extends BaseFragment implements IOfferId{

  /**
   * Public fields assigned by ZuoPinFragment_ViewBinding during onViewCreated.
   */
  public SmartRefreshLayout refreshLayout;
  public RecyclerView rcv;

  private SongListSongsForSelectAdapter mAdapter;
  private WeiBoList mZuopingWeiboList;//作品。
  /**
   * Its songCollectList.tids is the list of tids that rows are checked against to see whether a
   * work is already in the song list.
   */
  public SongList mSongList = new SongList();
  private IUpdataSongListCallback callback;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return View.inflate(getContext(),R.layout.frg_zuopin,null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this,view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initView();
    initZuopingData();
  }

  private void initView() {
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        getRefreshData();
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {

        if(mZuopingWeiboList != null && mZuopingWeiboList.hasMoreDataForZone()) {
          mZuopingWeiboList.getNextPage();
        } else {
          // With nothing more to load, the indicators are stopped after 500 ms. The Handler uses
          // the looper of the thread that calls onLoadMore.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshLayout.finishRefresh();
              refreshLayout.finishLoadMore();
            }
          },500);
        }
      }
    });
    rcv.setHasFixedSize(true);
    mAdapter = new SongListSongsForSelectAdapter();
    rcv.setLayoutManager(new LinearLayoutManager(getContext()));
    rcv.setAdapter(mAdapter);
    mAdapter.setCallBack(new SongListSongsForSelectAdapter.CallBack() {

      @Override
      public void onCheckedChanged(int selectCount) {
        updateBottomBtn(selectCount);
      }

      @Override
      public boolean isTidExistInSonglist(String tid) {
        // Answers whether tid is already present in the tids of mSongList's collection list.
        return SongListUtil.isExsit2(mSongList.songCollectList.tids,tid);
      }
    });

  }

  public void setCallback(IUpdataSongListCallback callback) {
    this.callback = callback;
  }

  private void initZuopingData() {
    // The works request starts only after this song list request finishes. On failure, only a
    // toast is shown and the indicators are stopped.
    mSongList.getSongListPrePage(true);
    mSongList.setListener(new SimpleRequestListener(){
      @Override
      public void onRequestFinished(RequestObj requestObj) {
        super.onRequestFinished(requestObj);
        getRefreshData();
      }
      @Override
      public void onRequestFailed(RequestObj requestObj) {
        KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), requestObj);
        showNoResultViewIfNeeded();
      }
    });

  }


  public void getRefreshData() {
    // Created on the first refresh only, so the same list object and listener serve every later
    // refresh and page.
    if(mZuopingWeiboList == null){
      mZuopingWeiboList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease2, 20);
      mZuopingWeiboList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
      mZuopingWeiboList.setListener(new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj requestObj) {
          super.onRequestFinished(requestObj);
          // Read before any clearing, so it reflects the rows shown before this response.
          boolean isSelectAll = isSelectAll();
          // When isMore is false the response is a fresh first page and replaces the rows;
          // otherwise it is appended.
          if (!mZuopingWeiboList.isMore) {
            mAdapter.clear();
          }

          // dataTotalNum and updateAddCount both receive 0 as their second argument from this
          // fragment.
          if (callback != null)
            callback.dataTotalNum(mZuopingWeiboList.total, 0);
          List<WeiBo> weibos = mZuopingWeiboList.getMySendList();
          // Keeps select-all across pages. For example, if all 20 shown rows are selected when the
          // next 20 arrive, the new rows are also marked selected.
          if (weibos != null && isSelectAll) {
            //如果全选选中。
            Iterator<WeiBo> iterator = weibos.iterator();
            while (iterator.hasNext()) {
              iterator.next().isSelect = isSelectAll;
            }
          }
          mAdapter.addAll(weibos);
          showNoResultViewIfNeeded();

          updateAddCount(getSelectCount());
        }

        @Override
        public void onRequestFailed(RequestObj requestObj) {
          KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), requestObj);
          showNoResultViewIfNeeded();
        }
      });
    }
    // Reads the current account's uid on each refresh, then resets paging so getNew starts again
    // from the first page.
    mZuopingWeiboList.uid = Session.getCurrentAccount().uid;
    mZuopingWeiboList.reset();
    mZuopingWeiboList.getNew();
  }

  private void updateAddCount(int selectCount ) {
    if (callback == null)
      return;
    callback.updateAddCount(selectCount,0);
  }

  private void updateBottomBtn(int selectCount) {
    updateAddCount(selectCount);
  }


  private void showNoResultViewIfNeeded() {
    // With no context the fragment is detached, so its views are left alone.
    if (getContext() == null) return;

    boolean empty = mAdapter.getAdapterItemCount() == 0;
    if (empty) {
      // INVISIBLE hides an empty list but keeps its space in the layout.
      rcv.setVisibility(View.INVISIBLE);
    } else {
      rcv.setVisibility(View.VISIBLE);
    }
    refreshLayout.finishRefresh();
    refreshLayout.finishLoadMore();
  }


  @Override
  public void changePage(int position) {
    updateAddCount(getSelectCount());
  }

  @Override
  public boolean onSelectAll() {
    // Toggles the rows. If every row was selected, all are cleared; otherwise all are selected. It
    // returns the new state, so an unselected list returns true and a fully selected one returns
    // false.
    boolean isSelectAll = isSelectAll();
    if (isSelectAll) {
      SongListUtil.unSelectAll(mAdapter.getList());
    } else {
      SongListUtil.selectAll(mAdapter.getList());
    }
    mAdapter.notifyDataSetChanged();
    updateBottomBtn(getSelectCount());
    return isSelectAll == false;
  }

  public boolean isSelectAll() {
    return SongListUtil.isAllSelected(mAdapter.getList());
  }

  @Override
  public int getSelectCount() {
    return SongListUtil.getSelectCount(mAdapter.getList());
  }

  @Override
  public List<WeiBo> getAdapterData() {
    return mAdapter.getList();
  }


}
