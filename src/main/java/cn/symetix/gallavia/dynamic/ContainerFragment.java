/*
 * Hosts one child fragment in R.id.fragmentContainer and swaps it according to account state. A
 * signed-in user whose refreshed account has a clubId gets MyFarmilyFragment2 for that club;
 * anonymous users and users without a club get FarmilyRoomFragment2. commitFragment runs when the
 * view is created, on resume while the static isfresh flag is set, on a JoinFamilyClubSucEvent,
 * and when the no-network overlay is tapped. preCommitFragClubId remembers the club last
 * committed, so a repeat for the same club does no replace. Refresh, analytics and visibility
 * calls are passed on to whichever of the two child types is present.
 */
package cn.symetix.gallavia.dynamic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.JoinFamilyClubSucEvent;
import cn.symetix.gallavia.interfaces.IScrollChangeState;
import cn.symetix.gallavia.room.farmily.FarmilyRoomFragment2;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragment2;
import cn.symetix.gallavia.room.livehall.BaseFragment;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContainerFragment extends BaseFragment {
    private static final String PARAMS_FROM_WHERE = "from_where";
    private static final String TAG = "ContainerFragment";
    private FrameLayout mContainer;
    private IScrollChangeState scrollChangeState;

    public Fragment getmFragment() {
        return mFragment;
    }

    private Fragment mFragment;
    /**
     * Club id of the committed MyFarmilyFragment2. It is null after a room-list commit or a failed
     * network check, which forces the next club commit to replace the child.
     */
    private String preCommitFragClubId;
    public FromWhere fromWhere;
    private View noResultView;

    /**
     * The scroll listener is kept only on this instance, not in the arguments bundle, so it is not
     * restored alongside fromWhere.
     */
    public static ContainerFragment newInstance(FromWhere fromWhere,IScrollChangeState mscrollChangeState) {
        ContainerFragment fragment = new ContainerFragment();
        fragment.setScrollChangeState(mscrollChangeState);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAMS_FROM_WHERE,fromWhere);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Static, so every instance shares one flag. onResume consumes it and resets it to false.
     */
    public  static  boolean isfresh;
    public void setScrollChangeState(IScrollChangeState scrollChangeState) {
        this.scrollChangeState = scrollChangeState;
    }

    private void commitFragment(){
        // The transaction is opened here, but for signed-in users it is committed only inside the
        // account callback. commitAllowingStateLoss lets that late commit proceed even after state
        // has been saved.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!Session.getCurrentAccount().isAnonymous()){
            final Account account = new Account();
            account.uid = Session.getCurrentAccount().uid;
            account.refresh();
            account.setListener(new SimpleRequestListener(){
                @Override
                public void onRequestFinished(RequestObj requestObj) {
                    super.onRequestFinished(requestObj);
                    // Failures are logged, and the finally block refreshes the network overlay
                    // even when a branch returns early.
                    try {
                        Account mAccount = (Account) requestObj;
                        if (!TextUtils.isEmpty(mAccount.clubId)){
                            // A null previous id or a different club creates a new fragment. The
                            // same club returns without a replace.
                            if(preCommitFragClubId == null || ! mAccount.clubId.equals(preCommitFragClubId)) {
                                mFragment = MyFarmilyFragment2.newInstance(false, mAccount.clubId, true);
                                preCommitFragClubId = mAccount.clubId;
                                ((MyFarmilyFragment2) mFragment).setScrollChangeState(scrollChangeState);
                            }else{
                                return;
                            }
                        }else{
                            // Without a club, the listener gets colorChange(true,-1) before the
                            // type check, so it fires even when the room list is already shown.
                            if (scrollChangeState!=null){
                                scrollChangeState.colorChange(true,-1);
                            }
                            if (mFragment instanceof FarmilyRoomFragment2){
                                return;
                            }
                            mFragment = FarmilyRoomFragment2.newInstance();
                            ((FarmilyRoomFragment2) mFragment).isShowHead = false;
                            preCommitFragClubId = null;
                        }
                        ULog.d(TAG, "替换fragment..."+mFragment.getClass().getSimpleName());
                        ft.replace(R.id.fragmentContainer, mFragment);
                        ft.commitAllowingStateLoss();
                    }catch (Exception e){
                        Log.e(TAG, "account callback failed", e);
                    }finally {
                        noNetTip();
                    }
                }
            });
        } else {
            // Anonymous users skip the account request and get the room list immediately.
            mFragment = FarmilyRoomFragment2.newInstance();
            ((FarmilyRoomFragment2) mFragment).isShowHead = false;
            ft.replace(R.id.fragmentContainer, mFragment);
            ft.commitAllowingStateLoss();
            preCommitFragClubId = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ULog.out("fragment create:" + getClass().getSimpleName());
        Bundle mBundle = getArguments();
        if (mBundle!=null){
            fromWhere = (FromWhere) mBundle.getSerializable(PARAMS_FROM_WHERE);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        mContainer = (FrameLayout) inflater.inflate(R.layout.fragment_container, null);
        noResultView = mContainer.findViewById(R.id.no_result_layout);
        // noNetTip runs here as well, because the signed-in path reaches its own noNetTip only
        // once the account request finishes.
        commitFragment();
        noNetTip();
        return mContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isfresh){
            commitFragment();
            isfresh = false;
        }

    }

    private void noNetTip(){
        if (!NetWorkUtil.isNetworkState(getActivity())){
            // Clearing the id means the retry below rebuilds the club fragment even if the club is
            // unchanged. noResultView is itself no_result_layout, so the lookup returns it and the
            // whole overlay takes the tap.
            preCommitFragClubId = null;
            noResultView.setVisibility(View.VISIBLE);
            noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitFragment();
                }
            });
            ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
            ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
        }else{
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshData() {
        // Only the two known child types receive the call; any other child, or none, is skipped.
        if (mFragment instanceof MyFarmilyFragment2){
            ((MyFarmilyFragment2)mFragment).refreshData();
        }else if (mFragment instanceof FarmilyRoomFragment2){
            ((FarmilyRoomFragment2)mFragment).refreshData();
        }
    }


    @Override
    public void startUmeng() {
        super.startUmeng();
        if (mFragment instanceof MyFarmilyFragment2){
            ((MyFarmilyFragment2)mFragment).startUmeng();
        }else if (mFragment instanceof FarmilyRoomFragment2){
            ((FarmilyRoomFragment2)mFragment).startUmeng();
        }
    }

    @Override
    public void endUmeng() {
        super.endUmeng();
        if (mFragment instanceof MyFarmilyFragment2){
            ((MyFarmilyFragment2)mFragment).endUmeng();
        }else if (mFragment instanceof FarmilyRoomFragment2){
            ((FarmilyRoomFragment2)mFragment).endUmeng();
        }
    }

    @Override
    public void startUmengEvent() {
        super.startUmengEvent();
        if (mFragment instanceof MyFarmilyFragment2){
            ((MyFarmilyFragment2)mFragment).startUmengEvent();
        }else if (mFragment instanceof FarmilyRoomFragment2){
            ((FarmilyRoomFragment2)mFragment).startUmengEvent();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ULog.out("testllt.Container.setUserVisibleHint:"+isVisibleToUser);
        // The child exists only after commitFragment has replaced it in, so a hint that arrives
        // earlier is not forwarded.
        if (mFragment!=null) {
            mFragment.setUserVisibleHint(isVisibleToUser);
        }

    }

    /**
     * Delivered on the main thread. Registration in onCreate and unregistration in onDestroy bound
     * when events can arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFragment(JoinFamilyClubSucEvent event){
        commitFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stored in the arguments by newInstance and read back in onCreate.
     */
    public enum FromWhere {
        Dynamic("dynamic")
        ;
        private String mKey;

        public String getmKey() {
            return mKey;
        }

        public void setmKey(String mKey) {
            this.mKey = mKey;
        }

        FromWhere(String mKey){
            this.mKey = mKey;
        }
    }

}
