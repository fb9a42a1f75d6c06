/*
 * Shows a fragment listing recommended families from a server request, with one button that either
 * opens the family-creation screen or opens the user's own family room. initData sends two
 * uncached requests, one for the user's club and one for the hot list. Both report to the shared
 * requestListen. Only the hot-list reply fills ClubHotListAdapter and decides whether the
 * empty-state view is shown. The pull-to-refresh gesture and refreshData re-run these requests,
 * and the analytics hooks mark page start, page end and events.
 */
package cn.symetix.gallavia.room.farmily;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.ClubHotRecomListObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

public class FarmilyRoomFragment2 extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
  private RecyclerView recycler_view;
  private SmartRefreshLayout refresh_layout;
  private View noResultView;
  private ViewGroup container;
  private Club mClub;
  private TextView farmily_gonggao_title;
  private ClubHotRecomListObj hotRecomListObj;

  private ClubHotListAdapter mAdapter;

  private String titleString = "热门家族";
  /**
   * Read only by initView, so it must be set before onCreateView runs to switch between the
   * back-button header and the placeholder view.
   */
  public boolean isShowHead=false;

  public static FarmilyRoomFragment2 newInstance() {
    return new FarmilyRoomFragment2();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.container = (ViewGroup) inflater.inflate(R.layout.fragment_family_dynamic_club_list, null);

    initView(this.container);
    initData();

    return this.container;
  }

  protected void initView(ViewGroup contentView) {
    if (isShowHead) {
      contentView.findViewById(R.id.head_layout_back).setVisibility(View.VISIBLE);
      contentView.findViewById(R.id.view_holder).setVisibility(View.GONE);
    } else {
      contentView.findViewById(R.id.head_layout_back).setVisibility(View.GONE);
      contentView.findViewById(R.id.view_holder).setVisibility(View.VISIBLE);
    }
    contentView.findViewById(R.id.farmily_creat_btn).setOnClickListener(this);
    contentView.findViewById(R.id.family_refresh).setOnClickListener(this);
    ((TextView) contentView.findViewById(R.id.title)).setText(R.string.family_square);
    farmily_gonggao_title = (TextView) contentView.findViewById(R.id.farmily_gonggao_title);
    farmily_gonggao_title.setText(titleString);


    recycler_view = (RecyclerView) contentView.findViewById(R.id.recycler_view);
    recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
    // An adapter that already holds items is kept when the view is rebuilt, so the old list shows
    // until new data arrives; an empty or absent adapter is replaced.
    if (mAdapter == null || mAdapter.getItemCount() == 0) {
      mAdapter = new ClubHotListAdapter(getActivity());
    }
    recycler_view.setAdapter(mAdapter);

    noResultView = contentView.findViewById(R.id.no_result_layout);

    refresh_layout = (SmartRefreshLayout) contentView.findViewById(R.id.refresh_layout);
    refresh_layout.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh(RefreshLayout refreshlayout) {
        initData();
      }
    });

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Replaces both request objects on each call, so mClub is always set once the view exists, and
   * onClick depends on that.
   */
  private void initData() {
    mClub = new Club(Club.ClubType.MyClub);
    mClub.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
    mClub.setListener(requestListen);
    mClub.getMyClub(true);

    hotRecomListObj = new ClubHotRecomListObj();
    hotRecomListObj.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
    hotRecomListObj.setListener(requestListen);
    hotRecomListObj.getClubHotRecommed();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.farmily_creat_btn:
        if (KShareUtil.processAnonymous(getActivity())) {
          return;
        }
        // hasClub reflects the last my-club reply; until it arrives, a tap takes the create path.
        if (!mClub.hasClub()) {
          // block repeated taps while the create screen opens
          v.setEnabled(false);
          // Re-enables the button after 2000 ms, so a second tap within two seconds does nothing.
          v.postDelayed(() -> v.setEnabled(true), 2000);
          CreateFarmilyRoomActivity.launch(getActivity());
        } else {
          if (mClub.mRoom != null) {
            LiveRoomShareObject.launch(getActivity(),mClub.mRoom);
          }
        }
        break;
      case R.id.family_refresh:
        // This button closes the host activity rather than reloading the list.
        getActivity().finish();
        break;
    }
  }

  /**
   * Shared by both requests, so each callback runs once per reply, and finishRefresh may be called
   * twice in one refresh.
   */
  private SimpleRequestListener requestListen = new SimpleRequestListener() {
    @Override public void onRequestFinished(RequestObj request) {
      refresh_layout.finishRefresh();
      // The title is replaced only when the club reply carries a non-empty recommended title, and
      // it is stored so a rebuilt view shows it again.
      if (mClub.mTuijianClubs!=null&&mClub.mTuijianClubs!=null&&!TextUtils.isEmpty(mClub.mTuijianClubs.mTitle)) {
        titleString=mClub.mTuijianClubs.mTitle;
        farmily_gonggao_title.setText(mClub.mTuijianClubs.mTitle);
      }
      // Only the hot-family reply updates the list and the empty state; the my-club reply stops
      // here.
      if (request.getAPIKey() == APIKey.APIKEY_FAMILY_HOT_FAMILY) {
        addItem();
        comRequestEnd();
      }
    }

    @Override public void onRequestFailed(RequestObj request) {
      comRequestEnd();
      KShareUtil.showToastJsonStatus(getActivity(), request);
      refresh_layout.finishRefresh();
    }

    @Override public void onRequestCancel(RequestObj request) {
      comRequestEnd();
      refresh_layout.finishRefresh();
    }
  };

  public void addItem() {
    // An empty hot list leaves the adapter unchanged, so earlier items stay on screen instead of
    // being cleared.
    if (hotRecomListObj != null && hotRecomListObj.clubList.size() > 0) {
      mAdapter.updata(hotRecomListObj.clubList);
    }
  }

  private void comRequestEnd() {
    updateNoResultView();
  }

  private void updateNoResultView() {
    // Anonymous users never see the empty state. Signed-in users see it only when the adapter has
    // zero items, so a failed first load shows it but a failed refresh after a success does not.
    if (!Session.getCurrentAccount().isAnonymous()) {
      if (mAdapter != null && mAdapter.getItemCount() == 0) {
        noResultView.setVisibility(View.VISIBLE);
      } else {
        if (noResultView != null) {
          noResultView.setVisibility(View.GONE);
        }
      }
    } else {
      if (noResultView != null) {
        noResultView.setVisibility(View.GONE);
      }
    }
  }

  @Override public void onPullDownToRefresh() {
    // Reloads only the user's club, not the hot list, unlike the swipe listener in initView, which
    // calls initData.
    mClub.getMyClub(true);
  }

  @Override public void onPullUpToRefresh() {

  }

  /**
   * Logs the same analytics event as startUmengEvent, then does the club-only reload.
   */
  @Override public void refreshData() {
    MobclickAgent.onEvent(getActivity(), "UIfamilyTuijianActivity");
    onPullDownToRefresh();
  }

  @Override public void startUmeng() {
    super.startUmeng();
    // Paired with onPageEnd in endUmeng under the same page name, so the two names must match for
    // the page time to be counted.
    MobclickAgent.onPageStart("推荐家族界面");
  }

  @Override public void endUmeng() {
    super.endUmeng();
    MobclickAgent.onPageEnd("推荐家族界面");
  }

  @Override public void startUmengEvent() {
    super.startUmengEvent();
    MobclickAgent.onEvent(getActivity(), "UIfamilyTuijianActivity");
  }
}
