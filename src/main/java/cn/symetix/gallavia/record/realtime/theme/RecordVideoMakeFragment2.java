/*
 * Lets the user pick a visual theme for a just-recorded song, preview it in sync with the song
 * studio, and, when saving, record the theme into the final video. After the view is created it
 * may first download pitch and lyric text. It then asks the server for a theme list; if that
 * fails, it uses a theme stored on the device, and if there is none it swaps in the older
 * RecordVideoMakeFragment. The themes fill a looping ViewPager and a grid; tapping the grid moves
 * the pager, and each page change refreshes the grid. When a page settles, an EventBus UIEvent
 * (type 15) goes out; a later sub_type 6 event carrying a PlayThemeInfo starts play_theme_task,
 * and during a theme save, sub_type 1001 events drive the progress bar and doFinish. The fields
 * theme_pkgs, is_recording, play_theme_info and last_page are shared by these paths.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.enmu.FragType;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.record.realtime.ChoosePianDuanDialog;
import cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment;
import cn.symetix.gallavia.record.realtime.RecordVideoMakeThemeBaseFragment;
import cn.symetix.gallavia.record.realtime.TongingControl;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.utils.ThemeStatisticCenter;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.gallavia.douyin.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.cocos.lib.JsbBridgeWrapper;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.StreamDescription;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordVideoMakeFragment2 extends RecordVideoMakeThemeBaseFragment implements ThemRootView.ICallBack {
	public static final String TAG = "RecordVideoMakeFragment2";

	/**
	 * Delay in milliseconds between runs of check_task. While the theme pager is still scrolling,
	 * the task re-posts itself every 50 ms until the pager is idle.
	 */
	private static final long CHECK_TASK_INTERVAL = 50;

	public static final int max_img_cnt = 9;
	public static final int max_theme_cnt = 1000;

	/**
	 * Tab titles for the bottom pager, in the same order as btm_page_views in initMobanLayout.
	 * Both arrays must keep the same length and order, because the adapter indexes them with the
	 * same position.
	 */
	private static final int[] title_res = new int[] { R.string.txt_geci_moban,
			R.string.txt_volume, R.string.sound_effect, R.string.txt_sound_move, };

	/** for btm switch bar */
	public ViewPager btm_pager;
	public TabPageIndicator indicator;
	private View[] btm_page_views;

	/**
	 * Pager over the four views that already exist in btm_page_views. instantiateItem only
	 * attaches them and inflates nothing, so the array must be filled before setAdapter is called.
	 */
	private final PagerAdapter btm_adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return title_res.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return KShareApplication.getInstance().getString(title_res[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = btm_page_views[position];
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
			// called.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	private View v_yidong;
	private View v_yinliang;
	private View v_yinxiao;
	private GridView v_moban;

	/**
	 * Public lists; inside this class they are only cleared, in onDestroy.
	 */
	public final List<String> selected_local_files = new LinkedList<>();
	public final List<String> selected_net_files = new LinkedList<>();

	private WeakReference<EditThemeObject.GroupItemConfig> pending_config;
	private ThemeManager.PlayThemeInfo play_theme_info;
	/**
	 * Cache of up to 100 album image URLs for the logged-in account. null means the list has not
	 * been fetched yet; once set, later gotoNetAlbum calls return it without a new request.
	 */
	private List<String> albums = null;

	/**
	 * Delivers the user's network album image list to task. A config whose action intent is
	 * "fetch-urls-net-album" counts as coming from JS; an anonymous user then gets an empty list
	 * and true. Any other anonymous caller is sent to third-party login and gets false. A
	 * logged-in user gets the cached list at once, or on the first call, the result of
	 * getUserAlbums(0, 100).
	 */
	private boolean gotoNetAlbum(EditThemeObject.GroupItemConfig config, CommonUtils.ResultCallback<List<String>> task) {
		boolean from_js = false;
		if (config != null && config.action != null) {
			if (config != null && config.action != null && "fetch-urls-net-album".equals(config.action.intent)) {
				from_js = true;
			}
		}

		if (Session.getCurrentAccount().isAnonymous()) {
			if (from_js) {
				task.onResult(new LinkedList<>());
				return true;
			}
			LoginByThirdActivity.launch(getActivity());
			return false;
		}

		if (albums == null) {
			Account account = new Account();
			account.uid = Session.getCurrentAccount().uid;
			account.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					// The cache is set before the empty check. An empty response still marks the
					// list as fetched, but this callback returns without calling task.
					albums = new LinkedList<>();

					if (account.albums == null || account.albums.isEmpty()) {
						return;
					}
					// Copies at most 100 image URLs, the same as the page size requested below.
					for (int i = 0; i < account.albums.size() && albums.size() < 100; i++) {
						albums.add(account.albums.get(i).image);
					}

					task.onResult(albums);
				}
			});

			account.getUserAlbums(0, 100);
		} else {
			task.onResult(albums);
		}

		return true;
	}

	public RecordVideoMakeFragment2() {
		super(null, null, null, 0, true, null, null);
	}

	/**
	 * The base constructor takes pitch before replace, the opposite order to this signature.
	 * mixedSong must not be null, because its theme_template_id becomes the theme that loadThemes
	 * selects first.
	 */
	public RecordVideoMakeFragment2(Song song, Song mixedSong, StreamDescription description, long delay,
			boolean isNewRecorder, ReplaceSeg replace, List<PitchDataBase> pitch) {
		super(song, mixedSong, description, delay, isNewRecorder, pitch, replace);
        init_sel_theme_id=mixedSong.theme_template_id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is guarded because EventBus throws if the same subscriber is registered
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		// is_recording is cleared and timeout_task removed first, so a pending timeout cannot run
		// doFinish after teardown. removeCallbacksAndMessages(null) then drops every other
		// runnable queued on mHandler, including check_task.
		is_recording = false;
		mHandler.removeCallbacks(timeout_task);
		mHandler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// The theme download and playback singletons are reset before the base teardown runs.
		ThemeResDownload.get().clear();
		ThemeManager.get().onDestory();
		super.onDestroy();

        selected_local_files.clear();
        selected_net_files.clear();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTheme();
	}

	ThemeViewPager themeFilterLayout;

	/**
	 * Gives each theme page a height of 320 dp and a width/height ratio of 720:1472, then centres
	 * it with equal side padding so the neighbouring pages show at the edges. Example at density
	 * 3: _h = 960, _w = 960*720/1472 = 469, and on a 1080 px screen _padding = (1080-469)/2 = 305.
	 */
	private void initTheme() {

		final int _h = DisplayUtils.dip2px(getContext(), 320);
		final int _w = _h * 720 / 1472;
		final int _padding = (DisplayUtils.getDisplayWidth(getContext()) - _w) / 2;
		themeFilterLayout.getLayoutParams().height = _h;
		// Keeps two pages alive on each side, so the visible neighbours stay built while swiping.
		themeFilterLayout.setOffscreenPageLimit(2);
		themeFilterLayout.setPadding(_padding, 0, _padding, 0);
		themeFilterLayout.setPageMargin(DisplayUtils.dip2px(getContext(), 24));
		themeFilterLayout.addOnPageChangeListener(pg_listener);

		initThemeData();
	}

	/**
	 * If the song was not temp-saved, the pitch data is saved and themes load at once. Otherwise
	 * the pitch file and then the lyric file are downloaded, decoded with ACDec when the song is
	 * encoded or as UTF-8 when not, and stored on mSong. Only then are the data saved and the
	 * themes loaded. A failed download emits a plain Object, so the chain still continues. A
	 * finishing activity emits nothing, which stops the chain.
	 */
	private void initThemeData() {
		if (!mSong.istmpsaved) {
			/* 保存pitch */
			ThemeResDownload.get().saveSongData(mSong, pitch_list);
			loadThemes();
		} else {
			Observable.create(new ObservableOnSubscribe<Object>() {
				@Override
				public void subscribe(ObservableEmitter<Object> e) throws Exception {
					KShareUtil.runAsyncTask(mSong.pitchPath, new OnKHttpRequestListener() {
						@Override
						public void requestFinished(KHttpRequest request) {
							super.requestFinished(request);

							if (getActivity() != null && getActivity().isFinishing()) {
								return;
							}

							byte[] data = request.getResponseData();
							String lyric = "";
							if (mSong == null) {
								return;
							}
							if (mSong.isEncode()) {
								lyric = ACDec.decodeLyric(data);
							} else {
								try {
									lyric = new String(data, 0, data.length, "UTF-8");
								} catch (UnsupportedEncodingException ex) {
									ex.printStackTrace();
								}
							}

							mSong.pitchContent = lyric;
							e.onNext(mSong);
						}

						@Override
						public void requestFailed(KHttpRequest request) {
							super.requestFailed(request);
							e.onNext(new Object());
						}

					}, CommonUtil.getSongLyricPath(), true);

				}
			}).flatMap(new Function<Object, ObservableSource<?>>() {
				@Override
				public ObservableSource<?> apply(Object o) throws Exception {
					// Runs only after the pitch step emits, so the lyric download always starts
					// after the pitch download has finished. The value from the pitch step is
					// ignored.
					return Observable.create(new ObservableOnSubscribe<Object>() {
						@Override
						public void subscribe(ObservableEmitter<Object> e) throws Exception {

							KShareUtil.runAsyncTask(mSong.lyric_path, new OnKHttpRequestListener() {
								@Override
								public void requestFinished(KHttpRequest request) {
									super.requestFinished(request);

									if (getActivity() != null && getActivity().isFinishing()) {
										return;
									}

									byte[] data = request.getResponseData();
									String lyric = null;
									if (mSong.isEncode()) {
										lyric = ACDec.decodeLyric(data);
									} else {
										try {
											lyric = new String(data, 0, data.length, "UTF-8");
										} catch (UnsupportedEncodingException ex) {
											ex.printStackTrace();
										}
									}

									mSong.lyricContent = lyric;
									e.onNext(mSong);
								}

								@Override
								public void requestFailed(KHttpRequest request) {
									super.requestFailed(request);

									e.onNext(new Object());
								}
							}, CommonUtil.getSongLyricPath(), true);

						}
					});
				}
			}).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
				@Override
				public void accept(Object o) throws Exception {

					if (getActivity() != null && getActivity().isFinishing()) {
						return;
					}

					// Runs on the Android main thread, which the view work in loadThemes needs.
					ThemeResDownload.get().saveSongData(mSong, pitch_list);
					loadThemes();
				}
			});
		}
	}

	private BaseAdapter moban_adapter;

	/**
	 * Builds the theme grid adapter over theme_pkgs and the four bottom pages. The grid and the
	 * theme pager show the same list: a tap moves the pager, and each onPageSelected refreshes the
	 * grid's selection marker.
	 */
	private void initMobanLayout() {
		moban_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return theme_pkgs.size();
			}

			@Override
			public Object getItem(int position) {
				return theme_pkgs.get(position);
			}

			@Override
			public long getItemId(int inde) {

				return inde;
			}

			@Override
			public View getView(int i, View v, ViewGroup parent) {
				if (v == null) {
					v = View.inflate(parent.getContext(), R.layout.activity_post_production_audio_controller_gridview_item2, null);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A tap less than 1000 ms after the last accepted tap is ignored,
								// so a quick double tap cannot start two page moves.
								long ct = System.currentTimeMillis();
								if (ct - last_theme_click < 1000) {
									return;
								}
								last_theme_click = ct;

								// The pager loops, so pager item j shows theme j % size. The loop
								// scans size/2 items on each side of the current item for the
								// closest j whose remainder equals the tapped index. Example: with
								// 5 themes and the current item at 497 (theme 2), tapping theme 4
								// scans items 495 to 499 and moves to 499.
								int pos = (Integer) v.getTag();
								int from = themeFilterLayout.getCurrentItem();
								int size = theme_pkgs.size();
								if (pos == from % size) {
									return;
								}
								for (int j = from - (size / 2); j <= from + (size / 2); ++j) {
									if ((j % size) == pos) {
										themeFilterLayout.setCurrentItem(j);
										break;
									}
								}
							} catch (Exception e) {
							}
						}
					});
					View u = v.findViewById(R.id.iv_image);
					ViewGroup.LayoutParams lp = u.getLayoutParams();

					// Cell image height is the screen width minus 55 dp, divided across the 4
					// columns. Example: a 1080 px screen at density 3 gives (1080-165)/4 = 228 px.
					int paddingLeft = DisplayUtils.dip2px(getContext(), 1);
					int totalPadding = paddingLeft * 55;
					int dw = DisplayUtils.getDisplayWidth(getContext());
					if (dw > 0) {
						lp.height = (dw - totalPadding) / 4;
					}
				}

				// The item layout's root must be a ThemeResRootView2. Views are reused, so
				// everything below binds again on each call.
				ThemeResRootView2 rv = (ThemeResRootView2) v;
				ThemeResPackage t = theme_pkgs.get(i);

				boolean isAddVideoTheme = t.isAddVideo();

				rv.setTheme(t, new ThemeResRootView2.ICallBack() {
					@Override
					public ThemeResPackage getCurTheme() {
						return RecordVideoMakeFragment2.this.getCurTheme();
					}

					@Override
					public FragType getFrag_type() {
						return frag_type;
					}
				});
				v.setTag(i);

				ImageView iv_download = (ImageView) v.findViewById(R.id.iv_download);

				boolean isDefaultOrPPT = t.isDefaultOrPPT();
				// The download badge shows only for themes that need downloading and are not yet
				// on disk. Default/PPT and add-video entries never show it.
				if (!isDefaultOrPPT && !isAddVideoTheme) {
					boolean exists = t.exist();
					iv_download.clearAnimation();
					// The animation and the tag are reset because a reused view may still carry
					// state from another theme.
					iv_download.setTag(false);
					iv_download.setVisibility(exists ? View.GONE : View.VISIBLE);
				} else {
					iv_download.setVisibility(View.GONE);
				}

				ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
				TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
				View select_area = v.findViewById(R.id.select_area);
				TextView tv_select = (TextView) select_area.findViewById(R.id.tv_select);
				String uri = t.getThemePlaceHolder();

				if (isAddVideoTheme) {
					iv_image.setImageResource(R.drawable.bg_theme_add_video);
				} else {
					if (!TextUtils.isEmpty(uri)) {
						Glide.with(iv_image).load(uri).into(iv_image);
					}
				}
				tv_title.setText(t.themename);

				// The selection marker follows the theme on the pager's current item. The
				// add-video entry is never marked.
				int j = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
				boolean sel = i == j && !isAddVideoTheme;
				select_area.setVisibility(sel ? View.VISIBLE : View.GONE);

				return v;
			}
		};

		LayoutInflater inflater = LayoutInflater.from(getContext());

		v_moban = newGridView();
		v_yinliang = inflater.inflate(R.layout.activity_post_production_audio_controller_yinliang, null);
		v_yinxiao = inflater.inflate(R.layout.activity_post_production_audio_controller_yinxiao, null);
		v_yidong = inflater.inflate(R.layout.activity_post_production_audio_controller_yidong, null);

		/* 底部动态页面 */
		btm_page_views = new View[] { v_moban, v_yinliang, v_yinxiao, v_yidong };
		// btm_page_views above must match the order of title_res, since the tabs and pages share
		// indexes.
		btm_pager.setAdapter(btm_adapter);
		indicator.setViewPager(btm_pager);
		indicator.setCurrentItem(0);

		/* 添加视频 */
		if (isAddVideo) {
			// In add-video mode the tab strip is hidden, leaving only the theme grid page selected
			// above.
			indicator.setVisibility(View.GONE);
		}

	}

	private long last_theme_click = 0;

	@Override
	protected void initDataFromIntent() {
		super.initDataFromIntent();

		// Tells the studio a theme is attached. When mixedSong.isHeSheng is set, the mixed song's
		// video file becomes the studio's input video.
		mSongStudio.setAttachTheme(true);

		if (mixedSong.isHeSheng) {
			mSongStudio.setInputVideoPath(mixedSong.videoFileURL);
		}
	}

	@Override
	protected void initSongStudio(Song song) {
		super.initSongStudio(song);
		// preview followed at once by previewPause leaves the studio ready but paused. Theme
		// playback later starts it through previewPlay.
		mSongStudio.preview();
		mSongStudio.previewPause();

		/** 添加视频，原声默认静音 */
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs later from mHandler, after the current setup has finished. In add-video
				// mode the studio volume at index 1 is set to 0.
				if (isAddVideo) {
					mSongStudio.setStudioVolume(1, 0f);
				}
			}
		});
	}

	/**
	 * If the base lookup finds nothing, the three inflated control pages are searched, so base
	 * code can reach controls that live inside the bottom pager. The grid page is not searched.
	 */
	@Override
	protected View _findViewById(int id) {
		View v = super._findViewById(id);
		if (v != null) {
			return v;
		}
		View[] views = new View[] { v_yidong, v_yinliang, v_yinxiao };
		for (View u : views) {
			if (u != null) {
				v = u.findViewById(id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Override
	protected void initView(ViewGroup parent) {
		super.initView(parent);

		initMobanLayout();
	}

	@Override
	protected void initTonging() {
		// Depends on initMobanLayout having already inflated v_yidong, v_yinxiao and v_yinliang,
		// since TongingControl binds its controls inside them.
		tongingPopupWindow = new TongingControl(this, mSongStudio, container, new View[] { v_yidong, v_yinxiao, v_yinliang });
		tongingPopupWindow.initToningView();
		tongingPopupWindow.setDelayMode();
	}

	/**
	 * Creates a 4-column grid whose columns stretch to fill the width, with 8 dp padding, 16 dp
	 * vertical spacing and 13 dp horizontal spacing.
	 */
	private GridView newGridView() {
		GridView gv = new GridView(getActivity());
		gv.setNumColumns(4);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		int padding = DisplayUtils.dip2px(getContext(), 8);
		gv.setPadding(padding, padding, padding, padding);

		gv.setVerticalSpacing(padding * 2);
		gv.setHorizontalSpacing(DisplayUtils.dip2px(getContext(), 13));

		return gv;
	}

	public final FragType frag_type = FragType.normal;

	@Override
	public FragType getFrag_type() {

		return frag_type;
	}

	/**
	 * Turns the looping pager item back into a theme. Returns null if the pager is not set, the
	 * list is empty, or the position is negative.
	 */
	@Override
	public ThemeResPackage getCurTheme() {

		if (themeFilterLayout == null || theme_pkgs.isEmpty()) {
			return null;
		}
		int pos = themeFilterLayout.getCurrentItem();
		if (pos < 0) {
			return null;
		}
		// Example: with 4 themes, pager item 501 gives theme index 1.
		int pos2 = pos % theme_pkgs.size();
		return theme_pkgs.get(pos2);
	}

	/**
	 * Replaces this fragment with a RecordVideoMakeFragment built from the same song, description,
	 * delay, replace segment, pitch and flags. Used when no theme can be shown.
	 */
	void toOldSytle() {
		RecordVideoMakeFragment frag = new RecordVideoMakeFragment(mSong, mixedSong, mDescription, mDelayTime, isNewRecorder, replace_seg);
		frag.setPitch(mPitch);
		frag.isAddVideo = isAddVideo;
		frag.video_11 = video_11;
		KShareUtil.remove(this);
		KShareUtil.pushNow(getActivity(), frag, R.id.hot_frag);
	}

	private int last_page = -1;

	/**
	 * Looping adapter. With three or more themes it reports 1000 pages and shows theme position %
	 * size on each, so the user can swipe a long way in either direction. With fewer themes it has
	 * exactly one page per theme.
	 */
	final PagerAdapter theme_adapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			position %= theme_pkgs.size();
			ThemRootView view = (ThemRootView) object;
			// The theme binding is cleared before the view is removed, so a destroyed page no
			// longer points at its theme or at this fragment.
			view.setTheme(null, null, -1, null, RecordVideoMakeFragment2.this);
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int index = position % theme_pkgs.size();

			ThemRootView v = (ThemRootView) View.inflate(container.getContext(), R.layout.activity_post_production_audio2_item, null);
			ThemeResPackage t = theme_pkgs.get(index);
			// Passes the raw pager position, not the theme index. play_theme_task later compares
			// PlayThemeInfo.pos with getCurrentItem.
			v.setTheme(t, getSong(), position, null, RecordVideoMakeFragment2.this);

			v.setIsAudioPage(false);

			ImageView mb_iv = (ImageView) v.findViewById(R.id.iv_image);
			boolean isAddVideoTheme = t.isAddVideo();
			// Image choice, in order: the add-video picture, the theme's network icon, then the
			// default background for default/PPT themes.
			if (t != null && isAddVideoTheme) {
				mb_iv.setImageResource(R.drawable.bg_theme_add_video);
			} else if (t != null && !TextUtils.isEmpty(t.icon)) {
				Glide.with(mb_iv).load(t.icon).into(mb_iv);
			} else if (t != null && t.isDefaultOrPPT()) {
				mb_iv.setImageResource(R.drawable.theme_def_bg);
			}

			View btn = v.findViewById(R.id.btn_01);
			btn.setVisibility(View.GONE);

			// When the current page is created, for example right after setAdapter, onPageSelected
			// is called by hand so the grid selection updates.
			boolean sel = themeFilterLayout.getCurrentItem() == position;
			if (sel) {
				pg_listener.onPageSelected(position);
			}
			container.addView(v);
			v.setTag(t);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_UNCHANGED keeps existing pages when notifyDataSetChanged is called; a new
			// list is applied through setAdapter in loadThemes instead.
			return PagerAdapter.POSITION_UNCHANGED;
		}

		@Override
		public int getCount() {
			// Looping needs at least three themes. The value 1000 must stay equal to the check in
			// loadThemes.
			return theme_pkgs.size() >= 3 ? 1000 : theme_pkgs.size();
		}

	};

	/**
	 * Links pager scrolling to theme playback. Each scroll-state change pauses the studio when the
	 * state is idle and restarts a 50 ms check. Once the pager is idle, the check posts UIEvent
	 * type 15, sub_type 5 carrying the current theme.
	 */
	private ViewPager.OnPageChangeListener pg_listener = new ViewPager.OnPageChangeListener() {
		final Runnable check_task = new Runnable() {
			@Override
			public void run() {
				// The task removes itself first, so it never has a second copy waiting in the
				// queue.
				mHandler.removeCallbacks(this);
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				// While the page is still moving, the task polls again instead of reporting a
				// theme the user is swiping past.
				if (page_st != ViewPager.SCROLL_STATE_IDLE) {
					mHandler.postDelayed(this, CHECK_TASK_INTERVAL);
					return;
				}
				int pos = themeFilterLayout.getCurrentItem();
				pos %= theme_pkgs.size();
				ThemeResPackage t = theme_pkgs.get(pos);
				UIEvent e = new UIEvent(15);
				e.sub_type = 5;
				e.obj = t;
				EventBus.getDefault().post(e);
			}
		};
		int page_st = ViewPager.SCROLL_STATE_IDLE;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			moban_adapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The studio is paused whenever the pager comes to rest, before the new page's theme
			// is reported.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				RecordVideoMakeFragment2.this.songstudioPause();
			}
			page_st = state;
			mHandler.removeCallbacks(check_task);
			mHandler.postDelayed(check_task, CHECK_TASK_INTERVAL);
		}
	};

	private long last_progress = -1;

	private boolean ss_playing = false;
	/**
	 * Themes shown by both the pager and the grid. The whole list is replaced in loadThemes and
	 * read by index modulo its size, so it must not be empty while the pager has pages.
	 */
	final List<ThemeResPackage> theme_pkgs = new LinkedList<>();

	protected final Map<String, ThemeResPackage.ThemeSelectInfo> sel_info_map = new HashMap<>();

	/**
	 * Installs a theme list and chooses the start page. It uses the theme whose id matches
	 * init_sel_theme_id, otherwise the server's default index; if that default is the add-video
	 * entry in the first slot, the next theme is used. The server's record_params are kept in
	 * theme_vi for later recording.
	 */
	private void loadThemes(ThemeResPackage.JSONResult result)
	{
		try {
			/* 应用上一次的theme */
			int pos = -1;
			// Finds the position of the theme used last time, if the song carries one.
			if (init_sel_theme_id != null) {
				for (int i = 0; i < result.themes.size(); ++i) {
					if (result.themes.get(i).themeid.equals(init_sel_theme_id)) {
						pos = i;
						break;
					}
				}
			}

			theme_vi = result.record_params;
			themeFilterLayout.setVisibility(View.VISIBLE);
			List<ThemeResPackage> ppts = result.themes;
			theme_pkgs.clear();
			theme_pkgs.addAll(ppts);
			themeFilterLayout.setAdapter(theme_adapter);

			if (pos < 0) {
				pos = result.defaultIndex;
			}

			//添加视频气泡位置，默认不选中
			if (pos == result.defaultIndex && TextUtils.equals(ppts.get(0).themeid, "ADD_VIDEO_THEME_ID")) {
				// Example: defaultIndex 0, the first entry is the add-video theme, and there are 5
				// themes, so pos becomes 1. The modulo wraps back to 0 if there is only one theme.
				pos = (pos + 1) % ppts.size();
			}

			if (theme_adapter.getCount() == 1000) {
				// start near the middle of the looping pager
				int half = 1000 / 2;
				// Steps down from 500 until the item shows theme pos, so the start page sits
				// within size-1 of the middle. Example: 7 themes and pos 3 stay at 500 (500 % 7 =
				// 3); pos 0 stops at 497.
				while (half % ppts.size() != pos) {
					half--;
				}
				pos = half;
			}

			// Afterwards an idle state change is posted to run after layout. No real scroll
			// happens on the first load, so this is what starts check_task for the first theme.
			themeFilterLayout.setCurrentItem(pos);

			/* 首次载入时第一次检查初始化 */
			themeFilterLayout.post(() -> pg_listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE));
		} catch (Exception e) {
			// If any step fails, the error is logged and the pager is left as set so far.
			ULog.e(TAG, "", e);
			return;
		}
	}

	private RecordBitrate.VideoInfo theme_vi;

	/**
	 * Hides the pager until a list arrives, attaches the grid adapter and requests the theme list.
	 * Every failure path falls back to toDefault: an empty or unreadable response, a cancel, or a
	 * failed request.
	 */
	private void loadThemes() {
		themeFilterLayout.setVisibility(View.GONE);
		v_moban.setAdapter(moban_adapter);

		final GetThemesObject task = new GetThemesObject() {
			@Override
			public void parseIn(APIKey key, List<KURL> kurlList, Object object) {
				// Adds the song's own template id list when it has one, the session token for a
				// logged-in user, and always mediatype=video.
				if (mSong != null && !TextUtils.isEmpty(mSong.theme_template_ids)) {
					kurlList.get(0).getParameter.put("theme_template_ids", mSong.theme_template_ids);
				}
				KURL kurl = kurlList.get(0);
				Account user = Session.getCurrentAccount();
				if (user != null && !user.isAnonymous()) {
					kurl.getParameter.put("sig", user.mToken);
				}
				kurl.getParameter.put("mediatype", "video");
			}

			@Override
			public void parseOut(APIKey key, Object object) {
				// If the activity is gone, the response is dropped with no fallback.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				try {
					ThemeResPackage.JSONResult result = ThemeResPackage.parseList(object.toString());
					if (result == null || result.themes == null || result.themes.isEmpty()) {
						toDefault();
					} else {
						loadThemes(result);
					}
				} catch (Exception e) {
					toDefault();
				}
			}

			@Override
			public void requestCanceled(KHttpRequest request) {
				super.requestCanceled(request);
				toDefault();
			}

			@Override
			public void requestFailed(KHttpRequest request) {
				super.requestFailed(request);
				toDefault();
			}

		};
		task.doAPI(false);
	}

	/**
	 * Theme id to select first; set from mixedSong by the full constructor, otherwise null.
	 */
	private String init_sel_theme_id;
	/**
	 * True from the start of theme recording in doneSaveMixSong until doFinish. It lets sub_type
	 * 1001 progress events through and blocks sub_type 6 playback requests.
	 */
	private boolean is_recording = false;

	/**
	 * Builds a one-item theme list from the device. It uses the theme id saved in
	 * SharedPreferences if that theme's folder exists, otherwise "__default_theme__". If neither
	 * is on disk, it falls back to toOldSytle.
	 */
	private void toDefault() {
		String tid = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "__theme_powerpoint__");

		File f = null;
		boolean exists = false;
		{
			if (!TextUtils.isEmpty(tid)) {
				String path = ThemeResPackage.getThemeDir(tid, false);
				f = path == null ? null : new File(path);
			}

			if (f != null && f.exists()) {
				/* 用上一次默认指定主题 */
				exists = true;
			} else {
				tid = "__default_theme__";
				String path = ThemeResPackage.getThemeDir(tid, false);
				exists = new File(path).exists();
			}
		}

		if (!exists) {
			toOldSytle();
			return;
		}

		ThemeResPackage.JSONResult result = new ThemeResPackage.JSONResult();
		result.themes = new LinkedList<>();
		ThemeResPackage tp = new ThemeResPackage();
		tp.themeid = tid;
		ULog.d(TAG, "default theme: " + tid);
		// Before the package is used, exist() is checked on it; only then is it filled in as a
		// non-editable theme at index 0.
		if (!TextUtils.isEmpty(tid) && tp.exist()) {
			tp.themename = "默认歌词";
			tp.disableThemeEditing = 1;
			tp.icon = "";
			tp.themeicon = "";
			tp.weight = 100;
			result.themes.add(tp);
			result.defaultIndex = 0;
			loadThemes(result);
		} else {
			toOldSytle();
		}
	}

	/**
	 * Prefers the mixed song and uses mSong only when there is no mixed song.
	 */
	private Song getSong() {
		return mixedSong == null ? mSong : mixedSong;
	}

	/**
	 * While a non-audio theme is created, the base post step is skipped. Completion then comes
	 * through doFinish, which calls the base onPostExecute itself.
	 */
	@Override
	protected void onPostExecute() {
		if (!isSaveAudio() && ThemeManager.get().isCreated()) {
			return;
		}
		super.onPostExecute();
	}

	/**
	 * True if add-video was clicked, if no theme is playing, or if the playing theme is
	 * default/PPT. Only a playing non-default theme makes a save produce a theme video.
	 */
	protected boolean isSaveAudio() {
		if (isAddVideoClick) {
			return true;//是视频大片,音频上传
		}
		ThemeResPackage selectTheme = ThemeManager.get().getPlayingTheme();
        if (null == selectTheme) {
            return true;
        }
		return selectTheme.isDefaultOrPPT();
	}

	/**
	 * With no playing theme, the base save runs as usual. With a created non-audio theme, theme
	 * recording starts on mHandler instead of the base save, and completion comes later through
	 * doFinish.
	 */
	@Override
	protected void doneSaveMixSong() {
		ThemeResPackage selectTheme = ThemeManager.get().getPlayingTheme();
        if (null == selectTheme) {
            super.doneSaveMixSong();
            return;
        }
		if (!isSaveAudio() && ThemeManager.get().isCreated()) {

			mHandler.post(() -> {
                String theme_path = ThemeConstant.getRecordThemePath();
                if(play_theme_info!=null){
                    // A watchdog is set to ten times the theme's play window. Example: start 0 and
                    // end 30000 ms give a timeout of 300000 ms, after which timeout_task ends the
                    // save without merging.
                    long duration = play_theme_info.end_time - play_theme_info.start_time;
                    long tm = duration * 10;
                    ULog.d(TAG, "start: " + play_theme_info.start_time+", end: "+play_theme_info.end_time+", duration: "+duration+", timeout: "+tm);
                    mHandler.removeCallbacks(timeout_task);
                    mHandler.postDelayed(timeout_task, tm);
                }

				// Set before record starts, so progress events from the recording are accepted.
				is_recording = true;
				ThemeManager.get().record(theme_path, theme_vi,false);
			});
			return;
		}
		super.doneSaveMixSong();
	}

	/**
	 * Acts only while this fragment's activity is on top and only for event type 15. Sub-types: 7
	 * answers a net album request with null, 1001 reports recording progress or its end, 6 starts
	 * playing a theme, 2 shows a network tip, and 101 forwards an edit config.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUIEvent(UIEvent e) {

		if (!ActivityTaskManager.getInstance().isTopAct(getActivity())) {
			return;
		}

		if (e == null || e.type != 15) {
			return;
		}

		switch (e.sub_type) {
		case 7: {
			try {
				// For this request, e.obj is a Pair whose second element is the callback.
				if ("fetch-urls-net-album".equals(e.data)) {
					((CommonUtils.ResultCallback) ((Pair) e.obj).second).onResult(null);
				}
			} catch (Throwable t) {
				ULog.e(TAG, "", t);
			}
			break;
		}
		case 1001: {
            if (!is_recording) {
                return;
            }
            // The text of Integer.MIN_VALUE leads to doFinish(false), which skips the merge, and
            // "101" leads to doFinish(true). Any other number is a percentage mapped to 40–100 of
            // the bar. Example: 50 becomes 50*60/100+40 = 70. The 0–40 part comes from
            // setSaveProgress below.
            if (String.valueOf(Integer.MIN_VALUE).equals(e.data)) {
                doFinish(false);
            } else if ("101".equals(e.data)) {
                doFinish(true);
            } else {
                try {
                    int p2 = Integer.parseInt((String) e.data);
                    p2 = p2 * 60 / 100 + 40;
                    p2 = p2 > 100 ? 100 : p2;
                    // Calls the base directly, skipping this class's 40% scaling.
                    super.setSaveProgress(p2);
                } catch (Exception ex) {
                }
            }
			break;
		}
		case 6: {
            if (is_recording) {
                return;
            }
            ThemeManager.PlayThemeInfo ti = (ThemeManager.PlayThemeInfo) e.obj;
            if (ti == null || mSongStudio == null) {
                return;
            }
			// cur page
            int pp = themeFilterLayout.getCurrentItem();
            // If the same pager item fires again while a theme is already created, playback is not
            // restarted.
            if (pp == last_page && ThemeManager.get().isCreated()) {
                ULog.d(TAG, "Skip for dup page");
                return;
            }
            last_page = pp;
			this.play_theme_info = ti;
			// Any pending play request is removed first, so only the latest one runs.
			KShareApplication.getInstance().getHandler().removeCallbacks(play_theme_task);

            // The play window runs from the song's cut start to that start plus the studio's
            // recorded length in ms. Example: cut_start_time 15000 and a length of 60000 give
            // end_time 75000.
            long mills=mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
            ti.start_time = ti.mSong.cut_start_time;
            ti.end_time=ti.start_time+mills;
			ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
			KShareApplication.getInstance().getHandler().post(play_theme_task);
			break;
		}
		case 2: {
			try {
                if (null == mHandler || null == e.obj || !(e.obj instanceof ThemeResPackage)) {
                    return;
                }

                ThemeResPackage th = (ThemeResPackage) e.obj;
                if (th.isDefaultOrPPT()) {
                    return;
                }
                // Repeated download failures for non-default themes within one second produce a
                // single toast.
                mHandler.removeCallbacks(down_fail_tip);
                mHandler.postDelayed(down_fail_tip, 1000);
			} catch (Exception ex) {
			}
			break;
        }
		case 101: {
			try {
                int idx = themeFilterLayout.getCurrentItem() % theme_pkgs.size();

                if (idx < 0 || idx >= theme_pkgs.size()) {
                    break;
                }

                ThemeResPackage cur = theme_pkgs.get(idx);
                // The config is forwarded only when data is "100" and the config belongs to the
                // current theme, is selected and is valid.
                if (e.data == null || !"100".equals(e.data)) {
                    break;
                }

                EditThemeObject.GroupItemConfig c = (EditThemeObject.GroupItemConfig) e.obj;
                if (c.theme == cur && c.selected && c.isValid()) {
                    c.sendToTarget(null);
                }
			} catch (Exception ex) {
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void backClick(Runnable backClick) {

		// The base receives a runnable that stops theme playback, in place of the backClick
		// argument.
		super.backClick(new Runnable() {
			@Override
			public void run() {
				ThemeManager.get().stopPlaying();
			}
		});
	}

	/**
	 * Ends theme recording. The merge runs on a new thread. It happens only when regular is true
	 * and the playing theme does not save audio only. Whether or not it merges, the base
	 * doneSaveMixSong and onPostExecute then run on the main thread.
	 */
	private void doFinish(boolean regular) {
		is_recording = false;
		mHandler.removeCallbacks(timeout_task);

		/* 防阻塞 */
		new Thread() {
			@Override
			public void run() {
				boolean isMergeVideo = regular;
				ThemeResPackage selectTheme = ThemeManager.get().getPlayingTheme();
				if (isMergeVideo && null != selectTheme && isSaveAudio()) {
					isMergeVideo = false;
				}
				if(isMergeVideo){
					String theme_path = ThemeConstant.getRecordThemePath();
					String temp_audio = BaseSongStudio.audioTmpFilePath;
					Mp4Merge merg = new Mp4Merge();
					// The audio track is pulled out of the mixed song file. It is then joined with
					// the recorded theme video into a new file next to the original.
					merg.mp4audio(mixedSong.fileURL,temp_audio);
					ULog.d(TAG,"提取音频结果 是否存在 ："+new File(temp_audio).exists());
					final String newfile = mixedSong.fileURL + "__.mp4";
					File tf = new File(newfile);
					// Any earlier output is deleted first, so exists() below shows only the result
					// of this merge.
					tf.delete();
					merg.mp4merge(temp_audio, theme_path, newfile);

					ULog.d(TAG,"merge result : "+tf.exists());
					isMergeVideo = tf.exists();
					if(isMergeVideo){
						String orig_fname = mixedSong.fileURL;
						File __t = new File(newfile);
						File __f = new File(orig_fname);
						__f.delete();
						// On success the merged file replaces the original. The song is then
						// marked as video and its size, theme id and local theme type are updated.
						__t.renameTo(__f);
						mixedSong.media = "v";
						mixedSong.mvMode = "a";
						mixedSong.editByMVMode = 1;
						mixedSong.size = String.valueOf(__f.length());
						mixedSong.mSaveSize = __f.length();
						mixedSong.theme_template_id=selectTheme.themeid;

						String localThemeType = ThemeStatisticCenter.INSTANCE.localTheme.getValue();
						mixedSong.local_theme = localThemeType;

						/* 保存图片 */
						String crop_path = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".crop.jpg";
						// An existing cover file is deleted, and a new one is taken from the
						// merged video through FFMpegUtils.GetPicAtTime.
						File crop_file = new File(crop_path);
						if (crop_file.exists()) {
							crop_file.delete();
						}
						FFMpegUtils.GetPicAtTime(6000, mixedSong.fileURL, crop_path);
						mixedSong.uploadCoverImg = crop_path;
					}
				}
				mHandler.post(() -> {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					// Qualified super calls skip this class's overrides. doneSaveMixSong here
					// would start theme recording again, and onPostExecute here could skip the
					// step.
					RecordVideoMakeFragment2.super.doneSaveMixSong();
					RecordVideoMakeFragment2.super.onPostExecute();
				});
			}
		}.start();
	}

	/**
	 * For theme saves the audio stage fills the first 40% of the bar; sub_type 1001 events then
	 * cover 40–100. Multiplying before dividing keeps integer precision. Example: 75 becomes
	 * 300/10 = 30.
	 */
	@Override
	protected void setSaveProgress(int p) {
		if (isSaveAudio()) {
			super.setSaveProgress(p);
		} else {
			p *= 4;
			p /= 10;
			super.setSaveProgress(p);
		}
	}

	/**
	 * Calls afterSave directly, or after delay ms on mHandler, without calling the base method.
	 */
	@Override
	protected void setSaveSuccess(long delay) {
		if (delay > 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					afterSave();
				}
			}, delay);
		} else {
			afterSave();
		}
	}

	/**
	 * The current theme is usable if it is default/PPT. Otherwise ThemeManager must be created,
	 * the theme must be on disk and not downloading, and cocos_from_js must be set; if not, the
	 * user sees a wait toast and false is returned.
	 */
	private boolean mobanValid() {
		if (theme_pkgs.isEmpty()) {
			return false;
		}
		int pos = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
		if (pos < 0 || pos >= theme_pkgs.size()) {
			return false;
		}

		ThemeResPackage t = theme_pkgs.get(pos);
		if (t == null) {
			return false;
		}
		/*
		 * 初始化主题资源在主题包里 不需要检测 theme.exist cocos_from_js
		 */
		if (!t.isDefaultOrPPT()) {
			ULog.d(TAG, "theme is create:" + ThemeManager.get().isCreated() + "  theme.exitst:" + t.exist() + "   themeid:" + t.themeid + " is downing:"
					+ ThemeResDownload.get().isDowloading(t.themeid) + "cocos_from_js is null:" + TextUtils.isEmpty(t.cocos_from_js));
			if (!ThemeManager.get().isCreated() || !t.exist() || ThemeResDownload.get().isDowloading(t.themeid) || TextUtils.isEmpty(t.cocos_from_js)) {
				KShareApplication application = KShareApplication.getInstance();
				Toaster.showShort(application, application.getResources().getString(R.string.txt_theme_waitting));
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean canDoSave() {
		// Audio-only saves skip the theme check.
		if (isSaveAudio()) {
			return true;
		}
		return mobanValid();
	}

	@Override
	protected boolean canDoUpload() {
		return mobanValid();
	}

	/**
	 * For an audio-only save, the user first sees a dialog. Choice 102 opens add-video through the
	 * base onClick with tv_addvideo; choice 101 continues with the base judge. A theme save goes
	 * straight to the base judge.
	 */
	@Override
	protected void judge() {
		if (isSaveAudio()) {
			Dialog tip = MMAlert.showAlertDialog(getActivity(), null, "当前还未添加视频大片，是否去添加？", R.string.addvideo, R.string.public_send_direct, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int which) {
					if (which == 102) {
						RecordVideoMakeFragment2.super.onClick(tv_addvideo);
					} else if (which == 101) {
						RecordVideoMakeFragment2.super.judge();
					}
				}
			}, false, false, false);
			TextView tv = (TextView) tip.findViewById(R.id.content);
			if (tv != null) {
				tv.setGravity(Gravity.CENTER);
			}
			tip.show();
		} else {
			super.judge();
		}
	}

	/**
	 * Runs on the application handler. It plays play_theme_info through ThemeManager only if its
	 * pos still equals the pager's current item, so requests for pages already scrolled past are
	 * dropped. The callback gives ThemeManager access to the studio: playback control, state, time
	 * in ms converted from byte positions, and the source video path.
	 */
	private final Runnable play_theme_task = new Runnable() {
		@Override
		public void run() {
			KShareApplication.getInstance().getHandler().removeCallbacks(this);

			if (play_theme_task == null) {
				return;
			}

			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			ThemeManager.PlayThemeInfo t = play_theme_info;
			int cur = themeFilterLayout.getCurrentItem();
			if (cur != t.pos) {
				ULog.e(TAG, "skip play, not cur page: " + t.theme.themename);
				return;
			}

			// The mixed song's score is copied into the play info before playback.
			t.score = mixedSong.score;

			ThemeManager.get().playTheme((Activity) getContext(), t, new ThemeManager.IPlayCallBack() {

				@Override
				public void previewPlay() {
					// The preview starts only when the studio has a speaker; the play button then
					// updates on mHandler.
					if (mSongStudio != null && mSongStudio.hasSpeaker()) {
						mSongStudio.previewPlay();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
								mPlayBtn.setTag(1);
							}
						});
					}
				}

				@Override
				public boolean isPlaying() {
					if (mSongStudio == null) {
						return false;
					}
					return mSongStudio.isPlaying();
				}

				@Override
				public boolean isPause() {
					if (mSongStudio == null) {
						return false;
					}
					return mSongStudio.isPreviewPause();
				}

				@Override
				public long getCurrentPlaybackTime() {
					if (mSongStudio == null) {
						return 0;
					}
					return mSongStudio.getMillsByByte(mSongStudio.getRecordRosPointer());
				}

				@Override
				public long getDuration() {
					if (mSongStudio == null) {
						return 0;
					}
					return mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
				}

				@Override
				public boolean isFinshed() {
					return getActivity() != null && getActivity().isFinishing();
				}

				@Override
				public String getVideoPath() {
					// When mSong.isHeSheng is set, the song's video file is used; otherwise the
					// recorded video path.
					if (mSong.isHeSheng) {
						return mSong.videoFileURL;
					} else {
						return RecordVideoMakeFragment2.this.getRecordVideoPath();
					}
				}

				@Override
				public boolean isRecordLyric(ThemeResPackage t) {
					return !t.isDefaultOrPPT();
				}

				@Override
				public boolean isVideoOriginSong() {
					return mSong.getMediaType().isVideo();
				}

				@Override
				public BaseSongStudio getSongStudio() {
					return mSongStudio;
				}

				@Override
				public void seekToMills(long mills) {
					songStudioSeek(mills);
				}

				@Override
				public boolean hasVideo(ThemeResPackage t) {
					return true;
				}

				@Override
				public String lyricPath(String path) {
					return path;
				}
			});
		}
	};

	final Runnable timeout_task = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(timeout_task);
			// If recording runs past its window, the JS bridge listeners are removed and the theme
			// is stopped. The save then finishes through doFinish(false), without a merge.
			JsbBridgeWrapper.getInstance().removeAllListeners();
			ThemeManager.get().stopPlaying();
			ULog.e(TAG, "record theme timeout!");
			doFinish(false);
		}
	};

	private final Runnable down_fail_tip = new Runnable() {
		@Override
		public void run() {
			// The task removes itself first, so only one toast shows even if it was posted more
			// than once.
			mHandler.removeCallbacks(down_fail_tip);

			ToastUtil.showShort(getContext().getString(R.string.small_network_problem));
		}
	};

	/**
	 * Gives the segment dialog the current theme id, or null when there is no theme, and the pitch
	 * list.
	 */
	@Override
	protected void onChoosePianDuan(ChoosePianDuanDialog dialog) {
		ThemeResPackage curTheme = getCurTheme();
		dialog.sel_themeid = curTheme == null ? null : curTheme.themeid;
		dialog.pitch_list = pitch_list;
	}

	@Override
	protected long getSaveDealyTime() {
		return 500;
	}

	@Override
	protected int getViewRes() {
		return R.layout.activity_post_production_video2;
	}

	@Override
	protected boolean needQinChangName() {
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only when no save was clicked, a theme exists and is paused, no dialog is showing, and
		// the studio is not playing does the theme resume and then pause again 20 ms later.
		boolean theme = (!isSaveClick && ThemeManager.get().isCreated() && ThemeManager.get().isPaused());
		if (theme && (dialog == null || !dialog.isShowing())) {
			if(mSongStudio!=null && !mSongStudio.isPlaying()) {
				ThemeManager.get().resumePlay();
				mHandler.postDelayed(() -> {
					if (getActivity().isFinishing()) {
						return;
					}
					ThemeManager.get().pausePlay();
				}, 20);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The theme player pauses together with the fragment.
		ThemeManager.get().pausePlay();
	}
}
