/*
 * Builds a room's extra-actions panel: a gift-record button, two ranking web pages and, in club
 * rooms, the farmily entry. The room arrives as a Serializable argument through newInstance, and
 * onResume then replaces it with the room held by LiveRoomShareObject. updateRoomView shows the
 * yanchangbang button only when that room has an open MATCH game. Clicks either go to the host
 * activity's live-room fragment or post a WebViewEvent with a ranking URL on the EventBus, and
 * several steps cast the host activity to ILiveRoomActivity.
 */
package cn.symetix.gallavia.room;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.utils.LiveGameUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;

import org.greenrobot.eventbus.EventBus;

public final class MoreFragment extends cn.symetix.gallavia.input.BaseFragment implements View.OnClickListener {
	private static final String EXTRA_ROOM = "mRoom";

	/**
	 * Placeholders set to GONE while their button shows and INVISIBLE while it is hidden, so an
	 * INVISIBLE placeholder still takes up the hidden button's space.
	 */
	private View room_invisible_btn1;
	private View room_invisible_btn2;
	
    private Room mRoom;
    private TextView notify_count_gift;
    private View roomRankButton;

	/**
	 * Fragment arguments are kept when the fragment is recreated, so the room comes back with it.
	 */
	public static MoreFragment newInstance(Room room) {
		MoreFragment f = new MoreFragment();
		
		Bundle b = new Bundle();
		b.putSerializable(EXTRA_ROOM, room);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null)
			mRoom = (Room) getArguments().getSerializable(EXTRA_ROOM);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_room_more, null);
		View farmilyButton = root.findViewById(R.id.room_farmily_btn);
		root.findViewById(R.id.room_gift_record_btn).setOnClickListener(this);
		roomRankButton = root.findViewById(R.id.room_yanchangbang_btn);
		roomRankButton.setOnClickListener(this);
		root.findViewById(R.id.room_fuhaobang_btn).setOnClickListener(this);
		room_invisible_btn1 = root.findViewById(R.id.room_invisible_btn1);
		room_invisible_btn2 = root.findViewById(R.id.room_invisible_btn2);
		// Only a club room shows the farmily button, and its clicks go straight to the host's
		// live-room fragment instead of this onClick.
		if(mRoom != null && mRoom.isClubRoom()) {
			farmilyButton.setVisibility(View.VISIBLE);
			if(getActivity() != null && getActivity() instanceof ILiveRoomActivity)
				farmilyButton.setOnClickListener(((ILiveRoomActivity) getActivity()).getSimpleLiveRoomFragment());
			
			room_invisible_btn1.setVisibility(View.GONE);
		} else {
			farmilyButton.setVisibility(View.GONE);
			room_invisible_btn1.setVisibility(View.INVISIBLE);
		}
		
		if(mRoom != null) {
			// The yanchangbang button shows only for a MATCH game whose dataMatch status is OPEN;
			// a missing game or dataMatch hides it.
			LiveGame liveGame = LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.MATCH);
			if(liveGame != null && liveGame.dataMatch != null && liveGame.dataMatch.status == LiveGame.Data.STATUS.OPEN) {
				roomRankButton.setVisibility(View.VISIBLE);
				roomRankButton.setOnClickListener(this);
				room_invisible_btn2.setVisibility(View.GONE);
			} else {
				roomRankButton.setVisibility(View.GONE);
				room_invisible_btn2.setVisibility(View.INVISIBLE);
			}
		} else {
			roomRankButton.setVisibility(View.GONE);
			room_invisible_btn2.setVisibility(View.INVISIBLE);
		}
		
		notify_count_gift = (TextView) root.findViewById(R.id.notify_count_gift);
		tipGiftNum();
		// Shows the club-apply count on the farmily badge; the cast requires the host to be an
		// ILiveRoomActivity.
		if(getActivity() != null)
			KShareUtil.setNumUpIcon(((ILiveRoomActivity) getActivity()).getClubUserApply(), (TextView) root.findViewById(R.id.notify_count_farmily));
		return root;
	}
	
	/**
	 * Repeats the MATCH check from onCreateView for a given room, and returns early while the view
	 * does not yet exist.
	 */
	public void updateRoomView(Room room) {
	    if(roomRankButton == null)
	        return;
	    if(room != null) {
            LiveGame game = LiveGameUtil.find(room.liveGames, LiveGameMessage.GameType.MATCH);
            
            if(game != null && game.dataMatch != null && game.dataMatch.status == LiveGame.Data.STATUS.OPEN) {
                roomRankButton.setVisibility(View.VISIBLE);
                room_invisible_btn2.setVisibility(View.GONE);
            } else {
                roomRankButton.setVisibility(View.GONE);
                room_invisible_btn2.setVisibility(View.INVISIBLE);
            }
        } else {
            roomRankButton.setVisibility(View.GONE);
            room_invisible_btn2.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The shared room replaces the argument room, so each resume reflects the current room.
		mRoom = LiveRoomShareObject.getInstance().getRoom();
		updateRoomView(mRoom);
	}
	
	/**
	 * Safe to call before the view exists; it returns until both notify_count_gift and the
	 * activity are present.
	 */
	public void tipGiftNum(){
		if(notify_count_gift == null || getActivity() == null)
			return;
		KShareUtil.setNumUpIcon(((ILiveRoomActivity) getActivity()).getGiftNum(), notify_count_gift);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.room_farmily_btn: {
			if(getActivity() != null)
				((ILiveRoomActivity) getActivity()).getSimpleLiveRoomFragment().onClick(v);
			break;
		}
		case R.id.room_gift_record_btn: {
			// The gift badge is reset to 0 before the record screen opens.
			KShareUtil.setNumUpIcon(0, notify_count_gift);
			if(getActivity() != null)
				((ILiveRoomActivity) getActivity()).getSimpleLiveRoomFragment().onClick(v);
			break;
		}
		case R.id.room_yanchangbang_btn: {
			// Anonymous users get a login prompt instead of the page.
			if(Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else if(mRoom != null) {
				String url = UrlConfig.urlForApiKey(APIKey.APIKey_Room_RoomRank);
				// rid joins with "&" when the base already has a "?" after its first character,
				// and with "?" otherwise, so a base "rank?x=1" with rid 7 gives "rank?x=1&rid=7"
				// and "rank" gives "rank?rid=7". uid is then always added with "&" because rid has
				// opened a query.
				if(url.indexOf("?") > 0)
					url = url + "&rid=" + mRoom.rid;
				else
					url = url + "?rid=" + mRoom.rid;
				if(!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
					url += "&uid=" + Session.getCurrentAccount().uid;
				}
				// Posted with code 2, while the fuhaobang page uses 1.
				EventBus.getDefault().post(new WebViewEvent(2, url));
			}
			break;
		}
		case R.id.room_fuhaobang_btn: {
			// Unlike the yanchangbang page, this page makes no login check, so anonymous users are
			// sent too.
			if(mRoom != null) {
				String url = UrlConfig.urlForApiKey(APIKey.APIKey_Room_RoomGift);
				if(url.indexOf("?") > 0)
					url = url + "&rid=" + mRoom.rid;
				else
					url = url + "?rid=" + mRoom.rid;
				if(!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
					url += "&uid=" + Session.getCurrentAccount().uid;
				}
				EventBus.getDefault().post(new WebViewEvent(1, url));
			}
			break;
		}
		}
	}
}
