package cn.symetix.gallavia.record.realtime;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IUseZipRes;
import cn.symetix.gallavia.mv.ChoseMvThemeActivity;
import cn.symetix.gallavia.mv.MVActivity;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.InterceptLyricFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment3;
import cn.symetix.gallavia.record.realtime.theme.ThemeResDownload;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage.ThemeSelectInfo;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.bumptech.glide.Glide;
import com.facebook.drawee.drawable.RoundedCornersDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
	GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

	private boolean skipPause;
	private Dialog mRerecordDialog;

	protected boolean isClickRecord;

	protected ChangeFaceDouYinView faceView;
	public ViewGroup change_face_parent;
	protected DYAndFaceURecorder rec_dy;
	private int i;

	public GLScoreView2 mScoreView;
	public ScoreAnimView score_anim_view;
	public PlayerImageView theme_video_view;

	private ProgressLoadingDialog dialog;

	private MV.Content.Result.Theme.Zip mThemeZip;
	View record_btn_song_fragment;
	protected boolean is_hepai;

    private final Handler mHandler;

	public boolean isLoop;
	public boolean video_11;
	private boolean hasInitVideo;

	private void showOrDismissChangeFaceView() {
		if (change_face_parent == null) {
			return;
		}
		boolean showIng = change_face_parent.getVisibility() == View.VISIBLE;
		if (!showIng) {
			change_face_parent.setVisibility(View.VISIBLE);
		} else {
			change_face_parent.setVisibility(View.GONE);
		}
	}

	protected void fragmentClick(View v) {
		if (v == null) {
			return;
		}
		if (!checkClick()) {
			return;
		}
		if (v.getId() == R.id.record_btn_song_fragment) {
			InterceptLyricFragment fragment = new InterceptLyricFragment();
			fragment.setRecordMusicFragment(this);
			KShareUtil.pushBottomNested(getFragmentManager(), fragment, R.id.fragment_content);
		} else {
			// Disabled for one second to swallow repeated taps while the picker is opening.
			v.setEnabled(false);
			v.postDelayed(() -> {
				v.setEnabled(true);
			}, 1000);
			try {
				// Fall back to the persisted selection when nothing is selected in memory.
				String theme_id = selected_theme_info == null ? null : selected_theme_info.themeid;
				if (TextUtils.isEmpty(theme_id)) {
					ThemeSelectInfo ti = ThemeSelectInfo.load();
					theme_id = ti == null ? null : ti.themeid;
				}
				RecordMakeFragment3 fragment3 = new RecordMakeFragment3((trp, select) -> {
					onThemeSelected(trp, select);
				}, theme_id);
				KShareUtil.pushBottomNested(getFragmentManager(), fragment3, R.id.fragment_content);
				// The theme video is hidden while the picker is shown. onThemeSelected shows it
				// again.
				if (theme_video_view != null) {
					theme_video_view.showVideo(false);
				}
			} catch (Exception e) {
				ULog.e("RecordMusicFragment", e);
			}
		}
	}
	/**
	 * Static, so the selection is shared by all instances and outlives the fragment's view.
	 */
	public static ThemeSelectInfo selected_theme_info;
	void onThemeSelected(ThemeResPackage trp, ThemeSelectInfo select) {
		// Hepai mode ignores theme selection entirely, including re-showing the theme video.
		if (is_hepai) {
			return;
		}
		// Start a download only when the package is missing and not already downloading, so one
		// theme never gets two parallel downloads.
		if (trp != null && !trp.exist() && !ThemeResDownload.get().isDowloading(trp.themeid)) {
			ThemeResDownload.get().download(trp, false);
		}
		if (theme_video_view != null) {
			theme_video_view.showVideo(true);
		}
		// Nothing was selected and nothing is being selected, so there is no theme to apply or
		// clear.
		if (select == null && selected_theme_info == null) {
			return;
		}
		// Reference comparison first. If the same object is passed again, persistence is skipped
		// and the theme is re-applied. If it is a different object for the same theme id, the
		// method returns without re-applying.
		if (select != selected_theme_info) {
			if (select == null || selected_theme_info == null || !TextUtils.equals(trp.themeid, selected_theme_info.themeid)) {
				if (select != null) {
					ThemeSelectInfo ti = ThemeSelectInfo.load();
					// Write preferences only when the stored theme id differs from the new one.
					if (ti == null || !TextUtils.equals(ti.themeid, select.themeid)) {
						select.save();
					}
				} else {
					// A null selection clears the stored choice, so ThemeSelectInfo.load() stops
					// returning it.
					PreferencesUtils.removePref(getActivity(), "key_pref_sel_theme");
				}
			} else {
				return;
			}
		}
		selected_theme_info = select;
		boolean useTheme = selected_theme_info != null;
		// Default and PPT packages count as "no theme", even when a selection object exists.
		if (trp != null && trp.isDefaultOrPPT()) {
			useTheme = false;
		}
		if (isVideo() || !useTheme) { // 视频录制或未选主题时清除主题效果
			theme_video_view.setVisibility(View.GONE);
			theme_video_view.setVideo(false);
			mScoreView.setMusicDrawable(null);
			mScoreView.setMusicOutColor(0);
			mScoreView.setBallIcon(null);
			score_anim_view.setFlyBitmap(null);
		} else {
			if (select.bg_url != null) {
				theme_video_view.setVisibility(View.VISIBLE);
				// The background is treated as a video when ".mp4" appears anywhere after the
				// first character, as in "a.mp4?x=1". Otherwise it is loaded as an image.
				if (select.bg_url.indexOf(".mp4") > 0) {
					theme_video_view.playVideo(select.bg_url);
				} else {
					theme_video_view.setVideo(false);
					final ImageView imageView = theme_video_view.getImageView();
					Glide.with(imageView).load(select.bg_url).into(imageView);
				}
			}
			if (selected_theme_info.music_fly != null) {
				// The load is asynchronous. The bitmap is set when the callback fires, which can
				// be after a later selection has already run.
				ImageLoader.getInstance().loadImage(selected_theme_info.music_fly, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						score_anim_view.setFlyBitmap(loadedImage);
					}
				});
			} else {
				score_anim_view.setFlyBitmap(null);
			}
			if (selected_theme_info.music_tune != null) {
				ImageLoader.getInstance().loadImage(selected_theme_info.music_tune, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mScoreView.setBallIcon(loadedImage);
					}
				});
			} else {
				mScoreView.setBallIcon(null);
			}
			if (selected_theme_info.score_color != null) {
				String[] colors = selected_theme_info.score_color.toArray(new String[0]);
				if (colors == null || colors.length == 0) {
					mScoreView.setMusicDrawable(null);
					mScoreView.setMusicOutColor(0);
				} else {
					int[] colorInts = new int[colors.length];
					for (int i = 0; i < colors.length; i++) {
						// Color.parseColor throws IllegalArgumentException for an unparseable
						// entry, which leaves this method partway through.
						colorInts[i] = Color.parseColor(colors[i]);
					}
					Drawable d;
					// One color gives a solid fill. Two or more give a left-to-right gradient in
					// list order.
					if (colors.length == 1) {
						d = new ColorDrawable(colorInts[0]);
					} else {
						d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorInts);
					}
					RoundedCornersDrawable rcd = new RoundedCornersDrawable(d);
					// A 100x100 bound with radius 100 clips the fill to fully rounded ends.
					rcd.setBounds(0, 0, 100, 100);
					float r = 100f;
					rcd.setRadius(r);
					rcd.setType(RoundedCornersDrawable.Type.CLIPPING);
					mScoreView.setMusicDrawable(rcd);
					// An opaque white outline is used only with a themed fill. Every cleared path
					// resets it to 0.
					mScoreView.setMusicOutColor(0xFFFFFFFF);
				}
			} else {
				mScoreView.setMusicDrawable(null);
				mScoreView.setMusicOutColor(0);
			}
		}
	}

	protected void mvTopicClick() {
		if (!checkClick()) {
			return;
		}
		// Request code 10081. The VIDEO_BEFORE type is used only in AudioOne_Video_MV status, and
		// every other status opens as AUDIO.
		ChoseMvThemeActivity.launchForResult(this, 10081, mSong, mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV ? MVActivity.TYPE.VIDEO_BEFORE : MVActivity.TYPE.AUDIO, mThemeZip);
	}

	protected void initViewChangeFace() {
		// The face panel is built once. Any existing child means it was already added.
		if (change_face_parent.getChildCount() > 0) {
			return;
		}
		faceView = new ChangeFaceDouYinView(getActivity()) {
			protected void disposeDataChangeFace(ChangeFaceList.Content.Result result) {
				super.disposeDataChangeFace(result);
				Activity activity = RecordMusicFragment2.this.getActivity();
				if (RecordMusicFragment2.this.faceView != null && activity != null && !activity.isFinishing()) {
					if (activity instanceof RecordFragmentActivity) {
						if (!((RecordFragmentActivity)activity).useZipRes(result, new IUseZipRes() {

							public void onUseZipRes(ChangeFaceList.Content.Result.Face.Zip zip, int curPage) {
								// Face packages are applied only after video has been initialised.
								// Earlier callbacks are dropped.
								if (RecordMusicFragment2.this.hasInitVideo) {
									RecordMusicFragment2.this.faceView.setCurPage(curPage);
									RecordMusicFragment2.this.faceView.FaceChange(zip);
								}
							}
						})) {
							// When the activity does not take the zip resource, the face icon and
							// choice are reset.
							RecordMusicFragment2.this.FaceChange(null);
						}
					}
				}
			}
		};
		// Screen type 2 is used for video_11 and type 1 otherwise.
		faceView.setFaceScreenType(video_11 ? 2 : 1);
		faceView.setClickable(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		change_face_parent.addView(faceView, params);
		faceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {

			public void onItemClick(final ChangeFaceList.Content.Result.Face.Zip zip) {
				FragmentActivity activity = getActivity();
				if (activity != null && (activity instanceof RecordFragmentActivity)) {
					((RecordFragmentActivity) getActivity()).zip = zip;
					FaceChange(zip);
				}
			}

			public void onFaceChange(String zipId) {
				if (rec_dy == null) {
					return;
				}
				rec_dy.changFace(zipId);

			}
		});
		faceView.setFragmentManager(getActivity().getSupportFragmentManager());
		faceView.isUseStarTop(false);
		faceView.init();

	}

	private void FaceChange(ChangeFaceList.Content.Result.Face.Zip zip) {
		ULog.d("RecordMusicFragment", "FaceChange zip: " + zip);
		ImageView imageView = (ImageView) container.findViewById(R.id.record_btn_changeface);
		if (zip != null && !TextUtils.isEmpty(zip.icon)) {
			if (imageView != null) {
				ImageLoaderUtil.getInstance().displayImage(zip.icon, imageView, ImageUtil.getDefaultChangeFaceItemOption());
			}
			mSong.isUseFace = zip.id;
		} else {
			if (imageView != null) {
				imageView.setImageResource(R.drawable.luzhi_change_face_icon);
			}
			// With a studio present, the previous face id is kept rather than cleared.
			if (mSongStudio == null) {
				mSong.isUseFace = "";
			}
		}
	}

	
	@Override
	public void hideFragments(FragmentTransaction ft) {
		if (rec_dy != null) {
			rec_dy.closeFeature();
		}

		if (change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
	}

	
	@Override
	public boolean isVisibleStarContent() {
		if (change_face_parent != null) {
			if (change_face_parent.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		if (rec_dy != null) {

			if (rec_dy.showingFragment() != null) {
				if (rec_dy.showingFragment().isAdded()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void stopRecord() {
		ULog.d("RecordMusicFragment", "stopRecord");
		isLoop = false;
		if (getActivity() != null) {
			if (mScoreView != null) {
				mScoreView.surfaceGone();
			}
			// Shown only while attached to an activity, since the dialog needs an activity
			// context.
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}
		
		if (mSongStudio != null) {
			// Video stops through stopLocal(false). Audio stops the third-party echo before
			// stopping the studio.
			if (isVideo()) {
				mSongStudio.stopLocal(false);
			} else {
				mSongStudio.stopThirdEcho();
				mSongStudio.stop();
			}
		}
		RecordSongStatisticUtil.getInstance(). stopStatistic();
	}
	
	public void doRerecord() {
		dismissJumpFooter();
		isClickRecord = true;
		initScoreView();
		if (isVideo()) {
			// Video restarts with argument 3 and audio with 0.
			startRecord(3);
		} else {
			// For one second after an audio re-record, skipPause is true.
			skipPause = true;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					skipPause = false;
				}
			}, 1000);
			startRecord(0);
		}
		RecordRecoder.on_recording_rerecod(getContext(), isVideo(), true);
	}

	private void showReRecordDialog() {
		String info;
		if (isAddVideo) {
			info = getString(R.string.rerecord_alert_info_addvideo);
		} else {
			info = getString(R.string.rerecord_alert_info);
		}
		mRerecordDialog = MMAlert.showMyAlertDialog(this.getActivity(), getString(R.string.rerecord_item), info, R.string.rerecord_item, R.string.cancel, new MMAlert.OnAlertSelectId() {

			public void onClick(int whichButton) {
				// 102 is the confirm button id. Any other button resumes and logs the re-record as
				// declined.
				if (whichButton == 102) {
					doRerecord();
				} else {
					resumeRecord();
					RecordRecoder.on_recording_rerecod(getContext(), isVideo(), false);
				}
			}
		});
		// Back or outside-tap also resumes, but logs no decline event.
		mRerecordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				ULog.d("RecordMusicFragment", "reRecord");
				resumeRecord();
			}
		});
		// Recording is paused once the dialog is up. Every dismissal path resumes it.
		pauseRecord(false);
	}

	private boolean isBluetoothConnect() {
		long start = System.currentTimeMillis();
		// Only the headset profile is checked.
		boolean bluetooth = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		return  bluetooth;
	}
}
