/*
 * Full-screen dialog that shows a song's lyric colored by chorus part. setSong fetches the part
 * text and the lyric on a background thread, decodes them, then posts back to the UI thread to
 * initDone, which runs only if the dialog is still showing. initDone briefly swaps the shared
 * LyricManager's current lyric for this song, renders once into lyric_view through the shared
 * LyricController, then removes the render and restores the previous lyric so other users of those
 * singletons get their song back. dismiss also removes lyric_view from the controller.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.notchtools.helper.ThreadUtils;
import cn.symetix.gallavia.utils.NetworkUtils;

import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

import java.io.ByteArrayOutputStream;

// 合唱，展示歌词选择列表
public class HCLyricDialog extends Dialog implements View.OnClickListener {
    final public View root;
    final public HCColorLyricView lyric_view;
    final public View btn_container;
    final public View btn_01;
    final public View btn_02;
    TextView head_title;
    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the render even if initDone already did, so the shared controller stops driving
        // this view once closed.
        LyricController.getInstance().removeRender(lyric_view);
    }

    public HCLyricDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_sel_lyric_hechang, null);
        head_title = root.findViewById(R.id.head_title);
        btn_01 = root.findViewById(R.id.btn_01);
        btn_02 = root.findViewById(R.id.btn_02);
        btn_container = root.findViewById(R.id.btn_container);
        setContentView(root);
        // Set after setContentView so the window fills the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);   // 不能取消
        lyric_view = (HCColorLyricView) root.findViewById(R.id.recordmusic_lyricsview_lyric);
        lyric_view.setScale1st(false);  // 不缩放
        lyric_view.setBtmPad(false);
        lyric_view.setCanTouch(false); // 不能拖拽

        // Only the cancel id has an action in onClick.
        findViewById(R.id.btn_01).setOnClickListener(this);
        findViewById(R.id.btn_02).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    protected void initDone(final String en_lyric, final String color_2_lyric, int left, int right, int all) {
        // Part map is filled before rendering so setTextAppearance sees each line's part.
        lyric_view.parseHCColor(color_2_lyric);
        // Save the lyric the shared manager held, restored at the end.
        String old_lyric = LyricManager.getInstance().getContent();
        LyricManager.getInstance().setCurrentLyric(en_lyric,null);
        lyric_view.setTxtStyle(left, right, all);
        // Push this song's parsed lyric to the controller so renders lay it out.
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());

        LyricController.getInstance().addRender(lyric_view);
        // Render the state at time 0 once, without playback.
        LyricController.getInstance().updateByTime(0, false);
        lyric_view.resetDrawable();

        btn_container.setVisibility(View.VISIBLE);
        lyric_view.setBtmPad(false);

        // Detach and restore the saved lyric so the shared singletons go back to their previous
        // song.
        LyricController.getInstance().removeRender(lyric_view);
        LyricManager.getInstance().setCurrentLyric(old_lyric,null);
    }

    public void setSong(final Song song) {
        // An empty name keeps the layout's default title.
        if (!TextUtils.isEmpty(song.name)) {
            head_title.setText(song.name);
        }
        final String lyricURL = song.lyric_path;
        // Network reads must stay off the UI thread.
        ThreadUtils.exec(new Runnable() {
            ByteArrayOutputStream song_detail_out = null;
            ByteArrayOutputStream song_lyric_out = null;
            private void getUrls(String song_detail_url) throws Exception {
                song_detail_out = NetworkUtils.simpleGetURL(song_detail_url);
                song_lyric_out = NetworkUtils.simpleGetURL(lyricURL);
            }

            @Override
            public void run() {
                try {
                    // enhcpath holds the part text and lyric_path the lyric; both are fetched
                    // before any decoding.
                    getUrls(song.enhcpath);
                    final String color_2_lyric = ACDec.decodeLyric(song_detail_out.toByteArray());
                    // Encoded lyrics go through ACDec; plain ones are read as UTF-8 bytes.
                    final String en_lyric = song.isEncode() ? ACDec.decodeLyric(song_lyric_out.toByteArray()) : new String(song_lyric_out.toByteArray(), 0, song_lyric_out.toByteArray().length, "UTF-8");
                    // Back on the UI thread; skip if the dialog closed during the download.
                    root.post(()->{
                        if (!isShowing()) {
                            return;
                        }
                        // Part A lines get lyric_text_red, part B lyric_left_text and part Z
                        // lyric_all_text.
                        initDone(en_lyric, color_2_lyric, R.style.lyric_text_red, R.style.lyric_left_text, R.style.lyric_all_text);
                    });
                } catch (Exception e) {
                    // Any failure in fetching or decoding is only logged, and the lyric is not
                    // shown.
                    ULog.e("room_hc", e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling, which cancels the dialog.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }
}
