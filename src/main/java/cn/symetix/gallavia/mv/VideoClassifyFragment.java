/*
 * Full-screen transparent dialog that lets the user turn a recorded song into an MV in one of
 * three ways: video MV, audio MV, or the older record flow. The Song and a type flag come from the
 * arguments in onCreate. createView binds the views, registers on EventBus and requests MV events
 * to reveal tip labels. onActivityCreated builds a StreamDescription from the device sample rate,
 * and onViewCreated wires throttled click handlers. The video and audio handlers check duration,
 * device capability and that the song file exists before launching MVActivity. onDestroyView posts
 * a close event and unregisters, pairing with the register in createView.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.event.CloseHostEvent;
import cn.symetix.gallavia.mv.event.VideoClassifyCloseEvent;
import cn.symetix.gallavia.record.EnjoyOwnWorksActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.utils.DialogUtil;

import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.requestobjs.MvEvent;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.songstudio.StreamDescription;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 录制、伴奏下载完后，选择录制MV 类型
 */

public class VideoClassifyFragment extends BaseDialogFragment {

    @BindView(R.id.closeBtn)
    ImageView closeBtn;
    @BindView(R.id.videoRecord)
    View videoRecord;
    @BindView(R.id.mvMaker)
    View mvMaker;
    @BindView(R.id.oldRecord)
    View oldRecord;

    /**
     * 音频提示
     */
    @BindView(R.id.tv_mv_event_audio)
    TextView tv_mv_event_audio;
    @BindView(R.id.tv_mv_event_video)
    TextView tv_mv_event_video;


    private Song mSong;
    private StreamDescription des;
    /**
     * Compared with the literal 1, which equals TYPE_NEW_RECORD. Any other value, including 0 when
     * no arguments were given, takes the after-recording branches.
     */
    private int mType;        //1为从伴奏到录制页面切换

    public static final String EXTRA_SONG = "song";

    public static final String EXTRA_TYPE = "type";

    public static final int TYPE_NEW_RECORD = 1;     //录制过程中切换
    public static final int TYPE_OLD_RECORD = 2;     //录制完生成作品切换


    /**
     * Both values go into the arguments bundle, so onCreate can read them back, including when the
     * fragment is recreated.
     */
    public static VideoClassifyFragment newInstance(Song song, int type) {
        VideoClassifyFragment video = new VideoClassifyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SONG, song);
        bundle.putInt(EXTRA_TYPE, type);
        video.setArguments(bundle);
        return video;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mSong stays null and mType stays 0.
        if (null != getArguments()) {
			mSong = (Song) getArguments().getSerializable(EXTRA_SONG);
            mType = getArguments().getInt(EXTRA_TYPE);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_video_classify, container, false);

        // Binding must come before initMvEvent, because that method immediately changes the bound
        // tip TextViews.
        ButterKnife.bind(this, view);

        // Paired with the unregister in onDestroyView. Each created view registers once, and each
        // destroyed view unregisters once.
        EventBus.getDefault().register(this);
        //获取MV事件
        initMvEvent();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getDialog().getWindow()) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            //设置Dialog背景为透明
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Parses the sample-rate string into an int. For example "48000" becomes 48000, and the
        // fallback "44100" becomes 44100.
        des = new StreamDescription(Integer.parseInt(getSampleRateBuf()), 2, 1);
    }

    private void initMvEvent() {
        // Both tips start hidden and are revealed only by the event result. An mEvent value other
        // than AUDIO, VIDEO or BOTH leaves both hidden.
        tv_mv_event_audio.setVisibility(View.GONE);
        tv_mv_event_video.setVisibility(View.GONE);
        //获取MV事件
        MvEvent mvEvent = new MvEvent();
        mvEvent.getEvent();
        mvEvent.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                switch (mvEvent.mEvent) {
                    case AUDIO:
                        tv_mv_event_audio.setVisibility(View.VISIBLE);
                        break;
                    case VIDEO:
                        tv_mv_event_video.setVisibility(View.VISIBLE);
                        break;
                    case BOTH:
                        tv_mv_event_audio.setVisibility(View.VISIBLE);
                        tv_mv_event_video.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }


    @Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			Window window = getDialog().getWindow();
			if (window != null) {
				WindowManager.LayoutParams windowParams = window.getAttributes();
				// A zero dim amount, together with the transparent background set in
				// onActivityCreated, keeps the screen behind the dialog fully visible.
				windowParams.dimAmount = 0.0f;
				window.setAttributes(windowParams);
			}
		}
	}

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The allowing-state-loss variant lets the dialog close even after the host's
                // state has been saved.
                dismissAllowingStateLoss();
            }
        });


        //视频录制
        RxViewUtils.throttleClick(videoRecord, view1 -> {

            if (Long.valueOf(mSong.mDuration) < 10000) {
                Toaster.showShortToast(getResources().getString(R.string.record_less_than_10s));
            } else {
                if (!RecordParams.getInstance().isVideoMv()) {
                    Toaster.showShortToast(getResources().getString(R.string.phone_config_low));
                    return;
                }
                File file = new File(mSong.fileURL);
                if (!file.exists()) {
                    Toaster.showShort(getActivity(), getActivity().getResources().getString(R.string.lack_song_file));
                } else {
                    // The report label depends on two things. Type 1 chooses the record-flow
                    // labels and any other type the local labels. A song whose media type is
                    // already Video gets a "replace" label, and any other song gets an "add"
                    // label.
                    if (mType == 1) {
                        if (mSong.getMediaType() == WeiBo.MediaType.Video) {
                            MVUMengUtils.onEventVideoShow(getContext(), getContext().getResources().getString(R.string.mv_replace_video_record_flow));
                        } else {
                            MVUMengUtils.onEventVideoShow(getContext(), getContext().getResources().getString(R.string.mv_add_video_record_flow));
                        }
                    } else {
                        if (mSong.getMediaType() == WeiBo.MediaType.Video) {
                            MVUMengUtils.onEventVideoShow(getContext(), getContext().getResources().getString(R.string.mv_replace_video_local));
                        } else {
                            MVUMengUtils.onEventVideoShow(getContext(), getContext().getResources().getString(R.string.mv_add_video_local));
                        }
                    }
                    KShareUtil.hideSoftInputFromActivity(getActivity());
                    MVActivity.launch(getActivity(), mSong, des, Long.valueOf(mSong.mDuration), MVActivity.TYPE.VIDEO_BEFORE);
                }

            }


        });

        //音频录制
        RxView.clicks(mvMaker).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                if (Long.valueOf(mSong.mDuration) < 10000) {
                    Toaster.showShortToast(getResources().getString(R.string.record_less_than_10s));
                } else {
                    if (!RecordParams.getInstance().isAudioMv()) {
                        Toaster.showShortToast(getResources().getString(R.string.phone_config_low));
                        return;
                    }
                    File file = new File(mSong.fileURL);
                    if (!file.exists()) {
                        Toaster.showShortToast(getActivity().getResources().getString(R.string.lack_song_file));
                    } else {
                        if (mType == 1) {
                            if (mSong.getMediaType() == WeiBo.MediaType.Video) {
                                MVUMengUtils.onEventAudioShow(getContext(), getContext().getResources().getString(R.string.mv_replace_video_record_flow));
                            } else {
                                MVUMengUtils.onEventAudioShow(getContext(), getContext().getResources().getString(R.string.mv_add_video_record_flow));
                            }
                        } else {
                            if (mSong.getMediaType() == WeiBo.MediaType.Video) {
                                MVUMengUtils.onEventAudioShow(getContext(), getContext().getResources().getString(R.string.mv_replace_video_local));
                            } else {
                                MVUMengUtils.onEventAudioShow(getContext(), getContext().getResources().getString(R.string.mv_add_video_local));
                            }
                        }
                        KShareUtil.hideSoftInputFromActivity(getActivity());
                        MVActivity.launch(getActivity(), mSong, des, Long.valueOf(mSong.mDuration), MVActivity.TYPE.AUDIO);

                    }

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        //原有录制模式
        RxView.clicks(oldRecord).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                if (mType == 1) {

                    if (mSong.getMediaType() == WeiBo.MediaType.Video) {
                        MVUMengUtils.onEventTraditionSquare(getContext(), getContext().getResources().getString(R.string.mv_replace_video_record_flow));
                    } else {
                        MVUMengUtils.onEventTraditionSquare(getContext(), getContext().getResources().getString(R.string.mv_add_video_record_flow));
                    }
                } else {
                    if (mSong.getMediaType() == WeiBo.MediaType.Video) {
                        MVUMengUtils.onEventTraditionSquare(getContext(), getContext().getResources().getString(R.string.mv_replace_video_local));
                    } else {
                        MVUMengUtils.onEventTraditionSquare(getContext(), getContext().getResources().getString(R.string.mv_add_video_local));
                    }
                }
                // Type 1 dismisses only this dialog. Any other type finishes the host activity
                // once the record dialog has been requested.
                if (mType == 1) {       //录制页面转跳
                    DialogUtil.showRecordDialog(mSong, getActivity(), false, true);
                    dismissAllowingStateLoss();
                } else {     //录制完生成作品页面转跳
                    DialogUtil.showRecordDialog(mSong, getActivity(), false, true);
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //通知选择框已关闭
        EventBus.getDefault().post(new VideoClassifyCloseEvent());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. An EnjoyOwnWorksActivity host is finished entirely, a
     * WorksFragmentActivity host only loses this dialog, and any other host is left as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseHostEvent(CloseHostEvent event) {
        if (getActivity() != null && getActivity() instanceof EnjoyOwnWorksActivity) {
            getActivity().finish();
        }
        if (getActivity() != null && getActivity() instanceof WorksFragmentActivity) {
            dismissAllowingStateLoss();
        }
    }


    /**
     * Returns "44100" when there is no activity, no audio manager, SDK below 17, normal OpenSL
     * mode, no reported rate, or any exception. Otherwise it returns the device's output sample rate property, which
     * requires API 17.
     */
    private String getSampleRateBuf() {
        String sample = "44100";

        if (getActivity() == null) {
            sample = "44100";
        } else {
            AudioManager myAudioMgr = (AudioManager) getActivity().getSystemService(
                    Context.AUDIO_SERVICE);
            try {
                if (null != myAudioMgr) {
                    // Below API 17, or when RecordParams reports normal OpenSL mode, the property
                    // is never queried and the default is kept.
                    if (Build.VERSION.SDK_INT >= 17 && !RecordParams.getInstance().isNormalOpensl()) {
                        String rate = myAudioMgr
                                .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                        if (rate != null) {
                            sample = rate;
                        }
                    } else {
                        sample = "44100";
                    }
                }
            } catch (Exception e) {

            }
        }
        return sample;
    }

}
