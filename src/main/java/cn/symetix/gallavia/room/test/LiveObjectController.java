/*
 * Keeps one LiveObject per room slot in a fixed array indexed by LiveObjectIndex, and drives each
 * object's lifecycle, sizing and audio for the room screen. Adding a stream picks a video size, a
 * target view, a ClientID pair and an output quality based on which slots are filled and whether
 * full show is on. It then reuses or creates the slot's object, initializes it and asks the bound
 * view to re-layout; removing a stream or closing a recorder undoes this and gives a remaining
 * Primary back its single-view size. A shared paused flag, plus lianmai_mute from
 * LiveRoomShareObject, decides which slots get audio back. EventBus delivers TRTC and HC events on
 * the main thread, so the constructor registers the instance and destory must unregister it; the
 * view can be detached and rebound without losing the objects.
 */
package cn.symetix.gallavia.room.test;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.room.event.TRTCEvent;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;
import com.tencent.trtc.TRTCCloud;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveObjectController {
    private static final String TAG = "LiveObjectController";
    /**
     * Height of the non-full-show video size. The constructor sets 320 or 240 from the smart scale
     * type and keeps 320 for any other type.
     */
    private int mHeight	= 320;
    /**
     * Global audio pause, set by pauseAudio and cleared by resumeAudio. startLiveObject and the HC
     * audience branch read it, so objects started or restored while it is set stay silent.
     */
    private boolean paused	= false;
    /**
     * Screen width read at construction. It is halved when two streams share the screen side by
     * side.
     */
    protected int mControllerWidth = 0;
    private boolean isFullShow = false;
    /**
     * Always true in an HC room, whatever setFullShow stored. A true result picks 360x640 sizes
     * and the FULL_ qualities.
     */
    public boolean isFullShow(){
    	return RoomHCInfo.get().isHC() || isFullShow;
    }
    public void setFullShow(boolean f){
    	isFullShow = f;
    }
    /**
     * Each constant's index equals its declaration position (0 to 4) and is used directly as a
     * position in mLiveObjects. A new constant needs an index below values().length or Add will
     * ignore it.
     */
    public enum LiveObjectIndex {
        Primary(0),
        Secondary(1),
        
        HostMic(2),
        
        GuestMic(3),
        
        OwnerMic(4);
        
        private int index = 0;
        LiveObjectIndex(int index) {
            this.index = index;
        }
        
        public int getIndex() {
            return index;
        }
        
        public boolean isHostOrVip() {
        	return this == HostMic || this == GuestMic || this == OwnerMic;
        }
    };

    /**
     * One entry per enum constant, and null means the slot is empty. removeAll stops objects
     * without clearing them, so a slot can hold a stopped object; the counting methods therefore
     * also check getmStat.
     */
    private LiveObject[] mLiveObjects = new LiveObject[LiveObjectIndex.values().length];
    private LiveObjectControallerView mLiveObjectControallerView;
    /**
     * Last type passed to resizeViewSize. bindView and CloseOrOpenVideo replay it onto the view.
     */
    private ViewSizeType mViewSizeType = ViewSizeType.None;
    private static final String TAG_STREAM = "";

    /**
     * The view may be null here. Registration with EventBus happens at once, so every instance
     * must later be released through destory or it keeps receiving TRTC and HC events. TypeOne and
     * TypeTwo give 320 and TypeThree gives 240.
     */
    public LiveObjectController(LiveObjectControallerView liveObjectControallerView) {
        super();
        mLiveObjectControallerView = liveObjectControallerView;
        mControllerWidth = UIUtil.getInstance().getmScreenWidth();
        
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeTwo:
            case TypeOne:
                mHeight = 320;
            	break;
            case TypeThree:
                mHeight = 240;
            	break;
            default:
            	break;
        }
        EventBus.getDefault().register(this);
    }
    
    /**
     * Builds a controller with no view. Objects created before bindView get a null context and
     * fragment.
     */
    public LiveObjectController() {
        this(null);
    }

    /**
     * Silently ignores a null object or an out-of-range index. It overwrites whatever is in the
     * slot without stopping it.
     */
    private void Add(LiveObjectIndex index, LiveObject obj) {
        if (index == null || obj == null || index.getIndex() >= LiveObjectIndex.values().length || index.getIndex() < 0) {
            return ;
        }
        mLiveObjects[index.getIndex()] = obj;
    }
    
    /**
     * Returns null for a null index as well as for an empty slot.
     */
    private LiveObject Get(LiveObjectIndex index) {
        if (index == null) {
            return null;
        }
        return mLiveObjects[index.getIndex()];
    }

    private void Del(LiveObjectIndex index) {
        if (index == null) {
            return ;
        }
        mLiveObjects[index.getIndex()] = null;
    }
    
    /**
     * The type is stored even when no view is attached, so bindView can apply it later.
     */
    protected void resizeViewSize(ViewSizeType type) {
        this.mViewSizeType = type;
        if(mLiveObjectControallerView != null)
            mLiveObjectControallerView.resizeViewSize(type);
    }
    
    /**
     * counts[0] is the video count and counts[1] the audio count. The height argument is passed as
     * 0 here, while bindView passes the view's real layout height.
     */
    public void resizeRoomViewLayout() {
        int[] counts = getVideoAndAudioMicNum();
        if (mLiveObjectControallerView != null)
            mLiveObjectControallerView.resizeRoomViewLayout(counts[0], counts[1], 0);
    }
    
    /**
     * Counts only non-null, non-stopped objects, and an object that is neither video nor audio is
     * counted in neither. Example: a running video Primary, a running audio Secondary and a
     * stopped HostMic give {1, 1}.
     */
    public int[] getVideoAndAudioMicNum() {
        int[] counts = new int[2];
        for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null && mLiveObjects[i].getmStat() != LiveObject.LiveObjectStat.Stop) {
                if (mLiveObjects[i].isVideo()) {
                    counts[0] ++;
                } else if (mLiveObjects[i].isAudio()) {
                    counts[1] ++;
                }
            }
        }
        return counts;
    }

    public boolean hasVideoObj() {
        for (int i=0; i < mLiveObjects.length; ++i) {
            if (mLiveObjects[i] != null && mLiveObjects[i].getmStat() != LiveObject.LiveObjectStat.Stop && mLiveObjects[i].isVideo()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True only when Primary is audio and the Secondary slot is empty. Primary's run state is not
     * checked.
     */
    public boolean isOnlyOneAudioObj() {
        LiveObject obj = Get(LiveObjectIndex.Primary);
        return obj != null && obj.isAudio() && !isLianMaiState();
    }
    
    /**
     * index must be non-null because of the log line. Start runs before the loop picture is
     * decided, and the picture is shown only with no live video and no Secondary. A set paused
     * flag mutes any slot; otherwise lianmai_mute mutes only the Secondary slot.
     */
    public void startLiveObject(LiveObjectIndex index) {
        ULog.d("luolei", "start liveobj: " + index.name());
        LiveObject obj = Get(index);
        if (obj != null){
        	obj.Start();
        	obj.showOrCancelLoopPic(new PicViewObj(isShowPicView()));
        	
        	if(paused)
        		obj.pauseAudio();
        	else {
        		if(index == LiveObjectIndex.Secondary ){
        			if(LiveRoomShareObject.getInstance().lianmai_mute)
        				obj.pauseAudio();
        		}
        	
        	}
        }
    }
    
    private boolean isShowPicView() {
        return !hasVideoObj() && !isLianMaiState();
    }

    /**
     * Same as the full overload with mute false.
     */
    public void addLiveObject(
    		LiveObjectIndex index, LiveObject.LiveObjectType type, Rtmp.RtmpUrls urls, LiveSongStudio.SongStudioMod mod, Song mSong, User user, Trtc trtc) {
    	addLiveObject(index, type, urls,  mod, mSong, user, trtc, false);
    }

    /**
     * Example, not full show, mHeight 320: adding Secondary while Primary is running makes both
     * sizes 160x320, neww half the width and count 2. Primary is resized first, then the new
     * object is initialized, both with the two-stream quality. Without a running Primary,
     * Secondary stays full width at 320xmHeight with count 1.
     */
    public void addLiveObject(
            LiveObjectIndex index, LiveObject.LiveObjectType type, Rtmp.RtmpUrls urls, LiveSongStudio.SongStudioMod mod, Song mSong, User user, Trtc trtc, boolean mute) {
    	VideoSize videoSize = new VideoSize(320, mHeight);
    	VideoSize videoSize2 = new VideoSize(320, mHeight);
    	if(isFullShow()){
    		videoSize = new VideoSize(360, 640);
    		videoSize2 = new VideoSize(360, 640);
    	}
    	FrameLayout frameLayout = getmPrimaryView();
    	// Defaults to (0,1). Secondary gets (2,3) only when Primary is a player or OBS record
    	// player; the mic slots get (4,5).
    	LiveObject.ClientID trtcID = new LiveObject.ClientID(0, 1);
    	int neww = UIUtil.getInstance().getmScreenWidth();
    	int count = 1;
    	if (index == LiveObjectIndex.Primary) {
    	    resizeViewSize(ViewSizeType.Primary);
    	} else if (index == LiveObjectIndex.Secondary) {
    	    frameLayout = getmSecondaryView();
    	    LiveObject obj = Get(LiveObjectIndex.Primary);
    	    if (obj != null && obj.isRunning()) {
    	    	videoSize = new VideoSize(160, mHeight);
    	    	videoSize2 = new VideoSize(160, mHeight);
    	    	// Full show keeps 360x640 even when split, although neww is still halved.
    	    	if(isFullShow()){
    	    		videoSize = new VideoSize(360, 640);
    	    		videoSize2 = new VideoSize(360, 640);
    	    	}
    	    	neww = mControllerWidth/2;
			resizeViewSize(ViewSizeType.All);
    	        count = 2;
    	        ULog.d("luolei", "updateVideoSize 003 1 start: " + videoSize);
    	        obj.UpdateSize(videoSize, neww, getLiveOutQuality(count), count);
    	    }
    	    if(obj!=null && (obj.isPlayer()||obj.isObsRecordPlayer())){    	    	
    	    	trtcID = new LiveObject.ClientID(2, 3);
    	    }
    	} else if (index == LiveObjectIndex.HostMic) {
    	    frameLayout = getmHostPicView();
    	    trtcID = new LiveObject.ClientID(4, 5);
    	} else if((index == LiveObjectIndex.GuestMic) || (index == LiveObjectIndex.OwnerMic)) {
    		trtcID = new LiveObject.ClientID(4, 5);
    		frameLayout = null;
    	}
    	
        LiveObject obj = Get(index);
		// An occupied slot's object is stopped and reused, then re-initialized below with the new
		// parameters. Only an empty slot gets a newly built object.
		if (obj != null) {
		    ULog.e("luolei", "addLiveObject, exist, stop: " + index.name());
		    obj.Stop();
		} else {
		    // The logged URL is the trtc stream id, otherwise urls.urlAudio, otherwise "NULL".
		    String urltmp = (null == trtc) ? "NULL" : trtc.streamid;
		    if(null == urltmp) urltmp = (null == urls) ? "NULL" : urls.urlAudio;
		    ULog.d("luolei", "addLiveObject: " + index.name() + ", url:" + urltmp);
		    if (mLiveObjectControallerView != null)
		        obj = new LiveObject(mLiveObjectControallerView.getmContext(), mLiveObjectControallerView.getFragment());
		    else
		        obj = new LiveObject(null, null);
		    Add(index, obj);
		}
		
		RelativeLayout rl = null;
		if (mLiveObjectControallerView != null) {
		    rl = mLiveObjectControallerView.getRoomVideoLayout();
		}
		// These setters run before InitObject, so the object already holds its fragment, full-show
		// flag, half flag and slot when it initializes.
		obj.setFag(mLiveObjectControallerView != null ? mLiveObjectControallerView.getFragment() : null);
		obj.setFullShow(isFullShow());
		obj.setHalf(count > 1 ? true : false);
		obj.setIndex(index);
		obj.InitObject(type, urls, videoSize2, frameLayout, rl, trtcID, mod, neww, mSong, user, getLiveOutQuality(count), trtc, mute);
		// Recorders get finish and interrupt listeners tagged with their slot, plus the view's
		// debug image.
		if (obj.isRecorder()) {
		    obj.setOnFinishListener(new OnRecorderFinishListener(index));
		    obj.setOnInterruptListener(new OnRecorderInterruptListener(index));
		    obj.setDebugImageView(getDebugImageView());
		}
    	
		// While any slot holds a recorder, the Primary, Secondary and HostMic objects get a 500
		// buffer time, including a recorder sitting in one of those slots. Removing Secondary
		// later resets Primary to -1.
		if (haveRecorder()) {
		    LiveObject priobj = Get(LiveObjectIndex.Primary);
		    if (priobj != null) {
		        priobj.setPlayBufferTime(500);
		    }
		    LiveObject secobj = Get(LiveObjectIndex.Secondary);
		    if (secobj != null) {
		        secobj.setPlayBufferTime(500);
		    }
		    
		    LiveObject hostobj = Get(LiveObjectIndex.HostMic);
		    if (hostobj != null) {
		        hostobj.setPlayBufferTime(500);
		    }
		}
		
		resizeRoomViewLayout();
    	
		onLiveObjectChanged();
    }
    
    /**
     * This and the next two getters return null while no view is bound.
     */
    public FrameLayout getmPrimaryView(){
    	if (mLiveObjectControallerView != null){
    		return mLiveObjectControallerView.getmPrimaryView();
    	}
		return null;
    }
    
    
    public FrameLayout getmSecondaryView(){
    	if (mLiveObjectControallerView != null){
    		return mLiveObjectControallerView.getmSecondaryView();
    	}
		return null;
    }
    
    public FrameLayout getmHostPicView(){
    	if (mLiveObjectControallerView != null){
    		return mLiveObjectControallerView.getmHostPicView();
    	}
		return null;
    }
    
    public void onLiveObjectChanged(){
    	if (mLiveObjectControallerView != null){
    		mLiveObjectControallerView.onLiveObjectChanged();
    	}
    }
    
    // obs 及类似混流的处理
    public void addLiveObjectObs(LiveObjectIndex index, LiveObject.LiveObjectType type, Rtmp.RtmpUrls urls, LiveSongStudio.SongStudioMod mod, Song mSong, User user) {
    	// Unlike addLiveObject, it ignores full show, and a split happens only when both the new
    	// type and the running Primary are video. GuestMic and OwnerMic keep the primary view and
    	// (0,1). It uses InitObject2 with no trtc and sets no buffer times, debug view or change
    	// notification.
    	VideoSize videoSize = new VideoSize(320, mHeight);
    	VideoSize videoSize2 = new VideoSize(320, mHeight);
    	FrameLayout frameLayout = getmPrimaryView();
    	LiveObject.ClientID trtcID = new LiveObject.ClientID(0, 1);
    	int neww = UIUtil.getInstance().getmScreenWidth();
    	int count = 1;
    	if (index == LiveObjectIndex.Primary) {
    	    resizeViewSize(ViewSizeType.Primary);
    	}
    	if (index == LiveObjectIndex.Secondary) {
    	    frameLayout = getmSecondaryView();
    	    LiveObject obj = Get(LiveObjectIndex.Primary);
    	    if (obj != null && obj.isRunning()) {
    	    	if(LiveObject.LiveObjectType.isVideo(type)){
    	    		if(obj.isVideo()){
    	    			videoSize = new VideoSize(160, mHeight);
    	    			videoSize2 = new VideoSize(160, mHeight);
    	    			neww = mControllerWidth/2;
    	    			count = 2;
    	    			
    					resizeViewSize(ViewSizeType.All);
    					obj.UpdateSize(videoSize, neww, getLiveOutQuality(count), 2);
    	    		}else{
    	    			// A video Secondary over a non-video Primary takes the whole width at
    	    			// 360x640 with the Secondary view type. count stays 1, so the object is
    	    			// not half and gets the one-stream quality.
    	    			videoSize2 = new VideoSize(360, 640);
    	    			neww = mControllerWidth;
    	    			resizeViewSize(ViewSizeType.Secondary);
    	    		}
    	    	}
    	    }
    	    
    	    if(obj!=null && (obj.isPlayer()||obj.isObsRecordPlayer())){    	    	
    	    	trtcID = new LiveObject.ClientID(2, 3);
    	    }
    	}
    	
    	if (index == LiveObjectIndex.HostMic) {
    	    frameLayout = getmHostPicView();
    	    trtcID = new LiveObject.ClientID(4, 5);
    	}
    	
    	
        LiveObject obj = Get(index);
		if (obj != null) {
		    ULog.e("luolei", "add exist liveobj, STOP: " + index.name());
		    obj.Stop();
		} else {
		    if (mLiveObjectControallerView != null)
		        obj = new LiveObject(mLiveObjectControallerView.getmContext(), mLiveObjectControallerView.getFragment());
		    else
		        obj = new LiveObject(null, null);
    	    Add(index, obj);
		}
		
		RelativeLayout rl = null;
		if (mLiveObjectControallerView != null) {
		    rl = mLiveObjectControallerView.getRoomVideoLayout();
		}
		obj.setFullShow(isFullShow());
		obj.setHalf(count > 1 ? true : false);
		obj.setIndex(index);
		obj.InitObject2(type, urls, videoSize2, frameLayout, rl, trtcID, mod, neww, mSong, user, getLiveOutQuality(count), null);
		if (obj.isRecorder()) {
		    obj.setOnFinishListener(new OnRecorderFinishListener(index));
		    obj.setOnInterruptListener(new OnRecorderInterruptListener(index));
		}
		
		resizeRoomViewLayout();
    }
    
    /**
     * Objects are stopped but left in their slots. Get and the find methods still return them, and
     * a later add reuses them.
     */
    public void removeAll() {
        for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] == null)
                continue;
            
            ULog.d("luolei", "removeAll");
            mLiveObjects[i].Stop();
        }
        
        resizeViewSize(ViewSizeType.None);
        resizeRoomViewLayout();
        onLiveObjectChanged();
    }
    
    /**
     * Unregisters from EventBus first, then destroys and clears every slot. It resets the layout
     * but does not call onLiveObjectChanged.
     */
    public void destory() {
    	EventBus.getDefault().unregister(this);
        for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] == null)
                continue;
            
            mLiveObjects[i].destory();
            mLiveObjects[i] = null;
        }
        
        resizeViewSize(ViewSizeType.None);
        resizeRoomViewLayout();
    }
    
    /**
     * view must be non-null. Each object is reattached to the frame for the slot stored in the
     * object itself (via setIndex), not its array position, and GuestMic and OwnerMic get a null
     * frame. The stored view size type and fresh counts are then replayed using the view's real
     * layout height.
     */
    public void bindView(LiveObjectControallerView view) {
        mLiveObjectControallerView = view;
        int audiocount = 0;
        int videocount = 0;
        for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null) {
                FrameLayout frameLayout = null;
                LiveObjectIndex index = mLiveObjects[i].getIndex();
                if (index == LiveObjectIndex.Primary) {
                	frameLayout = mLiveObjectControallerView.getmPrimaryView();
                } else if (index == LiveObjectIndex.Secondary) {
                	frameLayout = mLiveObjectControallerView.getmSecondaryView();
                } else if (index == LiveObjectIndex.HostMic) {
                	frameLayout = mLiveObjectControallerView.getmHostPicView();
                }
                mLiveObjects[i].bindView(view.getmContext(), frameLayout, view.getRoomVideoLayout());
            }
            if (mLiveObjects[i] != null && mLiveObjects[i].getmStat() != LiveObject.LiveObjectStat.Stop) {
                if (mLiveObjects[i].isVideo()) {
                    videocount ++;
                } else if (mLiveObjects[i].isAudio()) {
                    audiocount ++;
                }
            }
        }
        mLiveObjectControallerView.resizeViewSize(mViewSizeType);
        mLiveObjectControallerView.resizeRoomViewLayout(videocount, audiocount, view.getRoomVideoLayoutHight());
    }
    
    /**
     * Destroys the view and detaches every object while keeping them in their slots, so bindView
     * can reattach them.
     */
    public void unBindView() {
    	if (mLiveObjectControallerView != null) {
    		mLiveObjectControallerView.destory();
            mLiveObjectControallerView = null;
		}
    	
        for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null) {
                mLiveObjects[i].unBindView();
            }
        }
    }
    
    /**
     * Removes only the first slot, in enum order, whose user uid matches. A null user or null uid
     * does nothing.
     */
    public void removeLiveObject(User user) {
        if (user == null || user.mUid == null) {
            return;
        }
        
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
            LiveObject obj = Get(index);
            User objuser = (obj == null) ? null : obj.getUser();
            if (objuser != null && TextUtils.equals(objuser.mUid, user.mUid)) {
                removeLiveObject(index);
                return;
            }
        }
    }
    
    /**
     * Only the array entry moves; the object keeps whatever setIndex gave it. An object already at
     * newIndex is overwritten without being stopped, and equal indexes leave the array unchanged.
     */
    public void switchLiveObjectIndex(LiveObjectIndex oldIndex, LiveObjectIndex newIndex) {
        if (oldIndex == null || newIndex == null)
            return;
        
        LiveObject obj = mLiveObjects[oldIndex.getIndex()];
        
        mLiveObjects[oldIndex.getIndex()] = null;
        mLiveObjects[newIndex.getIndex()] = obj;
    }

    /**
     * The object is stopped before its slot is cleared. Removing Primary resets the view type to
     * None. Outside an HC room, removing Secondary returns a running Primary to full width at
     * 320xmHeight (360x640 in full show) with the one-stream quality and buffer time -1. In an HC
     * room nothing is resized.
     */
    public void removeLiveObject(LiveObjectIndex index) {
        LiveObject obj = Get(index);

        if (obj == null) {
            return ;
        }
        ULog.d(TAG, "removeLiveObject");
        obj.Stop();
        Del(index);
        
        ULog.d(TAG, "removeLiveObject index: " + index + "; obj: " + obj);
        switch (index) {
            case Primary: {
                	resizeViewSize(ViewSizeType.None);
                break;
            }
            case Secondary:
            	if(!RoomHCInfo.get().isHC()){
                    LiveObject obj1 = Get(LiveObjectIndex.Primary);
                    resizeViewSize(ViewSizeType.Primary);

                    if (obj1 != null && obj1.isRunning()) {
                        ULog.d(TAG, "updateVideoSize 003 3 start: 320 x " + mHeight);
                        if(isFullShow())
                        	obj1.UpdateSize(new VideoSize(360, 640), mControllerWidth, getLiveOutQuality(1), 1);
                        else
                        	obj1.UpdateSize(new VideoSize(320, mHeight), mControllerWidth, getLiveOutQuality(1), 1);
                        
                        obj1.setPlayBufferTime(-1);
                    }
            	}
                break;
            default:
            	break;
        }
        resizeRoomViewLayout();
        
        onLiveObjectChanged();
    }
    
    /**
     * supportLevel is 1 for High, Mid and Super devices and 0 otherwise. In full show, a
     * VideoParam rate above 200000 yields a custom quality of rate minus 200000; for example,
     * 1,200,000 gives 1,000,000. Otherwise LOW resolution is used for more than one stream and
     * HIGH resolution for one, with quality picked by supportLevel.
     */
    private BaseLiveRecorder.LiveOutQuality getLiveOutQuality(int liveNum){
        int supportLevel = 0;
        switch (SystemDevice.getMachineVideoLever()) {
			case High:
			case Mid:
			case Super:
				supportLevel = 1;
				break;
			default:
				break;
		}
    	if(isFullShow()){
    		VideoParam vp = VideoUtils.getVideoParam(liveNum == 1);
    		if(vp != null){
    			int rate = vp.getBaudrate();
    			int hreb = rate - 200*1000;
    			if(rate>200*1000)
    				return new BaseLiveRecorder.LiveOutQuality(hreb,supportLevel);
    		}
    		if(liveNum > 1){
    			if(supportLevel==0)
    				return BaseLiveRecorder.FULL_LOWR_LOWQ;
	    		else
	    			return BaseLiveRecorder.FULL_LOWR_HIGHQ;
    		}
    		if(supportLevel==0)
    			return BaseLiveRecorder.FULL_HIGHR_LOWQ;
    		else
    			return BaseLiveRecorder.FULL_HIGHR_HIGHQ;
    	}
    	if(liveNum > 1){
    		if(supportLevel==0)
    			return BaseLiveRecorder.LOWR_LOWQ;
    		else
    			return BaseLiveRecorder.LOWR_HIGHQ;
    	}
		if(supportLevel==0)
			return BaseLiveRecorder.HIGHR_LOWQ;
		else
			return BaseLiveRecorder.HIGHR_HIGHQ;
    }

    /**
     * Stops the first recorder found in enum order, clears its slot and re-sizes like
     * removeLiveObject, but does so even in an HC room. It returns (index, object). With no
     * recorder, first is null and second holds whatever the OwnerMic slot has, which may be
     * non-null.
     */
    public Pair<LiveObjectIndex, LiveObject> closeRecorder() {
        LiveObjectIndex index1 = null;
        LiveObject obj2 = null;
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
        	obj2 = Get(index);
            if (obj2 != null && obj2.isRecorder()) {
                ULog.d("luolei", "closeRecorder " + index.name());
                obj2.Stop();
                index1 = index;
                break;
            }
        }
        
        if (index1 != null) {
            Del(index1);
            switch (index1) {
                case Primary: {
                    	resizeViewSize(ViewSizeType.None);
                    break;
                }
                case Secondary:
                    LiveObject obj1 = Get(LiveObjectIndex.Primary);

                    if (obj1 != null && obj1.isRunning()) {
                    	ULog.d("luolei", "updateVideoSize 003 2 start: 320 x " + mHeight);
                    	if(isFullShow())
                    		obj1.UpdateSize(new VideoSize(360, 640), mControllerWidth, getLiveOutQuality(1), 1);
                    	else
                    		obj1.UpdateSize(new VideoSize(320, mHeight), mControllerWidth, getLiveOutQuality(1), 1);
                		obj1.setPlayBufferTime(-1);
                	}
                    resizeViewSize(ViewSizeType.Primary);
                    break;
                default:
                	break;
            }
        }
        
        resizeRoomViewLayout();
        onLiveObjectChanged();
		return new Pair<LiveObjectController.LiveObjectIndex, LiveObject>(index1, obj2);
    }
    
    /**
     * Finds the first recorder in enum order; findRecorder below returns the object instead of the
     * index.
     */
    public LiveObjectIndex findRecorderIndex() {
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
            LiveObject obj = Get(index);
            if (obj != null && obj.isRecorder()) {
                return index;
            }
        }
        
        return null;
    }
    
    /**
     * Needs both a uid match and a recorder. equals is called on the stored user's mUid.
     */
    public LiveObjectIndex findRecordIndex(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
            LiveObject obj = Get(index);
            if (obj != null && obj.getUser() != null && obj.getUser().mUid.equals(uid) && obj.isRecorder()) {
                return index;
            }
        }
        
        return null;
    }
    
    public LiveObjectIndex findUserIndex(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
            LiveObject obj = Get(index);
            if (obj != null && obj.getUser() != null && obj.getUser().mUid.equals(uid)) {
                return index;
            }
        }
        
        return null;
    }
    
    public LiveObject findRecorder() {
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
            LiveObject obj = Get(index);
            if (obj != null && obj.isRecorder()) {
                return obj;
            }
        }

        return null;
    }
    
    /**
     * True if any slot holds a video object, whatever its state, or if every slot is empty. False
     * when only non-video objects are present; for example, a single audio Primary gives false.
     */
    public boolean hasVideoOrNone() {
        boolean rc = false;
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
            LiveObject obj = Get(index);
            if (obj != null) {
                if (obj.isVideo()) {
                    return true;
                } else {
                    rc = true;
                }
            }
        }
        
        return rc ? false : true;
    }
    
    /**
     * Returns true at the first running object in enum order.
     */
    public boolean isLiving() {
        boolean rc = false;
        for (LiveObjectIndex index : LiveObjectIndex.values()) {
            LiveObject obj = Get(index);
            if (obj != null && obj.isRunning()) {
                return true;
            }
        }
        
        return rc;
    }

    /**
     * Sends the song to every recorder slot, whereas the no-argument overload reaches only the
     * first one.
     */
    public void changeSong(Song song) {
        for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null && mLiveObjects[i].isRecorder()) {
                mLiveObjects[i].ChangeBanzou(song);
            }
        }
    }
    
    /**
     * Swaps the accompaniment for FFMPEGWrapper's empty-sound file with an empty lyric path.
     */
    public void changeSong() {
        Song song = new Song();
        song.fileURL = FFMPEGWrapper.getEmptySound();
        song.lyric_path = "";
        LiveObject obj = findRecorder();
        if (obj == null) {
            return;
        }
        obj.ChangeBanzou(song);
    }
    
    /**
     * Plays the path on every recorder slot.
     */
    public void playThirdSound(String path) {
        for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null && mLiveObjects[i].isRecorder()) {
                mLiveObjects[i].playThirdSound(path);
            }
        }
    }
    
    /**
     * An open event needs a recorder that has a TRTCCloud and hands that cloud to every player. A
     * close event runs even when no recorder exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTRTCEvent(TRTCEvent event){
    	ULog.d(TAG, "onTRTCEvent: " + event);
    	LiveObject obj = findRecorder();
    	
    	ULog.d(TAG, "find record: " + obj);
    	if(event.isOpenPlayer()){
    		if(obj == null) return;
        	TRTCCloud t = obj.getTRTCCloud();
        	if(t==null) return;
    		startTRTC(t, event.getUid());
    	}else if(event.isClosePlayer()){
    		stopTRTC(null, event.getUid(), true);
    	}
    }
    
    /**
     * Forwards to every player slot; recorder slots are skipped.
     */
    public void startTRTC(TRTCCloud trtc, String uid){
    	for (int i = 0; i < mLiveObjects.length; i ++) {
    		// 给所有播放端设置
            if (mLiveObjects[i] != null && mLiveObjects[i].isPlayer()) {
            	mLiveObjects[i].startTRTC(trtc, uid);
            }
        }
    }
    
    public void stopTRTC(TRTCCloud trtc, String uid, boolean onlyMain){
    	for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null && mLiveObjects[i].isPlayer()) {
            	mLiveObjects[i].stopTRTC(trtc, uid, true);
            }
        }
    }
    
    /**
     * Connects every recorder slot; disConnectOtherRoom below reaches the same slots.
     */
    public void connectOtherRoom(String roomID, String userID){
    	for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null && mLiveObjects[i].isRecorder()) {
            	mLiveObjects[i].connectOtherRoom(roomID, userID);
            }
        }
    }
    
    public void disConnectOtherRoom(){
    	for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null && mLiveObjects[i].isRecorder()) {
            	mLiveObjects[i].disConnectOtherRoom();
            }
        }
    }
    
    public LiveObject getLiveObject(LiveObjectIndex index){
    	return Get(index);
    }
    
    public User getUser(LiveObjectIndex index){
    	LiveObject obj = Get(index);
    	if(obj!=null) return obj.getUser();
    	return null;
    }
    
    /**
     * withHost false skips only HostMic, while GuestMic and OwnerMic are still searched.
     */
    public LiveObject findByUid(String uid, boolean withHost){
    	if(TextUtils.isEmpty(uid)) return null;
    	for(LiveObjectIndex idx: LiveObjectIndex.values()){
    		if(!withHost && idx == LiveObjectIndex.HostMic)
    			continue;
    		LiveObject obj = Get(idx);
    		if(obj!=null && obj.getUser()!=null && obj.getUser().mUid.equals(uid)){
    			return obj;
    		}
    	}
    	return null;
    }
    
    public User findRecorderUser(){
    	for(LiveObjectIndex idx: LiveObjectIndex.values()){
    		LiveObject obj = Get(idx);
    		if(obj!=null && obj.isRecorder()){
    			return obj.getUser();
    		}
    	}
    	return null;
    }
    
    /**
     * Does nothing when the slot is empty.
     */
    public void setUser(LiveObjectIndex index, User user){
    	LiveObject obj = Get(index);
    	ULog.d("SocketRouter", "setUser index: " + index + "; user: " + user + "; obj: " + obj);
    	if(obj!=null) {
    		obj.setUser(user);
    	}
    }
    
    /**
     * Applies to every non-null slot, including stopped ones. An All view type is re-sent because
     * the split view depends on video, and the counts are then recomputed.
     */
    public void CloseOrOpenVideo(boolean close){
    	for (int i = 0; i < mLiveObjects.length; i ++) {
            if (mLiveObjects[i] != null) {
            	if(close)
            		mLiveObjects[i].CloseVideo();
            	else
            		mLiveObjects[i].OpenVideo();
            }
    	}
    	if(mViewSizeType == ViewSizeType.All)
    		resizeViewSize(mViewSizeType);
    	resizeRoomViewLayout();
    }
    
    public boolean haveRecorder(){
    	return (findRecorderIndex() != null);
    }

    /**
     * This and the other beauty, face and camera calls below act only on the first recorder and do
     * nothing without one.
     */
    public void ChangeFilter(FilterUtil.FilterClass mFilter) {
        LiveObject obj = findRecorder();
        if (obj != null) {
            obj.ChangeFilter(mFilter);
        }
    }
    
    public void switchCamera(){
    	LiveObject obj = findRecorder();
        if (obj != null) {
        	obj.switchCamera();
        }
    }

    
    public void ChangeBeautiful(int level){
    	LiveObject obj = findRecorder();
        if (obj != null) {
        	obj.ChangeBeautiful(level);
        }
    }
    public void ChangeDayan(int level){
    	LiveObject obj = findRecorder();
        if (obj != null) {
        	obj.ChangeDayan(level);
        }
    }
    public void ChangeShouLian(int target, int show, int nose){
    	LiveObject obj = findRecorder();
        if (obj != null) {
        	obj.ChangeShouLian(target, show, nose);
        }
    }
    public void ChangeFacePoint(LiveRecorderFaceU.FacePositionObject value){
        LiveObject obj = findRecorder();
        if (obj != null) {
            obj.ChangeFacePoint(value);
        }
    }
    public void ChangeFace(String facedPic){
    	LiveObject obj = findRecorder();
        if (obj != null) {
        	obj.ChangeFace(facedPic);
        }
    }
    
    
    public SongStudioInterface getSongStudio() {
        LiveObject obj = findRecorder();
        if (obj != null) {
            return obj.getSongStudio();
        }
        return null;
    }
    
    /**
     * Skipped when the recorder is a player or has no studio. Channel 1 is set from the stored
     * percentage volumes[0]; for example, 80 gives 0.8f, and the division by 100. keeps the
     * fraction.
     */
    public void setRecordOnOrOff(boolean on) {
        LiveObject obj = findRecorder();
        if (obj != null && !obj.isPlayer()) {
            SongStudioInterface si = obj.getSongStudio();
            if (si == null) {
                return;
            }
            if (on) {
                Integer[] volumes = SharedPreferencesUtil.getToningSetting(KShareApplication.getInstance(),true);
                ULog.d(TAG, "toningSetting: " + volumes[0]);
                si.setStudioVolume(1, (float)(volumes[0] / 100.));
            } else {
                si.setStudioVolume(1, 0.f);
                ULog.d("luolei", "setRecordOnOrOff: 0");
            }
        }
    }
    
    /**
     * Sets channel 0 from volumes[1] as a fraction. It has no player check.
     */
    public void setRecordSongOnOrOff(boolean on) {
        SongStudioInterface si = getSongStudio();
        if (si == null) {
            return;
        }
        if (on) {
            Integer[] volumes = SharedPreferencesUtil.getToningSetting(KShareApplication.getInstance(),true);
            si.setStudioVolume(0, (float)(volumes[1] / 100.));
        } else {
            si.setStudioVolume(0, 0.f);
        }
    }
    
    public ImageView getDebugImageView() {
        if (mLiveObjectControallerView != null) {
            return mLiveObjectControallerView.getDebugImageView();
        }
        
        return null;
    }

    public void switchType(boolean willOnline) {
        LiveObject obj = findRecorder();
        if (obj != null) {
            obj.switchType(willOnline);
        }        
    }
    
    public boolean isPaused(){
    	return paused;
    }
    
	/**
	 * Does nothing unless paused. An HC room hands off to onHCEvent(null). Otherwise every slot
	 * resumes, except that Secondary stays muted while lianmai_mute is set.
	 */
	public void resumeAudio() {
		if (!paused) {
			return;
		}
		paused = false;
		ULog.d("lz99_", " resume");
		// 如果是好唱，需要特殊处理
		if(RoomHCInfo.get().isHC()) {
			onHCEvent(null);
			return;
		}
		LiveObjectIndex[] list = LiveObjectIndex.values();
		for(LiveObjectIndex idx : list){
			LiveObject obj = getLiveObject(idx);
			if (obj != null) {
				if(idx == LiveObjectIndex.Secondary){
					if(!LiveRoomShareObject.getInstance().lianmai_mute)
						obj.resumeAudio();
				}else
					obj.resumeAudio();
			}
		}
	}

	/**
	 * Pauses every non-null slot; a second call does nothing until resumeAudio runs.
	 */
	public void pauseAudio() {
		if (paused)
			return;
		paused = true;
		ULog.d("lz99_", "pause");
		for (LiveObject livea : mLiveObjects) {
			if (livea != null) {
				livea.pauseAudio();
			}
		}
	}
	
	/**
	 * Removes and stops the Primary object rather than pausing it, so resumePreview has to rebuild
	 * it.
	 */
	public void pausePreview() {
		LiveObject obj = getLiveObject(LiveObjectIndex.Primary);
		if (obj != null) {
			ULog.d(TAG, " pausePreview");
			removeLiveObject(LiveObjectIndex.Primary);
		}
	}
	
	//控制预览中的switchType
	public void resumePreview(boolean willOnline) {
		// Rebuilds Primary as a muted VideoRecorder for the current account in Perform mode, with
		// no song and no trtc. switchType then acts on the first recorder found.
		ULog.d(TAG, " resumePreview");
		LiveObjectController.LiveObjectIndex index = LiveObjectIndex.Primary;
		LiveObject.LiveObjectType type = LiveObject.LiveObjectType.VideoRecorder;
		new Rtmp();
		Rtmp.RtmpUrls urls = new Rtmp.RtmpUrls();
		urls.uid = Session.getCurrentAccount().uid;
		User user = new User();
		user.mUid = Session.getCurrentAccount().uid;
		addLiveObject(index, type, urls, LiveSongStudio.SongStudioMod.Perform, null, user, null, true);
		switchType(willOnline);
	}
	
	// 控制好唱的声音
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHCEvent(HCEvent event){
		if(!RoomHCInfo.get().isHC())
			return;
		// Only switch_stream events in an HC room act here. A null event, which resumeAudio
		// passes, resumes every slot (a Secondary only without lianmai_mute, as resumeAudio does)
		// and then reapplies the HC muting below.
		if(event == null){
			for (LiveObjectIndex idx : LiveObjectIndex.values()) {
				LiveObject obj = getLiveObject(idx);
				if (obj != null && (idx != LiveObjectIndex.Secondary || !LiveRoomShareObject.getInstance().lianmai_mute)) {
					obj.resumeAudio();
				}
			}
		}else if(event.type!=HCEvent.EvtType.switch_stream)
			return;
		// With neither flag set, the device is treated as an audience member.
		boolean isLeft = RoomHCInfo.get().isLeft();
		boolean isRight = RoomHCInfo.get().isRight();
    	if(isLeft){
    		// 我是a，将b静音 
			LiveObject sObj = getLiveObject(LiveObjectIndex.Secondary);
			ULog.d("room_hc", "我是A，将B静音 " + ((sObj!=null) ? sObj.getUserName():"NULL"));
    		if(sObj!=null){
				sObj.pauseAudio();
				LiveObject pObj = getLiveObject(LiveObjectIndex.Primary);
				String streamid = RoomHCInfo.get().getRightUid();
				if(pObj!=null && streamid!=null){
					pObj.trtcMuteAudio(true, streamid);
				}
    		}else{
                LiveObject obj = Get(LiveObjectIndex.Primary);
                if(obj!=null){
                	obj.trtcMuteAudio(false, null);
                }
            }
    	}else if(isRight){
    		// 我是b，将a静音
			LiveObject pObj = getLiveObject(LiveObjectIndex.Primary);
			ULog.d("room_hc", "我是B，将A静音 " + ((pObj!=null) ? pObj.getUserName():"NULL"));
    		if(pObj!=null){
				pObj.setAudioVolum(0);
    		}
    	}else{
    		// 我是观众
    		LiveObject priObj= getLiveObject(LiveObjectIndex.Primary);
			LiveObject secObj = getLiveObject(LiveObjectIndex.Secondary);
			// If Secondary exists, the audience pauses Primary's audio but keeps its volume at
			// 100. Otherwise Primary resumes unless paused is set.
			if(priObj==null)// 如果主视图没有直播
				return;
			if(secObj!=null){
				ULog.d("room_hc", "我是观众，将A静音");
				// 首先将a静音
				priObj.pauseAudio();
				priObj.setAudioVolum(100);
			}else{
				ULog.d("room_hc", "我是观众，将A恢复， 全局静音: " + paused);
				if(!paused)
					priObj.resumeAudio();
				priObj.setAudioVolum(100);
			}
    	}
	}
	
	/**
	 * Depends only on whether the Secondary slot is filled, in any state.
	 */
	public boolean isLianMaiState(){
		return Get(LiveObjectIndex.Secondary) != null;
	}
	
	
	// 切换索引
	public void switchIndex(LiveObject obj, LiveObjectIndex index){
		// Clears the first entry holding this same reference, if any, then stores the object at
		// the target. Any object already there is overwritten without being stopped.
		if(obj==null || index == null) return;
		for(int i=0;i<mLiveObjects.length;i++){
			if(mLiveObjects[i]==obj){
				mLiveObjects[i] = null;
				break;
			}
		}
		mLiveObjects[index.getIndex()] = obj;
		return;
	}

    /**
     * Both listeners keep their slot and only log the callback.
     */
    private class OnRecorderFinishListener implements BaseSongStudio.OnFinishListener {
        private LiveObjectIndex mIndex = null;

        public OnRecorderFinishListener(LiveObjectIndex index) {
            mIndex = index;
        }

        @Override
        public void onFinished(BaseSongStudio studio) {
            ULog.d(TAG, "OnRecorderFinishListener");
        }
        
    };
    
    private class OnRecorderInterruptListener implements BaseSongStudio.OnInterruptListener {
        private LiveObjectIndex mIndex = null;

        public OnRecorderInterruptListener(LiveObjectIndex index) {
            mIndex = index;
        }

        @Override
        public void OnInterrupted(BaseSongStudio studio, AudioNode.InterruptAction action) {
            ULog.d(TAG, "OnInterrupted");
        }
        
    };
    
    /**
     * Primary is set for a lone Primary, Secondary for a video Secondary over a non-video Primary,
     * All for a split, and None when cleared.
     */
    enum ViewSizeType {
        Primary,
        Secondary,
        All,
        None
    }
    

    
}
