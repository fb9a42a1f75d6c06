/*
 * Renders a voice-message bubble. On bind it mirrors and repositions the play icon for sent versus
 * received messages and shows an unread marker on received ones. It sizes the bubble by the clip's
 * duration against the configured maximum record time. Taps start or stop playback through the
 * shared AudioPlayer singleton. A tap on a clip with no local path only starts a download through
 * getSound, so playback needs another tap once the path is set.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IReport;
import cn.symetix.gallavia.utils.ReportUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.UIUtil;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.io.File;
import java.net.URLEncoder;

public class TxAudioMessageHandler extends BaseMessageHandler {
    /**
     * These are the values kept in the message's custom int to mark a received clip as unheard or
     * heard.
     */
    private static final int UNREAD = 0;
    private static final int READ = 1;
    private static final String TAG = "TxAudioMessageHandler";
    LinearLayout audioContentView;
    TextView unreadAudioText;
    ImageView audioPlayImage;
    TextView audioTimeText;
    /**
     * Holds the url from the latest bind; the report hook reads it.
     */
    private String audioUrl;

    private int mMsgPlaying; // 默认语音播放图标
    private int mMsgPlayingAnim; // 语音播放动画

    /**
     * The widest bubble is the screen width minus 156dp, and the narrowest is 60dp. Both are
     * computed once per handler.
     */
    private int mMaxLength = UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(156f);
    private int mMinLength = UIUtil.getInstance().dp2px(60f);

    public TxAudioMessageHandler(FragmentActivity context, ViewGroup rightItemHolder, View contentContainer, ChatInfo chatInfo) {
        super(context, rightItemHolder, contentContainer, chatInfo);
        // Both icons come from theme attributes and fall back to the given drawables.
        mMsgPlaying = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.voice_msg_playing, R.drawable.bb_voice_msg_playing_3);
        mMsgPlayingAnim = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.voice_msg_playing_anim, R.drawable.wb_voice_msg_playing_anim);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object payload, int position) {
        super.handTxAcNewStyleMessage(msg, payload, position);
        SoundMessageBean message = (SoundMessageBean) msg;
        audioUrl = message.getAudioUrl();
        if (message.isSelf()) {
            // Sent clips get the icon rotated 180 degrees and moved to the end; received clips get
            // it first. Because rows are recycled, both branches reset the rotation, position and
            // gravity.
            audioPlayImage.setImageResource(mMsgPlaying);
            audioPlayImage.setRotation(180);
            audioContentView.removeView(audioPlayImage);
            audioContentView.addView(audioPlayImage);
            audioContentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            unreadAudioText.setVisibility(View.GONE);
        } else {
            audioPlayImage.setRotation(0);
            audioPlayImage.setImageResource(mMsgPlaying);
            audioContentView.removeView(audioPlayImage);
            audioContentView.addView(audioPlayImage, 0);
            audioContentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (message.getCustomInt() == UNREAD) {
                unreadAudioText.setVisibility(View.VISIBLE);
            } else {
                unreadAudioText.setVisibility(View.GONE);
            }
        }

        int duration = message.getDuration();
        // A zero duration is treated as one second, so the label never reads 0.
        if (duration == 0) {
            duration = 1;
        }
        int maxTime = TUIChatConfigs.getConfigs().getGeneralConfig().getAudioRecordMaxTime();
        // Width grows linearly with duration. For example, 30 s of a 60 s maximum on a 900 px
        // mMaxLength gives 450 px, while 1 s gives 15 px, which is then raised to mMinLength.
        int length = (int) ((duration * 1.0f / maxTime) * mMaxLength);
        length = Math.max(length, mMinLength);
        // The two apostrophes serve as a seconds mark, for example 30''.
        audioTimeText.setText(duration + "''");
        audioContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during playback always stops it. If the stopped path is this clip's, the
                // tap only stops; otherwise playback switches to this clip.
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().stopPlay();
                    if (TextUtils.equals(AudioPlayer.getInstance().getPath(), message.getDataPath())) {
                        return;
                    }
                }
                // With no local file yet, the tap shows a hint and starts the download. Nothing
                // plays on this tap.
                if (TextUtils.isEmpty(message.getDataPath())) {
                    ToastUtil.toastShortMessage(TUIChatService.getAppContext().getString(R.string.voice_play_tip));
                    getSound(message);
                } else {
                    audioPlayImage.setImageResource(mMsgPlayingAnim);
                    if (message.isSelf()) {
                        audioPlayImage.setRotation(180);
                    } else {
                        audioPlayImage.setRotation(0);
                    }
                    // This cast requires the playing-animation resource to be an
                    // AnimationDrawable.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) audioPlayImage.getDrawable();
                    animationDrawable.start();

                    // The clip is marked heard and its marker hidden as soon as playback starts,
                    // not when it finishes.
                    message.setCustomInt(READ);
                    unreadAudioText.setVisibility(View.GONE);
                    // Sends the pause action before playback; the completion callback sends the
                    // matching play action.
                    mContext.sendBroadcast(new Intent("ijk_videoview_pause"));
                    AudioPlayer.getInstance().startPlay(message.getDataPath(), new AudioPlayer.Callback() {
                        @Override
                        public void onCompletion(Boolean success) {
                            // Posting to the view runs the icon reset on the UI thread, whatever
                            // thread the callback arrives on.
                            audioPlayImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    mContext.sendBroadcast(new Intent("ijk_videoview_play"));
                                    animationDrawable.stop();
                                    audioPlayImage.setImageResource(mMsgPlaying);
                                    if (message.isSelf()) {
                                        audioPlayImage.setRotation(180);
                                    } else {
                                        audioPlayImage.setRotation(0);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        audioContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Failed or still-sending messages get no long-press menu. Either way the method
                // returns false, so the event is not consumed.
                if (msg.getStatus() == TUIMessageBean.MSG_STATUS_SEND_FAIL || msg.getStatus() == TUIMessageBean.MSG_STATUS_SENDING) {
                    return false;
                }
                contentOnLongClick(msg, msg.isSelf());
                return false;
            }
        });
        // The computed width is applied last, overwriting whatever width the recycled row had.
        ViewGroup.LayoutParams params = audioContentView.getLayoutParams();
        params.width = length;
        audioContentView.setLayoutParams(params);
    }

    private void getSound(SoundMessageBean messageBean) {
        // The local path is the record download directory plus the message UUID. An existing file
        // is reused without downloading.
        String path = TUIConfig.getRecordDownloadDir() + messageBean.getUUID();
        File file = new File(path);
        if (!file.exists()) {
            messageBean.downloadSound(path, new SoundMessageBean.SoundDownloadCallback() {
                @Override
                public void onProgress(long currentSize, long totalSize) {
                    TUIChatLog.i("downloadSound progress current:", currentSize + ", total:" + totalSize);
                }

                @Override
                public void onError(int code, String desc) {
                    TUIChatLog.e("getSoundToFile failed code = ", code + ", info = " + desc);
                    // A failure is logged and also shown to the user with its code and
                    // description.
                    ToastUtil.toastLongMessage("getSoundToFile failed code = " + code + ", info = " + desc);
                }

                @Override
                public void onSuccess() {
                   // Success only records the path; playback waits for the next tap.
                   messageBean.setDataPath(path);
                }
            });
        } else {
            messageBean.setDataPath(path);
        }
    }


    @Override
    protected IReport getIReport() {
        IReport iReport = new IReport() {
            @Override
            public void onReportClick(Object target) {
                if (target instanceof TUIMessageBean) {
                    TUIMessageBean data = (TUIMessageBean) target;
                    // The report sends the conversation id, display text, sender uid, current uid,
                    // message id, and the URL-encoded audio url (or empty). It is filed as private
                    // for one-to-one chats and as group otherwise.
                    ReportUtil.reportGroupChat(mContext, chatInfo.getId(), data.onGetDisplayString(), TxImManager.getAcUid(data.getSender()), Session.getCurrentAccount().uid, data.getId(), TextUtils.isEmpty(audioUrl) ? "" : URLEncoder.encode(audioUrl), chatInfo.getType() == V2TIMConversation.V2TIM_C2C ? ReportUtil.ReportType.privatemsg : ReportUtil.ReportType.groupmsg);
                }
            }
        };
        return iReport;
    }

    @Override
    public int getContentResId() {
        return R.layout.layout_msg_voice;
    }
}
