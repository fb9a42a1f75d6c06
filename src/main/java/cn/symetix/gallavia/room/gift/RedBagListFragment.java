/*
 * Shows a full-screen transparent dialog that pages through red bags, one child fragment per bag.
 * Callers use one of the static launch methods, which add the dialog to the activity's back stack
 * with either a ready list or arguments naming an id and a Where value. onCreateView binds views,
 * registers for bus events and attaches the pager adapter. getData then uses the supplied list or
 * fetches one from LiveApi, sorts it by btime and refreshes the adapter. The dialog closes on a
 * tap on the content view, on a type-1 RoomControlEvent or on any RedBagListDismissEvent.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.RedBagListDismissEvent;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.room.widget.RedBagViewContainer.Where;

import com.garretra.kshare.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

public class RedBagListFragment extends DialogFragment {

  private static final String PRO_TID = "tid";
  private static final String PRO_RID = "rid";
  private static final String PRO_UID = "uid";
  private static final String PRO_REDS = "reds";
  private static final String PRO_WHERE = "where";

  /**
   * Backs the pager adapter, and getCount treats null as zero pages. It may be set directly by
   * launch or read from arguments. getData may also replace it with an empty list that a fetch
   * later fills.
   */
  private List<RedBag> redBagList;

  ViewPager mPager;

  RedBagPagerAdapter mAdapter = null;

  private String mRid = null;
  private String mUid = null;
  private String mTid = null;
  /**
   * Chooses both the fetch endpoint in getData and the child fragment classes in the adapter; a
   * null value takes the non-player branch in both.
   */
  private Where where;

  /**
   * Sets the list on the instance instead of in arguments, and does nothing when the list is null
   * or empty. getArguments is null on this path, so getData never runs. The list is copied, so
   * later changes by the caller do not reach the pager.
   */
  public static void launch(Context context,List<RedBag> redBagList) {
    if (!(context instanceof FragmentActivity)) return;
    if(redBagList == null || redBagList.size() == 0)return;
    RedBagListFragment packetReplyFragment = new RedBagListFragment();
    packetReplyFragment.redBagList = new ArrayList<>(redBagList);
    FragmentActivity activity = (FragmentActivity) context;
    FragmentManager fm = activity.getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // commitAllowingStateLoss lets the transaction go through even after the activity has saved
    // its state. addToBackStack means a back press pops the dialog.
    ft.add(packetReplyFragment, "RedBagListFragment");
    ft.addToBackStack("RedBagListFragment");
    ft.commitAllowingStateLoss();
  }


  /**
   * The tid parameter is stored under the rid key, so onCreateView reads it into mRid and getData
   * uses it only on the non-player path. With an empty tid no arguments are set, and no fetch
   * happens.
   */
  public static void launch(Context activity, String tid,String uid, RedBagViewContainer.Where where) {
    if (!(activity instanceof FragmentActivity)) return;
    RedBagListFragment packetReplyFragment = new RedBagListFragment();
    if (!TextUtils.isEmpty(tid)) {
      Bundle bundle = new Bundle();
      bundle.putString(PRO_RID, tid);
      bundle.putString(PRO_UID, uid);
      bundle.putSerializable(PRO_WHERE, where);
      packetReplyFragment.setArguments(bundle);
    }
    FragmentActivity fa = (FragmentActivity) activity;
    FragmentManager fm = fa.getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(packetReplyFragment, "RedBagListFragment");
    ft.addToBackStack("RedBagListFragment");
    ft.commitAllowingStateLoss();
  }

  /**
   * Passes the list through arguments as a Serializable. When the list is non-empty, getData shows
   * it without a request; otherwise tid drives a fetch in the player case.
   */
  public static void launch(Context activity, String tid, ArrayList<RedBag> redBags, RedBagViewContainer.Where where) {
    if (!(activity instanceof FragmentActivity)) return;
    RedBagListFragment packetReplyFragment = new RedBagListFragment();
    Bundle bundle = new Bundle();
    bundle.putString(PRO_TID, tid);
    bundle.putSerializable(PRO_WHERE, where);
    bundle.putSerializable(PRO_REDS, redBags);
    packetReplyFragment.setArguments(bundle);
    FragmentActivity fa = (FragmentActivity) activity;
    FragmentManager fm = fa.getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(packetReplyFragment, "RedBagListFragment");
    ft.addToBackStack("RedBagListFragment");
    ft.commitAllowingStateLoss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applies the AlphaInOutFragment style to the dialog window that is created later.
    setStyle(DialogFragment.STYLE_NORMAL,R.style.AlphaInOutFragment);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in onCreateView, so each created view registers once. Once the
    // view is gone, the bus stops delivering dismiss events.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRoomControlEvent(RoomControlEvent event) {
    // Only type 1 closes the dialog. Like the handler below, it uses the state-loss variant.
    if (event.type==1){
      dismissAllowingStateLoss();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRedBagListDismissEvent(RedBagListDismissEvent event) {
    dismissAllowingStateLoss();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after the dialog exists. The window is stretched to fill the screen and given a
    // transparent background and pixel format, so only the inflated layout is visible.
    if(getDialog().getWindow() != null) {
      getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 设置透明背景
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      getDialog().getWindow().setFormat(PixelFormat.TRANSPARENT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, so the layout root's parameters are not applied; the window size
    // is set separately in onActivityCreated.
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_redbag_list, null);
    ButterKnife.bind(this,view);

    EventBus.getDefault().register(this);
    // The adapter uses the child fragment manager, so the per-bag fragments live and die with this
    // dialog. It is attached before arguments are read, so it starts with the count of whatever
    // redBagList already holds.
    mAdapter = new RedBagPagerAdapter(getChildFragmentManager());
    mPager.setAdapter(mAdapter);

    if(getArguments() != null){
      mRid = getArguments().getString(PRO_RID);
      mUid = getArguments().getString(PRO_UID);
      mTid = getArguments().getString(PRO_TID);
      // When the reds key was never put, this leaves redBagList null, which sends getData to a
      // fetch.
      redBagList = (List<RedBag>) getArguments().getSerializable(PRO_REDS);
      where = (Where) getArguments().getSerializable(PRO_WHERE);
      getData();
    }

    return view;
  }

  private void getData() {
    // Anonymous accounts get no data, so the pager keeps whatever count it started with.
    if (Session.getCurrentAccount().isAnonymous()) return;
    if(null != redBagList && redBagList.size()> 0){
      mAdapter.notifyDataSetChanged();
      return;
    }

    // A fresh empty list is installed before the request, so getCount returns zero while the
    // request is in flight. The callbacks fill this same list in place.
    redBagList = new ArrayList<>();
    if(where == Where.player) {
      if (TextUtils.isEmpty(mTid)) return;
      API.get(getActivity(), LiveApi.class).getPlayerRedBagList(mTid)
          .success(redBagListResp -> {
            // A null or empty response leaves the list empty and skips the refresh.
            if (redBagListResp.getResult() == null || redBagListResp.getResult().size() == 0) return;
            redBagList.clear();
            redBagList.addAll(redBagListResp.getResult());
            // Sorts ascending by btime, and a null entry compares equal to anything. For btime 300
            // against 100 the difference is 200, so the bag with 100 comes first.
            Collections.sort(redBagList, (lhs, rhs) -> {
              return (lhs == null || rhs == null) ? 0 : (int) (lhs.getBtime() - rhs.getBtime());
            });
            mAdapter.notifyDataSetChanged();
          });
    } else {
      if (TextUtils.isEmpty(mRid)) return;
      API.get(getActivity(), LiveApi.class).getRedBagList(where == Where.player ? mTid : mRid)
          .success(redBagListResp -> {
            if (redBagListResp.getResult() == null || redBagListResp.getResult().size() == 0) return;
            redBagList.clear();
            redBagList.addAll(redBagListResp.getResult());
            Collections.sort(redBagList, (lhs, rhs) -> {
              return (lhs == null || rhs == null) ? 0 : (int) (lhs.getBtime() - rhs.getBtime());
            });
            mAdapter.notifyDataSetChanged();
          });
    }

  }

  /**
   * Bound to the content view's click. The isAdded check stops a tap that arrives after the dialog
   * has left its activity from calling dismiss.
   */
  public void otherSpaceClick(){
    if (!isAdded()) {
      return;
    }
    dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    return super.onCreateDialog(savedInstanceState);
  }

  /**
   * Creates a fresh child fragment for each position on demand. FragmentStatePagerAdapter destroys
   * pages that scroll out of range and keeps their saved state.
   */
  private class RedBagPagerAdapter extends FragmentStatePagerAdapter {

    public RedBagPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      // Player bags get the player fragment types. Other bags also receive mRid and mUid through
      // setters after creation.
      if(where == Where.player) {
        if(redBagList.get(position).isCashRedBag()){
          fragment = CashPlayerRedBagItemFragment.newInstance(redBagList.get(position));
        } else {
          fragment = PlayerRedBagItemFragment.newInstance(redBagList.get(position));
        }
      } else {
        if(redBagList.get(position).isCashRedBag()){
          fragment = CashRedBagItemFragment.newInstance(redBagList.get(position));
        } else {
          fragment = RedBagItemFragment.newInstance(redBagList.get(position));
        }
        ((RedBagItemFragment)fragment).setmRid(mRid);
        ((RedBagItemFragment)fragment).setmUid(mUid);
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return null == redBagList ? 0 : redBagList.size();
    }
  }

}
