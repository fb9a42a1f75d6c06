/*
 * A full-screen dialog lets the user pick a run of lyric sentences from a finished recording and
 * sends that range off to be recorded again. Construction loads per-sentence scores and, in init,
 * keeps only the sentences inside the recording's cut window, choosing the one around the seek
 * time as the first selection. On the first show(), the sentences fill the JiePidanDuan2 list, and
 * its bindLyricLine records each bound line's score in line_scores. The play button previews the
 * selected range through IPidanDuanPlayer. The start button builds a ReplaceSeg with times, line
 * numbers and the score left once the range is removed, then hands it to doReplaceSeg, which
 * copies PCM files and opens a recording screen according to the host activity.
 */
package cn.symetix.gallavia.record.realtime;

import android.app.Dialog;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.MVMakeActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;
import cn.symetix.gallavia.ui.CommentFragmentActivity;
import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.lyric.LyricHelper.LyricSentence;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.lyric.Word;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择要替换的歌词片段的对话框。
 */
public class ChoosePianDuanDialog extends AbsBaseDialog implements View.OnClickListener{
    public static final String TAG = "";
    /**
     * Uses the looper of the thread that builds the dialog; it times the end of a preview and
     * defers the first scroll in show().
     */
    private final Handler handler = new Handler();

    /**
     * Posted by the play button to pause the preview once the selected range has played; dismiss()
     * removes it so it cannot fire after the dialog closes.
     */
    private final Runnable stop_player_task = new Runnable(){
        @Override
        public void run() {
            handler.removeCallbacks(this);
            mPlayer.pause();
        }
    };

    /**
     * Set by the caller and copied unchanged into the ReplaceSeg when start is pressed.
     */
    public List<PitchDataBase> pitch_list;
    public String sel_themeid;

    /**
     * Keyed by sentence.getIndex() and filled only when rows are bound in bindLyricLine, so lines
     * never bound add nothing in getLineTotalScores.
     */
    private final Map<Integer, LineScore> line_scores = new HashMap<Integer, LineScore>();
    /**
     * Holds only scores above 1 from the score JSON, keyed by the JSON "index" field.
     */
    private final Map<Integer, Float> scores = new HashMap<Integer, Float>();
    /**
     * Grows by 100 for each sentence kept in range, e.g. 12 kept sentences give 1200; passed on as
     * the ReplaceSeg total.
     */
    private float totalScore = 0;

    final Song song;
    /**
     * Not final because the constructor replaces a null mix song with song.
     */
    Song mixsong;
    final String lyricContent;
    final IPidanDuanPlayer mPlayer;

    /**
     * Positions in this list, not the input list, are what sel_start and the selection indexes of
     * jpd2 refer to.
     */
    final List<LyricSentence> allRealSentences = new LinkedList<LyricSentence>();

    int sel_start = -1;

    JiePidanDuan2 jpd2;

    /**
     * play receives a time already shifted back by the cut start (see the play button), so it is
     * relative to the recorded audio.
     */
    public interface IPidanDuanPlayer{
        long getDuration();
        void play(long time);
        void pause();
    }

    /**
     * onBefore and onAfter wrap the doReplaceSeg call made by the start button.
     */
    public interface IPianDuanReplace{
        void onBefore();
        void onAfter();
    }

    final private FragmentActivity act;
    private IPianDuanReplace mReplace;
    /**
     * init runs last because it reads mPlayer, and mixsong after the null fallback.
     */
    public ChoosePianDuanDialog(FragmentActivity act, Song song, Song mixSong, String lyricContent, List<LyricSentence> sentences, IPidanDuanPlayer mPlayer, long seek) {
        super(act);
        this.mPlayer = mPlayer;
        this.lyricContent = lyricContent;
        this.act = act;
        this.song = song;
        this.mixsong = mixSong;
        if (mixsong == null){
            mixsong = song;
        }
        init(sentences, seek);
    }

    /**
     * When sentenceScore is empty it reads song.uploadScoreFile into one string, dropping line
     * breaks, and keeps it for the ReplaceSeg. It then walks the "sentence" array; a missing score
     * counts as 0. Any read or parse failure is printed and leaves scores empty or partly filled.
     */
    private void initScoreDetail(){
        try{
            if (TextUtils.isEmpty(sentenceScore)){
                ULog.out("mSong.uploadScoreFile:"+song.uploadScoreFile);
                File _file = new File(song.uploadScoreFile);
                StringBuilder _sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(_file));
                try {
                    String tempString = null;
                    while((tempString = reader.readLine()) != null){
                        _sb.append(tempString);
                    }
                } finally {
                    // Closed in finally so the reader is released even if readLine throws.
                    reader.close();
                }
                sentenceScore = _sb.toString();
            }

            ULog.out("本地的分数详细文件内容:" + sentenceScore);
            try {
                JSONObject jsonObj = new JSONObject(sentenceScore);
                JSONArray jsonObj_sen = jsonObj.getJSONArray("sentence");
                for(int i=0; i < jsonObj_sen.length(); i++){
                    JSONObject jsonObj_i = jsonObj_sen.getJSONObject(i);
                    int index =  jsonObj_i.optInt("index");
                    float score = (float) jsonObj_i.optDouble("score", 0);
                    // Lines scoring 1 or less are left out, so bindLyricLine shows no score for
                    // them and stores 0.
                    if(score > 1){
                        scores.put(index, score);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 分段替换。
    public ChoosePianDuanDialog setReplaceListener(IPianDuanReplace replace){
        mReplace = replace;
        return this;
    }

    private String sentenceScore;
    private void init(List<LyricSentence> sentences, long seek){
        // Seeded from the mix song, so the score file is read only when the mix carries no score
        // string.
        sentenceScore = mixsong.sentenceScore;
        initScoreDetail();

        final long act_duration = mPlayer.getDuration();

        // 要按新录长度与原唱长度的差值换算原唱时间点。

        long oriStart = mixsong.cut_start_time;
        long cut_end_time = -1;
        if (act_duration > 0){
            // The end of the usable window in lyric time. Example: cut start 30000, lyric seek
            // 2000, duration 60000 gives 88000. A duration of 0 or less leaves -1, which means no
            // upper bound.
            cut_end_time = mixsong.cut_start_time - mixsong.getLyricSeekTime() + act_duration;
        }

        sel_start = -1;
        totalScore = 0;
        boolean last_line_in_range = false;
        for(int i=0; i < sentences.size(); i++) {
            LyricSentence sentence = sentences.get(i);

            long start = sentence.getTimeStart();
            // 太晚的句子要去除。
            long last_start = sentence.getLastWord().getTimeBegin();

            boolean isok = true;

            // Dropped when it starts before the cut start or its last word begins after the window
            // end.
            if ((oriStart > 0 && start < oriStart) || (cut_end_time > 0 && last_start > cut_end_time)) {
                isok = false; // 不在范围内。
            }

            // 最后一句可能已切过头了，也算上。
            if (!isok && !last_line_in_range && cut_end_time > start && (oriStart <= 0 || start >= oriStart)){
                last_line_in_range = true;
                isok = true;
            }

            if (isok){
                // Changes the shared mixsong only when a line range is set (>= 0): startLine drops
                // to the first kept index below it, and endLine rises to the last kept index above
                // it.
                if (mixsong.startLine >= 0 && mixsong.startLine > i){
                    mixsong.startLine = i;
                }
                if (mixsong.endLine >= 0 && mixsong.endLine < i){
                    mixsong.endLine = i;
                }
                totalScore += 100;
                allRealSentences.add(sentence);
                // The selection is fixed by the first kept sentence that matches; later matches
                // are ignored.
                if (sel_start < 0){

                    long start_spk_time = start;
                    long end_spk_time = last_start;

                    // The seek time falls between this sentence's start and the start of its last
                    // word.
                    if (start_spk_time <= seek && end_spk_time >= seek){
                        sel_start = allRealSentences.size() - 1;
                    }else {
                        // 0 for the last input sentence, so the gap test below cannot match there.
                        long next_seek_time = i == sentences.size() - 1 ? 0 : sentences.get(i+1).getTimeStart();
                        // 寻找空白时间段
                        if (seek < next_seek_time && seek > end_spk_time){
                            // The seek time falls in the gap after this sentence. Example: last
                            // word at 14000, next sentence at 16000, seek 15000 selects this one.
                            sel_start = allRealSentences.size() - 1;
                        }
                    }
                }
            }
        }
        // 如果实在找不到，就从第一句开始。
        if (sel_start < 0){
            sel_start = 0;
        }

    }

    /**
     * Copy failures dismiss the dialog (if given), show a toast and stop. A new song on the
     * recording screen pushes a RecordMusicFragment2 in place. Every other case relaunches
     * RecordFragmentActivity with a clone of the downloaded accompaniment, after MVMake or Comment
     * hosts copy their PCM to the temp paths.
     */
    public static void doReplaceSeg(boolean new_song, Song song, Song mixsong, ReplaceSeg replace_seg, Dialog dialog, FragmentActivity act) {

        ULog.d(TAG,"00 isClimax: " + song.isClimax + "; isClimaxSong: " + song.isClimaxSong + "; climaxInfo: " + song.mClimaxInfo
                + "  song.istemsong:"+song.istmpsaved);

        ULog.d(ChoosePianDuanDialog.TAG, "song: " + song);
        ULog.d(ChoosePianDuanDialog.TAG, "mixedSong: " + mixsong);

        if(new_song && act instanceof RecordFragmentActivity){
            // The current recording, and for video songs the song PCM, go to the temp paths before
            // the fragment is pushed.
            File file = new File(BaseSongStudio.RecordFilePath);
            try {
                FileUtils.copyFile(file, new File(BaseSongStudio.RecordFilePath_Tmp));
                if (mixsong.getMediaType().isVideo()) {
                    file = new File(BaseSongStudio.songPcmFilePath);
                    FileUtils.copyFile(file, new File(BaseSongStudio.SongFilePath_Tmp));
                }
            }catch (Exception e){
                if (dialog != null){
                    dialog.dismiss();
                }
                Toaster.showShort(act, "无法完成");
                return;
            }

            RecordMusicFragment2 rec_fragment = new RecordMusicFragment2(song, mixsong, false);
            rec_fragment.isAddVideo = false;
            rec_fragment.replace_seg = replace_seg;

            // Set on the same ReplaceSeg the fragment holds, before initSeg runs.
            replace_seg.new_song = true;
            replace_seg.oldSongIsSlice = song.isSlice();
            rec_fragment.initSeg();
            KShareUtil.push(act, rec_fragment, R.id.hot_frag);
        }else {
            if (act instanceof MVMakeActivity) {
                File file = new File(BaseSongStudio.RecordFilePath);
                try {
                    FileUtils.copyFile(file, new File(BaseSongStudio.RecordFilePath_Tmp));
                    if (mixsong.getMediaType().isVideo()) {
                        file = new File(BaseSongStudio.songPcmFilePath);
                        FileUtils.copyFile(file, new File(BaseSongStudio.SongFilePath_Tmp));
                    }
                }catch (Exception e){
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    Toaster.showShort(act, "无法完成");
                    return;
                }
            } else if (act instanceof CommentFragmentActivity) {
                // Comment hosts copy from the song's pre-saved PCM paths rather than the
                // BaseSongStudio paths.
                File file = new File(song.getPreSaveRecordPcmPath());
                try {
                    FileUtils.copyFile(file, new File(BaseSongStudio.RecordFilePath_Tmp));
                    if (mixsong.getMediaType().isVideo()) {
                        file = new File(song.getPreSaveSongPcmPath());
                        FileUtils.copyFile(file, new File(BaseSongStudio.SongFilePath_Tmp));
                    }
                }catch (Exception e){
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    Toaster.showShort(act, "无法完成");
                    return;
                }
                // Comment hosts always mark a new, temporarily saved song whatever new_song was
                // passed.
                replace_seg.new_song = true;
                replace_seg.istmpSaveSong = true;
                replace_seg.oldSongIsSlice = song.isSlice();
            }else {
                // Other hosts pass the caller's flag through.
                replace_seg.new_song = new_song;
            }

            //确认当前的song是否加载过
            Song origin_song = null;
            // An empty bzid or a song missing from the download list ends with a toast.
            if(!TextUtils.isEmpty(song.bzid)){
                origin_song = Channel.getDownloadSongBybzid(song.bzid);
            }
            if (origin_song == null) {
                ToastUtil.showShort("原伴奏已被删除");
                return;
            }

            try {
                // Works on a clone, so the assignments below change a separate Song object rather
                // than the one returned by getDownloadSongBybzid.
                origin_song = (Song) origin_song.clone();
            } catch (CloneNotSupportedException e1) {
                ToastUtil.showShort("原伴奏已被删除");
                return;
            }
            // Carries the recording's cut times, lines, media and ids onto the accompaniment,
            // while the two harmony flags are always cleared.
            origin_song.theme_template_id = song.theme_template_id;
            origin_song.editByMVMode = song.editByMVMode;
            origin_song.is_invite = song.is_invite;
            origin_song.is_hechang = song.is_hechang;
            origin_song.isHasSong = song.isHasSong;
            origin_song.isHeSheng = false;
            origin_song.isHeShengZuoPing = false;
            origin_song.cut_start_time = song.cut_start_time;
            origin_song.cut_end_time = song.cut_end_time;
            origin_song.aspect_ratio = song.aspect_ratio;
            origin_song.audioFileURL = song.audioFileURL;
            origin_song.videoFileURL = song.videoFileURL;
            origin_song.uuid = song.uuid;
            origin_song.startLine = song.startLine;
            origin_song.endLine = song.endLine;
            origin_song.uid = song.uid;
            origin_song.media = song.media;
            origin_song.mSongStatus = song.mSongStatus;
            ULog.d(TAG,"01 isClimax: " + song.isClimax + "; isClimaxSong: " + song.isClimaxSong + "; climaxInfo: " + song.mClimaxInfo);
            RecordFragmentActivity.launch(act, origin_song, true, false, replace_seg);
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.back_iv == id){
            dismiss();
        }else if(R.id.btn_start == id){
            // Falls back to 0 when startLine is unset.
            final int startIdx = mixsong.startLine >= 0 ? mixsong.startLine : 0;

            int start_idx = jpd2.selected_start;
            // selected_end is exclusive, so the last chosen sentence is one before it; an empty or
            // out-of-range selection silently does nothing.
            int end_idx = jpd2.selected_end - 1;
            if(end_idx < start_idx || start_idx < 0 || end_idx < 0 || start_idx >= allRealSentences.size() || end_idx >= allRealSentences.size()){
                return;
            }

            long ts1, ts2;
            LyricSentence lsStart = allRealSentences.get(start_idx);
            LyricSentence lsEnd = allRealSentences.get(end_idx);

            ts1 = lsStart.getTimeStart();
            ts2 = lsEnd.getTimeStart();

            // End time is the last sentence's start plus all its word spans plus 1000 ms. Example:
            // start 50000, spans 400, 600, 500 give 52500.
            List<Word> words = allRealSentences.get(end_idx).getWords();
            for(Word word : words){
                ts2 += (long) word.getTimespan();
            }
            ts2 += 1000;

            ReplaceSeg replace_seg = new ReplaceSeg();
            replace_seg.pitch_list = pitch_list;
            replace_seg.sel_themeid = sel_themeid;
            // Line numbers come from getRealIndex, while scores are keyed by getIndex.
            replace_seg.beginLine = lsStart.getRealIndex();
            replace_seg.endLine = lsEnd.getRealIndex();
            replace_seg.startTime = ts1;
            // Clamped at 0 so a negative sentence start never reaches the ReplaceSeg.
            if(replace_seg.startTime < 0){
                replace_seg.startTime = 0;
            }
            replace_seg.endTime = ts2;
            replace_seg.lyricContent = lyricContent;

            ULog.d(TAG,String.format("cut_start: %d, cut_end: %d, ts1: %d, ts2: %d, beginLine: %d, endLine: %d", song.cut_start_time, song.cut_end_time, ts1, ts2, replace_seg.beginLine, replace_seg.endLine));

            boolean new_song = false;
            // Dismissing first pauses the preview and cancels any pending stop before the screen
            // changes.
            dismiss();
            // Recording, Comment and MVMake hosts all count as a new song; any other host passes
            // false.
            if(act instanceof RecordFragmentActivity || act instanceof CommentFragmentActivity){
                new_song = true;
            }

            if (act instanceof MVMakeActivity) {
                new_song = true;
            }

            replace_seg.sentenceScore = sentenceScore;
            replace_seg.score = mixsong.score;
            replace_seg.totalScore = totalScore;
            replace_seg.score_without_seg = mixsong.score;
            replace_seg.score_without_seg -= jpd2.getLineTotalScores(start_idx, end_idx);
            if (replace_seg.score_without_seg < 0){
                replace_seg.score_without_seg = 0;
            }


            if (mReplace != null){
                mReplace.onBefore();
            }

            doReplaceSeg(new_song, song, mixsong, replace_seg, this, act);

            if (mReplace != null){
                mReplace.onAfter();
            }
        }else if(R.id.btn_play == id){
            if(jpd2 == null){
                return;
            }

            int start_idx = jpd2.selected_start;
            int end_idx = jpd2.selected_end - 1;
            if(end_idx < start_idx || start_idx < 0 || end_idx < 0 || start_idx >= allRealSentences.size() || end_idx >= allRealSentences.size()){
                return;
            }

            long ts1, ts2;
            ts1 = allRealSentences.get(start_idx).getTimeStart();
            ts2 = allRealSentences.get(end_idx).getTimeStart();
            List<Word> words = allRealSentences.get(end_idx).getWords();
            for(Word word : words){
                ts2 += (long) word.getTimespan();
            }
            // Shifts lyric times into player time. Example: cut start 30000, range 45000 to 48000
            // plays from 15000 and stops 4000 ms later, the extra 1000 coming from the delay
            // below.
            if (mixsong.cut_start_time > 0){
                ts1 -= mixsong.cut_start_time;
                ts2 -= mixsong.cut_start_time;
            }

            mPlayer.play(ts1);
            // Any earlier stop is cancelled first so a new preview is not cut short by an old one.
            handler.removeCallbacks(stop_player_task);
            handler.postDelayed(stop_player_task, 1000 + (ts2 - ts1));

            ULog.d(TAG,"start_idx: " + start_idx + ", end_idx: " + end_idx + ",start: " + ts1 + ", end: " + ts2 + ", delta: " + (ts2 - ts1));
        }
    }

    @Override
    protected void init(Window window) {
        super.init(window);
        WindowManager.LayoutParams _LayoutParams = window.getAttributes();
        _LayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        _LayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        findViewById(R.id.btn_play).setOnClickListener(this);
    	findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Also pauses playback and drops any pending stop, so audio never outlives the dialog.
        super.dismiss();
        handler.removeCallbacks(stop_player_task);
        mPlayer.pause();
    }

    @Override
    public void show() {
        // jpd2 is built only on the first show; later shows reuse it and keep its selection.
        super.show();
        if(jpd2 == null){
            jpd2 = new JiePidanDuan2(findViewById(R.id.ll_intercept_song), song);
            jpd2.init();
            jpd2.initInterceptSongData(allRealSentences);

            // Posted so the scroll to sel_start runs on a later pass of the message loop, after
            // show() returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jpd2.resetLocation(sel_start, true);
                }
            });
        }
        // Runs on every show, so the dialog always opens with playback paused.
        mPlayer.pause();
    }

    @Override
    protected int getViewRes() {
        return R.layout.replace_seg_choose_lyric;
    }

    /**
     * False when no sentence fell inside the cut window.
     */
    public boolean hasLyric(){
        return allRealSentences != null && !allRealSentences.isEmpty();
    }

    /**
     * others is true for sentences whose position is LEFT; such lines add nothing in
     * getLineTotalScores.
     */
    private static class LineScore{
        public final boolean others;
        public final float score;
        private LineScore(boolean others, float score){
            this.others = others;
            this.score = score;
        }
    }

    class JiePidanDuan2 extends JiePianDuan{
        /**
         * Index of the sentence bound most recently, -1 before any row is bound.
         */
        private int last_idx = -1;
        public JiePidanDuan2(View view, Song song) {
            super(view, song);
        }

        /**
         * Sums both ends inclusive; keys without an entry add 0, and an exception is logged and
         * returns the sum so far.
         */
        public float getLineTotalScores(int start, int end){
            float tmp = 0;
            try {
                for (int i = start; i <= end; i++) {
                    if (line_scores.containsKey(i)) {
                        LineScore line = line_scores.get(i);
                        if (!line.others) {
                            tmp += line.score;
                        }
                    }
                }
            }catch (Exception e){
                ULog.e(TAG, e);
            }
            return tmp;
        }

        @Override
        protected View bindLyricLine(int position, LyricSentence sentence) {
            int index = sentence.getIndex();
            View v = View.inflate(getActivity(), R.layout.item_intercept_text2, null);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            tv.setText(sentence.getContent());
            TextView calc_score = (TextView) v.findViewById(R.id.tv_time);
            // -1 marks a line with no stored score.
            float score = ! scores.containsKey(index) ? -1 : scores.get(index);
            // Shows the score to one decimal followed by the mc_score string, or blank when there
            // is none.
            calc_score.setText(score > 0 ? String.format("%.1f", score) + getActivity().getResources().getString(R.string.mc_score) : "");
            // Skips storing the score again when the same sentence is bound twice in a row.
            if (last_idx != index){
                if (! (score > 0)){
                    // Unscored lines are stored as 0 so they count as bound but add nothing.
                    score = 0;
                }
                line_scores.put(index, new LineScore(sentence.getPosition() == Sentence.Position.LEFT, score));
            }
            last_idx = index;
            return v;
        }
    }

}
