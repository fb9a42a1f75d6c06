package cn.symetix.gallavia.record.realtime;

import android.graphics.Paint;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RecordUtils;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.SongStudioInterface;

import java.io.File;
import java.util.ArrayList;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {
    /**
     * Input and output sizes are both read once, at class load, from the same local video
     * dimensions.
     */
    public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
    public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
    public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
    public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
    private TextView mTimerText;
    protected String lyricContent;
    private LyricRender mLyricView;

    private View record_btn_duping;
    private View record_btn_heping;

    public boolean isReRecord;
    private VolumeChangeObserver volumeChangeObserver;
    private TongingPopupWindow tongingPopupWindow;

    private float scale;

    String nativeSampleRate, nativeSampleBufSize;
    private TextView mLyricNetTextView;
    private TextView mShowNetLyricButton;
    private View mLyricNetView;

    public long startTime;

    public long endTime;

    public View record_start_video_type;
    private View record_btn_duchang;
    private View record_btn_hechang;
    private View record_btn_voice_video;

    public GLScoreView mScoreView;// 评分view

    public int startLine;

    public int endLine;

    private boolean isOriginal;

    private View record_horizontal_scrollview;

    private LinearLayout scrollview_content_layout;

    private FilterUtil.FilterClass lastfilter;

    private ArrayList<FilterUtil.FilterClass> filterList;
    private View selectedFilterView;
    private int newfuNum;
    private int dayanNum;
    private int shoulianNum;

    private int mCheckRet;
    private boolean mLastSongStudioEchoSet;
    private boolean songStudioHeadPhone;
    private boolean songStudioHaveMic;

    public MixVideoTouchView mMixVideoTouchView;
    private void initReadyUi(View startv) {
        // All three selections are cleared first so that only the current status case turns its
        // buttons on.
        record_btn_hechang.setSelected(false);
        record_btn_duchang.setSelected(false);
        record_btn_voice_video.setSelected(false);
        ULog.out("initReadyUi.mRecordSongStatus:" + mRecordSongStatus.name());
        switch (mRecordSongStatus) {
            case AudioOne_AudioOne:
                record_btn_voice_video.setSelected(true);
                record_btn_duchang.setSelected(true);
                updateVoiceOrVideoStatus(true);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                break;
            case AudioOne_VideoOne:
                record_btn_duchang.setSelected(true);
                record_btn_voice_video.setSelected(false);
                updateVoiceOrVideoStatus(false);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                break;
            case AudioOne_AudioInvite:
                if (!isAddVideo) {
                    record_btn_hechang.setSelected(true);
                }
                record_btn_voice_video.setSelected(true);
                updateVoiceOrVideoStatus(false);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                break;
            case AudioOne_VideoInvite:
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                if (!isAddVideo) {
                    startv.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
                }
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                startv.findViewById(R.id.tip_layout).setVisibility(View.GONE);
                record_btn_hechang.setSelected(true);
                record_btn_voice_video.setSelected(false);
                updateVoiceOrVideoStatus(false);
                break;
            case AudioInvite_AudioHe:
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                record_btn_hechang.setSelected(true);
                record_btn_voice_video.setSelected(true);
                updateVoiceOrVideoStatus(true);
                break;
            case VideoInvite_VideoHe:
                startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                startv.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                startv.findViewById(R.id.tip_layout).setVisibility(View.GONE);
                record_btn_heping = startv.findViewById(R.id.record_btn_heping);
                record_btn_duping = startv.findViewById(R.id.record_btn_duping);
                record_btn_heping.setSelected(true);
                record_btn_heping.setOnClickListener(this);
                record_btn_duping.setOnClickListener(this);
                if(VideoUtils.isUseNewFaceU()){
                    initMixVideoTypeView();
                }
                break;
            default:
                break;
        }

        // This runs after the switch, so in add-video mode it overrides whatever visibility the
        // status case set. It also takes the cut range and lines from the song.
        if (isAddVideo) {
            startv.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            startv.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            startv.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            startv.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);

            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
        }

        // With climax info present, the top bar stays hidden regardless of status.
        if (null != mSong.mClimaxInfo) {
            startv.findViewById(R.id.record_start_top).setVisibility(View.GONE);
        }

        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());

    }
    private int i;
    private void initRecordingView(ViewGroup recording) {
        record_start_video_type.setVisibility(View.GONE);
        recording.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
        showOrHideSwapButton(false);
        recording.findViewById(R.id.record_start_top).setVisibility(View.GONE);
        recording.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
        recording.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        recording.findViewById(R.id.record_ing_bottom).setVisibility(View.VISIBLE);

        // 初始化按钮和添加事件
        recording.findViewById(R.id.record_btn_original).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_tonging).setOnClickListener(this);

        recording.findViewById(R.id.record_btn_stop).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_finish).setOnClickListener(this);

        recording.findViewById(R.id.record_btn_jiege).setOnClickListener(this);

        recording.findViewById(R.id.record_btn_echo).setOnClickListener(this);
        recording.findViewById(R.id.record_btn_echo).setVisibility(View.GONE);
        mTimerText = ((TextView) recording.findViewById(R.id.record_time));
        initLyricView();
        if (mLyricView != null) {
            if (null == mSong.mClimaxInfo) {
                ((View) mLyricView).setVisibility(View.VISIBLE);
            }
        }
        // 1.7777778 is 16/9, so the smaller lyric text applies only to screens narrower than 16:9.
        // A scale of 0 or below means it is unset and is skipped.
        if (scale < 1.7777778f && scale > 0) {
            if (mLyricView instanceof KalaOKLyricView) {
                float textSize = UIUtil.getInstance().getTextSizeAjustDensity(22);
                ((KalaOKLyricView) mLyricView).changeLyricTextSize(textSize);
            }
        }

        // net lyric
        mLyricNetView = recording.findViewById(R.id.lyric_for_net_layout);
        mLyricNetTextView = (TextView) recording.findViewById(R.id.lyric_net_textview);
        mLyricNetView.setVisibility(View.GONE);
        mShowNetLyricButton = (TextView) recording.findViewById(R.id.show_net_lyric);
        mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        initSongStudio();

        boolean isLyricViewShow = mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite;
        // The popup is given mSongStudio, so initSongStudio has to run first. The lyric view
        // passed in is the one chosen by initLyricView above.
        tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView, this, isLyricViewShow);

        tongingPopupWindow.setICallBack(this);
        tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());

        // Lyric data is loaded unless the song is an invite or chorus that is not a harmony take;
        // in that case singer icons are loaded instead.
        if (!((mSong.is_invite || mSong.is_hechang) && !mSong.isHeSheng)) {
            initLyricData();
        } else {
            initSingerIconUrl();
        }

        // Recording starts here only when there is no climax info, or on a re-record, or when
        // adding video. Audio starts at once unless this is a harmony take; video goes through a
        // five-unit countdown via timerBeginRecord.
        if (null == mSong.mClimaxInfo || isReRecord || isAddVideo) {
            if (!mRecordSongStatus.isVideo()) {
                if (!mSong.isHeSheng)
                    startRecord(0);
            } else
                timerBeginRecord(false, 5);
        }

        // The last media type is remembered only for non-chorus recordings.
        if (!mRecordSongStatus.isHechang()) {
            PreferencesUtils.savePrefBoolean(getActivity(), "record_last_media", mRecordSongStatus.isVideo());
        }
        if (isAddVideo) {
            recording.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            recording.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            recording.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            recording.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            recording.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);

            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
        }
        if(mMixVideoTouchView!=null){
            mMixVideoTouchView.enableShowFrames(false);
        }
        TextView textView = (TextView) recording.findViewById(R.id.record_status);
        textView.setText(mSong.isHeSheng ? "录制和声中" : "录制中");

    }
  private void initLyricView() {

        // Audio recordings use LyricView with seek support, and video recordings use
        // KalaOKLyricView. mLyricView is cast to one or the other based on isVideo, so the two
        // layouts must match the status.
        if (!mRecordSongStatus.isVideo()) {
            mLyricView = (LyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric);
            ((LyricView) (mLyricView)).setMargins((int) DisplayUtils.dip2px(getContext(), 20),
                    (int) DisplayUtils.dip2px(getContext(), 20));
            ((LyricView) (mLyricView)).setSeekToCallback(this);
            ((LyricView) mLyricView).setSeekToolBar(container.findViewById(R.id.seekbar_layout));
          ULog.out("initLyricView");
            container.findViewById(R.id.tip_layout_top).setVisibility(View.GONE);
        } else {
            mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
            ((KalaOKLyricView) mLyricView).setSeekToCallback(this);
            container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }

        // On a re-record, the lyric view is trimmed to the startLine..endLine range kept from the
        // previous take.
        if (this.isReRecord) {
            if (mLyricView instanceof KalaOKLyricView)
                ((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
            else
                ((LyricView) mLyricView).resetLyci(startLine, endLine);
        }
    }
  /**
   * If RecordUtils returns null, the fields keep whatever values they already had rather than
   * being cleared.
   */
  private void getSampleRateBuf() {
    RecordUtils.SampleRateBuf srb = RecordUtils.getSampleRateBuf(getActivity());
    if(srb != null){
      isLowLatency = srb.isLowLatency;
      nativeSampleRate = srb.nativeSampleRate;
      nativeSampleBufSize = srb.nativeSampleBufSize;
    }
    ULog.d("RecordMusicFragment","nativeSampleReate: " + nativeSampleRate + "; nativeSampleBufSize: " + nativeSampleBufSize
        + "; isLowLatency: " + isLowLatency);
  }


  private void initSongStudio() {
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    getSampleRateBuf();
    if (mSongStudio == null) {
      // Both strings come from getSampleRateBuf and must hold decimal integers; Integer.parseInt
      // throws NumberFormatException on null or non-numeric text. The studio is built only once,
      // so later calls reuse the attached URLs.
      mSongStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeSampleBufSize));


      // A video invite, unless adding video, records over the lead singer's audio rather than the
      // full file.
      if (mSong.getMediaType() == WeiBo.MediaType.Video && mSong.is_invite && !isAddVideo) {
        mSongStudio.attachURL(mSong.audioFileURL);
      } else {
        if (mSong.isHeSheng) {// 和声状态下使用主唱的音频地址
          mSongStudio.attachURL(mSong.audioFileURL);
        } else {
          mSongStudio.attachURL(mSong.fileURL);
        }
      }
      if (mSong.isHasSong) {
        // The original track is attached only when the check passed and the local file exists and
        // is non-empty. A missing or empty file clears isHasSong so later code treats the song as
        // having no original.
        if (mCheckRet == 0) {
          if (!TextUtils.isEmpty(mSong.songLocalPath)) {
            File file = new File(mSong.songLocalPath);
            if (file.exists() && file.length() > 0) {
              mSongStudio.setOriginalUrl(mSong.songLocalPath);
            } else {
              mSong.isHasSong = false;
            }
          }
        }
      }

    }
    // The video in/out size is applied on every call, even when the studio already existed.
    if (mRecordSongStatus.isVideo()) {
      mSongStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
    }

    // The echo flags are decided in order: a headset defaults to echo support, is forced off when
    // adding video, and is then forced on if the device controls echo and echoes itself, which
    // overrides the add-video rule.
    mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(RecordParams.getInstance().isSupportEcho());
    songStudioHeadPhone = RecordParams.getInstance().isSupportEcho();
    if (isAddVideo) {
      songStudioHeadPhone = false;
    }
    if (RecordParams.getInstance().isSupportControlEcho()) {
      if (RecordParams.getInstance().isEchoSelf())
        songStudioHeadPhone = true;
      mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(true);
    } else {
      // Without echo control and without low latency, local echo is always turned off.
      if (!isLowLatency) {
        mLastSongStudioEchoSet = false;
      }
    }
    mSongStudio.headsetPlug(songStudioHeadPhone);
    mSongStudio.setHaveMic(songStudioHaveMic);
    mSongStudio.setToLowLatency(isLowLatency);

    // Pitch changes are forwarded to mScoreView, so it must be assigned before the studio starts
    // reporting pitch.
    mSongStudio.setPitchListener(new SongStudioInterface.OnPitchChangeListener() {

      @Override
      public void OnChange(int delta) {
        mScoreView.setPitchDelta(delta);
      }
    });

  }
  /**
   * The filter strip is built only once. A non-null content layout means it already exists and is
   * left as is.
   */
  public void initFilterView() {
        if (scrollview_content_layout != null) {
            return;
        }

        scrollview_content_layout = (LinearLayout) record_horizontal_scrollview
                .findViewById(R.id.scrollview_content_layout);
        scrollview_content_layout.removeAllViews();

        // An unknown or null last filter falls back to highlighting the first item.
        int selectedIndex = filterList.indexOf(lastfilter);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        int size = filterList.size();
        for (int i = 0; i < size; i++) {
            // Null entries are skipped but still take up an index. If the selected index points at
            // a null entry, nothing is highlighted.
            if (filterList.get(i) != null) {
                View view = initFilterItemView(filterList.get(i));
                scrollview_content_layout.addView(view);

                if (i == selectedIndex) {
                    selectedFilterView((RelativeLayout) view);
                }
            }
        }
    }
    private void selectedFilterView(RelativeLayout selected) {
        if (selected == null) {
            return;
        }

        View icon = selected.findViewById(R.id.record_filter_icon);
        View name = selected.findViewById(R.id.record_filter_name);

        // Items lacking either child view are ignored, which keeps the current selection intact.
        if (icon == null || name == null) {
            return;
        }

        // The previous highlight is removed before the new one is applied, so at most one item is
        // shown as selected.
        if (selectedFilterView != null) {
            selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
            selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
        }

        selectedFilterView = selected;
        selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(
                R.drawable.filter_circle_selected_bg);
        selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
    }

    @Override
    public RecordSongStatisticUtil.SamplingEvent call() {
        // status 3: recording in progress
        if (null != mSongStudio && mSongStudio.status == 3) {
            RecordSongStatisticUtil.SamplingEvent event = new RecordSongStatisticUtil.SamplingEvent();
            // The seek bar is read as a percentage. For example, 80 gives 0.8, so a tone of 10
            // gives renshengb 8 after truncation to int.
            float voice = (float) tongingPopupWindow.getSeekBarVoice() / 100.0f;
            event.tone = mSongStudio.getTone();
            event.renshengb = ((int) (mSongStudio.getTone() * voice));
            event.banzoub = tongingPopupWindow.getSeekBarMusicSize();

            event.yuanchang = isOriginal;
            // 是否是上了镜头的唱歌
            event.isOnCamera = isVideo();
            event.nenfu = newfuNum;
            event.dayan = dayanNum;
            event.shoulian = shoulianNum;
            if (filterList != null) {
                // This is -1 when lastfilter is not in the list.
                event.filter = filterList.indexOf(lastfilter);
            }
            return event;
        }

        return null;
    }

    private View initFilterItemView(FilterUtil.FilterClass fc) {
        // Returns null for a null filter; initFilterView never passes one.
        if (fc == null) {
            return null;
        }

        View view = View.inflate(getActivity(), R.layout.item_filter_view, null);
        TextView name = (TextView) view.findViewById(R.id.record_filter_name);
        ImageView icon = (ImageView) view.findViewById(R.id.record_filter_icon);
        icon.setBackgroundDrawable(null);
        name.setSelected(false);
        name.setText(fc.mName);
        icon.setImageResource(fc.mIcon);
        view.setOnClickListener(new FilterViewOnClick(fc));
        View lock = view.findViewById(R.id.record_filter_lock);
        // Locked filters show the lock badge, and the click listener is still attached either way.
        lock.setVisibility(fc.isLock ? View.VISIBLE : View.GONE);
        return view;
    }

}
