/*
 * Lists room watchers so the user can invite one to the host seat or the guest seat, with the seat
 * chosen by the index given at construction. On creation it requests the uids already invited to
 * that seat. The response fills invited_uids and refreshes the adapter, which labels each row's
 * invite button from that set. Tapping an invite button sends an add-host or invite-guest request
 * through one lazily built UserRelationship. The fragment removes itself when that request
 * finishes, or at once if the user already holds the seat.
 */
package cn.symetix.gallavia.room.fullshow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.PeopleRoomAdapter;
import cn.symetix.gallavia.room.SimpleUserListFragment;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObjectController;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NormalLiveHostMicListFragment extends FullLiveUserListFragment {

	public static final String TAG = "room_hc";
	private UserRelationship mHostMicRelation;
	/**
	 * HostMic selects the host seat; onCreate and setTitle treat any other value as the guest
	 * seat, while onConnectMicClick sends a request only for HostMic or GuestMic.
	 */
	final LiveObjectController.LiveObjectIndex index;
	final FragmentManager nor_fag;
	final Fragment frag;
	/**
	 * Uids already invited to the selected seat, replaced by each invite-list response and read by
	 * getView to label rows.
	 */
	private Set<String> invited_uids = new HashSet<String>();

	public NormalLiveHostMicListFragment(Fragment param_frag, FragmentManager fag, SocketRouter router, Room room, LiveObjectController.LiveObjectIndex i) {
		super(router, room, SimpleUserListFragment.UserListType.Watcher_List, true, null);
		nor_fag = fag;
		index = i;
		frag = param_frag;
		// Keeps this instance, with the index given to the constructor, across configuration
		// changes. The manager and parent fragment are read when used, as they are recreated.
		setRetainInstance(true);
	}

	@Override
	protected void initView(ViewGroup view) {
		super.initView(view);
		// Hides the inherited bottom button for this list.
		mBottomButton.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MicInviteList miclist = new MicInviteList();
		// GuestMic requests the guest invite list; every other index, HostMic included, requests
		// the host list.
		miclist.doAPI(index == LiveObjectController.LiveObjectIndex.GuestMic ? APIKey.APIKEY_guest_mic_invitelist :APIKey.APIKEY_host_mic_invitelist);
	}
	
	private void handlePopMenu(final User user, final int pos) {
	}
	@Override
	public void onConnectMicClick(View view, final User user, int index) {
		if(user == null)
			return;
		// If the clicked user already holds the chosen seat, a toast is shown and the fragment
		// closes without sending a request.
		boolean mIsHostMic = this.index == LiveObjectController.LiveObjectIndex.HostMic ? true : false;
		if (mIsHostMic && mRoom.hostMicer != null && TextUtils.equals(user.mUid, mRoom.hostMicer.mUid)) {
			Toaster.showLongAtCenter(getActivity(), "对方已经成为主持人");
			KShareUtil.removeNow(this, getFragmentManager());
			return;
		}
		if (!mIsHostMic && mRoom.guestMicer != null && TextUtils.equals(user.mUid, mRoom.guestMicer.mUid)) {
			Toaster.showLongAtCenter(getActivity(), "对方已经成为嘉宾");
			KShareUtil.removeNow(this, getFragmentManager());
			return;
		}
		// The relationship and its listener are built on the first click and reused afterwards;
		// every finished request, whatever its key, closes this fragment, while a failure only
		// shows the error text and leaves the list open.
		if(mHostMicRelation == null) {
			mHostMicRelation = new UserRelationship();
			mHostMicRelation.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					super.onRequestFinished(obj);
					APIKey apikey = obj.getAPIKey();
					switch (apikey) {
					case APIKEY_invite_guest_mic:
					case APIKey_Add_HostMic:
					case APIKEY_INVITE_HOST_MIC:
						Toaster.showLongAtCenter(getActivity(), "邀请已发送");
						break;
					case APIKEY_delete_guest_mic:
					case APIKey_Del_HostMic:
						Toaster.showLongAtCenter(getActivity(), "删除操作成功");
						break;
						default:
							break;
					}
					KShareUtil.removeNow(NormalLiveHostMicListFragment.this, getFragmentManager());
				}

				@Override
				public void onRequestFailed(RequestObj obj) {
					super.onRequestFailed(obj);
					Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
				}
			});
		}
		// An index other than HostMic or GuestMic sends no request.
		if (this.index == LiveObjectController.LiveObjectIndex.HostMic) {
			mHostMicRelation.addHostMic(user.mUid, mRoom.rid);
		}
		else if (this.index == LiveObjectController.LiveObjectIndex.GuestMic) {
			mHostMicRelation.inviteGuestMic(user.mUid, mRoom);
		}
		
		// The parent flag is set as soon as a request is sent, before its result arrives, and also
		// when no request was sent.
		if(getParentFragment() instanceof FullShowLiveRoomFragment) {
			((FullShowLiveRoomFragment)getParentFragment()).host_from_invite = true;
		}
	}

	@Override
	public void onUserIconClick(User u, int index) {
	}

	@Override
	protected void createWatcherListAdapter() {
		mUserAdapter = new PeopleRoomAdapter(PeopleRoomAdapter.FromPage.UserList, getActivity(), false, mRoom, false) {

			@Override
			public void notifyDataSetChanged() {
				// Entries are dropped through filterUnOnLineManager before the base adapter
				// refreshes, and the fragment is told about the change afterwards.
				filterUnOnLineManager(mList);
				super.notifyDataSetChanged();
				NormalLiveHostMicListFragment.this.onDataChanged();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View render = super.getView(position, convertView, parent);
				User u = (User)getItem(position);
				ViewHolder holder = (ViewHolder)render.getTag();
				holder.mSendMessage.setVisibility(View.GONE);
					holder.mConnectMic.setVisibility(View.VISIBLE);
					// Rows whose uid is in the latest invite-list response show the invited label,
					// others the invite label; the adapter itself is the click listener for every
					// button, with the row position as the tag.
					boolean is_invited = invited_uids.contains(u.mUid);
					holder.mConnectMic.setText(is_invited ? R.string.songtype_invited : R.string.songtype_invite);
					holder.mConnectMic.setOnClickListener(this);
					holder.mConnectMic.setTag(position);
				return render;
			}
		};
		mUserAdapter.notShowGuibinTitleIcon = true;
		mUserAdapter.fag =  this;
	}
	
	private class MicInviteList extends RequestObj implements RequestObjParse {

		@Override
		public void parseIn(APIKey key, List<KURL> urls, Object param) {
			// Only the first URL gets the session token and room id as post parameters.
			KURL url = (KURL) urls.get(0);
			url.postParameter.put("sig", Session.getCurrentAccount().mToken);
			url.postParameter.put("rid", mRoom.rid);
		}

		@Override
		public void parseOut(APIKey key, Object result) {
			try {
				JSONObject json = new JSONObject(result.toString());
				JSONArray array = json.optJSONArray("result");
				// The response must hold a result array of uid strings; if it has none, the set is
				// still cleared, the exception from the missing array is swallowed, and the
				// adapter is not refreshed.
				invited_uids.clear();
				for (int i = 0; i < array.length(); i++) {
					invited_uids.add(array.getString(i));
				}
				mUserAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void setTitle() {
		if(mTitle != null)
			mTitle.setText(index == LiveObjectController.LiveObjectIndex.HostMic ? "邀请到主持席" : "邀请到嘉宾席");
	}
	
	@Override
	public void onUserProcessClick(User u, int index){}
}
