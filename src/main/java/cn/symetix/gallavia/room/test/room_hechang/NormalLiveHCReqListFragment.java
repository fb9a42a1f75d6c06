/*
 * Fragment listing users waiting to join the chorus, reusing the room user-list screen. Its list
 * object makes no network call: each load clears and refills the adapter from RoomHCInfo's
 * waitting_users. Row buttons and the pop menu depend on role: the left-mic user can accept or
 * refuse a request with ConfirmChorusMessage, a user can cancel their own request with
 * CancelChorusMessage, and others see no button. A bottom button lets a signed-in user who is not
 * yet in the chorus ask to join through RoomHCController.req2dnMic. On destroy it drops the
 * controller's req_list_fag reference.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.PeopleRoomAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.fullshow.NormalLiveUserListFragment;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.widget.MMAlert;

import java.util.List;

// 仅展示主持人请求合唱的列表
public class NormalLiveHCReqListFragment extends NormalLiveUserListFragment {

    public static final String TAG = "room_hc";

    /**
     * Keeps the controller so the join button and menus can reach it.
     */
    public NormalLiveHCReqListFragment(SocketRouter router, Room room, RoomHCController controller) {
        super(null, router, room);
        this.hc_controller = controller;
    }

    /**
     * Own subtype lets refreshData tell this fragment's list apart from the parent's.
     */
    public abstract static class HCUserlist extends RoomUserList implements RequestObjParse {
        public HCUserlist(UserListType type) {
            super(type);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    final RoomHCController hc_controller;

    @Override
    protected void initData() {
        super.initData();
        // Both doAPI calls return null and the parse hooks are empty, so rows never come from the
        // server, only from getNextPage below.
        mUserList = new HCUserlist(RoomUserList.UserListType.GetMics) {

            @Override
            public String doAPI(APIKey key) {
                return null;
            }

            @Override
            public String doAPI(APIKey key, Object object) {
                return null;
            }

            @Override
            public void parseIn(APIKey key, List<KURL> urls, Object object) {

            }

            @Override
            public void parseOut(APIKey key, Object obj) {

            }

            @Override
            public void getNextPage() {
                // List and adapter are cleared before refilling, so repeated refreshes don't
                // duplicate users.
                this.clear();
                mUserAdapter.clearItem();
                mUserAdapter.addItem(RoomHCInfo.get().waitting_users);
            }
        };
        // Trigger the first load from the current waiting users.
        mUserList.refreshPage();
    }

    @Override
    protected void initView(ViewGroup container) {
        super.initView(container);
        // Hidden unless the case below applies.
        mBottomButton.setVisibility(View.INVISIBLE);
        RoomHCInfo hc_info = RoomHCInfo.get();
        // Anonymous users and non-chorus rooms never get the join button.
        if (hc_info.isHC() && !Session.getCurrentAccount().isAnonymous()) {
            final String uid = Session.getCurrentAccount().uid;
            // Only a user who is not left, not right, not already waiting and not on the host mic
            // may ask to join.
            if (!hc_info.isLeft(uid) && !hc_info.isRight(uid) && !hc_info.isWattingUser(uid)
                    && !LiveRoomShareObject.getInstance().iamHostMic()) {
                // 合唱模式
                mBottomButton.setVisibility(View.VISIBLE);
                mBottomButton.setText("加入合唱");
                mBottomButton.setOnClickListener((v)-> {
                    // 主动申请加入合唱
                    hc_controller.req2dnMic();
                });
            }
        }
    }

    /**
     * Left empty so the parent's per-row update is skipped.
     */
    @Override
    protected void updatePaiWei(PeopleRoomAdapter.ViewHolder holder, User user, int index) {

    }


    @Override
    protected View getView(View convertView, int position, View parent) {
        View mView = convertView;
        // With no convertView there is nothing to fill, so it is returned as is, null.
        if (mView == null) {
            return convertView;
        }
        // Reuses the parent's ViewHolder stored in the view tag.
        PeopleRoomAdapter.ViewHolder holder = (PeopleRoomAdapter.ViewHolder)convertView.getTag();
        final User user = (User)mUserAdapter.getItem(position);
        final boolean iamLeftMic = RoomHCInfo.get().isLeft();
        final boolean isMe = User.isMe(user);
        holder.container.setVisibility(View.GONE);
        holder.mUserStatus.setVisibility(View.GONE);
        holder.mLeftLayout.setVisibility(View.VISIBLE);
        holder.mTvPaiming.setVisibility(View.VISIBLE);
        // Rank is 1-based: position 0 shows "1".
        holder.mTvPaiming.setText((position+1) + "");
        holder.mSendMessage.setVisibility(View.GONE);
        holder.mConnectMic.setTag(user);
        holder.mConnectMic.setVisibility(View.VISIBLE);
        // Icon follows the chorus media type, audio or video.
        holder.icon_video2.setImageResource(RoomHCInfo.get().isAudio() ? R.drawable.icon_online_audio : R.drawable.icon_online_video);
        holder.icon_video2.setVisibility(View.VISIBLE);
        // 判断主持接收还是拒绝请求
        if ( iamLeftMic ) {
            holder.mConnectMic.setText(KShareApplication.getInstance().getString(R.string.agree));
        } else if (isMe) {
            holder.mConnectMic.setText(KShareApplication.getInstance().getString(R.string.cancel));
        } else {
            holder.mConnectMic.setVisibility(View.GONE);
        }
        if (holder.mConnectMic.getVisibility() == View.VISIBLE) {
            // Listener is attached only when the button shows.
            holder.mConnectMic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // User comes from the tag set while binding, so a recycled row acts on its
                    // current user.
                    final User curUser = (User)view.getTag();
                    if (curUser == null)
                        return;
                    // Role is read again at click time, since it may have changed after binding.
                    final boolean iamLeftMic = RoomHCInfo.get().isLeft();
                    final boolean isMe = User.isMe(user);
                    if (iamLeftMic) {
                        SocketMessage socket_msg = new ConfirmChorusMessage(curUser.mUid, ConfirmChorusMessage.op_accept).getSocketMessage();
                        mRouter.sendMessage(socket_msg, false);
                        // Close the list after answering.
                        KShareUtil.removeNow(NormalLiveHCReqListFragment.this, getFragmentManager());
                    } else {
                        // A non-left user can only reach here from their own row, so this cancels
                        // their own request.
                        SocketMessage socket_msg = new CancelChorusMessage().getSocketMessage();
                        mRouter.sendMessage(socket_msg, false);
                        KShareUtil.removeNow(NormalLiveHCReqListFragment.this, getFragmentManager());
                    }

                }
            });
        }
        return convertView;
    }

    @Override
    public void refreshData() {
        // Only reloads its own waiting list; the refresh spinner is stopped either way.
        if (mUserList != null && mUserList instanceof HCUserlist) {
            isPullDown = true;
            ((HCUserlist) mUserList).refreshPage();
        }
        mRefreshListView.onRefreshComplete();
    }

    @Override
    protected void setTitle() {
        mTitle.setText("合唱请求");
    }

    @Override
    public void updateMode() {
        super.updateMode();
        // The parent's bottom button is hidden after any mode update.
        mBottomButton.setVisibility(View.GONE);
    }

    private void handlePopMenu(final User user, int item) {
        // Menu actions apply only to the left-mic user.
        boolean iamLeftMic = RoomHCInfo.get().isLeft();
        if (!iamLeftMic) {
            return;
        }
        switch (item) {
            case 0:// 拒绝合唱
            case 1: {// 接受合唱
                // Item 0 sends refuse and 1 accept, matching the option order built in
                // showPopItemClickForMic.
                SocketMessage socket_msg = new ConfirmChorusMessage(user.mUid, item == 0 ? ConfirmChorusMessage.op_refuse : ConfirmChorusMessage.op_accept).getSocketMessage();
                mRouter.sendMessage(socket_msg, false);
                KShareUtil.removeNow(this);
                // Clear the controller's reference since the list is closed.
                hc_controller.req_list_fag = null;
                // 关闭窗口
            } break;
            case 2: // 查看用户信息
                // Item 2 only shows the user, with nothing sent.
                this.showUserDialog(user);
                break;
        }
    }

    @Override
    protected void showPopItemClickForMic(final User user, final int index) {
        // Outside chorus mode or with no user, fall back to the parent menu.
        if(user != null && RoomHCInfo.get().isHC()) {
            final boolean iamLeftMic = RoomHCInfo.get().isLeft();
            final boolean isMe = User.isMe(user);
            Context context = KShareApplication.getInstance();
            if ( iamLeftMic ) {
                // Order matters: indexes 0, 1 and 2 feed handlePopMenu's switch.
                final String[] opts = new String[]  { context.getString(R.string.refuse),
                        context.getString(R.string.agree),
                        context.getString(R.string.look_user_info)};
                Resources res = getResources();
                MMAlert.showAlertListView(getActivity(), res.getString(R.string.please_select), opts, null,  Boolean.valueOf(true), new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {
                        handlePopMenu(user, which);
                    }
                });
            } else {
                // Other users can only view the user.
                this.showUserDialog(user);
            }
        } else {
            super.showPopItemClickForMic(user, index);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any req_list_fag still visible and drops the reference so the controller does
        // not keep a destroyed list.
        if (hc_controller != null && hc_controller.req_list_fag != null) {
            if (hc_controller.req_list_fag.isVisible()) {
                KShareUtil.removeNow(hc_controller.req_list_fag);
            }
            hc_controller.req_list_fag = null;
        }
    }
}
