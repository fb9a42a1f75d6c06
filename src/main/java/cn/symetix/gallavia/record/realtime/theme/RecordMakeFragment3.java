/*
 * Shows a theme-picking screen on top of RecordMakeFragment2 and previews the selected theme's
 * video on a card. One MediaPlayer, muted and looping, is shared by every card, and playing_info
 * records which card container currently holds its SurfaceView. playThemeVideo is the entry point.
 * It resets the player, clears the old container, sets the button label to "use" or "using", and
 * hands the new container and the theme's preview_url to PlayingInfo.play. The button's click
 * passes the current theme and its selection info to ThemeSelectCallback and then pops the
 * fragment.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.ThemeSelectCallback;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class RecordMakeFragment3 extends RecordMakeFragment2 {

    public static final String TAG = ThemeManager.TAG;

    /**
     * Holds the container that currently shows the preview. It is null when no preview is shown,
     * and it lets playThemeVideo skip a repeated request for the same card.
     */
    final PlayingInfo playing_info = new PlayingInfo();
    /**
     * A single player is shared by all cards. Each new preview resets it, and onDestroy releases
     * it, so it must not be used after that.
     */
    final MediaPlayer mplayer = new MediaPlayer();

    public RecordMakeFragment3(ThemeSelectCallback cb, String json) {
        super(cb, json);

        // Both listeners only log. A false return from onError means MediaPlayer goes on to call
        // its completion listener, and none is set here.
        mplayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                ULog.d(TAG, "info: " + what + ", " + extra);
                return false;
            }
        });

        mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ULog.e(TAG, "error: " + what + ", " + extra);
                return false;
            }
        });
    }

    @Override
    protected void initThemeData() {
        // The song and pitch list are handed to ThemeResDownload before loadThemes runs.
        ThemeResDownload.get().saveSongData(mSong, pitch_list);
        loadThemes();
    }

    @Override
    public void backClick() {
        backClick(null);
    }

    @Override
    protected void initView(ViewGroup v) {
        // setStatusBarColor exists only from API 21, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.initView(v);

        mRecordSongName.setText(R.string.txt_record_theme);

        final int[] ids = {
            R.id.playmusic_imgbtn_pauseorplay_layout,
            R.id.indicator,
        };

        // findViewById returns null when the layout lacks an id, so each missing view is simply
        // skipped.
        for (int i = 0; i < ids.length; i++) {
            final View v1 = v.findViewById(ids[i]);
            if (v1 != null) v1.setVisibility(View.GONE);
        }

        ((ViewGroup.MarginLayoutParams) btm_pager.getLayoutParams()).topMargin = UIUtil.getInstance().dp2px(16.0F);

        if (tv_report != null) {
            tv_report.setText(R.string.use);

            // If no theme is current, the click returns without reporting or popping. With no
            // callback set, it only pops. The selection info comes from sel_info_map and may be
            // null when the map has no entry for the theme id.
            tv_report.setOnClickListener(view -> {
                if (theme_sel_cb != null) {
                    final ThemeResPackage trp = getCurTheme();
                    if (trp == null) return;

                    final ThemeResPackage.ThemeSelectInfo tsi
                        = sel_info_map.get(trp.themeid);

                    theme_sel_cb.onThemeSelected(trp, tsi);
                }

                KShareUtil.pop(RecordMakeFragment3.this);
            });
        }

        record_player_layout.setVisibility(View.GONE);
        // -1 is MATCH_PARENT, so the title spans the full width now that the player layout is
        // gone.
        mRecordSongName.getLayoutParams().width = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is stopped only while it is playing, then released. Exceptions are swallowed
        // so the fragment's teardown still completes.
        try {
            if (mplayer.isPlaying()) {
                mplayer.stop();
            }

            mplayer.release();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected int getViewRes() {
        return R.layout.activity_post_production_audio3;
    }

    public void playThemeVideo(FrameLayout container, ThemeResPackage trp) {
        // The same container again means this card is already previewing, so playback is left
        // running.
        if (playing_info.container == container)
            return;

        // Detaching the display and resetting puts the player back in the idle state, which
        // setDataSource in play requires.
        mplayer.setDisplay(null);
        mplayer.reset();

        if (playing_info.container != null) {
            playing_info.container.removeAllViews();
            playing_info.container.setVisibility(View.GONE);
            playing_info.container = null;
        }

        final ThemeResPackage.ThemeSelectInfo si = trp == null ? null : sel_info_map.get(trp.themeid);

        if (trp != null && tv_report != null) {
            final String curid = RecordMusicFragment2.selected_theme_info == null
                ? null
                : RecordMusicFragment2.selected_theme_info.themeid;

            // The label reads "using" when the theme id equals the selected id, or when the theme
            // is default/PPT and nothing is selected. Example: with no selection a default theme
            // shows "using"; with selection "a", theme "b" shows "use". A null trp leaves the
            // label as it was.
            if (!(trp.isDefaultOrPPT() && curid == null) && !TextUtils.equals(curid, trp.themeid)) {
                tv_report.setText(R.string.use);
            } else {
                tv_report.setText(R.string.using);
            }
        }

        // A null container or a missing selection entry stops the preview, leaving
        // playing_info.container null.
        if (container != null && si != null) {
            playing_info.play(container, si.preview_url);
        }
    }

    /**
     * Gives the shared player the SurfaceView's holder each time the surface is created or
     * resized. surfaceDestroyed does nothing.
     */
    private class PlayingInfo implements SurfaceHolder.Callback {
        FrameLayout container;

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mplayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mplayer.setDisplay(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) { }

        /**
         * An empty path resets the player and records the container, which stays visible but
         * empty. Otherwise the player loads the path, loops muted, and starts only once
         * asynchronous preparation finishes. A new SurfaceView is added, and its callback supplies
         * the display.
         */
        void play(FrameLayout container, String path) {
            container.removeAllViews();

            container.setVisibility(View.VISIBLE);

            try {
                if (TextUtils.isEmpty(path)) {
                    mplayer.reset();
                    playing_info.container = container;
                } else {
                    mplayer.setDataSource(path);
                    mplayer.setLooping(true);
                    mplayer.setVolume(0, 0);
                    mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mplayer.start();
                        }
                    });
                    mplayer.prepareAsync();
                    final SurfaceView sv = new SurfaceView(container.getContext());

                    sv.getHolder().addCallback(this);

                    container.addView(sv);

                    playing_info.container = container;
                }
            } catch (Exception e) {
                ULog.e(TAG, e);

                mplayer.setDisplay(null);
                mplayer.reset();
                container.removeAllViews();
                container.setVisibility(View.GONE);
                playing_info.container = null;
            }
        }
    }
}
