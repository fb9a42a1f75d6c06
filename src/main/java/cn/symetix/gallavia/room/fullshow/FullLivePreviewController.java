/*
 * Drives the overlay shown before a live room starts broadcasting. It inflates a layout into a
 * host ViewGroup, binds its views with ButterKnife, and lets the user edit the room title and
 * cover, switch between video and audio mode, pick a filter, open the face-change and beauty
 * panels, and start the live. Most actions are not carried out here but forwarded as EventMessage
 * view events on the default EventBus, or through the OnViewClick callback for live type and
 * start. show() must run before any other UI method, because it inflates and binds the view and
 * registers this object for ViewShowEvent and ImageEvent. dismiss() undoes that, and clean() also
 * drops the context and root. Beauty levels, the filter index and the cheek and jaw slider values
 * are kept in preferences across sessions.
 */
package cn.symetix.gallavia.room.fullshow;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.room.event.ImageEvent;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRecorderFaceU;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.ui.IChangeFaceView;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.CommonUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullLivePreviewController {
	private static final String TAG = "FullLivePreviewController";
	private OnViewClick mClick = null;
	/**
	 * Defaults to video mode; decides which toolbar buttons updateVoiceOrVideoStatus shows and
	 * what beginLive passes to the callback.
	 */
	private boolean isVideo = true;
	
	/**
	 * Prevents init from adding the inflated view to mRootView a second time; dismiss resets it so
	 * the next show adds a fresh view.
	 */
	private boolean hasAddView = false;
	
	boolean hasTextDrawable = true;
	private FragmentActivity mContext;
	private ViewGroup mRootView;


	private int mLastBeautiful = 0;
	/**
	 * Also acts as a "filter list already built" flag: initFilterView returns early while it is
	 * non-null, setButtomBtn does nothing while it is null, and dismiss clears it so a newly
	 * inflated view gets its list rebuilt.
	 */
	public LinearLayout scrollview_content_layout = null;
	private FaceClickListener mListener = null;
	/**
	 * Current levels for the three beauty tabs (indices into the level row, set by setNumBtn),
	 * plus cheek and jaw percentages from the advanced sliders; loaded from preferences in
	 * initOldFaceView.
	 */
	private int newfuNum = 0;
	private int dayanNum = 0;
	private int shoulianNum = 0;
	private int cheekNum = 0;
	private int jawNum = 0;

	private View buttom_btn_filter;
	private View buttom_btn_nenfu;
	private View buttom_btn_dayan;
	private View buttom_btn_shoulian;
	private View newfu0;
	private View newfu1;
	private View newfu2;
	private View newfu3;
	private View newfu4;
	private View newfu5;
	private View gaoji;
	private TextView tv_cheek_number;
	private TextView tv_jew_number;
	private SeekBar btn_seekbar_cheek;
	private SeekBar btn_seekbar_jew;

	/**
	 * The filter item currently highlighted; selectedFilterView uses it to clear the old
	 * highlight, and FilterViewOnClick ignores taps on it.
	 */
	private View selectedFilterView = null;
	/**
	 * Together with isChanging, throttles changeFilter so that a second change within 100 ms of
	 * the previous one is dropped.
	 */
	private long changeTime = 0;
	private boolean isChanging = false;
	
	/**
	 * Created lazily the first time the filter panel opens, then reused for the delayed scroll to
	 * the saved filter.
	 */
	private Handler mHandler;
	/**
	 * Only stores the flag; the mode buttons reflect it when show() runs updateVoiceOrVideoStatus.
	 */
	public void setVideo(boolean isVideo) {
		if(isVideo != this.isVideo) {
			this.isVideo = isVideo;
		}
	}
	
	public boolean isVideo() {
		return isVideo;
	}
	
	/**
	 * Stores references only; nothing is inflated or registered until show() is called.
	 */
	public FullLivePreviewController(FragmentActivity context, ViewGroup viewGroup) {
		mContext = context;
		mRootView = viewGroup;
	}
	
	public void show() {
		init();
	}
	
	private Unbinder unbinder;
	
	/**
	 * Unbinds the ButterKnife fields, stops EventBus delivery, then hides and drops the preview
	 * view so the next getView inflates a new one. removeAllViews clears every child of the root,
	 * not only the preview view.
	 */
	public void dismiss() {
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if(mPreviewView != null) {
			mPreviewView.setVisibility(View.GONE);
			mPreviewView = null;
			scrollview_content_layout = null;
		}
		if(mRootView != null) {
			mRootView.removeAllViews();
		}
		hasAddView = false;
	}
	
	public void setViewClick(OnViewClick click) {
		mClick = click;
	}
	
	/**
	 * Runs dismiss and then drops the context and root, so the controller should not be shown
	 * again after this.
	 */
	public void clean() {
		dismiss();
		mRootView = null;
		mContext = null;
	}
	
	public void destroy() {
		clean();
	}
	
	/**
	 * Order matters: getView must inflate and bind first, because the click listener and every
	 * later step read bound fields and mPreviewView.
	 */
	private void init() {
		if(mRootView != null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if(!hasAddView) {
				mRootView.addView(getView(), params);
				hasAddView = true;
			}
		}

		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Tapping the bare preview background closes any open panel, the title cursor and the
		// keyboard.
		mPreviewView.setOnClickListener(v -> {
            closeChildes();
        });
		
		// The beauty tab row and level sliders inside the filter panel are wired only when the new
		// face engine is on and the DouYin-style mode is off.
		if(VideoUtils.isUseNewFaceU() && !VideoUtils.isUserDouyin()) {
			initOldFaceView();
		}
		initViewChangeFace();
		updateVoiceOrVideoStatus();
		showRoomInfo();
	}

	/**
	 * Posts VideoEffectEvent with code 2 for other subscribers. It then hides the filter and
	 * face-change panels, ends title editing, restores the edit icon when the title has text, and
	 * hides the soft keyboard.
	 */
	private void closeChildes() {
		EventBus.getDefault().post(new VideoEffectEvent(2));
		record_horizontal_scrollview.setVisibility(View.GONE);
		if(changeFaceView != null && changeFaceView.getVisibility() == View.VISIBLE) {
			changeFaceView.setVisibility(View.GONE);
        }
        roomTitle.setCursorVisible(false);
        if (!TextUtils.isEmpty(roomTitle.getText())) {
        	showOrHideEditTitleIcon(true);
        }
        KShareUtil.hideSoftInputFromActivity(mContext);
	}
	
	/**
	 * A true flag shows the three bottom controls and false hides them; onViewShowEvent passes the
	 * inverse of the event's show flag.
	 */
	private void hideBtmButtons(boolean flag) {
		View lives[] = new View[3];
		lives[0] =  mPreviewView.findViewById(R.id.preview_video_btns_layout);
		lives[1] =  mPreviewView.findViewById(R.id.record_start_record_type);
		lives[2] =  mPreviewView.findViewById(R.id.begin_live_btn);
		for(View v : lives) {
			v.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}
	
	@BindView(R.id.btn_fullhappy_filter)			public View btnFilter;
	@BindView(R.id.info_layout)						public View infoLayout;
	@BindView(R.id.room_image)						public ImageView roomImage;
	@BindView(R.id.room_id)							public TextView roomId;
	@BindView(R.id.room_title)						public EditText roomTitle;
	@BindView(R.id.btn_camera_switch)				public View btnCameraSwitch;
	@BindView(R.id.record_horizontal_scrollview)	public View record_horizontal_scrollview;
	@BindView(R.id.record_btn_voice_video)			public ImageView record_btn_voice_video;
	@BindView(R.id.begin_live_btn)					public TextView beginLiveBtn;
	@BindView(R.id.preview_start_change_face)		public View btnChangeFace;
	@BindView(R.id.change_face_parent)				public ViewGroup changeFaceView;

	private View getView() {
		if(mPreviewView != null) {
			return mPreviewView;
		}
		mPreviewView = ViewGroup.inflate(mContext, R.layout.view_fulllive_preview_controller, null);
		unbinder = ButterKnife.bind(this, mPreviewView);
		return mPreviewView;
	}
	
	public View getPreviewView() {
		return mPreviewView;
	}
	
	private View mPreviewView;
	
	/**
	 * Picks the face-change view type from the DouYin setting and replaces any earlier child of
	 * the panel. Choosing a face forwards its id as a view event keyed by the panel's id.
	 */
	private void initViewChangeFace() {
		if(changeFaceView == null) {
			return;
		}
		IChangeFaceView view;
		if (VideoUtils.isUserDouyin()) {
			view = new ChangeFaceDouYinView(mContext);
		} else {
			view = new ChangeFaceView(mContext);
		}
		// Full width, height fitted to content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		changeFaceView.removeAllViews();
		changeFaceView.addView((View) view, params);
		view.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {
			
			@Override
			public void onFaceChange(String id) {
				SendViewEventMessage(R.id.change_face_parent, id);
			}

			@Override
			public void onItemClick(ChangeFaceList.Content.Result.Face.Zip item) {
			}
		});

		// mContext is declared as FragmentActivity, so this check fails only when it is null.
		if(mContext instanceof FragmentActivity) {
			view.setFragmentManager(mContext.getSupportFragmentManager());
		}
		view.isUseStarTop(false);
		view.init();
	}

	private void SendViewEventMessage(int id) {
		SendViewEventMessage(id, null);
	}

	/**
	 * Builds a ViewMessage holding the view id and an optional payload. It is posted only when the
	 * host activity implements ILiveRoomActivity; otherwise it is silently dropped.
	 */
	private void SendViewEventMessage(int id, Object object) {
		EventMessage mEventMessage = new EventMessage(EventMessage.EventMessageType.ViewMessage,
				id);
		mEventMessage.mObject = object;
		if(mContext instanceof ILiveRoomActivity) {
			EventBus.getDefault().post(mEventMessage);
		}
	}

	/**
	 * The edit pencil is the right-hand compound drawable of the title field; passing null for
	 * every side removes it.
	 */
	private void showOrHideEditTitleIcon(boolean isShow) {
		ULog.out(TAG, "show icon: " + isShow);
		if (isShow) {
            roomTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.icon_edit), null);
        } else {
			roomTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Does nothing unless the view has been added. The id label prefers the room's vanity number
	 * and falls back to rid, so an empty roomid_type_good_num shows rid. The cursor is placed at
	 * the end of the loaded title.
	 */
	private void showRoomInfo() {
		if (!hasAddView) {
			return;
		}
		Room room = LiveRoomShareObject.getInstance().getRoom();
		if (room != null) {
			roomId.setText(String.format("房间ID: %s", TextUtils.isEmpty(room.roomid_type_good_num) ? room.rid : room.roomid_type_good_num));
            roomTitle.setText(room.name);
            roomTitle.setSelection(roomTitle.getText().length());
            if (TextUtils.isEmpty(room.name)) {
            	roomTitle.setHint(R.string.room_title_hint);
				showOrHideEditTitleIcon(false);
			} else {
                roomTitle.setHint("");
				showOrHideEditTitleIcon(true);
			}
			roomTitle.setCursorVisible(false);
            roomTitle.addTextChangedListener(new TextWatcher() {

                @Override	
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // While the user is typing, the pencil is hidden. When the field is cleared, the
                // hint returns and the pencil is shown again.
                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null || s.length() == 0) {
                        showOrHideEditTitleIcon(true);
                        roomTitle.setHint(R.string.room_title_hint);
                    } else {
                        roomTitle.setHint("");
                        showOrHideEditTitleIcon(false);
                    }
                }
            });
			GlideApp.with(mContext).load(room.pic_mid).placeholder(R.drawable.default_my).into(roomImage);
		} else {
			// With no shared room, the whole info block is hidden.
			infoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false, and so blocks beginLive, when the title is empty or no room exists. It
	 * returns true as soon as a request is sent, without waiting for the reply. An unchanged name
	 * sends nothing. The shared Room's name is updated only on success, only for the same rid, and
	 * only while the activity is still alive.
	 */
	private boolean editRoomTitle(String value) {
		if (TextUtils.isEmpty(value)) {
            Toaster.showShortToast("请输入房间名");
			return false;
		}
		Room room = LiveRoomShareObject.getInstance().getRoom();
		if (room == null) {
			return false;
		}

		if (value.equals(room.name)) {
			return true;
		}

		final Room editRoom = new Room();
		editRoom.rid = room.rid;
		editRoom.name = value;
		editRoom.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFailed(RequestObj baseObject) {
				super.onRequestFailed(baseObject);
				if (mContext != null && !mContext.isFinishing()) {
					ToastUtils.show(mContext, ContextError.getErrorString(baseObject.getErrno(), baseObject.getErrObj()));
				}
			}

			@Override
			public void onRequestFinished(RequestObj baseObject) {
				super.onRequestFinished(baseObject);
				if (mContext != null && !mContext.isFinishing()) {
					Room room = LiveRoomShareObject.getInstance().getRoom();
					if (room != null && room.rid.equals(editRoom.rid)) {
						room.name = editRoom.name;
					}
				}
			}

		});
		editRoom.editRoomName();
		return true;
	}

	/**
	 * Expects the shared room to be present. It uploads the local file path as the new cover, and
	 * on success copies pic_mid and pic_small from the request object into the shared room when
	 * the rid still matches.
	 */
	private void editRoomImage(String value) {
		Room room = LiveRoomShareObject.getInstance().getRoom();
		final Room editRoom = new Room();
		editRoom.rid = room.rid;
		editRoom.uploadImg = value;
		editRoom.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFailed(RequestObj baseObject) {
				super.onRequestFailed(baseObject);
				if (mContext != null && !mContext.isFinishing()) {
					ToastUtils.show(mContext, ContextError.getErrorString(baseObject.getErrno(), baseObject.getErrObj()));
				}
			}

			@Override
			public void onRequestFinished(RequestObj baseObject) {
				super.onRequestFinished(baseObject);
				if (mContext != null && !mContext.isFinishing()) {
					Room room = LiveRoomShareObject.getInstance().getRoom();
					if (room != null && room.rid.equals(editRoom.rid)) {
						room.pic_mid = editRoom.pic_mid;
						room.pic_small = editRoom.pic_small;
					}
				}
			}

		});
		editRoom.editRoomImage();
	}
	
	/**
	 * Like most click handlers here, it first runs commonClickProcess, which drops rapid repeat
	 * clicks and closes open panels.
	 */
	@OnClick(R.id.btn_fullhappy_close)
	public void closeRoom() {
		if(!commonClickProcess()) {
			return;
		}
		SendViewEventMessage(R.id.room_close);
	}
	
	/**
	 * The title is saved before starting, so an empty title stops the start with a toast. The
	 * callback receives the current mode.
	 */
	@OnClick(R.id.begin_live_btn)
	public void beginLive() {
		if(!commonClickProcess()) {
			return;
		}
		if(!editRoomTitle(roomTitle.getText().toString().trim())) {
			return;
		}
		if(mClick != null) {
			mClick.startLive(isVideo);
		}
	}
	
	@OnClick(R.id.setting_btn)
	public void onRoomSetting() {
		if(!commonClickProcess()) {
			return;
		}
		EditRoomActivity.launch(mContext, LiveRoomShareObject.getInstance().getRoom());
	}

	@OnClick(R.id.room_share_btn)
	public void onRoomShare() {
		if(!commonClickProcess()) {
			return;
		}
		SendViewEventMessage(R.id.room_share_btn);
	}

	@OnClick(R.id.btn_camera_switch)
	public void onSwitchCamera() {
		if(!commonClickProcess()) {
			return;
		}
		SendViewEventMessage(R.id.btn_camera_switch);
	}

	/**
	 * Returns false when CommonUtils.isFastClick reports a rapid repeat; otherwise it closes child
	 * panels and returns true.
	 */
	private boolean commonClickProcess() {
		if(CommonUtils.isFastClick())
			return false;
		
		closeChildes();
		return true;
	}
	
	/**
	 * In DouYin video mode the panel is left to other subscribers via VideoEffectEvent(0).
	 * Otherwise the advanced view is reset, the list is built once, and the panel is toggled. On
	 * opening, the scroll waits 200 ms so the panel can lay out, then moves by 65 dp per item. For
	 * example, a saved filter_id of 3 scrolls 195 dp in pixels, and a negative id is clamped to 0.
	 */
	private void showOrDismissFilter() {
		if(LiveRoomShareObject.getInstance().isDouYinVideo()) {
			EventBus.getDefault().post(new VideoEffectEvent(0));
		} else {
			setGoneAdcancedSetting();
			initFilterView();
			if(record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
				record_horizontal_scrollview.setVisibility(View.GONE);
			} else {
				record_horizontal_scrollview.setVisibility(View.VISIBLE);
				// 延迟滚动到上次选择的滤镜位置
				if(mHandler == null) {
					mHandler = new Handler();
				}
				mHandler.postDelayed(() -> {

		            int id = PreferencesUtils.loadPrefInt(mContext, "filter_id", 1);
					if (id < 0) {
						id = 0;
					}
					HorizontalScrollView scrollView = (HorizontalScrollView) record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview);
					scrollView.smoothScrollTo(CommonUtil.dipToPixel(65) * id, 0);
				},200);
			}
		}
	}

	/**
	 * Skips commonClickProcess because closeChildes would hide the panel first, and the toggle
	 * would then always reopen it.
	 */
	@OnClick(R.id.btn_fullhappy_filter)
	public void onFilter() {
		if(CommonUtils.isFastClick())
			return;
		showOrDismissFilter();
	}
	
	/**
	 * Flips the face-change panel between GONE and VISIBLE.
	 */
	private void showOrDismissChangeFace() {
		if(changeFaceView.getVisibility() == View.GONE) {
			changeFaceView.setVisibility(View.VISIBLE);
		} else {
			changeFaceView.setVisibility(View.GONE);
		}
	}

	/**
	 * commonClickProcess hides the panel first when it is open, so a tap here always ends with the
	 * panel visible.
	 */
	@OnClick(R.id.preview_start_change_face)
	public void onChangeFace() {
		if(!commonClickProcess()) {
			return;
		}
		
		showOrDismissChangeFace();
	}

	/**
	 * The menu has a single entry; index 0 opens the system picture picker.
	 */
	@OnClick(R.id.room_image)
	public void onRoomImageClick() {
		String[] menu = { "相册" };

		MMAlert.showAlertListView(mContext, "", menu, null, true, index -> {
            if (0 == index) {
                CameraUtil.gotoSysPic(mContext);
            }

        });

	}

	/**
	 * Delivered on the main thread; the bottom buttons are hidden while the event's show flag is
	 * true.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onViewShowEvent(final ViewShowEvent e) {
		hideBtmButtons(!e.show);
	}

	/**
	 * Only type 1 events are handled: the file is decoded at a 100 dp size for the thumbnail, and
	 * the same path is uploaded as the room cover.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onImageEvent(ImageEvent event) {
		if (event.getType() == 1) {
			roomImage.setImageBitmap(ImageUtil.decodeFile(new File(event.getFileUrl()), DisplayUtils.dip2px(mContext, 100f)));
			editRoomImage(event.getFileUrl());
		}
	}

	/**
	 * The toggle is selected in audio mode (see updateVoiceOrVideoStatus), so a tap flips the
	 * mode: selected means switch to video, unselected means switch to audio. The new mode is
	 * reported to the callback, the buttons are refreshed, a preview_video or preview_audio event
	 * is sent, and the start label is updated.
	 */
	@OnClick(R.id.btn_video_camera)
	public void onLiveTypeClick() {
		if(!commonClickProcess()) {
			return;
		}
		closeChildes();
		if (record_btn_voice_video.isSelected()) {
			isVideo = true;
		} else {
			isVideo = false;
		}
		
		if(mClick != null) {
			mClick.onLiveTypeChanged(isVideo);
		}
		updateVoiceOrVideoStatus();
		SendViewEventMessage(isVideo ? R.id.preview_video : R.id.preview_audio);
		beginLiveBtn.setText(isVideo ? R.string.begin_live_video : R.string.begin_live_audio);
	}
	
	/**
	 * Enables in-place editing: the pencil is hidden, the cursor shown, focus requested and the
	 * soft keyboard opened.
	 */
	@OnClick(R.id.room_title)
	public void onRoomTitleClick() {
		showOrHideEditTitleIcon(false);
        roomTitle.setCursorVisible(true);
        roomTitle.setFocusable(true);
        roomTitle.setFocusableInTouchMode(true);
        roomTitle.requestFocus();
        KShareUtil.showSoftInputFromActivity(mContext);
	}
	
	/**
	 * The toggle's parent must have at least three children; child 0 and child 2 are the audio and
	 * video markers. Audio mode selects the toggle and child 0 and hides camera switch, face
	 * change and filter. Video mode does the opposite.
	 */
	private void updateVoiceOrVideoStatus() {
		if(!isVideo) {
			record_btn_voice_video.setSelected(true);
			((ViewGroup)(record_btn_voice_video.getParent())).getChildAt(0).setSelected(true);
			((ViewGroup)(record_btn_voice_video.getParent())).getChildAt(2).setSelected(false);
			btnCameraSwitch.setVisibility(View.GONE);
			btnChangeFace.setVisibility(View.GONE);
			btnFilter.setVisibility(View.GONE);
		} else {
			record_btn_voice_video.setSelected(false);
			((ViewGroup)(record_btn_voice_video.getParent())).getChildAt(0).setSelected(false);
			((ViewGroup)(record_btn_voice_video.getParent())).getChildAt(2).setSelected(true);
			btnCameraSwitch.setVisibility(View.VISIBLE);
			btnChangeFace.setVisibility(View.VISIBLE);
			btnFilter.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Reveals the tab row, grows the content area to 190 dp, and attaches one listener to every
	 * tab and level button. It loads stored levels, defaulting to 2 for the three tabs and 0 for
	 * cheek and jaw. The slider listeners are attached later in setVisiableAdvancedSetting, so
	 * setProgress here neither saves values nor sends events.
	 */
	private void initOldFaceView() {
		record_horizontal_scrollview.findViewById(R.id.room_video_setting_bottom_line).setVisibility(View.VISIBLE);
		record_horizontal_scrollview.findViewById(R.id.room_video_setting_bottom_layout).setVisibility(View.VISIBLE);
		View view = record_horizontal_scrollview.findViewById(R.id.layout_filter_content_layout);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) UIUtil.getInstance().dpTopx(190);
		view.setLayoutParams(params);
		mListener = new FaceClickListener();

		buttom_btn_filter = record_horizontal_scrollview.findViewById(R.id.buttom_btn_filter);
		buttom_btn_filter.setSelected(true);
		buttom_btn_nenfu = record_horizontal_scrollview.findViewById(R.id.buttom_btn_nenfu);
		buttom_btn_dayan = record_horizontal_scrollview.findViewById(R.id.buttom_btn_dayan);
		buttom_btn_shoulian = record_horizontal_scrollview.findViewById(R.id.buttom_btn_shoulian);

		buttom_btn_filter.setOnClickListener(mListener);
		buttom_btn_nenfu.setOnClickListener(mListener);
		buttom_btn_dayan.setOnClickListener(mListener);
		buttom_btn_shoulian.setOnClickListener(mListener);

		newfuNum = PreferencesUtils.loadPrefInt(mContext, "key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(mContext, "key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(mContext, "key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(mContext, "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(mContext, "key_jaw", 0);
		newfu0 = record_horizontal_scrollview.findViewById(R.id.newfu0);
		newfu0.setSelected(true);

		newfu0.setOnClickListener(mListener);
		newfu1 = record_horizontal_scrollview.findViewById(R.id.newfu1);
		newfu1.setOnClickListener(mListener);
		newfu2 = record_horizontal_scrollview.findViewById(R.id.newfu2);
		newfu2.setOnClickListener(mListener);
		newfu3 = record_horizontal_scrollview.findViewById(R.id.newfu3);
		newfu3.setOnClickListener(mListener);
		newfu4 = record_horizontal_scrollview.findViewById(R.id.newfu4);
		newfu4.setOnClickListener(mListener);
		newfu5 = record_horizontal_scrollview.findViewById(R.id.newfu5);
		newfu5.setOnClickListener(mListener);
		gaoji = record_horizontal_scrollview.findViewById(R.id.gaoji);
		gaoji.setOnClickListener(mListener);

		tv_cheek_number = (TextView) record_horizontal_scrollview.findViewById(R.id.tv_cheek_number);
		tv_cheek_number.setText(cheekNum + "%");
		tv_jew_number = (TextView) record_horizontal_scrollview.findViewById(R.id.tv_jew_number);
		tv_jew_number.setText(jawNum + "%");
		btn_seekbar_cheek = (SeekBar) record_horizontal_scrollview.findViewById(R.id.btn_seekbar_cheek);
		btn_seekbar_cheek.setProgress(cheekNum);
		btn_seekbar_jew = (SeekBar) record_horizontal_scrollview.findViewById(R.id.btn_seekbar_jew);
		btn_seekbar_jew.setProgress(jawNum);
	}
	
	/**
	 * Runs once per inflated view. Selecting the filter tab here happens after
	 * scrollview_content_layout is set, so setButtomBtn can proceed. The saved index (default 1)
	 * is only highlighted; no filter event is sent. Null entries are skipped but still advance the
	 * index, so for a list [A, null, B], B is child 1 while its list index is 2.
	 */
	private void initFilterView() {
		ULog.d(TAG,"initFilter View: " + scrollview_content_layout);
		if (scrollview_content_layout != null) {
			return;
		}
		ArrayList<FilterUtil.FilterClass> filterList = FilterUtil.getFilterList(mContext);
		scrollview_content_layout = (LinearLayout) record_horizontal_scrollview.findViewById(R.id.scrollview_content_layout);
		scrollview_content_layout.removeAllViews();
		View buttom_btn_filter = record_horizontal_scrollview.findViewById(R.id.buttom_btn_filter);
		setButtomBtn(buttom_btn_filter, 0);
		int filterId = PreferencesUtils.loadPrefInt(mContext, "filter_id", 1);
		for (int index = 0; index < filterList.size(); index++) {
			if (null == filterList.get(index))
				continue;
			View filterView = initFilterItemView(filterList.get(index), index);
			
			scrollview_content_layout.addView(filterView);
			// 滤镜的初始化, 初始化状态只用显示 ui 就好了，不用设定滤镜效果
			if (index == filterId) {
				
				selectedFilterView((RelativeLayout) filterView);
			}
			
		}

	}
	
	/**
	 * Does nothing until the filter list exists. With the new face engine, it resets the advanced
	 * view, shows the sixth level button and hides the advanced one. If the tab is not already
	 * selected, it makes it the only selected tab and applies type through setNumBtn. Re-tapping
	 * the selected tab changes nothing else.
	 */
	private void setButtomBtn(View view, int type) {
		if (scrollview_content_layout == null) {
			return;
		}
		if (VideoUtils.isUseNewFaceU()) {
			setGoneAdcancedSetting();
			gaoji.setVisibility(View.GONE);
			newfu5.setVisibility(View.VISIBLE);
			if (!view.isSelected()) {
				buttom_btn_filter.setSelected(false);
				buttom_btn_nenfu.setSelected(false);
				buttom_btn_dayan.setSelected(false);
				buttom_btn_shoulian.setSelected(false);
				gaoji.setSelected(false);
				view.setSelected(true);
				setNumBtn(type);
			}
		}
		ULog.d(TAG,"setButtomBtn");
	}
	
	/**
	 * With the filter tab selected, it shows the filter list instead of the level row. Otherwise
	 * it stores the level for the active tab, sends it as an event and saves it to preferences.
	 * The face-slim event also carries the current cheek and jaw values. Finally it highlights
	 * only the level-row child whose index equals type.
	 */
	private void setNumBtn(int type) {
		if (buttom_btn_filter.isSelected()) {
			((TextView) record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("滤镜");
			record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.VISIBLE);
			record_horizontal_scrollview.findViewById(R.id.newfu_scrollview).setVisibility(View.GONE);
			return;
		}
		record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.GONE);
		record_horizontal_scrollview.findViewById(R.id.newfu_scrollview).setVisibility(View.VISIBLE);
		if (buttom_btn_nenfu.isSelected()) {
			((TextView) record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("嫩肤");
			newfuNum = type;
			SendViewEventMessage(R.id.buttom_btn_nenfu, Integer.valueOf(type));
			PreferencesUtils.savePrefInt(mContext, "key_nenfu", type);
		} else if (buttom_btn_dayan.isSelected()) {
			((TextView) record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("大眼");
			dayanNum = type;
			SendViewEventMessage(R.id.buttom_btn_dayan, Integer.valueOf(type));
			PreferencesUtils.savePrefInt(mContext, "key_dayan", type);
		} else if (buttom_btn_shoulian.isSelected()) {
			((TextView) record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("瘦脸");
			shoulianNum = type;
			SendViewEventMessage(R.id.buttom_btn_shoulian, new LiveRecorderFaceU.ShouLianObject(type, cheekNum, jawNum));
			PreferencesUtils.savePrefInt(mContext, "key_shoulian", type);
		}
		LinearLayout newfu = (LinearLayout) record_horizontal_scrollview.findViewById(R.id.newfu_layout);
		for (int i = 0; i < newfu.getChildCount(); i++) {
			if (i == type) {
				newfu.getChildAt(i).setSelected(true);
			} else {
				newfu.getChildAt(i).setSelected(false);
			}
		}
	}
	
	/**
	 * Shows the normal top bar and hides the advanced cheek and jaw settings.
	 */
	private void setGoneAdcancedSetting() {
		record_horizontal_scrollview.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
		record_horizontal_scrollview.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
	}
	

	

	/**
	 * Tab clicks pass that tab's stored level, so selecting a tab re-applies and re-sends its last
	 * value. The face-slim tab then swaps the sixth level button for the advanced button, and the
	 * advanced button sends level 6 before opening the sliders.
	 */
	private class FaceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.buttom_btn_filter:
				setButtomBtn(view, 0);
				break;
			case R.id.buttom_btn_nenfu:
				setButtomBtn(view, newfuNum);
				break;
			case R.id.buttom_btn_dayan:
				setButtomBtn(view, dayanNum);
				break;
			case R.id.buttom_btn_shoulian:
				setButtomBtn(view, shoulianNum);
				newfu5.setVisibility(View.GONE);
				gaoji.setVisibility(View.VISIBLE);
				break;
			case R.id.newfu0:
				setNumBtn(0);
				break;
			case R.id.newfu1:
				setNumBtn(1);
				break;
			case R.id.newfu2:
				setNumBtn(2);
				break;
			case R.id.newfu3:
				setNumBtn(3);
				break;
			case R.id.newfu4:
				setNumBtn(4);
				break;
			case R.id.newfu5:
				setNumBtn(5);
				break;
			case R.id.gaoji:
				setNumBtn(6);
				setVisiableAdvancedSetting();
				break;
			case R.id.preview_layout_filter:
				record_horizontal_scrollview.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * filterId is the filter's list index, which the click handler uses to fetch the filter again.
	 * Each item gets 10 dp of right padding and a lock badge when the filter is locked.
	 */
	private View initFilterItemView(FilterUtil.FilterClass filter, final int filterId) {
		if (null == filter)
			return null;
		View itemView = View.inflate(mContext, R.layout.item_filter_view, null);
		TextView name = (TextView) itemView.findViewById(R.id.record_filter_name);
		ImageView icon = (ImageView) itemView.findViewById(R.id.record_filter_icon);
		icon.setBackgroundDrawable(null);
		name.setSelected(false);
		name.setText(filter.mName);
		icon.setImageResource(filter.mIcon);
		itemView.setOnClickListener(new FilterViewOnClick(filterId));
		itemView.setPadding(0, 0, CommonUtil.dipToPixel(10), 0);
		itemView.findViewById(R.id.record_filter_lock).setVisibility(filter.isLock ? View.VISIBLE : View.GONE);
		return itemView;
	}

	/**
	 * Locked filters of the four named types show a toast and change nothing. Taps on the selected
	 * item are ignored. The saved value is the child index, which the delayed scroll and
	 * initFilterView read back.
	 */
	private class FilterViewOnClick implements View.OnClickListener {
		int filterId = 0;

		public FilterViewOnClick(int filterId) {
			super();
			this.filterId = filterId;
		}

		@Override
		public void onClick(View v) {

			final FilterUtil.FilterClass filter = FilterUtil.getFilter(filterId, mContext);
			/* 处理锁定滤镜的限制 */
			//飞黛 甜美 滤镜
			if (filter.mFilter instanceof FeiDaiFilter || filter.mFilter instanceof TianMeiFilter) {
				if (filter.isLock) {
					ToastUtils.show(mContext, "您需要绑定手机号来解锁此滤镜");
					return;
				}
			}

			//月光 薇美 滤镜
			if ((filter.mFilter instanceof YueGuangFilter || filter.mFilter instanceof WeiMeiFilter)) {
				if (filter.isLock) {
					ToastUtils.show(mContext, "您需要分享歌曲到朋友圈来解锁此滤镜");
					return;
				}
			}

            if(v == selectedFilterView)
                return;

            changeFilter(filter, v);
            if (scrollview_content_layout.indexOfChild(v) >= 0) {
                PreferencesUtils.savePrefInt(mContext, "filter_id", scrollview_content_layout.indexOfChild(v));
            }

		}
	}
	
	/**
	 * Ignores views that lack the icon or name child; otherwise it moves the background and
	 * selected state from the previous item to this one.
	 */
	private void selectedFilterView(RelativeLayout v) {
		if (null == v || null == v.findViewById(R.id.record_filter_icon) || null == v.findViewById(R.id.record_filter_name)) {
			return;
		}

		if(selectedFilterView != null) {
			selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
			selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
		}
		selectedFilterView = v;
		selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(R.drawable.filter_selected_bg);
		selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
	}
	
	/**
	 * Example: taps at 1000 ms and 1080 ms give 80 ≤ 100, so the second is dropped. isChanging is
	 * cleared in the same call, so only the time window blocks later calls.
	 */
	private void changeFilter(final FilterUtil.FilterClass filter, View view) {
		if(view == null) {
			return;
		}
		if (isChanging || System.currentTimeMillis() - changeTime <= 100) {
			return;
		}
		
		isChanging = true;
		changeTime = System.currentTimeMillis();

		selectedFilterView((RelativeLayout) view);
		SendViewEventMessage(R.id.record_filter_layout, filter);
		isChanging = false;
	}

	/**
	 * Every progress change, including programmatic ones once this listener is attached, saves the
	 * value, updates the label and sends a cheek position event.
	 */
	private SeekBar.OnSeekBarChangeListener onBtnSeekBarChangeListener_cheek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			cheekNum = progress;
			PreferencesUtils.savePrefInt(mContext, "key_cheek", cheekNum);
			tv_cheek_number.setText(progress + "%");
			SendViewEventMessage(R.id.btn_seekbar_cheek, new LiveRecorderFaceU.FacePositionObject(ACFaceShapeFilter.FacePositionType.Cheek,cheekNum));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Swaps the top bar for the advanced panel, sets its back label to return via
	 * setGoneAdcancedSetting, and only now attaches the two slider listeners.
	 */
	private void setVisiableAdvancedSetting() {
		record_horizontal_scrollview.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
		record_horizontal_scrollview.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);
		TextView tv_advanced_break = (TextView) record_horizontal_scrollview.findViewById(R.id.tv_advanced_break);
		tv_advanced_break.setText("< 瘦脸");
		tv_advanced_break.setOnClickListener(view -> setGoneAdcancedSetting());

		btn_seekbar_cheek.setOnSeekBarChangeListener(onBtnSeekBarChangeListener_cheek);
		btn_seekbar_jew.setOnSeekBarChangeListener(onBtnSeekBarChangeListener_jew);

	}
	/**
	 * Mirrors the cheek listener for the jaw slider, using its own preference key and a Jaw
	 * position event.
	 */
	private SeekBar.OnSeekBarChangeListener onBtnSeekBarChangeListener_jew = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			jawNum = progress;
			PreferencesUtils.savePrefInt(mContext, "key_jaw", jawNum);
			tv_jew_number.setText(progress + "%");
			SendViewEventMessage(R.id.btn_seekbar_jew, new LiveRecorderFaceU.FacePositionObject(ACFaceShapeFilter.FacePositionType.Jaw,jawNum));

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Host callbacks: onLiveTypeChanged fires after each mode toggle, and startLive fires once the
	 * title has passed editRoomTitle.
	 */
	public interface OnViewClick {
		void onLiveTypeChanged(boolean isVideo);
		void startLive(boolean isVideo);
	}
	
}
