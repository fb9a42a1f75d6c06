/*
 * Adds a theme layer to the record post-production screen, and also serves as a plain theme
 * picker. The theme list comes from the server, or from a locally stored default theme, and goes
 * into theme_pkgs. Three views share that list: a ViewPager carousel that maps up to 1000 virtual
 * pages onto it by modulo, a thumbnail grid in the first bottom page, and the per-group grids of
 * edit mode. UIEvent type 15 events arrive over EventBus and drive theme playback, album picking,
 * download-failure tips and theme recording progress, while ThemeManager is kept paused, resumed
 * and seeked together with mSongStudio. When a save goes through a theme, the theme is recorded to
 * video and merged into the mixed song file on a worker thread before the base class finishing
 * steps run.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import cn.gallavia.ffmpeg.FFMpegRun;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.enmu.FragType;
import cn.symetix.gallavia.interfaces.ThemeSelectCallback;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.event.MVGuideEvent;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.record.realtime.ChoosePianDuanDialog;
import cn.symetix.gallavia.record.realtime.RecordMakeFragment;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.record.realtime.TongingControl;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.utils.ThemeStatisticCenter;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.GlideEngine;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.gallavia.douyin.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.cocos.lib.JsbBridgeWrapper;
import com.huantansheng.easyphotos.Builder.AlbumBuilder;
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
import com.garretra.kshare.requestobjs.ServerLog;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.StreamDescription;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The constructor fixes the mode: FragType.select_theme only lets the user pick a theme and
 * reports it through ThemeSelectCallback, while FragType.normal plays, edits and records themes.
 * Carousel pages reach back through ThemRootView.ICallBack for the current theme and the mode.
 */
public class RecordMakeFragment2 extends RecordMakeFragment implements ThemRootView.ICallBack {
	/**
	 * Shares its tag with ThemeResDownload, so log lines from both classes group under one tag.
	 */
	public static final String TAG = ThemeResDownload.TAG;
	/**
	 * Page count that theme_adapter reports when there are at least three themes. Every position
	 * is reduced modulo theme_pkgs.size(), so starting near page 500 lets the user swipe a long
	 * way in either direction.
	 */
	public static final int max_theme_cnt = 1000;
	/**
	 * Delay in milliseconds used by pg_listener's check_task, both to debounce scroll-state
	 * changes and to poll until the carousel is idle.
	 */
	private static final long CHECK_TASK_INTERVAL = 50;
	
	/**
	 * Non-null means edit mode, except in select mode. It holds the groups that btm_adapter turns
	 * into bottom pages.
	 */
	private EditThemeObject edit_obj;
	/**
	 * Kept when edit mode is left, so that re-entering on the same theme object restores the
	 * earlier edits. play_theme_task clears it whenever a theme starts playing.
	 */
	private EditThemeObject last_edit_obj;
	/**
	 * The item whose local or net album picker was last opened. onSelectFiles and doFinish read it
	 * back, and if the referent has been collected, onSelectFiles drops the result.
	 */
	private WeakReference<EditThemeObject.GroupItemConfig> pending_config;
	/**
	 * The latest info from a sub_type 6 event. play_theme_task, the recording timeout in
	 * doneSaveMixSong and localAlbumClick (for its videobg flag) all read it.
	 */
	private ThemeManager.PlayThemeInfo play_theme_info;
	/**
	 * Comes from record_params in the server theme list and is passed to ThemeManager.record when
	 * a theme video is recorded.
	 */
	private RecordBitrate.VideoInfo theme_vi;
	public final FragType frag_type;
	/**
	 * Theme id to select first. loadThemes(JSONResult) matches it against each themeid. In normal
	 * mode a pending rearthemeid from the record bean takes priority.
	 */
	private final String init_sel_theme_id;
	/**
	 * Toning pages. They are inflated only in normal mode, searched by _findViewById and handed to
	 * TongingControl.
	 */
	View v_yidong, v_yinliang, v_yinxiao;
	public ViewPager btm_pager;
	public TabPageIndicator indicator;
	public ImageView iv_score;
	ThemeViewPager themeFilterLayout;
	View[] btm_page_views;
	GridView v_moban;
	ViewGroup container_ll;
	/**
	 * Time of the last accepted EditAdapter click, used for a one-second debounce.
	 */
	private long theme_cfg_clicktime = 0;
	@Override
	protected void initLSV() {
		if (lsv != null) {
			lsv.init(this, mixedSong, container_ll, musicControllerContainer);
		}
	}

	/**
	 * Always false in select mode, which has no edit UI.
	 */
	public boolean isEditMode() {
		return frag_type == FragType.select_theme ? false : edit_obj != null;
	}

	/**
	 * Titles of the four bottom pages shown outside edit mode, in the same order as btm_page_views
	 * in normal mode.
	 */
	private static final int[] title_res = { R.string.txt_dongxiao_moban, R.string.txt_volume,
			R.string.sound_effect, R.string.txt_sound_move };
	/**
	 * Bottom pager. Outside edit mode it shows the fixed pages in btm_page_views. In edit mode it
	 * shows one grid per group of edit_obj, titled by the group name.
	 */
	private final PagerAdapter btm_adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// Select mode has only the thumbnail page, so the count comes from btm_page_views and
			// not from the four titles.
			if (frag_type == FragType.select_theme) {
				return btm_page_views.length;
			}
			// In edit mode there is one page per group, or none when edit_obj has no groups.
			return isEditMode() ? edit_obj.groups == null ? 0 : edit_obj.groups.size() : title_res.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return isEditMode() ? edit_obj.groups.get(position).name
					: KShareApplication.getInstance().getString(title_res[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			// In edit mode a new grid is built for every page. Together with POSITION_NONE, this
			// means each notifyDataSetChanged recreates the group grids from edit_obj.
			if (!isEditMode()) {
				v = btm_page_views[position];
			} else {
				GridView gv = newGridView();
				// Maps the carousel's virtual position to a theme, for example page 503 with 5
				// themes gives index 3.
				int theme_idx = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
				EditAdapter adprt = new EditAdapter(theme_pkgs.get(theme_idx));
				gv.setAdapter(adprt);
				adprt.setItem(edit_obj.groups.get(position));

				v = gv;
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and rebuild every page on
			// notifyDataSetChanged. switchEdit depends on this to swap between the fixed pages and
			// the group pages.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	/**
	 * Builds a four-column grid with 8dp padding, 16dp vertical spacing and 13dp horizontal
	 * spacing. Sizes are converted with the context of the container field.
	 */
	private GridView newGridView() {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(4);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		int padding = DisplayUtils.dip2px(container.getContext(), 8);
		grid.setPadding(padding, padding, padding, padding);
		grid.setVerticalSpacing(padding * 2);
		int hspacing = DisplayUtils.dip2px(container.getContext(), 13);
		grid.setHorizontalSpacing(hspacing);

		return grid;
	}

	/**
	 * Hook that theme_adapter calls for every page built in select mode, with that page's root
	 * view and virtual position. It does nothing here.
	 */
	protected void loadSeletcThemeView(ThemRootView rootView, ThemeResPackage theme, int position) {
	}

	/**
	 * Receives the paths picked for pending_config. Local pictures are downscaled and cached on a
	 * worker thread, local video goes through ACLocalAlbumVideoProcessor, and net album URLs are
	 * applied directly. In every branch the picked list replaces the matching static selection
	 * list and clears the other one. A null list is ignored.
	 */
	public void onSelectFiles(List<String> paths) {
		if (paths == null) {
			return;
		}

		// A cleared reference, or a config without an action intent, drops the picked files.
		EditThemeObject.GroupItemConfig config = pending_config == null ? null : pending_config.get();
		if (config == null || config.action == null || config.action.intent == null) {
			return;
		}
		if ("local-album".equals(config.action.intent)) {
			if (config.ui == null) {
				return;
			}
			// Set by localAlbumClick from the user's choice of pictures or video.
			boolean is_select_video = config.ui == null ? false : config.ui.local_isSelectVideo;
			if (!is_select_video) {
				// The progress dialog stays up on the main thread while the worker decodes and
				// rewrites images. The posted result dismisses it.
				ProgressDialog pd = new ProgressDialog(getActivity());
				pd.show();

				// Captured so the posted callback applies the result to the config that launched
				// the picker.
				EditThemeObject.GroupItemConfig cfg = config;
				new Thread() {
					@Override
					public void run() {
						BitmapFactory.Options op = new BitmapFactory.Options();
						// Reads only each image's dimensions, so oversized pictures are measured
						// without being loaded.
						op.inJustDecodeBounds = true;
						final List<String> config_paths = new LinkedList<String>();

						for (String path : paths) {
							Bitmap bp = null;
							try {
								// Each resized copy is stored in the external cache dir under the
								// value of MD5.md5sum(path). If that copy already exists it is
								// reused without decoding again.
								String md5 = MD5.md5sum(path);
								String filename = KShareApplication.getInstance().getExternalCacheDir()
										.getAbsolutePath() + File.separator + md5;
								File file_ = new File(filename);
								if (file_.exists()) {
									config_paths.add(filename);
									continue;
								}

								// Resetting the height keeps a stale value from the previous file
								// out of the test below. The outHeight > 0 check also guards the
								// ratio against a zero height.
								op.outHeight = 0;
								BitmapFactory.decodeFile(path, op);
								// Only images wider than 720px are scaled to 720 wide with the
								// aspect kept. For example, 1440x2560 becomes 720 x
								// (720*2560/1440) = 720x1280. Narrower images are passed on by
								// their original path.
								if (op.outWidth > 720 && op.outHeight > 0) {
									bp = ImageUtil.decodeFile(path, 720, 720 * op.outHeight / op.outWidth,
											ImageUtil.ScalingLogic.FIT);

									FileOutputStream out = new FileOutputStream(filename);
									try {
										// Written as JPEG at quality 100, and closed in finally
										// even if compress throws.
										bp.compress(Bitmap.CompressFormat.JPEG, 100, out);
									} finally {
										out.close();
									}
									config_paths.add(filename);
								} else {
									config_paths.add(path);
								}
							} catch (Exception e) {
							} finally {
								// Frees the scaled bitmap once it has been written or has failed.
								if (bp != null) {
									try {
										bp.recycle();
									} catch (Throwable tr) {
									}
								}
							}
						}

						// Results go back to the main thread through mHandler. The dialog is
						// dismissed before the activity check, so it is closed even if the
						// activity is finishing.
						mHandler.post(() -> {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}

							// The converted paths are sent to the theme, and they become the
							// preselection that CameraUtil.gotoSysPic receives next time. Net
							// selections are cleared because only one source is active.
							cfg.sendToTarget(config_paths);
							selected_local_files.clear();
							selected_local_files.addAll(config_paths);
							selected_net_files.clear();
						});
					}
				}.start();
			} else {
				// Always the external cache dir, created if missing.
				String dir = getCurrentThemeResourceDir(getActivity(), null);
				ACLocalAlbumVideoProcessor.processFilesInBackground(getActivity(), paths, dir,
						config_paths -> {
							config.sendVideoToTarget(config_paths);
							selected_local_files.clear();
							selected_local_files.addAll(config_paths);
							selected_net_files.clear();
						});
			}
		} else {
			// Net album URLs need no local processing and are sent as received. They become the
			// preselection for the next AlbumBuilder picker.
			config.sendToTarget(paths);
			selected_net_files.clear();
			selected_net_files.addAll(paths);
			selected_local_files.clear();
		}

		// Runs right away, even while the local processing above is still going. Only the picked
		// config is marked selected, and nothing is marked when its ui turns off show_select.
		if (config.item != null) {
			final boolean hide_selected = config.ui != null && !config.ui.show_select;
			for (EditThemeObject.GroupItemConfig cfg : config.item.configs) {
				cfg.selected = !hide_selected && cfg == config;
			}
			// Rebuilds the group grids so their select_area highlights follow the new flags.
			btm_adapter.notifyDataSetChanged();

			// Restarts preview audio and a paused theme, which the picker or the processing may
			// have left stopped.
			if (mSongStudio != null && !mSongStudio.isPlaying()) {
				mSongStudio.previewPlay();
			}
			if (ThemeManager.get().isPaused()) {
				ThemeManager.get().resumePlay();
			}
		}
	}

	/**
	 * Ignores both arguments and returns the external cache dir path, creating the directory first
	 * if it is missing.
	 */
	public String getCurrentThemeResourceDir(Activity activity, String dir) {
		File file = new File(KShareApplication.getInstance().getExternalCacheDir(), "");
		if (!file.exists()) {
			file.mkdirs();
		}

		return file.getAbsolutePath();
	}

	/**
	 * Static, so every instance shares them. They are passed to the pickers as preselected items
	 * and are cleared in onDestroy.
	 */
	public static final List<String> selected_local_files = new LinkedList<String>();
	public static final List<String> selected_net_files = new LinkedList<String>();

	/**
	 * Listens to the theme carousel. It refreshes the thumbnail grid highlight and, once a swipe
	 * has settled, announces the current theme.
	 */
	final ViewPager.OnPageChangeListener pg_listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The thumbnail grid draws select_area under the theme at the current page, so it must
			// redraw on every page change.
			moban_adapter.notifyDataSetChanged();
		}

		// Last scroll state seen, read by check_task.
		int page_st = 0;
		// Removes its own pending copy first, so only one check is ever queued. While the carousel
		// is not idle it re-posts itself every 50ms. Once idle, it posts a UIEvent of type 15,
		// sub_type 5, carrying the current theme. onUIEvent in this class has no branch for
		// sub_type 5.
		private final Runnable check_task = new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(this);
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				if (page_st != ViewPager.SCROLL_STATE_IDLE) {
					mHandler.postDelayed(this, CHECK_TASK_INTERVAL);
					return;
				}

				int theme_idx = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
				ThemeResPackage trp = theme_pkgs.get(theme_idx);
				UIEvent event = new UIEvent(15);
				event.sub_type = 5;
				event.obj = trp;
				EventBus.getDefault().post(event);
			}
		};

		@Override
		public void onPageScrollStateChanged(int state) {
			// Pauses song and theme playback as soon as a swipe settles, before the next theme is
			// announced.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				songstudioPause();
			}
			page_st = state;

			// Every state change restarts the 50ms wait, so a quick series of changes produces a
			// single check.
			mHandler.removeCallbacks(check_task);
			mHandler.postDelayed(check_task, CHECK_TASK_INTERVAL);
		}
	};

	/**
	 * Carousel position that the last theme play request was handled for. A second request for the
	 * same page is skipped while ThemeManager is created.
	 */
	private int last_page = -1;
	/**
	 * Together with ss_playing, lets onTrackProgress spot a change in progress or play state.
	 */
	private long last_progress = -1;
	private boolean ss_playing = false;
	/**
	 * Shared by the carousel, the thumbnail grid and the edit grids. In normal mode index 0 is the
	 * synthetic add-video entry.
	 */
	final List<ThemeResPackage> theme_pkgs = new LinkedList<ThemeResPackage>();
	/**
	 * Keyed by themeid and filled only by loadSelectThemes.
	 */
	protected final Map<String, ThemeResPackage.ThemeSelectInfo> sel_info_map = new HashMap<String, ThemeResPackage.ThemeSelectInfo>();
	/**
	 * Time of the last accepted thumbnail tap, for a one-second debounce.
	 */
	private long last_theme_click = 0;
	/**
	 * Thumbnail grid in the first bottom page. A tap scrolls the carousel to the nearest virtual
	 * page that shows that theme.
	 */
	BaseAdapter moban_adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return theme_pkgs.size();
		}

		@Override
		public Object getItem(int position) {
			return theme_pkgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View
						.inflate(
								parent.getContext(), R.layout.activity_post_production_audio_controller_gridview_item2,
								null);

				// The listener is attached once per inflated view, and it reads the position from
				// the tag set on every bind, so recycled views stay correct.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							long now = System.currentTimeMillis();
							if (now - last_theme_click < 1000) {
								return;
							}
							last_theme_click = now;

							int theme_pos = (Integer) v.getTag();
							int cur = themeFilterLayout.getCurrentItem();
							int pkg_cnt = theme_pkgs.size();
							// Tapping the theme that is already showing does nothing.
							if (theme_pos == (cur % pkg_cnt)) {
								return;
							}

							// Searches cur±half for a page whose remainder equals the tapped
							// index. For example, with 5 themes at cur 502 (theme 2), tapping
							// theme 4 scans 500..504 and moves to 504.
							int half = pkg_cnt / 2;
							for (int pos = cur - half; pos <= cur + half; pos++) {
								if (pos % pkg_cnt == theme_pos) {
									themeFilterLayout.setCurrentItem(pos);
									break;
								}
							}
						} catch (Exception e) {
						}
					}
				});

				ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				final ViewGroup.LayoutParams iv_image_param = iv_image.getLayoutParams();

				// The thumbnail image height is (screen width - 55dp) / 4. For example, a 1080px
				// screen at density 3 gives (1080 - 165) / 4 = 228px.
				int icon_w = DisplayUtils.dip2px(container.getContext(), 1) * 55;
				int sw = DisplayUtils.getDisplayWidth(container.getContext());
				if (sw > 0) {
					int w = (sw - icon_w) / 4;
					iv_image_param.height = w;
				}
			}

			final ThemeResPackage trp = theme_pkgs.get(position);
			// The inflated item layout's root is a ThemeResRootView2. It asks back for the current
			// theme and the mode.
			ThemeResRootView2 view = (ThemeResRootView2) convertView;
			final boolean addVideo = trp.isAddVideo();
			view.setTheme(trp, new ThemeResRootView2.ICallBack() {

				@Override
				public ThemeResPackage getCurTheme() {
					return RecordMakeFragment2.this.getCurTheme();
				}

				@Override
				public FragType getFrag_type() {
					return frag_type;
				}

			});

			convertView.setTag(position);

			ImageView iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
			// The download arrow is hidden in select mode, for the default/PPT theme and for the
			// add-video entry. Otherwise it shows only while the theme files are missing on disk.
			if (frag_type == FragType.select_theme || trp.isDefaultOrPPT() || addVideo) {
				iv_download.setVisibility(View.GONE);
			} else {
				boolean valid = trp.exist();
				iv_download.clearAnimation();
				// A recycled view drops any running download animation and its tag goes back to
				// false before visibility is chosen.
				iv_download.setTag(false);
				iv_download.setVisibility(valid? View.GONE : View.VISIBLE);
			}

			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			View select_area = convertView.findViewById(R.id.select_area);
			TextView tv_select = (TextView) select_area.findViewById(R.id.tv_select);
			String img = null;
			img = trp.getThemePlaceHolder();

			if (addVideo) {
				iv_image.setImageResource(R.drawable.bg_theme_add_video);
			} else if (!TextUtils.isEmpty(img)) {
				Glide.with(iv_image).load(img).into(iv_image);
			}

			tv_title.setText(trp.themename);

			// In select mode the check mark goes on the theme equal to
			// RecordMusicFragment2.selected_theme_info. When nothing is selected it goes on the
			// default/PPT theme.
			if (frag_type == FragType.select_theme) {
				String theme_id = RecordMusicFragment2.selected_theme_info == null ? null : RecordMusicFragment2.selected_theme_info.themeid;
				if ((trp.isDefaultOrPPT() && theme_id == null) || TextUtils.equals(theme_id, trp.themeid)) {
					tv_select.setVisibility(View.VISIBLE);
				} else {
					tv_select.setVisibility(View.GONE);
				}
			}

			// Only the theme at the carousel's current page gets select_area, and never the
			// add-video entry.
			int cur_theme = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
			select_area.setVisibility((!addVideo && cur_theme == position)? View.VISIBLE : View.GONE);
			return convertView;
		}
	};
	
	@Override
	public FragType getFrag_type() {
		return frag_type;
	}
	public static final int max_img_cnt = 9;
	/**
	 * Carousel adapter. With three or more themes it reports 1000 virtual pages; otherwise each
	 * theme appears exactly once and there is no wrap-around.
	 */
	final PagerAdapter theme_adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return theme_pkgs.size() >= 3 ? max_theme_cnt : theme_pkgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// For example, with 4 themes, virtual page 501 shows theme 1.
			int real_pos = position % theme_pkgs.size();

			ThemRootView rootView = (ThemRootView) View.inflate(container.getContext(),
					R.layout.activity_post_production_audio2_item, null);
			final ThemeResPackage theme = theme_pkgs.get(real_pos);
			// Each page gets its theme, the song (mixed if present), the song studio and this
			// fragment as callback. It is reset in destroyItem.
			rootView.setTheme(theme, getSong(), position, mSongStudio, RecordMakeFragment2.this);
			rootView.setIsAudioPage(true);
			ImageView iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
			final boolean addVideo = theme.isAddVideo();

			// Icon priority: add-video artwork, then the theme's icon URL, then the default
			// background for default/PPT themes.
			if (theme != null && addVideo) {
				iv_image.setImageResource(R.drawable.bg_theme_add_video);
			} else if (theme != null && !TextUtils.isEmpty(theme.icon)) {
				Glide.with(iv_image).load(theme.icon).into(iv_image);
			} else if (theme != null && theme.isDefaultOrPPT()) {
				iv_image.setImageResource(R.drawable.theme_def_bg);
			}

			TextView btn01 = (TextView) rootView.findViewById(R.id.btn_01);

			// Meaning of the page button: hidden in select mode and for themes that cannot be
			// edited, add video for the add-video entry, enter edit mode otherwise.
			if (frag_type == FragType.select_theme) {
				btn01.setVisibility(View.GONE);
				loadSeletcThemeView(rootView, theme, position);
			} else if (addVideo) {
				btn01.setVisibility(View.VISIBLE);
				btn01.setText(R.string.addvideo);
				btn01.setOnClickListener(v -> {
					ServerLog.info("{\"type\":\"click_theme\",\"action\":\"addvideo\"}");
					// Logs the click, then goes through the base class handler, as if tv_addvideo
					// had been tapped.
					onClick(tv_addvideo);
				});
			} else if (theme.isDefaultOrPPT()) {
				btn01.setVisibility(View.GONE);
			} else if (theme.disableThemeEditing == 1) {
				btn01.setVisibility(View.GONE);
			} else {
				btn01.setVisibility(View.VISIBLE);
				btn01.setOnClickListener(v -> switchEdit(true));
			}

			// The page built for the current position gets a manual onPageSelected, so the
			// thumbnail grid highlight is refreshed for it.
			if (themeFilterLayout.getCurrentItem() == position) {
				pg_listener.onPageSelected(position);
			}

			container.addView(rootView);
			// switchEdit reads this tag to tell which attached child shows the edited theme.
			rootView.setTag(theme);
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int real_pos = position % theme_pkgs.size();
			ThemRootView themRootView = (ThemRootView) object;
			// Unbinds the page before removal by passing nulls and position -1.
			themRootView.setTheme(null, null, -1, null, RecordMakeFragment2.this);
			container.removeView(themRootView);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are never rebuilt on notifyDataSetChanged. switchEdit changes the attached
			// children's visibility directly instead.
			return POSITION_UNCHANGED;
		}

	};

	/**
	 * Set only by the select-mode constructor, and used when leaving select mode.
	 */
	ThemeSelectCallback theme_sel_cb = null;

	@Override
	public void backClick(final Runnable runnable) {
		if (frag_type == FragType.select_theme) {
			if (theme_sel_cb != null) {
				theme_sel_cb.onThemeSelected(null, RecordMusicFragment2.selected_theme_info);
			}

			KShareUtil.pop(this);
			return;
		}

		if (isEditMode()) {
			switchEdit(false);
			return;
		}

		if (mSong.istmpsaved) {
			ThemeManager.get().stopPlaying();
			getActivity().finish();
			return;
		}

		super.backClick(new Runnable() {
			@Override
			public void run() {
				ThemeManager.get().stopPlaying();
			}
		});
	}

	/**
	 * Does nothing in select mode or when already in the requested state. Entering edit mode
	 * reuses last_edit_obj only if it belongs to the same theme object; otherwise it builds a new
	 * EditThemeObject, but only when the theme has cocos_from_js. The UI is then switched over:
	 * other carousel pages are hidden, swiping is off, the indicator and recording controls are
	 * hidden and the bottom pages are rebuilt.
	 */
	public void switchEdit(boolean on) {
		if (frag_type == FragType.select_theme) {
			return;
		}
		if (on && isEditMode()) {
			return;
		}
		if (!on && !isEditMode()) {
			return;
		}

		ThemeResPackage trp = null;
		if (!on) {// 退出编辑模式
			last_edit_obj = edit_obj;
			edit_obj = null;
			if (mSong != null) {
				mRecordSongName.setText(mSong.name);
			}
		} else {// 进入编辑模式
			int cur_pos = themeFilterLayout.getCurrentItem();
			int theme_idx = cur_pos % theme_pkgs.size();
			// Edit mode cannot start with no valid theme index.
			if (theme_idx < 0) {
				return;
			}
			trp = theme_pkgs.get(theme_idx);

			if (last_edit_obj != null && last_edit_obj.theme == trp) {
				edit_obj = last_edit_obj;
			} else {
				// Without cocos_from_js nothing changes and edit mode is not entered.
				if (TextUtils.isEmpty(trp.cocos_from_js)) {
					return;
				}
				edit_obj = new EditThemeObject(trp, theme_idx);
			}

			mRecordSongName.setText(R.string.edit_background);
		}

		// Only the pages the pager currently holds are visited; with an offscreen limit of 2, at
		// most five.
		for (int cnt = themeFilterLayout.getChildCount(), pos = 0; pos < cnt; pos++) {
			View child = themeFilterLayout.getChildAt(pos);
			ThemeResPackage trp0 = (ThemeResPackage)child.getTag();
			if (!on) {
				child.setVisibility(View.VISIBLE);
			} else {
				child.setVisibility(trp0 == trp ? View.VISIBLE : View.GONE);
			}

			View btn01 = child.findViewById(R.id.btn_01);
			if (btn01 != null) {
				if (trp0.isDefaultOrPPT()) {
					btn01.setVisibility(View.GONE);
				} else {
					// The edit button shows only outside edit mode and for themes that allow
					// editing. Default/PPT themes never show it.
					btn01.setVisibility(on || trp0.disableThemeEditing == 1 ? View.GONE : View.VISIBLE);
				}
			}
		}

		themeFilterLayout.setEnabled(!on);

		btm_adapter.notifyDataSetChanged();
		indicator.setVisibility(on ? View.GONE : View.VISIBLE);
		// Goes back to the first bottom page, because the page set has just changed.
		btm_pager.setCurrentItem(0);
		record_buttom_btn_layout.setVisibility(on ? View.GONE : View.VISIBLE);
		record_player_layout.setVisibility(on ? View.GONE : View.VISIBLE);
		if (iv_score != null) {
			iv_score.setVisibility(on ? View.GONE : View.VISIBLE);
		}
		// The title takes full width in edit mode, where it shows the edit label, and wraps its
		// content otherwise.
		mRecordSongName.getLayoutParams().width = on ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Select-mode constructor. No song data reaches the base class, so initDataFromIntent and
	 * initTonging skip their song-related work in this mode.
	 */
	public RecordMakeFragment2(ThemeSelectCallback cb, String init_sel_theme_id) {
		super(null, null, null, 0, null, null);
		frag_type = FragType.select_theme;
		this.pitch_list = null;

		theme_sel_cb = cb;
		this.init_sel_theme_id = init_sel_theme_id;
	}
	
	/**
	 * Normal-mode constructor with every argument null.
	 */
	public RecordMakeFragment2() {
		this(null, null, null, 0, null, null, null);
	}

	public RecordMakeFragment2(Song s, Song mixedSong, StreamDescription description, long mDelayTime,
			ReplaceSeg replace_seg, List<PitchDataBase> pitch_list, String init_theme_id) {
		super(s, mixedSong, description, mDelayTime, pitch_list, replace_seg);
		frag_type = FragType.normal;

		ARecordBean bean = RecordShareObjects.getInstance().getRecordBean();
		// A non-empty rearthemeid from the shared record bean overrides init_theme_id. It is then
		// nulled, so it applies to one fragment only.
		this.init_sel_theme_id = !TextUtils.isEmpty(bean != null ? bean.rearthemeid : null) ? bean.rearthemeid : init_theme_id;
		if (bean != null) {
			bean.rearthemeid = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus rejects registering the same subscriber twice, so registration is checked
		// first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * Returns null before the carousel exists, while the list is empty, or for a negative
	 * position. Otherwise it maps the virtual page by modulo.
	 */
	@Override
	public ThemeResPackage getCurTheme() {
		if (themeFilterLayout == null || theme_pkgs.isEmpty()) {
			return null;
		}
		int index = themeFilterLayout.getCurrentItem();
		if (index < 0) {
			return null;
		}
		return theme_pkgs.get(index % theme_pkgs.size());
	}

	/**
	 * Remembers the last progress and play state whenever either changes. The finally block
	 * updates ss_playing even on the early return. Nothing is tracked while a theme is recording
	 * or without a song studio.
	 */
	@Override
	public void onTrackProgress(int progress) {
		super.onTrackProgress(progress);
		
		if (is_recording || mSongStudio == null) {
			return;
		}

		boolean playing = mSongStudio.isPlaying();
		try {
			if (last_progress == progress && playing == this.ss_playing) {
				return;
			}
			this.last_progress = progress;
		} finally {
			this.ss_playing = playing;
		}
	}

	@Override
	protected void initDataFromIntent() {
		 // Select mode only needs a handler and skips the base song setup.
		 if (frag_type == FragType.select_theme) {
			mHandler = new Handler();
			return;
		}

		super.initDataFromIntent();
		// Preview is paused so playback waits for a theme to be announced. The studio is attached
		// for theme use.
		mSongStudio.previewPause();
		mSongStudio.setAttachTheme(true);// attached for theme in normal mode
	}

	@Override
	protected View _findViewById(int id) {
		// Looks up the base layout first, then each toning page that was inflated, and returns the
		// first match.
		View v = super._findViewById(id);
		if (v != null) {
			return v;
		}

		// fall back to the toning pages
		for (View page : new View[] { v_yidong, v_yinliang, v_yinxiao }) {
			if (page != null) {
				View found = page.findViewById(id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	protected void initView(ViewGroup container) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Status bar colour is only set on Lollipop and later, where Window.setStatusBarColor
			// exists.
			getActivity().getWindow().setStatusBarColor(0xFF181B27);
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());

		v_moban = newGridView();
		if (frag_type != FragType.select_theme) {
			v_yinliang = inflater.inflate(R.layout.activity_post_production_audio_controller_yinliang, null);
			v_yinxiao = inflater.inflate(R.layout.activity_post_production_audio_controller_yinxiao, null);
			v_yidong = inflater.inflate(R.layout.activity_post_production_audio_controller_yidong, null);
			// Order matches title_res. Select mode keeps only the thumbnail grid.
			btm_page_views = new View[] { v_moban, v_yinliang, v_yinxiao, v_yidong };
		} else {
			btm_page_views = new View[] { v_moban };
		}

		btm_pager.setAdapter(btm_adapter);
		indicator.setViewPager(btm_pager);
		indicator.setCurrentItem(0);

		// initTheme runs before super.initView and starts the theme list loading.
		initTheme();
		super.initView(container);

		// No badge without pitch data. Otherwise the mixed song's grade picks the image, matched
		// case-insensitively, with a cup image for any other value.
		if (iv_score != null) {
			if (mSong == null || !mSong.hasPitch) {
				iv_score.setVisibility(View.GONE);
			} else {
				if ("SSS".equalsIgnoreCase(mixedSong.grade)) {
					iv_score.setImageResource(R.drawable.bb_score_sss);
				} else if ("SS".equalsIgnoreCase(mixedSong.grade)) {
					iv_score.setImageResource(R.drawable.bb_score_ss);
				} else if ("S".equalsIgnoreCase(mixedSong.grade)) {
					iv_score.setImageResource(R.drawable.bb_score_s);
				} else if ("A".equalsIgnoreCase(mixedSong.grade)) {
					iv_score.setImageResource(R.drawable.bb_score_a);
				} else if ("B".equalsIgnoreCase(mixedSong.grade)) {
					iv_score.setImageResource(R.drawable.bb_score_b);
				} else if ("C".equalsIgnoreCase(mixedSong.grade)) {
					iv_score.setImageResource(R.drawable.bb_score_c);
				} else if ("D".equalsIgnoreCase(mixedSong.grade)) {
					iv_score.setImageResource(R.drawable.bb_score_d);
				} else {
					iv_score.setImageResource(R.drawable.bb_score_cup);
				}
				iv_score.setOnClickListener(v -> {
					showScoreDialog(iv_score);
				});
			}
		}
	}

	@Override
	protected int getViewRes() {
		return R.layout.activity_post_production_audio2;
	}

	@Override
	protected void initTonging() {
		if (frag_type == FragType.select_theme) {
			return;
		}

		tongingPopupWindow = new TongingControl(this, mSongStudio, container, new View[] { v_yidong, v_yinxiao,
				v_yinliang });
		tongingPopupWindow.initToningView();
		tongingPopupWindow.setDelayMode();
	}

	@Override
	protected boolean needQinChangName() {
		return false;
	}

	private void initTheme() {
		// The carousel is 320dp high and 720/1472 as wide as it is high. For example, at density
		// 3, h = 960, w = 960*720/1472 = 469, and on a 1080px screen each side margin is (1080 -
		// 469) / 2 = 305.
		int h = DisplayUtils.dip2px(getContext(), 320), w = h * 720 / 1472;// 720*1472
		int screenW = DisplayUtils.getDisplayWidth(getContext());
		int margin = (screenW - w) / 2;

		themeFilterLayout.getLayoutParams().height = h;
		themeFilterLayout.setOffscreenPageLimit(2);
		// The equal side padding centres the current page and leaves the neighbouring pages partly
		// visible.
		themeFilterLayout.setPadding(margin, 0, margin, 0);
		int pm = DisplayUtils.dip2px(getContext(), 24);
		themeFilterLayout.setPageMargin(pm);
		themeFilterLayout.addOnPageChangeListener(pg_listener);

		initThemeData();
	}
	
	/**
	 * Finds the index of init_sel_theme_id in the server list, stores record_params and shows the
	 * carousel. Any exception along the way is logged.
	 */
	private void loadThemes(ThemeResPackage.JSONResult result) {
		try {
			int defaultIdx = -1;
			if (init_sel_theme_id != null) {
				for (int idx = 0; idx < result.themes.size(); idx++) {
					if (result.themes.get(idx).themeid.equals(init_sel_theme_id)) {
						defaultIdx = idx;
						break;
					}
				}
			}

			theme_vi = result.record_params;
			themeFilterLayout.setVisibility(View.VISIBLE);
			List<ThemeResPackage> themes = result.themes;
			loadThemes(themes, result.defaultIndex, defaultIdx);
		} catch (Exception e) {
			ULog.e(TAG, "", e);
		}
	}

	/**
	 * Puts the themes into theme_pkgs, binds the carousel and picks the start page. An explicit
	 * selection wins over the server default.
	 */
	private void loadThemes(List<ThemeResPackage> themes, int defaultIdx, int sel_idx) {
		theme_pkgs.clear();
		theme_pkgs.addAll(themes);
		themeFilterLayout.setAdapter(theme_adapter);

		int real_idx = sel_idx >= 0 ? sel_idx : defaultIdx;
		// The server default is shifted by one when the add-video entry has been inserted at index
		// 0. The selected index was already found in the list that includes it.
		if (sel_idx < 0 && TextUtils.equals(themes.get(0).themeid, "ADD_VIDEO_THEME_ID")) {
			real_idx++;
		}

		// With 1000 virtual pages, it scans down from page 500 for the first page whose remainder
		// equals the wanted index. For example, 5 themes and index 2 give 497; index 0 gives 500.
		if (theme_adapter.getCount() == max_theme_cnt) {
			// 移动到中间的位置
			int themeIdx = 0;// 保证themeIdx的index和selectIdx一致
			int centerCycle = max_theme_cnt / 2;
			for (int pg = centerCycle; pg > 0; pg--) {
				if (pg % themes.size() == real_idx) {
					themeIdx = pg;
					break;
				}
			}

			real_idx = themeIdx;
		}

		themeFilterLayout.setCurrentItem(real_idx);
		// Once laid out, it replays an idle scroll state, so check_task announces the initial
		// theme just as it would after a swipe.
		themeFilterLayout.post(() -> {
			pg_listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		});
	}

	/**
	 * Select-mode fetch. theme_template_ids are passed through when the song has them. Resources
	 * are indexed by themeid in sel_info_map. Failure shows a toast and, like cancellation, falls
	 * back to toDefault.
	 */
	private void loadSelectThemes() {
		new GetThemesObject() {
			@Override
			public void parseIn(APIKey apikey, List<KURL> urls, Object out) {
				if (mSong != null && !TextUtils.isEmpty(mSong.theme_template_ids)) {
					urls.get(0).getParameter.put("theme_template_ids", mSong.theme_template_ids);
				}
			}

			@Override
			public void parseOut(APIKey key, Object out) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				try {
					ThemeResPackage.ThemeSelectResult result = ThemeResPackage.parseSelectList(out.toString());
					if (result != null && result.themes != null && !result.themes.isEmpty()) {
						for (ThemeResPackage.ThemeSelectInfo info : result.resources) {
							sel_info_map.put(info.themeid, info);
						}
					}
					loadThemes(result);
				} catch (Exception e) {
					ULog.e(TAG, e);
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
				Toaster.showShort(getActivity(), R.string.public_error_io);
				toDefault();
			}
		}.doAPI(true);
	}

	protected void loadThemes() {
		// The carousel stays hidden until a list has been loaded, and the thumbnail grid is bound
		// to theme_pkgs first.
		themeFilterLayout.setVisibility(View.GONE);
		v_moban.setAdapter(moban_adapter);

		if (frag_type == FragType.select_theme) {
			loadSelectThemes();
			return;
		}

		new GetThemesObject() {
			@Override
			public void parseIn(APIKey apikey, List<KURL> urls, Object out) {
				if (mSong != null && !TextUtils.isEmpty(mSong.theme_template_ids)) {
					urls.get(0).getParameter.put("theme_template_ids", mSong.theme_template_ids);
				}

				// The account token is sent as sig only for a signed-in account that is not
				// anonymous.
				KURL url = urls.get(0);
				Account account = Session.getCurrentAccount();
				if (account != null && !account.isAnonymous()) {
					url.getParameter.put("sig", account.mToken);
				}
			}
			@Override
			public void parseOut(APIKey key, Object out) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				ThemeResPackage.JSONResult result;
				try {
					result = ThemeResPackage.parseList(out.toString());
					// An empty or unparsable list falls back to toDefault, just like a failed or
					// cancelled request.
					if (result == null || result.themes == null || result.themes.isEmpty()) {
						toDefault();
						return;
					}

					{
						// Normal mode puts a synthetic add-video entry first. loadThemes checks
						// its id when it adjusts the default index.
						ThemeResPackage trp = new ThemeResPackage();
						trp.themeid = "ADD_VIDEO_THEME_ID";
						trp.themename = "添加视频";
						result.themes.add(0, trp);
					}

					loadThemes(result);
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
		}.doAPI(false);
	}

	/**
	 * Replaces this fragment with a plain RecordMakeFragment for the same song, pitch, delay and
	 * flags. It is used when no theme can be shown.
	 */
	void toOldSytle() {
		RecordMakeFragment f = new RecordMakeFragment(this.mSong, this.mixedSong, this.mDescription, this.mDelayTime,
				pitch_list, replace_seg);
		f.setPitch(this.mPitch);
		f.orig_weibo = orig_weibo;
		f.is_shichang = is_shichang;
		f.is_orig = is_orig;
		KShareUtil.remove(this);
		KShareUtil.pushNow(getActivity(), f, R.id.hot_frag);
	}

	/**
	 * Builds a one-theme list from local files. It uses the theme id stored under
	 * "__theme_powerpoint__" if that directory exists, else "__default_theme__" if that one
	 * exists. If neither exists, it backs out in select mode or switches to toOldSytle in normal
	 * mode.
	 */
	private void toDefault() {
		String def_theme_id = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(),
				"__theme_powerpoint__");
		String def_dir = TextUtils.isEmpty(def_theme_id) ? null : ThemeResPackage.getThemeDir(def_theme_id, false);
		File file = def_dir == null ? null : new File(def_dir);
		if (file == null || !file.exists()) {
			def_theme_id = "__default_theme__";
			File def_ppt = new File(ThemeResPackage.getThemeDir(def_theme_id, false));
			if (!def_ppt.exists()) {
				if (frag_type == FragType.select_theme) {
					backClick();
				} else {
					toOldSytle();
				}
				return;
			}
		}

		ThemeResPackage.JSONResult result = new ThemeResPackage.JSONResult();
		result.themes = new LinkedList<ThemeResPackage>();
		ThemeResPackage trp = new ThemeResPackage();
		trp.themeid = def_theme_id;
		ULog.d(TAG, "default theme: " + def_theme_id);
		// Checks again through ThemeResPackage.exist() before the single entry is used. Editing is
		// disabled for it and its icons are empty.
		if (!TextUtils.isEmpty(def_theme_id) && trp.exist()) {
			trp.themename = "相册幻灯片";
			trp.disableThemeEditing = 1;
			trp.icon = "";
			trp.themeicon = "";
			trp.weight = 100;
			
			int idx = 0;
			result.themes.add(trp);
			
			// The only entry, so the default index is 0.
			result.defaultIndex = idx;
			loadThemes(result);
		} else {
			if (frag_type == FragType.select_theme) {
				backClick();
			} else {
				toOldSytle();
			}
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUIEvent(UIEvent event) {
		if (!ActivityTaskManager.getInstance().isTopAct(getActivity())) {
			return;
		}

		if (frag_type == FragType.select_theme) {
			return;
		}

		if (event == null || event.type != 15) {
			return;
		}
		
		// Download failures of non-default themes are coalesced: any number within one second
		// produce a single toast.
		if (event.sub_type == 2) {// theme download failed
			try {
				if (mHandler == null || event.obj == null || !(event.obj instanceof ThemeResPackage)) {
					return;
				}
				if (((ThemeResPackage)event.obj).isDefaultOrPPT()) {
					return;
				}
				mHandler.removeCallbacks(down_fail_tip);
				mHandler.postDelayed(down_fail_tip, 1000);
			} catch (Exception e) {
			}
		} else if (event.sub_type == 1002) {// play/pause click
			if (mPlayBtn == null || mPlayBtn.getTag() == null) {
				return;
			}

			try {
				if ((Integer) mPlayBtn.getTag() == 0) {
					mPlayBtn.performClick();
				}
			} catch (Exception e) {
			}
		} else if (event.sub_type == 7) {// album click
			try {
				if ("local-album".equals(event.data)) {
					localAlbumClick((EditThemeObject.GroupItemConfig) event.obj);
				} else if ("net-album".equals(event.data)) {
					netAlbumClick((EditThemeObject.GroupItemConfig) event.obj);
				} else if ("fetch-urls-net-album".equals(event.data)) {
					@SuppressWarnings("unchecked")
					Pair<EditThemeObject.GroupItemConfig, CommonUtils.ResultCallback<List<String>>> p = (Pair<EditThemeObject.GroupItemConfig, CommonUtils.ResultCallback<List<String>>>) event.obj;
					gotoNetAlbum((EditThemeObject.GroupItemConfig) p.first, (CommonUtils.ResultCallback<List<String>>) p.second);
				}
			} catch (Throwable tr) {
				ULog.e(TAG, "", tr);
			}
		} else if (event.sub_type == 6) {// play theme
			if (is_recording) {
				return;
			}

			ThemeManager.PlayThemeInfo info = (ThemeManager.PlayThemeInfo) event.obj;
			if (info == null || mSongStudio == null) {
				return;
			}

			int pos = themeFilterLayout.getCurrentItem();
			if (pos == last_page && ThemeManager.get().isCreated()) {
				ULog.d(TAG, "Skip for dup page");
				return;
			}
			last_page = pos;

			this.play_theme_info = info;
			KShareApplication.getInstance().getHandler().removeCallbacks(this.play_theme_task);

			// Converts the recorded byte length to milliseconds.
			final long ab = mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
			info.start_time = info.mSong.cut_start_time;
			info.end_time = info.start_time + ab;
			// Resets the local material type; localAlbumClick sets it again.
			ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
			KShareApplication.getInstance().getHandler().post(this.play_theme_task);
		} else if (event.sub_type == 1000) {
		} else if (event.sub_type == 1001) {// record state
			if (!is_recording) {
				return;
			}

			if (String.valueOf(Integer.MIN_VALUE).equals(event.data)) {
				doFinish(false);
			} else if ("101".equals(event.data)) {
				doFinish(true);
			} else {
				try {
					int p = Integer.parseInt(event.data);
					int percent = 40 + 3 * p / 5;
					// Calls super directly so the 4/10 scaling in setSaveProgress is not applied a
					// second time.
					super.setSaveProgress(percent > 100 ? 100 : percent);
				} catch (Exception e) {
				}
			}
		} else if (event.sub_type == 101) {// net album chosen
			try {
				if (event.data == null || !"100".equals(event.data)) {
					return;
				}

				EditThemeObject.GroupItemConfig grp_cfg = (EditThemeObject.GroupItemConfig) event.obj;
				int theme_idx = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
				if (theme_idx < 0 || theme_idx >= theme_pkgs.size()) {
					return;
				}

				ThemeResPackage trp = theme_pkgs.get(theme_idx);
				if (grp_cfg.theme == trp && grp_cfg.selected && grp_cfg.isValid()) {
					grp_cfg.sendToTarget(null);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True from the start of ThemeManager.record until doFinish. While it is set, play and
	 * progress handling pauses.
	 */
	private boolean is_recording = false;

	/**
	 * True means the save is audio only, with no theme video: the add-video path was taken, no
	 * theme is playing, the theme is default/PPT, or the edited item clicked last is a
	 * record-video item.
	 */
	protected boolean isSaveAudio() {
		if (isAddVideoClick) {
			return true;
		}
		ThemeResPackage t = ThemeManager.get().getPlayingTheme();
		if (t == null) {
			return true;
		}

		boolean is_video = false;
		if (isEditMode() && edit_obj != null) {
			EditThemeObject.GroupItemConfig cfg = edit_obj.getClickedItem();
			is_video = cfg != null && "record-video".equals(cfg.action.intent);
		}
		return t.isDefaultOrPPT() || is_video;
	}

	@Override
	protected void doneSaveMixSong() {
		if (ThemeManager.get().getPlayingTheme() == null) {
			return;
		}

		if (!isSaveAudio() && ThemeManager.get().isCreated()) {
			mHandler.post(() -> {
				String theme_path = ThemeConstant.getRecordThemePath();
				if (play_theme_info != null) {
					long dura = play_theme_info.end_time - play_theme_info.start_time;
					long timeout = 10 * dura;
					ULog.d(TAG, "start: " + play_theme_info.start_time +
							", end: " + play_theme_info.end_time +
							", duration: " + dura + ", timeout: " + timeout);

					mHandler.removeCallbacks(timeout_task);
					mHandler.postDelayed(timeout_task, timeout);
				}

				is_recording = true;
				ThemeManager.get().record(theme_path, this.theme_vi, false);
			});
		} else {
			super.doneSaveMixSong();
		}
	}

	/**
	 * Stops recording state and cancels the timeout. On a worker it merges the theme video into
	 * the mixed song file when asked, then runs the base finishing steps on the main thread if the
	 * activity is still alive.
	 */
	private void doFinish(final boolean moban) {
		is_recording = false;
		mHandler.removeCallbacks(timeout_task);

		new Thread() {
			@Override
			public void run() {
				boolean real_moban = moban;
				ThemeResPackage theme = ThemeManager.get().getPlayingTheme();
				// Checks isSaveAudio again, because the selection may have changed while
				// recording.
				if (moban && theme != null && isSaveAudio()) {
					real_moban = false;
				}

				if (real_moban) {
					String theme_path = ThemeConstant.getRecordThemePath();

					String mp3Filename = mixedSong.fileURL;
					Mp4Merge merge_ = new Mp4Merge();
					// The temp file is deleted first, so finding it after mp4merge means the merge
					// produced output.
					String tmp_file = mixedSong.fileURL + "__.mp4";
					File file = new File(tmp_file);
					file.delete();

                    /* Merge it. */
					merge_.mp4merge(mp3Filename, theme_path, tmp_file);
					File tmp = new File(tmp_file);
					if (tmp.exists()) {
						// The merged file replaces the original audio file at mixedSong.fileURL.
						File dest = new File(tmp_file);
						tmp = new File(mp3Filename);
						tmp.delete();
						dest.renameTo(tmp);

						// The song is marked as video with the theme fields set. The size comes
						// from the merged file.
						mixedSong.media = "v";

						// media=v, mvMode=a, editByMVMode=1, send theme_id
						mixedSong.mvMode = "a";
						mixedSong.editByMVMode = 1;
						mixedSong.size = String.valueOf(tmp.length());
						mixedSong.mSaveSize = tmp.length();
						mixedSong.theme_template_id = theme.themeid;
						String local_theme = ThemeStatisticCenter.INSTANCE.localTheme.getValue();
						mixedSong.local_theme = local_theme;

						// If the accompaniment file named by mSong.uid exists, it is decoded with
						// ffmpeg to raw 16-bit little-endian stereo PCM at 48 kHz, with no video,
						// replacing any earlier output.
						String pcm_output_path = CommonUtil.getSongsDir() + mixedSong.uuid + "_song.pcm";
						file = new File(pcm_output_path);
						if (file.exists()) {
							file.delete();
						}

						file = new File(CommonUtil.getSongsDir() + mSong.uid);
						if (file.exists()) {// 解码伴奏文件, 上传pcm
							String format = "ffmpeg -i %s -vn -acodec pcm_s16le -f s16le -ac 2 -ar 48000 %s";
							String cmd = String.format(format, file.getAbsolutePath(), pcm_output_path);
							FFMpegRun.JxRunFFmpeg(cmd);
						}

						// 生成封面, 为上传封面做准备
						String cover_path = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".crop.jpg";
						file = new File(cover_path);
						if (file.exists()) {
							file.delete();
						}
						FFMpegUtils.GetPicAtTime(6 * 1000, mixedSong.fileURL, cover_path);
						mixedSong.uploadCoverImg = cover_path;
					}
					
					// The song is flagged as having local video only when video was picked through
					// a local-album item.
					if (ThemeStatisticCenter.INSTANCE.localTheme == ThemeStatisticCenter.LocalThemeType.VIDEO) {
						EditThemeObject.GroupItemConfig cfg = pending_config.get();
						if (cfg != null && cfg.action != null && "local-album".equals(cfg.action.intent)) {
							mixedSong.hasLocalVideo = 1;
						}
					}
				}
				
				// The base finishing steps touch the UI, so they run on the main thread and are
				// skipped once the activity is finishing.
				mHandler.post(() -> {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}

					RecordMakeFragment2.super.doneSaveMixSong();
					RecordMakeFragment2.super.onPostExecute();
				});
			}
		}.start();
	}
	
	@Override
	protected void setSaveProgress(int save_progress) {
		if (isSaveAudio()) {
			super.setSaveProgress(save_progress);
		} else {
			super.setSaveProgress(save_progress * 4 / 10);
		}
	}
	
	@Override
	protected void setSaveSuccess(long delayTime) {
		
		if (delayTime > 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					afterSave();
				}
			}, delayTime);
		} else {
			afterSave();
		}
	}

	/**
	 * Gives up on a theme recording that ran too long. It removes the JS bridge listeners, stops
	 * the theme and finishes without a merge.
	 */
	final Runnable timeout_task = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(timeout_task);

			JsbBridgeWrapper.getInstance().removeAllListeners();
			ThemeManager.get().stopPlaying();
			ULog.e(TAG, "record theme timeout!");
			doFinish(false);
		}
	};

	/**
	 * Runs on the application handler. It drops the request when the carousel has moved off
	 * info.pos. Otherwise it passes the mixed song's score and starts the theme, with a callback
	 * that reports and controls the song studio.
	 */
	private final Runnable play_theme_task = new Runnable() {
		@Override
		public void run() {
			KShareApplication.getInstance().getHandler().removeCallbacks(this);
			if (frag_type == FragType.select_theme) {
				return;
			}
			
			if (this != play_theme_task || getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			final ThemeManager.PlayThemeInfo info = play_theme_info;
			int theme_idx = themeFilterLayout.getCurrentItem();
			if (theme_idx != info.pos) {
				ULog.e(TAG, "skip play, not cur page: " + info.theme.themename);
				return;
			}
			info.score = mixedSong.score;

			ThemeManager.get().playTheme((Activity)getContext(), info, new ThemeManager.IPlayCallBack() {
				@Override
				public void previewPlay() {

					// Preview restarts only if the studio has a speaker. The play button switches
					// to the playing image and tag 1 via mHandler.
					if (mSongStudio != null && mSongStudio.hasSpeaker()) {
						mSongStudio.previewPlay();
						mHandler.post(new Runnable() {
							public void run() {
								mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
								mPlayBtn.setTag(1);
							}
						});
					}
				}

				@Override
				public boolean isPlaying() {
					return mSongStudio == null ? false : mSongStudio.isPlaying();
				}

				@Override
				public boolean isPause() {
					return mSongStudio == null ? false : mSongStudio.isPreviewPause();
				}

				@Override
				public long getCurrentPlaybackTime() {
					// Converts the studio's byte pointer to milliseconds, or returns 0 without a
					// studio.
					return mSongStudio == null ? 0 : mSongStudio.getMillsByByte(mSongStudio.getRecordRosPointer2());
				}

				@Override
				public long getDuration() {
					return mSongStudio == null ? 0 : mSongStudio.getDuration();
				}

				@Override
				public boolean isFinshed() {
					return getActivity() != null && getActivity().isFinishing();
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
				public void seekToMills(long data) {
					RecordMakeFragment2.this.songStudioSeek((int) data);
				}

				// This screen reports no theme video, an empty video path, that lyrics are always
				// recorded, and lyric paths unchanged.
				@Override
				public boolean hasVideo(ThemeResPackage theme) {
					return false;
				}

				@Override
				public String getVideoPath() {
					return "";
				}

				@Override
				public boolean isRecordLyric(ThemeResPackage theme) {
					return true;
				}
				
				@Override
				public String lyricPath(String path) {
					return path;
				}
			});

			// The next edit entry builds a fresh EditThemeObject for the theme that just started.
			last_edit_obj = null;
		}
	};

	@Override
	protected long getSaveDealyTime() {
		return 500;
	}

	private final Runnable down_fail_tip = new Runnable() {
		// Removes its own pending copy, then shows a single network-problem toast.
		@Override
		public void run() {
			mHandler.removeCallbacks(down_fail_tip);
			ToastUtil.showShort(getContext().getString(R.string.small_network_problem));
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		// The theme pauses together with the fragment.
		ThemeManager.get().pausePlay();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only a created and paused theme qualifies, outside a save, with no dialog showing and
		// the studio stopped. It is then resumed and paused again 20ms later, leaving the theme
		// paused.
		boolean paused = !isSaveClick && ThemeManager.get().isCreated() && ThemeManager.get().isPaused();		
		paused = paused && (dialog == null || !dialog.isShowing());

		if (paused && mSongStudio != null && !mSongStudio.isPlaying()) {
			ThemeManager.get().resumePlay();
			// 伴奏开始延迟20ms
			mHandler.postDelayed(() -> {
				if (getActivity().isFinishing()) {
					return;
				}
				ThemeManager.get().pausePlay();
			}, 20);
		}
	}

	@Override
	public void onDestroy() {
		is_recording = false;
		mHandler.removeCallbacks(timeout_task);
		mHandler.removeCallbacksAndMessages(null);

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		ThemeResDownload.get().clear();
		ThemeManager.get().onDestory();

		super.onDestroy();

		selected_local_files.clear();
		selected_net_files.clear();
	}

	/**
	 * Grid adapter for one edit group. It lists the group's configs, and a tap applies, downloads
	 * or opens a picker for that config.
	 */
	private class EditAdapter extends BaseAdapter implements View.OnClickListener {
		final ThemeResPackage theme;
		EditThemeObject.GroupItem grp_item;

		EditAdapter(ThemeResPackage theme) {
			this.theme = theme;
		}

		public void setItem(EditThemeObject.GroupItem grp_item) {
			this.grp_item = grp_item;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Empty while no group or configs are set.
			return grp_item == null || grp_item.configs == null ? 0 : grp_item.configs.size();
		}

		@Override
		public EditThemeObject.GroupItemConfig getItem(int position) {
			return grp_item == null || grp_item.configs == null ? null
					: grp_item.configs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = View.inflate(parent.getContext(), R.layout.activity_post_production_audio_controller_gridview_item,
						null);
				v.setOnClickListener(this);

				// The image height is (screen width - 32dp) / 4. For example, 1080px at density 3
				// gives (1080 - 96) / 4 = 246px.
				ViewGroup.LayoutParams param = ((ImageView)v.findViewById(R.id.iv_image)).getLayoutParams();
				int icon_w = DisplayUtils.dip2px(container.getContext(), 4) * 8;
				int sw = DisplayUtils.getDisplayWidth(container.getContext());
				if (sw > 0) {
					int w = (sw - icon_w) / 4;
					param.height = w;
				}
			}

			ThemeResRootView view = (ThemeResRootView) v;
			// Only reached when getCount is above zero, so grp_item and configs are set.
			EditThemeObject.GroupItemConfig data = grp_item.configs.get(position);
			view.setTheme(data);
			v.setTag(data);

			ImageView iv_download = (ImageView) v.findViewById(R.id.iv_download);
			iv_download.setTag(false);
			iv_download.clearAnimation();
			iv_download.setImageResource(R.drawable.ic_arrow_down);
			// The arrow shows while the config's resources are not valid.
			iv_download.setVisibility(data.isValid() ? View.GONE : View.VISIBLE);

			updateIcon(v, data);

			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			View select_area = v.findViewById(R.id.select_area);
			tv_title.setText(data.name);
			// Highlighted when selected, unless its ui turns selection display off.
			final boolean show_selected = data.selected && (data.ui == null || data.ui.show_select);
			select_area.setVisibility(show_selected ? View.VISIBLE : View.GONE);

			return v;
		}

		/**
		 * A net album item whose group is in album_edit shows its ui select_icon. Otherwise
		 * cfg.icon is used. HTTP icons load by URL, paths starting with '/' as files, and any
		 * other path relative to the theme directory.
		 */
		void updateIcon(View root, EditThemeObject.GroupItemConfig cfg) {
			ImageView iv_image = (ImageView) root.findViewById(R.id.iv_image);
			String icon = null;
			if (cfg.isNetAlbum() && (cfg.item == null ? false : cfg.item.album_edit) && cfg.ui != null) {
				icon = cfg.ui.select_icon;
			}
			if (icon == null) {
				icon = cfg.icon;
			}

			Uri uri;
			if (CommonUtils.isHTTP(icon)) {
				uri = Uri.parse(icon);
			} else {
				if (icon.startsWith("/")) {// 绝对路径
					uri = Uri.fromFile(new File(icon));
				} else {// 相对路径
					uri = Uri.fromFile(new File(theme.getThemeDir() + File.separator + icon));
				}
			}
			
			Glide.with(iv_image).load(uri).into(iv_image);
		}
		
		@Override
		public void onClick(View v) {
			if (isSaveClick) {
				return;
			}

			long cur_clicktime = System.currentTimeMillis();
			if (cur_clicktime - theme_cfg_clicktime < 1000) {
				return;
			}
			theme_cfg_clicktime = cur_clicktime;

			Object tag = v.getTag();
			if (tag == null || !(tag instanceof EditThemeObject.GroupItemConfig)) {
				return;
			}

			EditThemeObject.GroupItemConfig config = (EditThemeObject.GroupItemConfig) tag;
			if (config.action == null) {
				ToastUtils.show(getActivity(), getString(R.string.error));
				return;
			}
			
			// Records the click in edit_obj, which isSaveAudio later checks for record-video.
			edit_obj.setClickedItem(config);
			
			if (config.theme != null) {
				config.theme.set_default_done = true;
			}
			v.setEnabled(false);
			// The tapped cell is disabled for one second as a second guard against repeat taps.
			v.postDelayed(() -> v.setEnabled(true), 1000);
			boolean do_click = false, album_edit = config.isNetAlbum();
			// Reset before dispatch; localAlbumClick sets PIC or VIDEO.
			ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
			// A config with no intent is applied to the theme at once.
			if (config.action.intent == null) {
				config.sendToTarget(null);
				do_click = true;
			} else if (album_edit) {
				// The first successful net album open puts the group in album_edit and switches
				// the icon. album_edit decides in netAlbumClick whether the next open auto-fills
				// or shows the picker.
				do_click = netAlbumClick(config);
				if (do_click && config.item != null && !config.item.album_edit) {
					config.item.album_edit = true;
					updateIcon(v, config);
				}
			} else {
				do_click = true;
				boolean is_rec_v = "record-video".equals(config.action.intent);
				// Recording a video leaves this screen: the record dialog is shown for the mixed
				// song and the activity finishes.
				if (is_rec_v) {
					addVideo(new Runnable() {
						@Override
						public void run() {
							DialogUtil.showRecordDialog(mixedSong, getActivity(), false, true);
							getActivity().finish();
						}
					});
				} else if ("local-album".equals(config.action.intent)) {
					localAlbumClick(config);
				} else if ("download".equals(config.action.intent)
						|| "download-and-fetch-song-album-cover".equals(config.action.intent)) {
					// Download items are applied when their resources are valid, and otherwise
					// downloaded if they have any.
					if (config.isValid()) {
						config.sendToTarget(null);
					} else if (config.hasRes()){
						ThemeResDownload.get().download(config);
					}
				}
			}

			// Any click other than a net album clears album_edit for the group. The next net album
			// click then auto-fills again.
			if (!album_edit) {
				config.item.album_edit = false;
			}

			if (do_click) {
				// Moves the selection to the clicked config, unless its ui hides selection.
				if (config.ui == null || config.ui.show_select) {
					for (int cnt = getCount(), pos = 0; pos < cnt; pos++) {
						EditThemeObject.GroupItemConfig item = getItem(pos);
						item.selected = item == config;
					}
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Remembers the config for onSelectFiles. If the playing theme has no videobg flag, the
	 * picture picker opens straight away. Otherwise a two-item dialog offers pictures (index 0) or
	 * one video (index 1). Either way the choice is stored in ui.local_isSelectVideo and the local
	 * theme type.
	 */
	private void localAlbumClick(EditThemeObject.GroupItemConfig config) {
		pending_config = new WeakReference<EditThemeObject.GroupItemConfig>(config);
		if (!play_theme_info.theme.videobg) {
			ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.PIC;
			if (config.ui != null) {
				config.ui.local_isSelectVideo = false;
			}
			CameraUtil.gotoSysPic(getActivity(), config.getUISelectMax(), false, selected_local_files);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle("选择素材");
			builder.setItems(new String[]{"选择图片", "选择视频"}, (dialog, which) -> {
				if (which == 0) {
					ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.PIC;
					if (config.ui != null) {
						config.ui.local_isSelectVideo = false;
					}
					CameraUtil.gotoSysPic(getActivity(), config.getUISelectMax(), false, selected_local_files);
				} else if (which == 1) {
					ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.VIDEO;
					if (config.ui != null) {
						config.ui.local_isSelectVideo = true;
					}
					CameraUtil.gotoSysVideo(getActivity(), 1, false, selected_local_files);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}
	
	/**
	 * Album image URLs cached for the fragment's lifetime after the first fetch.
	 */
	private List<String> albums = null;
	/**
	 * Returns false with a toast when offline. Otherwise it returns what gotoNetAlbum returns. The
	 * album_edit flag is read before the async result arrives.
	 */
	private boolean netAlbumClick(EditThemeObject.GroupItemConfig data) {
		if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
			Toaster.showShort(getActivity(), R.string.neterror);
			return false;
		}

		final boolean album_edit = data.item.album_edit;
		return gotoNetAlbum(data, new CommonUtils.ResultCallback<List<String>>() {
			@Override
			public void onProgress(int p) {
			}

			@Override
			public void onResult(List<String> urls) {
				// An empty result shows a no-album toast and leaves pending_config unchanged.
				if (urls == null || urls.isEmpty()) {
					ToastUtils.show(getActivity(), R.string.user_no_album);
					return;
				}

				pending_config = new WeakReference<EditThemeObject.GroupItemConfig>(data);

				// Outside album_edit, the first getUISelectMax URLs are applied with no picker.
				// For example, a max of 9 with 30 URLs takes the first 9.
				if (data.isNetAlbum() && !album_edit) {
					List<String> list = new LinkedList<String>();
					int max_cnt = data.getUISelectMax();
					for (int pos = 0; pos < max_cnt && pos < urls.size(); pos++) {
						list.add(urls.get(pos));
					}
					onSelectFiles(list);
				} else {
					// Otherwise the album picker opens with request code 101, preselecting the
					// previous net picks.
					AlbumBuilder.createAlbum(getActivity(), urls, GlideEngine.getInstance())
							.setCount(data.getUISelectMax()).needPerm(false).setSelectedPhotoPaths(selected_net_files)
							.start(101);
				}
			}
		});
	}
	
	/**
	 * Anonymous users get an empty list for fetch-urls items and the login screen otherwise; the
	 * login case returns false. Signed-in users get the cached list, or one fetch of up to 100
	 * album images.
	 */
	private boolean gotoNetAlbum(EditThemeObject.GroupItemConfig data, CommonUtils.ResultCallback<List<String>> task) {
		boolean wsn = data != null && data.action != null && data.action != null
				&& "fetch-urls-net-album".equals(data.action.intent);
		if (Session.getCurrentAccount().isAnonymous()) {
			if (wsn) {
				task.onResult(new LinkedList<String>());
				return true;
			}
			LoginByThirdActivity.launch(getActivity());
			return false;
		}

		if (albums == null) {
			final Account account = new Account();
			account.uid = Session.getCurrentAccount().uid;
			account.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					albums = new LinkedList<String>();
					if (account.albums == null || account.albums.isEmpty()) {
						// A user with no album images gets null, and albums stays an empty list
						// for later calls.
						task.onResult(null);
						return;
					}

					// cnt stops the copy after 100 images, even if the response holds more.
					for (int pos = 0, cnt = 0; pos < account.albums.size() && cnt++ < 100; pos++) {
						albums.add(account.albums.get(pos).image);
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

	@Override
	protected void judge() {
		if (isSaveAudio()) {
			Dialog dialog = MMAlert.showAlertDialog(getActivity(), null, "当前还未添加视频大片，是否去添加？", R.string.addvideo,
					R.string.public_send_direct, new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int which) {
							if (which == 102) {
								RecordMakeFragment2.super.onClick(tv_addvideo);
							} else if (which == 101) {
								RecordMakeFragment2.super.judge();
							}
						}
					}, false, false, false);
			TextView tv = (TextView) dialog.findViewById(R.id.content);
			if (tv != null) {
				tv.setGravity(Gravity.CENTER);
			}
			dialog.show();
		} else {
			super.judge();
		}
	}

	@Override
	protected boolean canDoUpload() {
		return mobanValid();
	}

	@Override
	protected boolean canDoSave() {
		if (isSaveAudio()) {
			return true;
		}

		return mobanValid();
	}
	
	/**
	 * Default/PPT themes always pass. Any other theme needs ThemeManager created, the files
	 * present, no download in progress and cocos_from_js. Otherwise a waiting toast is shown.
	 */
	private boolean mobanValid() {
		int cur_index = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
		if (cur_index < 0 || cur_index >= theme_pkgs.size()) {
			return false;
		}

		ThemeResPackage trp = theme_pkgs.get(cur_index);
		if (trp == null) {
			return false;
		}
		if (trp.isDefaultOrPPT()) {
			return true;
		}

		if (!ThemeManager.get().isCreated() || !trp.exist() || ThemeResDownload.get().isDowloading(trp.themeid)
				|| TextUtils.isEmpty(trp.cocos_from_js)) {
			Context app = KShareApplication.getInstance();
			Toaster.showShort(app, app.getResources().getString(R.string.txt_theme_waitting));
			return false;
		}

		return true;
	}
	
	protected void showMVGuide() {
	}

	protected void showAudioSeekTips() {
	}
	
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMVGuideEvent(MVGuideEvent event) {
		songstudioPlay();
		ThemeManager.get().resumePlay();
		mSaveBtn.setEnabled(true);
	}

	@Override
	public void backClick() {
		backClick(null);
	}

	@Override
	protected void playComplete() {
		super.playComplete();
		ThemeManager.get().seekTo(0, (int) mSongStudio.getRecordRosLength());
		ThemeManager.get().pausePlay();
	}
	
	@Override
	protected void songstudioPlay() {
		super.songstudioPlay();
		ThemeManager.get().resumePlay();
	}
	
	@Override
	protected void songstudioPause() {
		super.songstudioPause();
		ThemeManager.get().pausePlay();
	}
	
	@Override
	protected void songStudioSeek(int byteOffset) {
		super.songStudioSeek(byteOffset);
		
		if (ThemeManager.get().isPaused()) {
			ThemeManager.get().resumePlay();
		}
		long r = mSongStudio.getRecordRosLength();
		long cur = mSongStudio.getMillsByByte(byteOffset);
		long tl = mSongStudio.getMillsByByte(r);
		ThemeManager.get().seekTo(cur, tl);
	}

	/**
	 * Prefers the mixed song when there is one.
	 */
	private Song getSong() {
		return mixedSong == null ? mSong : mixedSong;
	}
	
	@Override
	protected void onPostExecute() {
		if (isSaveAudio() || !ThemeManager.get().isCreated()) {
			super.onPostExecute();
		}
	}
	
	@Override
	protected void onChoosePianDuan(ChoosePianDuanDialog dlg) {
		if (frag_type == FragType.select_theme) {
			return;
		}

		ThemeResPackage theme = getCurTheme();
		dlg.sel_themeid = theme == null ? null : theme.themeid;
		dlg.pitch_list = pitch_list;
	}
	
	/**
	 * If the song data is already present, it is saved and themes load at once. Otherwise pitch
	 * and lyric files download one after the other. Each is decoded with ACDec.decodeLyric when
	 * mSong.isEncode(), or read as UTF-8 otherwise. A failed download emits a plain Object, so the
	 * chain still reaches the save and the theme load.
	 */
	protected void initThemeData() {
		if (!mSong.istmpsaved) {// 歌曲数据已经下载
			ThemeResDownload.get().saveSongData(mSong, pitch_list);
			loadThemes();
		} else {// 歌曲数据未下载, 先下载, 再读取保存
			Observable.create(new ObservableOnSubscribe<Object>() {
				@Override
				public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
					OnKHttpRequestListener requestListener = new OnKHttpRequestListener() {
						@Override
						public void requestFinished(KHttpRequest request) {
							super.requestFinished(request);
							if (getActivity() != null && getActivity().isFinishing()) {
								return;
							}

							byte[] content = request.getResponseData();
							if (mSong == null ) {
								return;
							}
							
							String pitchContent = "";
							if (mSong.isEncode()) {
								pitchContent = ACDec.decodeLyric(content);
							} else {
								try {
									pitchContent = new String(content, 0, content.length, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							mSong.pitchContent = pitchContent;
							emitter.onNext(mSong);
						}
						
						@Override
						public void requestFailed(KHttpRequest request) {
							super.requestFailed(request);
							emitter.onNext(new Object());
						}
					};

					KShareUtil.runAsyncTask(mSong.pitchPath, requestListener, CommonUtil.getSongLyricPath(), true);					
				}
			}).flatMap(o ->
					Observable.create(new ObservableOnSubscribe<Object>() {
						@Override
						public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
							OnKHttpRequestListener requestListener1 = new OnKHttpRequestListener() {
								@Override
								public void requestFinished(KHttpRequest request) {
									super.requestFinished(request);
									if (getActivity() != null && getActivity().isFinishing()) {
										return;
									}

									byte[] content = request.getResponseData();
									String lyricContent = null;
									if (mSong.isEncode()) {
										lyricContent = ACDec.decodeLyric(content);
									} else {
										try {
											lyricContent = new String(content, 0, content.length, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}

									mSong.lyricContent = lyricContent;
									emitter.onNext(mSong);
								}

								@Override
								public void requestFailed(KHttpRequest request) {
									super.requestFailed(request);
									emitter.onNext(new Object());
								}
							};
							KShareUtil.runAsyncTask(mSong.lyric_path, requestListener1, CommonUtil.getSongLyricPath(), true);
						}
					})).observeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Object>() {
						@Override
						public void accept(Object o) throws Exception {
							if (getActivity() != null && getActivity().isFinishing()) {
								return;
							}
							ThemeResDownload.get().saveSongData(mSong, pitch_list);
							loadThemes();
						}
					});
		}
	}
	
}
