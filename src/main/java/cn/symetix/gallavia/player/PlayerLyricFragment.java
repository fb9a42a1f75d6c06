/*
 * Shows a song's lyric line in a OneLineLyricView and keeps it attached to the shared
 * LyricController. Each onStart calls initData, which resets the view to the song's cut range and
 * either reuses lyricContent already downloaded or fetches it with getSongLyrc. A downloaded lyric
 * is decoded as UTF-8 and handed to LyricManager; when accepted, bindLyricRender feeds it to
 * LyricController and registers the view as a render, which onDestroyView and onDestroy remove.
 * resetData switches to another song and clears the cached text and retry count.
 */
package cn.symetix.gallavia.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;

import java.io.UnsupportedEncodingException;

public final class PlayerLyricFragment extends Fragment {
    private static final String TAG = "PlayerLyricFragment";
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Set by newInstance and restored from saved state after recreation; it is the only field
     * saved, so the seek callback and click listener exist only when built through newInstance.
     */
    private WeiBo weibo = null;
    private OneLineLyricView.SeekToCallback mSeekToCallback;
    private OneLineLyricView lyricView;
    /**
     * Holds the decoded lyric once downloaded so later onStart calls skip the network; null means
     * not loaded yet.
     */
    private String lyricContent = null;

    protected int error_num = 0;
    private View.OnClickListener userPhotoAreaOnClickListener;

    public static PlayerLyricFragment newInstance(WeiBo weiBo, OneLineLyricView.SeekToCallback seekToCallback, View.OnClickListener userPhotoAreaOnClickListener) {
        PlayerLyricFragment lyric = new PlayerLyricFragment();
        lyric.weibo = weiBo;
        lyric.mSeekToCallback = seekToCallback;
        lyric.userPhotoAreaOnClickListener = userPhotoAreaOnClickListener;
        return lyric;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null)
                && (savedInstanceState.containsKey(KEY_CONTENT))) {
            weibo = (WeiBo) savedInstanceState.getSerializable(KEY_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_CONTENT, weibo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.player_lyric_viewpager, null);
        // 设置歌词背景透明度
        v.getBackground().mutate().setAlpha(50);
        lyricView = (OneLineLyricView) v
                .findViewById(R.id.playmusic_lyricsview_lyric);
        // The lyrics_pageview area is made clickable only when a listener was supplied.
        if(userPhotoAreaOnClickListener != null) {
            View title = v.findViewById(R.id.lyrics_pageview);
            title.setOnClickListener(userPhotoAreaOnClickListener);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LyricController.getInstance().removeRender(lyricView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LyricController.getInstance().removeRender(lyricView);
        ULog.d(TAG, "onDestroy");
    }

    private void initData() {
        // The view exists only after onCreateView, so a resetData call before that just stores the
        // weibo for the later onStart.
        if (lyricView == null) {
            return;
        }

        // Clears any earlier error text before a new load.
        lyricView.setError("");
        lyricView.resetLyci(weibo.cut_start_time, weibo.cut_end_time);
        lyricView.setSeekToCallback(mSeekToCallback);
        if (lyricContent != null) {
            // 复用已下载的歌词
            LyricManager.getInstance().setCurrentLyric(lyricContent, null);
            bindLyricRender();
        } else {
            getLyricByApi(weibo.lyrc_url);

        }
    }

    /**
     * Called by the adapter when the song changes; clearing lyricContent and error_num forces a
     * fresh download with the full retry budget.
     */
    public void resetData(WeiBo inputWeibo) {
        this.weibo = inputWeibo;
        lyricContent = null;
        error_num = 0;
        initData();
    }

    private void bindLyricRender() {
        if (lyricView == null) {
            return;
        }
        // Publishes LyricManager's current lyric to the controller, then adds this view as a
        // render and requests a redraw.
        LyricController.getInstance().onLyricChangge(
                LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().addRender(lyricView);
        lyricView.postInvalidate();

    }

    private void getLyricByApi(String url) {
        ULog.d(TAG, "getLyricByApi: " + url);
        // A null or empty URL ends here with no request made and no error shown.
        if ("".equals(url) || url == null) {
            ULog.d(TAG, "歌词url为空");
            return;
        }
        KShareUtil.runAsyncTask(weibo.getSongLyrc(), mLyricListener, CommonUtil.getSongLyricPath());
    }

    private void setError(String tips) {
        if (lyricView != null) {
            ULog.d(TAG, tips);
            lyricView.setError(tips);
            lyricView.postInvalidate();
        }
    }

    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFailed(KHttpRequest request) {
            if (this == null || getActivity() == null
                    || getActivity().isFinishing()) {
                return;
            }

            // error_num is reset by resetData. The 1st and 2nd failures retry; the 3rd
            // shows the error.
            error_num++;
            if (error_num < 3) {
                // lyricContent is still null after a failure, so initData calls getLyricByApi
                // again.
                initData();
            } else {
                setError("");
            }
        }

        @Override
        public void requestFinished(KHttpRequest request) {
            if (this == null || getActivity() == null
                    || getActivity().isFinishing()) {
                return;
            }
            byte[] binaryData = request.getResponseData();
            try {
                // The response bytes are decoded as UTF-8 and cached in lyricContent even if
                // LyricManager then rejects them, so a later initData retries setCurrentLyric with
                // the same text.
                lyricContent = new String(binaryData, 0, binaryData.length,
                        "UTF-8");

                ULog.i(TAG, lyricContent);
                // A false result means the text was not accepted; the view then shows an error
                // instead of being bound.
                if (LyricManager.getInstance().setCurrentLyric(lyricContent,
                        null)) {
                    bindLyricRender();
                } else {
                    setError("");
                }

            } catch (UnsupportedEncodingException e) {
            }
        };
    };
}
