/*
 * Backs one page of the feed list: it draws a background for the bound item and hosts one child
 * fragment (player, room, user recommendation or web) inside jx2_container. enterRoom tears down
 * the previous fragment through useFinish, leaves the live room, then pushes a new fragment chosen
 * by item type, but only while this holder is the adapter's current one. doStop and doResume pass
 * lifecycle calls to that fragment, and doResume rebuilds it from mRoom when it is gone.
 * mBackground.tag caches the last loaded URL so an unchanged background is not loaded again.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.utils.GlideBlurTransformer;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.TagImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.MediaPlayerService;

public class PlayerViewHolder extends RecyclerView.ViewHolder implements IBasePVH {
	/**
	 * Shares the fragment's log tag, so holder and fragment logs appear together.
	 */
	public static final String TAG = JingXuan2Fragment.TAG;

	final JingXuan2Fragment jx2_frag;
	final MainHostActivity act;
	public final PlayerListAdapter adapter;
	final ViewGroup jx2_container;
	final TagImageView mBackground;
	/**
	 * The child fragment now in jx2_container; null after useFinish or when no fragment type
	 * matched.
	 */
	public IJX2BaseFragment the_fragment;
	/**
	 * The item last passed to enterRoom, kept so doResume can rebuild the fragment.
	 */
	JXItemBean mRoom;

	@Override public boolean isCurrent() {
		// A null adapter counts as not current.
		return adapter != null && adapter.mCurrentHolder == this;
	}

	public PlayerViewHolder(JingXuan2Fragment jx2_frag, View root, PlayerListAdapter adapter) {
		super(root);
		this.adapter = adapter;
		// The cast requires the hosting activity to be a MainHostActivity.
		this.act = (MainHostActivity) jx2_frag.getActivity();
		this.jx2_frag = jx2_frag;
		this.root = root;
		jx2_container = root.findViewById(R.id.jx2_container);
		mBackground = root.findViewById(R.id.iv_back);
	}

	/**
	 * A null topic hides the view and clears the tag. An empty first frame becomes "default",
	 * which shows the bundled background without setting the tag, so it is redrawn on every call.
	 */
	private void setBackGroundIfChanged(WeiBo topic) {
		if (mBackground == null) {
			return;
		}
		if (topic == null) {
			mBackground.tag = "";
			if (mBackground.getVisibility() == View.GONE) return;
			mBackground.setVisibility(View.GONE);
			return;
		}
		String url = topic.getFirstFrame();
		boolean hasFrame = !TextUtils.isEmpty(url);
		if (!hasFrame) url = "default";
		try {
			String tag = (String) mBackground.tag;
			if ("default".equals(url)) {
				mBackground.setVisibility(View.VISIBLE);
				mBackground.setImageResource(R.drawable.def_player_bg);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBackground.getLayoutParams();
				params.width = DisplayUtils.getDisplayWidth(act);
				// Square minus two pixels, e.g. 1080 wide gives 1078 tall.
				params.height = params.width - 2*1;
				mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else if (TextUtils.isEmpty(url)) {
				if (!"".equals(tag)) {
					mBackground.setVisibility(View.GONE);
					mBackground.tag = "";
				}
			} else {
				// Layout and load run only when the URL differs from the tagged one.
				if(!TextUtils.equals(tag, url)) {
					mBackground.setVisibility(View.VISIBLE);
					mBackground.setImageDrawable(null);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBackground.getLayoutParams();
					if (topic.getMediaType().isVideo() && hasFrame) {
						Pair<Integer,Integer> size = topic.getVideoSize();
						final int width = size == null ? -1 : size.first;
						final int height = size == null ? -1 : size.second;
						boolean is169 = Constants.is169(width, height);
						// A known non-16:9 video size is scaled to screen width: 720x960 on a
						// 1080-wide screen gives 960*1080/720 = 1440, minus 2 = 1438. An unknown
						// or 16:9 size fills the parent, cropped for 16:9 and fitted otherwise.
						if (width > 0 && height > 0 && !is169) {
							int dW = DisplayUtils.getDisplayWidth(act);
							int dH = (height*dW)/width;
							params.width = dW;
							params.height = dH - 2*1;
							mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
						} else {
							params.width = ViewGroup.LayoutParams.MATCH_PARENT;
							params.height = ViewGroup.LayoutParams.MATCH_PARENT;
							mBackground.setScaleType(is169 ? ImageView.ScaleType.CENTER_CROP: ImageView.ScaleType.FIT_CENTER);
						}
					} else {
						params.width = DisplayUtils.getDisplayWidth(act);
						params.height = params.width - 2*1;
						mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					mBackground.setLayoutParams(params);
					// A view target sets the drawable directly, and the placeholder shows while
					// loading.
					GlideApp.with(mBackground).load(url)
							.placeholder(R.drawable.bg_def_room)
							.into(new DrawableImageViewTarget(mBackground));
					// Recording the URL lets the next call with the same first frame skip the
					// reload.
					mBackground.tag = url;
				}
			}
		} catch (Exception e) {
			Log.e("_bfq_ -> ", "", e);
		}
	}

	@Override public boolean hasBackground() {
		return mBackground!=null && mBackground.getVisibility() == View.VISIBLE;
	}

	@Override public void clearBackground() {
		if (mBackground == null) {
			return;
		}
		mBackground.setVisibility(View.GONE);
		mBackground.setImageDrawable(null);
		// A null tag never equals a URL, so the next topic bind always reloads.
		mBackground.tag = null;
	}

	final View root;

	final static int anim_interval = 200;
	/**
	 * Request items clear the background, topics defer to the topic overload, and rooms show
	 * pic_mid blurred and cropped over the full parent.
	 */
	void setBackGroundIfChanged(JXItemBean jx) {
		if (mBackground == null || jx == null) {
			return;
		}
		if (mBackground.getVisibility() != View.VISIBLE) mBackground.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBackground.getLayoutParams();
		if (jx.type == JXItemBean.JXType.request) {
			clearBackground();
		} else if (jx.topic != null) {
			setBackGroundIfChanged(jx.topic);
			// Returns early so the tag the topic overload just set survives.
			return;
		} else if (jx.room != null) {
			if (!TextUtils.isEmpty(jx.room.pic_mid)) {
				String url = jx.room.pic_mid;
				GlideApp.with(act).load(url).centerCrop().apply(RequestOptions.bitmapTransform(new GlideBlurTransformer(act, 25, 8))).into(mBackground);
				mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				clearBackground();
			}
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		// Clearing the tag forces a later topic bind to reload even for the same URL.
		mBackground.tag = null;
	}

	@Override
	public boolean isFinished() {
		// Finished means either no item was entered or no fragment is hosted.
		return mRoom == null || the_fragment == null;
	}

	/**
	 * Room fragments are first removed from LiveRoomManager's UI listeners, then told to finish
	 * and removed from their manager at once.
	 */
	void useFinish(boolean forBindData) {
		if (the_fragment != null) {
			long t = System.currentTimeMillis();
			if (the_fragment instanceof JX2RoomFragment) {
				JX2RoomFragment roomFragment = (JX2RoomFragment) the_fragment;
				LiveRoomManager.get().removeUIListener(roomFragment);
			}
			the_fragment.doFinish();
			KShareUtil.removeNow((Fragment) the_fragment);
			the_fragment = null;
			ULog.d(TAG, "pvh finish: " + (System.currentTimeMillis() - t));
		}
		// The cached button lives in the container, so the reference is dropped before the views
		// go.
		btn_web_action = null;
		jx2_container.removeAllViews();
	}

	@Override
	public boolean tabSelected() {
		if (the_fragment == null) {
			return false;
		}
		FragmentActivity activity = ((Fragment)the_fragment).getActivity();
		// Returns false when the host activity is on a tab other than "main"; otherwise true only
		// if the home fragment's current position is the JX page.
		if (activity!=null&&activity instanceof MainHostActivity && !"main".equals(((MainHostActivity) activity).getCurrTab())) {
			return false;
		}
		return HomeTabsObj.getInstance().isJxPage(jx2_frag.home_frag.getCurPos());
	}


	@Override
	public IBaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Order matters: the old fragment and live room are shut down before a new fragment is built.
	 */
	void enterRoom(JXItemBean wb) {
		act.enableWorkspace(false);
		mRoom = wb;
		useFinish(false);
		LiveRoomManager.get().exitRoom();
		Runnable r = new Runnable() {
			@Override public void run() {
				// A holder that is no longer current must not push a fragment into the shared
				// child manager.
				if (!isCurrent()) return;
				if (wb.type == JXItemBean.JXType.request) {
					// Request items with no room or no req_type play their topic if there is one;
					// otherwise the item's doAPI is called with this holder.
					if (wb.room == null || TextUtils.isEmpty(wb.req_type)) {
						if (wb.topic != null) {
							the_fragment = new JX2PlayerFragment(wb, jx2_frag, PlayerViewHolder.this);
						} else {
							wb.doAPI(PlayerViewHolder.this);
						}
					} else {
						// A room request becomes a user recommendation only for "user_recommend"
						// with a user; any other req_type opens the room.
						if ("user_recommend".equals(wb.req_type) && wb.user != null) {
							the_fragment = new JX2UserRecommendFragment(wb, jx2_frag, PlayerViewHolder.this);
						} else {
							the_fragment = new JX2RoomFragment(wb, jx2_frag, PlayerViewHolder.this);
						}
					}
				} else if (wb.type == JXItemBean.JXType.topic) {
					the_fragment = new JX2PlayerFragment(wb, jx2_frag, PlayerViewHolder.this);
				} else if (wb.type == JXItemBean.JXType.room) {
					the_fragment = new JX2RoomFragment(wb, jx2_frag, PlayerViewHolder.this);
				} else if (wb.type == JXItemBean.JXType.web) {
					// For web items req_type is passed as the fragment's first argument.
					the_fragment = new JX2WebFragment(wb.req_type, false, false);
				}
				if (the_fragment != null) {
					KShareUtil.pushNow(jx2_frag.getChildFragmentManager(), (Fragment) the_fragment, R.id.jx2_container);
				}
			}
		};
		// Runs on the calling thread, right after the teardown above.
		r.run();
	}

	void doStop() {
		if (the_fragment != null) {
			the_fragment.doStop();
		}
	}

	void doResume(){
		MediaPlayerService mp = MediaPlayerService.getInstance();
		boolean isPlaying =mp == null? false:mp.isPlaying();
		if (the_fragment != null) {
			// While the media service still plays, resuming waits 500 ms; if the fragment was
			// dropped meanwhile, the item is entered again.
			if (isPlaying) {
				// wait a moment while the media player service is still playing
				KShareApplication.getInstance().getHandler().postDelayed(() -> {
					if (the_fragment!=null) {
						the_fragment.doResume();
					}else{
						enterRoom(mRoom);
					}
				}, 500);
			} else {
				the_fragment.doResume();
			}
		} else {
			// No hosted fragment: rebuild it from the remembered item.
			enterRoom(mRoom);
		}
	}

	void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	protected <T extends View> T findViewById(int id){
		// Searches only this holder's item view tree.
		return itemView.findViewById(id);
	}

	private ImageView btn_web_action;
	/**
	 * The game button shows only when the shared room has both game_icon and game_url, and stays
	 * hidden while a visible btn_card sits beside it.
	 */
	public void updateBtmButton(String from){
		if (act.isFinishing()) {
			return;
		}
		if (btn_web_action == null) {
			// Looked up lazily and cached until useFinish clears the container.
			btn_web_action = findViewById(R.id.btn_web_action);
		}
		if (btn_web_action == null) return;
		Room room = LiveRoomShareObject.getInstance().mRoom;
		boolean en_icon = room != null && !TextUtils.isEmpty(room.game_icon) && !TextUtils.isEmpty(room.game_url);
		if (!en_icon) {
			btn_web_action.setVisibility(View.GONE);
			return;
		}
		View btn_card = null;
		try {
			// Any failure here leaves btn_card null, which shows the button.
			btn_card = ((View) btn_web_action.getParent()).findViewById(R.id.btn_card);
		} catch (Exception ex) {
		}
		btn_web_action.setVisibility(btn_card == null || btn_card.getVisibility() != View.VISIBLE ? View.VISIBLE: View.GONE);
		GlideApp.with(jx2_frag).load(room.game_icon).into(btn_web_action);
		btn_web_action.setOnClickListener(v -> {
			// Reads the shared room again at click time, so the click follows the room current
			// then, not the one when the button was set up.
			Room mRoom = LiveRoomShareObject.getInstance().mRoom;
			if (mRoom != null && mRoom.game_icon != null) {
				GuangChang.Item item = URLUtils.parseUrlToItem(mRoom.game_url);
				UIUtils.GuangChangItemEntryReal(act, item, true, true);
			}
		});
	}

	/**
	 * Both callbacks only pass through to the base class.
	 */
	private final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};
}
