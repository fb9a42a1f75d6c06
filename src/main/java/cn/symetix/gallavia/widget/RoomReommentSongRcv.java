/*
 * A vertical RecyclerView that lists a room's songs and lets the user start singing one. loadDta
 * stores the room and callback and starts a mic-permission user-list refresh. After 100 ms it
 * requests the room's songs and swaps them into the adapter. A tapped song reaches onGoSong, which
 * can stop early at a phone check and otherwise calls onGoSong2. onGoSong2 writes singing prefs,
 * then either opens the singing screen or shows why the mic is refused, using the mUserList filled
 * by checkCanGetMic. Visibility changes are copied to an associated view.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IGoSong;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.sing.adapter.HotSongAdapter;
import cn.symetix.gallavia.sing.adapter.RoomRecommentSongAdapter;
import cn.symetix.gallavia.utils.AuthCheck;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRoomBanzouReqObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;

public class RoomReommentSongRcv extends RecyclerView implements IGoSong {
    private String TAG = RoomReommentSongRcv.class.getSimpleName();
    /**
     * Created in initData but attached to the list only after a request returns at least one song.
     */
    private HotSongAdapter adapter;
    /**
     * Set by checkCanGetMic, and onGoSong2 reads isAllowMic and forbidreason from it. It is null
     * until loadDta or checkCanGetMic has run.
     */
    private RoomUserList mUserList;
    private Room mRoom;
    private View associtedView;
    private ICallBack callBack;

    public RoomReommentSongRcv(Context context) {
        super(context);
        initData();
    }

    public RoomReommentSongRcv(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public RoomReommentSongRcv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }


    /**
     * The adapter gets this view as its IGoSong, so item taps come back to onGoSong.
     */
    private void initData() {

        adapter = new RoomRecommentSongAdapter(getContext(), this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        setLayoutManager(manager);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    public void setAssocitedView(View view) {
        associtedView = view;
    }


    /**
     * A null room returns before mRoom, the callback or the list are touched.
     */
    public void loadDta(boolean isLoadMore, final Room room, ICallBack callback) {

        if (room == null) return;
        mRoom = room;
        this.callBack = callback;
        checkCanGetMic(room.rid);

        // The song request is posted to run 100 ms later, after the mic-permission refresh has
        // already been started.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                final UserRoomBanzouReqObj reqObj = new UserRoomBanzouReqObj();
                reqObj.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        // Only errno -1000 counts as success here, and any other code leaves the
                        // list as it was.
                        if (obj.getErrno() != -1000) {
                            return;
                        }

                        // An empty result keeps the previous items. A non-empty one replaces them
                        // and sets the adapter on the list.
                        if (reqObj.getSongs().size() > 0) {
                            adapter.clearItem();
                            adapter.addItem(reqObj.getSongs());
                            setAdapter(adapter);
                        }

                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        super.onRequestFailed(obj);
                    }
                });
                reqObj.getUserRoomBanZhou(room.rid);
            }
        }, 100);


    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void notifyDataChanged() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void checkCanGetMic(String roomid) {
        mUserList = new RoomUserList(RoomUserList.UserListType.GetMics);
        mUserList.roomid = roomid;
        mUserList.refreshPage();
    }

    @Override
    public void onGoSong(Song song) {
        song.song_source = "fangjiantuijian";
        if (LiveRoomShareObject.getInstance().isNotMyRoom()) {
            // In someone else's room, a callback must be set, RoomUtils.isOnwerMic must be false
            // for the current user, and the phone check must return true. When all three hold,
            // this returns; otherwise the song goes on to onGoSong2.
            if (callBack != null && !RoomUtils.isOnwerMic(mRoom, Session.getCurrentAccount().uid) && AuthCheck.checkPhoneValidate((Activity) getContext(), callBack.getLiveConfig()))
                return;
            onGoSong2(song);
        } else {
            onGoSong2(song);
        }
    }

    public void onGoSong2(Song song) {
        // "is_paimai" is written before either branch, so it is saved even when the mic is
        // refused.
        PreferencesUtils.savePrefBooleanWriteable(getContext(), "is_paimai", true);
        // On the host mic the video pref is forced to false before singing.
        if (RoomUtils.isHostMic(LiveRoomShareObject.getRoomRef().getRoom(), Session.getCurrentAccount().uid)) {
            //                      如果是房主，独唱
            PreferencesUtils.savePrefBooleanWriteable(getContext(), "is_allow_video", false);
            CommonUtil.goSing(getContext(), song);
        } else {
            // isAllowMic holds whatever refreshPage had filled into mUserList by the time of the
            // tap.
            if (mUserList.isAllowMic) {
//                                      不是房主，判断房间设置是否可以视频，设置不能视频就独唱
                PreferencesUtils.savePrefBooleanWriteable(getContext(), "is_allow_video", LiveRoomShareObject.getInstance().getRoom().allowVideo == 1);
                CommonUtil.goSing(getContext(), song);
            } else {
                // When forbidreason is empty, the notallowmic string is shown instead.
                if (TextUtils.isEmpty(mUserList.forbidreason)) {
                    Toaster.showLongAtCenter(getContext(), getContext().getString(R.string.notallowmic));
                } else {
                    Toaster.showLongAtCenter(getContext(), mUserList.forbidreason);
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (associtedView != null) {
            associtedView.setVisibility(visibility);
        }
    }


    /**
     * Supplies the LiveConfig that onGoSong passes to the phone check.
     */
    public interface ICallBack {
        LiveConfig getLiveConfig();
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }
}
