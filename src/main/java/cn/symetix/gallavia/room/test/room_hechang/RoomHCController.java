/*
 * Runs the two-sided duet overlay of a live room. It inflates a left and right layout into the
 * parent container and binds the left singer, the right singer or a rotating queue of applicants.
 * It also drives the bottom secondary-mic panel, the "your turn" indicator and the lyric view's
 * duet colours and avatars. All state lives in the shared RoomHCInfo singleton, so methods re-read
 * it on every call instead of caching it. The usual order is startWatting to build views and start
 * the one-second countdown, then startHC when singing begins, then onPrepareSentence as lyric
 * parts change, and destory to remove views, timers and lyric decorations. Join requests go
 * through req2dnMic and realReq2dnMic, and get2dnMic2 answers an accepted request by fetching the
 * song and sending the chorus request over the socket router.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.notchtools.helper.ThreadUtils;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.utils.ColorFilterTransformation;
import cn.symetix.gallavia.room.fullshow.FullShowKalaOKLyricView;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.tencent.SEIEvent;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NetworkUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.PendantView2;

import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RoomHCController
{
    public final static String TAG = "room_hc";

    /**
     * ARGB colours shared by the overlay. mask_color is handed to ColorFilterTransformation to
     * tint blurred background avatars. blue_color and red_color mark the two duet parts, and
     * all_color marks lines sung together.
     */
    public static final int mask_color = 0x80000000;
    public static final int all_color = 0xFFFDA61E;
    public static final int blue_color = 0xFF40E7DA;
    public static final int red_color = 0xFFEC2D64;
    /**
     * Assigned only in startWatting, so it is null before the overlay is built; get2dnMic2 and
     * realReq2dnMic use it whenever a controller is passed.
     */
    public TextView btn_start;
    /**
     * The fragment, socket router, activity and container are fixed at construction and shared by
     * every method, including the static get2dnMic2 through its ht argument.
     */
    final NormalLiveRoomFragment fag;
    final SocketRouter sock_router;
    final Activity act;
    final ViewGroup parent_container;

    /**
     * Non-null only between startWatting and destory. startWatting uses it to avoid inflating
     * twice, and valid uses it to tell whether the overlay is live.
     */
    private ViewGroup root_view;
    private View you_turn_view;
    private TextView tv_timeleft;
    private TextView tv_song_name;

    private LiveObject live_a;
    private LiveObject live_b;

    // 两个用户的显示VH
    ViewHolder left, right;
    /**
     * Its tag holds the HCPart last announced by onPrepareSentence. onRightDown compares the tag
     * with left_part, and destory clears it.
     */
    RoundedImageView your_turn_icon;
    TextView tv_your_turn;
    public View full_live_secondary_mic_layout;
    /**
     * The bottom-sheet list of applicants. showWaittingUser reuses it while it is visible, and
     * destory removes it.
     */
    public NormalLiveHCReqListFragment req_list_fag;

    /**
     * The lyric preview dialog last opened by get2dnMic2, kept so that opening a new one first
     * dismisses the old one.
     */
    HCLyricDialog lyric_dialog;

    /**
     * The application-wide handler, so removeCallbacks here cancels only the specific Runnable
     * instances of this class.
     */
    final Handler handler; // 定时处理用的handler

    /**
     * Weak reference checked by valid, alongside the strong act field, to detect a finished
     * activity.
     */
    private final WeakReference<Activity> act_ref;

    /**
     * Reads the fragment's activity twice, so the fragment must be attached when this runs;
     * otherwise act and act_ref would hold null.
     */
    public RoomHCController(final NormalLiveRoomFragment f,
                SocketRouter sock_router, ViewGroup parent_container)
    {
        this.act_ref = new WeakReference<Activity>(f.getActivity());
        handler = KShareApplication.getInstance().getHandler();
        fag = f;
        this.sock_router = sock_router;
        act = f.getActivity();
        this.parent_container = parent_container;
    }

    // 倒计时
    final Runnable count_down_task = new Runnable() {

        @Override
        public void run() {
            // Removing itself first keeps at most one pending tick, even if the task is posted
            // again from startWatting.
            handler.removeCallbacks(this);
            // After destory has cleared root_view, a tick that is still queued returns here
            // without touching the views.
            if(!valid()) return;
            final RoomHCInfo info = RoomHCInfo.get();
            if(info.isHC() && info.isWatting()) {
                // Prints the remaining wait as whole seconds: 12500 ms gives 12500/1000 = 12,
                // shown as "00:12". The minutes part is fixed, so 75000 ms shows as "00:75".
                tv_timeleft.setText( String.format("00:%02d", RoomHCInfo.get().wait/1000));
                // Counts down one second per tick and clamps at zero. The loop keeps running at
                // zero, so the label stays at 00:00 until the waiting state ends.
                if(info.wait >0 ) {
                    info.wait -= 1000;
                    if(info.wait < 0) info.wait = 0;
                }
                // Reschedules only while the room is in duet mode and still waiting; once startHC
                // or a state change ends the wait, the loop stops by itself.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Once a second, advances info.sei_time to the wall-clock time elapsed since hc_start_time.
     * startHC starts it only for users who are not the left singer.
     */
    private final Runnable sei_counter_task = new Runnable() {

        @Override
        public void run() {
            KShareApplication.getInstance().getHandler().removeCallbacks(this);
            RoomHCInfo info = RoomHCInfo.get();
            // Stops only when the room has left duet mode and the local user is the left singer;
            // in every other case it reschedules itself one second later.
            if(!info.isHC()) {
                if(info.isLeft()) {
                    return;
                }
            }
            KShareApplication.getInstance().getHandler().postDelayed(this, 1000);
            // Skips the right singer and runs only once a start time exists. Taking the maximum
            // keeps sei_time moving forward: with sei_time 5200 and 5000 ms elapsed it stays 5200,
            // and at 6000 ms it becomes 6000.
            if(!info.isRight() && info.hc_start_time != 0) {
                long hc_sei_time = System.currentTimeMillis() - info.hc_start_time;
                // left 只能向前走
                if(info.sei_time < hc_sei_time) {
                    info.sei_time = hc_sei_time;
                }
            }
        }
    };


    /**
     * An anonymous account is never counted as queued. Otherwise the account uid is compared with
     * each waiting user's mUid.
     */
    private boolean iamInWattingList() {
        if(Session.getCurrentAccount().isAnonymous()) return false;
        String uid = Session.getCurrentAccount().uid;
        for(User u : RoomHCInfo.get().waitting_users) {
            if ( TextUtils.equals(u.mUid, uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same queue test, except that an empty uid returns false instead of checking for anonymity,
     * and null entries in the list are skipped.
     */
    private boolean isInWaittingList() {
        String uid = Session.getCurrentAccount().uid;
        if(TextUtils.isEmpty(uid)) return false;
        for ( User u : RoomHCInfo.get().waitting_users) {
            if(u != null && TextUtils.equals(u.mUid, uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a right singer present, opens that user's profile, but does nothing when the right
     * singer is the local user. With the slot empty, opens the applicant list instead.
     */
    private void showUserInfo() {
        RoomHCInfo info = RoomHCInfo.get();
        if (info.user_right != null) {
            if(User.isMe(info.user_right)) return;
            LiveDialogUtil.showUserDialog(act, RoomHCInfo.get().user_right, fag.getRoom(), ThemeUtils.getInstance().isLightTheme());
        } else {
            showWaittingUser();
        }
    }

    public void showWaittingUser() {
        // Posted to the main handler so it can be called from socket callbacks. A visible list is
        // only refreshed, while a hidden stale one is removed and replaced by a new one pushed
        // from the bottom into R.id.container.
        KShareApplication.getInstance().getHandler().post(() -> {
            if(act.isFinishing()) return;
            if(RoomHCInfo.get().isHC()) {
                if(req_list_fag != null) {
                    if(req_list_fag.isVisible()) {
                        req_list_fag.refreshData();
                        return;
                    } else {
                        KShareUtil.removeNow(req_list_fag);
                    }
                }
                req_list_fag = new NormalLiveHCReqListFragment(sock_router, fag.getRoom(), RoomHCController.this);
                KShareUtil.pushFromBottom(fag.getChildFragmentManager(), req_list_fag, R.id.container);
            }
        });
    }

    /**
     * True while the activity is alive and not finishing and the overlay views exist; the
     * countdown checks it before updating any view.
     */
    public boolean valid() {
        Activity a = act_ref == null ? null : act_ref.get();
        return (a != null && !a.isFinishing() && root_view != null);
    }

    /**
     * Tears down in a fixed order: SEI timing, the turn-icon tag, the overlay view, the view
     * holders, shared state if asked, the heartbeat, the timers, the applicant list, the seat
     * layout and the lyric decorations. Passing false keeps RoomHCInfo so the overlay can be
     * rebuilt from it.
     */
    public void destory(boolean should_clean_info) {

        SEIEvent.setSendSEITime(2, 0);
        if(your_turn_icon != null) {
            your_turn_icon.setTag(null);
        }

        if(root_view != null) {
            parent_container.removeView(root_view);
            root_view = null;
        }

        // Nulling the holders turns bind, bindRight and onRightDown into no-ops until startWatting
        // creates them again.
        right = null;
        left = null;

        if(should_clean_info) RoomHCInfo.get().reset();

        // Runs after the optional reset; the fragment still decides whether the account holds a
        // host or guest mic, in which case the heartbeat keeps running.
        stopHeartbeatIfNeeded();

        showMicUserContainer(true);

        // Setting the index to -1 makes any waitting_user_task tick that is already queued return
        // at its first check.
        handler.removeCallbacks(count_down_task);
        handler.removeCallbacks(waitting_user_task);
        waitting_user_idx = -1;
        if(req_list_fag != null) {
            if(req_list_fag.isVisible()) {
                KShareUtil.removeNow(req_list_fag);
            }
            req_list_fag = null;
        }

        // Hides the secondary mic layout and asks the controller to lay out the seats again for
        // normal mode.
        if(fag.mController != null) {
            if(fag.mController.secondaryMicLayout != null) {
                fag.mController.secondaryMicLayout.setVisibility(View.GONE);
            }
            // 重新应用座次
            fag.mController.adjustHCBottom();
        }

        FullShowKalaOKLyricView lv = fag.mController == null ? null : fag.mController.getFullLyricView();
        // Detaches the lyric view from LyricController and clears its lyric data and both duet
        // avatars, so the next song shows no stale faces.
        if(lv != null) {
            LyricController.getInstance().removeRender(lv);
            lv.setLyricData(null);
            lv.rend(null);
            lv.attachChrusDrawableMe(null);
            lv.attachChrusDrawableOther(null);
        }

        // The SEI counter is stopped and SEI timing is reset last, after all views are gone.
        KShareApplication.getInstance().getHandler().removeCallbacks(sei_counter_task);
        SEIEvent.reSetSendSEITime();

    }

    // 加载双人头像
    private void loadUserFace(final Song song) {
        // Needs the full-screen lyric view; without one there is nothing to decorate and the
        // method returns.
        FullShowKalaOKLyricView lv = fag.mController == null ? null : fag.mController.getFullLyricView();
        if(lv == null) return ;

        final RoomHCInfo info = RoomHCInfo.get();

        final String f_l = info.user_left == null ? null : info.user_left.getFace(User.FACE_SIZE.SIM);
        final String f_r = info.user_right == null ? null : info.user_right.getFace(User.FACE_SIZE.SIM);
        // Does the work only if at least one singer has a small avatar URL. The accompaniment's
        // enhcpath is read up front because the background thread runs later.
        if( f_l != null || f_r != null) {
            final String enhpath = song == null ? null : song.enhcpath;

            // Clears the old avatars synchronously, before the background load, so faces from a
            // previous duet do not linger while new ones download.
            lv.attachChrusDrawableMe(null);
            lv.attachChrusDrawableOther(null);


            final FullShowKalaOKLyricView lyric = lv;
            // Runs on a worker thread because loadImageSync and NetworkUtils.simpleGetURL both
            // block.
            ThreadUtils.exec(new Runnable() {

                Bitmap bl;
                Bitmap br;

                @Override
                public void run() {
                    // l_idx is 1 when the left singer has part A. In that case the left avatar is
                    // ringed red and the right one blue; otherwise the colours swap. This matches
                    // startHC's setColor(red, blue) for part A.
                    int l_idx = RoomHCInfo.get().left_part == RoomHCInfo.HCPart.A ? 1:0;
                    if(f_l != null) {
                        bl = ImageLoader.getInstance().loadImageSync(f_l);
                        if(bl != null) {
                            lyric.attachChrusDrawableMe(DisplayUtils.makeRoundBitmap(bl, 15, l_idx == 0 ? blue_color : red_color));
                            // The source bitmap is recycled once the rounded drawable has been
                            // attached.
                            bl.recycle();
                        }
                    }

                    if(f_r != null) {
                        br = ImageLoader.getInstance().loadImageSync(f_r);
                        if(br != null) {
                            lyric.attachChrusDrawableOther(DisplayUtils.makeRoundBitmap(br, 15, l_idx == 0 ? red_color : blue_color));
                            br.recycle();
                        }
                    }
                    // Downloads the song's enhcpath file, decodes it with ACDec.decodeLyric and
                    // hands the text to parseHCColor. Any failure is only logged, and the avatars
                    // stay in place.
                    if(!TextUtils.isEmpty(enhpath)) {
                        try {
                            ByteArrayOutputStream bo = NetworkUtils.simpleGetURL(enhpath);
                            String lyric_content = ACDec.decodeLyric(bo.toByteArray());
                            lyric.parseHCColor(lyric_content);
                        } catch(Exception e) {
                            ULog.e(TAG, "", e);
                        }
                    }

                    // resetHCInfo is posted to the view so that it runs on the UI thread after the
                    // background work has finished.
                    lyric.post(()-> {lyric.resetHCInfo();});
                }
            });
        }
    }

    /**
     * Builds a Song that carries only the bzid. A local accompaniment is faked as finished at once
     * (hashc 1, isLocal), while any other triggers an asynchronous refresh. info.banzou must be
     * non-null here.
     */
    private void loadUserFaceAndColor() {
        FullShowKalaOKLyricView lv = fag.mController == null ? null : fag.mController.getFullLyricView();
        if(lv == null) return ;

        RoomHCInfo info = RoomHCInfo.get();

        final Song ss = new Song();
        ss.bzid = info.banzou.bzid;
        SimpleRequestListener listener = new SimpleRequestListener(){
            @Override
            public void onRequestFailed(RequestObj requestobj) {
                // On failure the right singer falls back to the fragment's mic song, so its
                // playback still switches.
                if(RoomHCInfo.get().isRight()) {
                    if(fag.mController != null) fag.mController.changeSong(fag.mMicSong);
                    if(fag.mLiveObjectController != null) fag.mLiveObjectController.changeSong(fag.mMicSong);
                }
            }
            @Override
            public void onRequestFinished(RequestObj requestobj)
            {
                // Local accompaniments have no fetched details, so only the avatars are loaded and
                // no colour file is read.
                if(ss.isLocal) {
                    loadUserFace(null);
                    return;
                }
                final Song song = (Song)requestobj;

                loadUserFace(song);

                // Only the right singer switches its own playback to the fetched song, tagged with
                // the shared fcid and invite flag; the left singer switched earlier in startHC.
                if(RoomHCInfo.get().isRight()) {
                    song.fcid = RoomHCInfo.get().fcid;
                    song.is_invite = RoomHCInfo.get().isInVisite();

                    if(fag.mController != null) fag.mController.changeSong(song);
                    if(fag.mLiveObjectController != null) fag.mLiveObjectController.changeSong(song);
                }
            }
        };
        ss.setListener(listener);
        if(info.banzou.isLocal()) {
            ss.hashc = 1;
            ss.isLocal = true;
            listener.onRequestFinished(ss);
        } else {
            ss.refresh();
        }
    }

    /**
     * Rebinds whichever halves exist, then redraws the bottom panel.
     */
    public void bind() {
        if(left != null) left.bind();
        if(right != null) right.bind();
        showBtmUserInfo();
    }

    public void bindRight() {
        if(right == null) return;
        right.bind();
        // While waiting, also hides the join button once the local user is already in the queue.
        if(RoomHCInfo.get().isWatting()) btn_start.setVisibility(isInWaittingList() ? View.GONE : View.VISIBLE);
        showBtmUserInfo();
    }

    /**
     * A forced refresh returns without doing anything; otherwise the bottom panel is redrawn,
     * which fetches the follow state again.
     */
    public void updateRelation(boolean force) {
        if(force) return;
        showBtmUserInfo();
    }


    /**
     * Decides what the bottom secondary-mic panel shows. While waiting it is hidden. In an audio
     * duet it is hidden along with the first mic layout, unless the record result dialog is
     * showing, in which case the left seat and the panel are shown. In a video duet it is always
     * drawn.
     */
    private void showBtmUserInfo() {
        RoomHCInfo info = RoomHCInfo.get();

        if(info.isWatting()) {
            full_live_secondary_mic_layout.setVisibility(View.GONE);
            return;
        } else if(info.isAudio()) {
            // 如果连续唱歌界面显示 直接返回
            if(fag != null && fag.recordResultDialog != null ? !fag.recordResultDialog.isShowing() : true) {
                full_live_secondary_mic_layout.setVisibility(View.GONE);
                if(fag.mController != null
                        && fag.mController.firstMicLayout != null) {
                    fag.mController.firstMicLayout.setVisibility(View.GONE);
                }
                return;
            } else {
                showLeft(true);
            }
        }
        full_live_secondary_mic_layout.setVisibility(View.VISIBLE);
        User user = info.user_right;
        final TextView secondary_mic_head = (TextView) full_live_secondary_mic_layout.findViewById(R.id.secondary_mic_head);
        final TextView secondary_mic_down_button = (TextView)(full_live_secondary_mic_layout.findViewById(R.id.secondary_mic_down_button));
        ImageView second_mic_head = (ImageView)(full_live_secondary_mic_layout.findViewById(R.id.second_mic_head));
        PendantView2 pv_head = (PendantView2) full_live_secondary_mic_layout.findViewById(R.id.pv_head);

        // No right singer: shows the first waiting user's face, or a default avatar when the queue
        // is empty, and routes taps to rightHeadClick.
        if(user == null ) {
            int count = info.waitting_users == null ? 0 : info.waitting_users.size();
            if( count == 0) {
                // 显示默认头像 显示加入合唱 点击弹出申请列表
                second_mic_head.setImageResource(R.drawable.ic_user_dark);
                if(pv_head != null) {
                    pv_head.show2(false);
                }
            } else {
                // 显示waitting user
                User u= info.waitting_users.get(0);
                GlideApp.with(second_mic_head)
                        .load(u.mFace)
                        .centerCrop()
                        .into(second_mic_head);
                if(pv_head != null) {
                    pv_head.show2(true);
                    TitleController.getInstance("", null).pendant(pv_head, u.getExtension(), RoomUtils.isVipUser(LiveRoomShareObject.getInstance().getRoom(), u.mUid), false);
                }
            }
            View.OnClickListener click = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rightHeadClick();
                }
            };

            second_mic_head.setOnClickListener(click);
            secondary_mic_head.setOnClickListener(click);

            secondary_mic_down_button.setBackgroundResource(R.drawable.bb_text_mini_button_accent_bg);

            // The left singer gets an accept button only when someone is waiting. Everyone else
            // gets a join button that sends anonymous users to login before req2dnMic runs.
            if(info.isLeft()) {
                if(count == 0) {
                    secondary_mic_down_button.setVisibility(View.GONE);
                } else {
                    secondary_mic_down_button.setVisibility(View.VISIBLE);
                    secondary_mic_down_button.setText(R.string.agree);
                    secondary_mic_down_button.setOnClickListener(click);
                }
                secondary_mic_head.setText(count == 0 ? act.getString(R.string.waiting_up_mic) : "查看合唱请求");
            } else {
                secondary_mic_head.setText(iamInWattingList() ? R.string.applyed : R.string.waiting_up_mic);
                secondary_mic_down_button.setVisibility(View.VISIBLE);
                secondary_mic_down_button.setText(R.string.songtype_hechang);
                secondary_mic_down_button.setOnClickListener(v -> {
                    if (Session.getCurrentAccount().isAnonymous()) {
                        LoginByThirdActivity.launch(act);
                        return;
                    }
                    req2dnMic();
                });
            }
        } else {
            // A right singer is seated: shows their pendant, face and nickname.
            if(pv_head != null) {
                pv_head.show2(true);
                TitleController.getInstance("", null).pendant(pv_head, user.getExtension(), RoomUtils.isVipUser(LiveRoomShareObject.getInstance().getRoom(), user.mUid), false);
            }

            GlideApp.with(second_mic_head)
                    .load(user.mFace)
                    .centerCrop()
                    .into(second_mic_head);
            secondary_mic_head.setText(user.mNickname);

            // When the local user is the right singer, the button becomes the leave-mic action,
            // handled by rightHeadClick's down-mic dialog, and the avatar stops responding to
            // taps.
            if(info.isRight()) {
                secondary_mic_down_button.setText(R.string.room_down_mic);
                secondary_mic_down_button.setVisibility(View.VISIBLE);
                View.OnClickListener click = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rightHeadClick();
                    }
                };

                secondary_mic_down_button.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
                secondary_mic_down_button.setOnClickListener(click);
                second_mic_head.setOnClickListener(null);
            } else {

                // Other viewers see a follow button with no action until the relationship query
                // returns and the listener below sets the real label and click handler.
                secondary_mic_down_button.setVisibility(View.VISIBLE);
                secondary_mic_down_button.setBackgroundResource(R.drawable.bb_text_mini_button_accent_bg);
                secondary_mic_down_button.setText(R.string.do_follow);
                secondary_mic_down_button.setOnClickListener(null);


                UserRelationship relationship=new UserRelationship();
                relationship.setListener(new SimpleRequestListener()
                {
                    @Override
                    public void onRequestFinished(RequestObj requestobj)
                    {
                        // isfollow is read once when the query finishes, and the click handler
                        // below chooses between follow and unfollow from that value.
                        final boolean isfollow=relationship.isFollow;

                        if (isfollow)
                        {
                            secondary_mic_down_button.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
                            secondary_mic_down_button.setText(R.string.isfollowed);
                        }
                        else
                        {
                            secondary_mic_down_button.setBackgroundResource(R.drawable.bb_text_mini_button_accent_bg);
                            secondary_mic_down_button.setText(R.string.do_follow);
                        }

                        secondary_mic_down_button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!isfollow)//当前为未关注
                                {
                                    relationship.follow(user.mUid);
                                }
                                else //已关注
                                {
                                    MMAlert.showMyAlertDialog(act, act.getResources().getString(R.string.tip),
                                            act.getResources().getString(R.string.dialog_zone_cancel_attention_title),
                                            R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                                                @Override
                                                public void onClick(int whichButton) {
                                                    if(whichButton==102){//点击了确定取消关注
                                                        relationship.unFollow(user.mUid);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                    }
                });
                relationship.getRelationShipWithMe(user.mUid);
                // Tapping the avatar sends anonymous users to login, opens the first-mic dialog
                // when the seated user is the local account, and otherwise opens the user's
                // profile.
                second_mic_head.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Session.getCurrentAccount().isAnonymous()) {
                            LoginByThirdActivity.launch(act);
                            return;
                        }
                        if(User.isMe(user)) {
                            fag.mController.showFirstDownloadMicDialog();
                        } else {
                            LiveDialogUtil.showUserDialog(fag.getActivity(), user, fag.getRoom());
                        }
                    }
                });
            }
        }

    }

    // 开始合唱
    public void startHC(int hc_type) {
        // Switches from waiting to singing. hc_type 1 makes audience members switch to the
        // accompaniment, makes the left singer switch to its mic song even when a recorder exists,
        // and makes a right singer with a local song start the timer.
        String song_name = "";
        RoomHCInfo info = RoomHCInfo.get();
        // The countdown is stopped first so that a pending tick cannot write into tv_timeleft
        // after it is cleared below.
        handler.removeCallbacks(count_down_task);
        if(right != null) right.bind();

        if(tv_timeleft != null) {
            tv_timeleft.setText(null);
        }

        if(tv_song_name != null) {
            try {
                String name = RoomHCInfo.get().banzou.name;
                if(!TextUtils.isEmpty(name)) {
                    // A name such as "Moon" becomes "《Moon》\n". Any exception, such as a missing
                    // accompaniment, leaves the title empty.
                    song_name = "《" + name + "》\n";
                }
            } catch (Exception e) {}
            tv_song_name.setText(song_name);
        }
        if(btn_start != null) {
            btn_start.setVisibility(View.GONE);
        }
        showBtmUserInfo();
        showMicUserContainer(false);

        boolean is_left = info.isLeft();
        boolean is_right = info.isRight();

        // Captured before startHCRight runs, so the left singer's choice below uses the recorder
        // state from before the switch.
        boolean has_recorder = fag.mController != null && fag.mController.getRecorderController() != null;
        fag.startHCRight(is_right);
        SEIEvent.mid = info.getMid();

        // In an audio duet the right singer gets a down-mic button on its half, which goes through
        // rightHeadClick.
        if(is_right && info.isAudio()) {
            View paoup = right.root.findViewById(R.id.btn_down_mic);
            paoup.setVisibility(View.VISIBLE);
            paoup.setOnClickListener(v -> {
                rightHeadClick();
            });
        }

        you_turn_view.setVisibility(View.GONE);

        // Audience members only follow playback; they load no lyric colours and start no
        // heartbeat.
        if(!is_left && !is_right) {
            if(hc_type == 1) {
                // 非合唱用户 同播放用户进行播放
                fag.mController.changeBanzou(info.banzou);
            }
        } else {
            boolean is_part_a = RoomHCInfo.get().left_part == RoomHCInfo.HCPart.A;
            boolean is_local = info.banzou != null ? info.banzou.isLocal() : false;

            if(is_left && (hc_type == 1 || !has_recorder)) {
                if(fag.mController != null) fag.mController.changeSong(fag.mMicSong);
                if(fag.mLiveObjectController != null) fag.mLiveObjectController.changeSong(fag.mMicSong);
            }
            // Non-local songs load avatars and part colours asynchronously. For local songs the
            // right singer switches directly to the song converted from the accompaniment, without
            // a colour file.
            if(!is_local) {
                // 加载歌词 颜色 头像
                loadUserFaceAndColor();
            } else {
                if(is_right) {
                    Song song = RoomHCInfo.get().banzou.convertSong();
                    ULog.d(TAG, "song hashcode:" + song.hashCode());
                    if(fag.mController != null) fag.mController.changeSong(song);
                    if(fag.mLiveObjectController != null) fag.mLiveObjectController.changeSong(song);
                    if(hc_type == 1) fag.mController.beginTimer(-1, 0, true, -1);
                }
            }

            fag.startHeartBeat();

            // Part A gives setColor(red, blue), the same pairing as the avatar rings in
            // loadUserFace and bind.
            if(!is_local && fag.mController != null && fag.mController.getFullLyricView() != null) {
                if(is_part_a) {
                    fag.mController.getFullLyricView().setColor(red_color, blue_color);
                } else {
                    fag.mController.getFullLyricView().setColor(blue_color, red_color);
                }
            }

            // The start time is set only once. The non-left branch below does the same, so
            // whichever runs first sets it and later calls keep that value.
            if(is_left && info.hc_start_time == 0) {
                info.hc_start_time= System.currentTimeMillis();
                ULog.d(TAG, "set hc start time 0");
            }

            SEIEvent.reSetSendSEITime();
        }

        bindRight();
        EventBus.getDefault().post(new HCEvent(HCEvent.EvtType.switch_stream));


        // The SEI counter is restarted only for users other than the left singer, with its first
        // tick one second later.
        KShareApplication.getInstance().getHandler().removeCallbacks(sei_counter_task);

        if(!info.isLeft()){
            if(info.hc_start_time == 0) {
                info.hc_start_time= System.currentTimeMillis();
            }

            KShareApplication.getInstance().getHandler().postDelayed(sei_counter_task, 1000);
        }

        // In a video duet the left avatar and nickname views are removed from the layout, not just
        // hidden. In audio the turn indicator is raised 73 dp instead.
        if(!info.isAudio()) {
            left.root.removeView(left.head_content_ll);
            left.root.removeView(left.nickname_container);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) you_turn_view.getLayoutParams();
            params.bottomMargin = DisplayUtils.dip2px(KShareApplication.getInstance(), 73);
        }
        // The first mic layout is shown only for video duets; in audio the overlay's own left half
        // stands in for it.
        showLeft(!info.isAudio());

        fag.full_live_shade_bottom.setVisibility(View.GONE);
        fag.top_shadow.setVisibility(View.GONE);
        if(is_left || is_right) {
            fag.setGetMicBtnStatus(1);
        }
        // Margins are recomputed because the waiting flag changed, which shifts every offset in
        // adjustPos.
        adjustPos();

        if(!info.isAudio()) {
            tv_song_name.setVisibility(View.GONE);
            tv_timeleft.setVisibility(View.GONE);
        }

    }

    /**
     * Gate shared by every join path. It returns false with a toast for an anonymous user (handled
     * by processAnonymous), when VideoUtils.isTRCTRoom() is false, for the host mic, or when the
     * user is already a singer in the duet with this mid.
     */
    public static boolean checkReq2ndMic(Activity act, String mid) {
        if(KShareUtil.processAnonymous(act)) return false;
        if(!VideoUtils.isTRCTRoom()) {
            Toaster.showShort(act, act.getString(R.string.phone_config_low));
            return false;
        }
        if(LiveRoomShareObject.getInstance().iamHostMic()) {
            Toaster.showShort(act, "用户已经在主持麦上");
            return false;
        }

        if(RoomHCInfo.get().isHC() && TextUtils.equals(mid, RoomHCInfo.get().getMid())) {
            if(RoomHCInfo.get().isLeft() || RoomHCInfo.get().isRight()) {
                Toaster.showShort(act, "您已经开始合唱了");
                return false;
            }
        }
        return true;
    }

    void realReq2dnMic() {
        if(!VideoUtils.isTRCTRoom()) {
            Toaster.showShort(act, act.getString(R.string.phone_config_low));
            return;
        }

        if(!checkReq2ndMic(act, RoomHCInfo.get().getMid())) return;
        // Disables the start button and the right avatar for one second so repeated taps cannot
        // send duplicate requests; right must already exist, so startWatting has to have run.
        UIUtils.delayEnabledView(btn_start, 1000);
        UIUtils.delayEnabledView(right.head_content_ll, 1000);
        // The server check runs only after storage permission is granted; a denial shows a toast
        // and sends nothing.
        Session.getSharedSession().checkAndRequireExternalStorage(act, new CheckExternalListener() {
            @Override
            public void onPermissionGranted(boolean isGranted) {
                AllowMicReq req = new AllowMicReq() {


                    @Override
                    public void parseIn(APIKey apikey, List<KURL> urls, Object object) {
                        // Adds the room id and the account token to the first request URL.
                        KURL url = urls.get(0);
                        url.getParameter.put("rid", fag.getRoom().rid);
                        url.getParameter.put("sig", Session.getCurrentAccount().mToken);
                    }

                    @Override
                    public void parseOut(APIKey apikey, Object object) {
                        try {
                            // Expects result.allowmic in the reply. 0 shows result.forbidreason,
                            // and any other value posts a RoomPermissionEvent that carries the
                            // broadcast intent with media "V" for video or "audio". Parse errors
                            // are swallowed, so nothing happens.
                            JSONObject json = new JSONObject(object.toString());
                            json = json.getJSONObject("result");
                            int allow = json.getInt("allowmic");
                            if(allow == 0) {
                                ToastUtil.showShort(json.getString("forbidreason"));
                                return;
                            }

                            RoomPermissionEvent ev = new RoomPermissionEvent().setType(1).setCode(201);
                            Intent i = new Intent("GET_HC2ndMIC_NOTIFY_BROADCAST");
                            if(!RoomHCInfo.get().isAudio()) {
                                i.putExtra("media", "V");
                            } else {
                                i.putExtra("media", "audio");
                            }
                            ev.intent = i;
                            EventBus.getDefault().post(ev);
                        } catch (Exception e) {}
                    }
                };
                req.doAPI();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(act, "没有磁盘权限无法使用", Toast.LENGTH_SHORT).show();
            }
        });
    }
    // 申请上麦
    void req2dnMic() {
        // Adds a phone-validation step for users in someone else's room who are not on the owner
        // mic; when AuthCheck.checkPhoneValidate returns true, the request stops there.
        if(!VideoUtils.isTRCTRoom()) {
            Toaster.showShort(act, act.getString(R.string.phone_config_low));
            return;
        }
        if(!checkReq2ndMic(act, RoomHCInfo.get().getMid())) return;
        if(LiveRoomShareObject.getInstance().isNotMyRoom() && fag != null) {
            if(!RoomUtils.isOnwerMic(fag.getRoom(), Session.getCurrentAccount().uid)) {
                if (AuthCheck.checkPhoneValidate(act, fag.getLiveConfig())) return;
            }
        }
        realReq2dnMic();
    }
    // 响应上麦
    public static void get2dnMic2(final RoomHCController ht, final NormalLiveRoomFragment fag, final SocketRouter st, final Intent intent) {
        // Static so it can run without a built overlay (ht null). The accompaniment in the intent
        // wins over the shared one, and the method returns if neither exists.
        Banzou bz_new = intent == null ? null : (Banzou) intent.getSerializableExtra("bz");
        final String mid = intent == null ? null : intent.getStringExtra("mid");

        // The start button and the left avatar are disabled during the fetch and re-enabled on
        // both success and failure; this dereferences ht.left, so ht must have been built.
        if(ht != null) {
            ht.btn_start.setEnabled(false);
            ht.left.head_content_ll.setEnabled(false);
        }
        Banzou bz = bz_new == null ? RoomHCInfo.get().banzou : bz_new;

        if(bz == null) return;

        final Song ss = new Song();
        ss.bzid = bz.bzid;

        SimpleRequestListener listener = new SimpleRequestListener(){
            @Override
            public void onRequestFailed(RequestObj requestobj) {
                super.onRequestFailed(requestobj);
                if(ht != null) {
                    ht.btn_start.setEnabled(true);
                    ht.left.head_content_ll.setEnabled(true);
                }
            }
            @Override
            public void onRequestFinished(RequestObj requestobj)
            {
                if(ht != null) {
                    ht.btn_start.setEnabled(true);
                    ht.left.head_content_ll.setEnabled(true);
                }
                final RoomHCInfo info = RoomHCInfo.get();
                // A local accompaniment skips the lyric preview: the placeholder song is stored
                // and the chorus request is sent at once.
                if(bz.isLocal()) {
                    info.selected_song = ss;
                    SocketMessage msg = new ReqChorusMessage(mid).getSocketMessage();
                    st.sendMessage(msg, false);
                    return;
                }

                final Song song = (Song)requestobj;
                // A hashc of 0 is treated as a song that cannot be sung as a duet: a toast is
                // shown and no request is sent.
                if(song.hashc == 0) {
                    Toaster.showShort(fag.getActivity(), "无法合唱");
                } else {
                    // 显示对话框
                    info.selected_song = song;
                    if(ht != null && ht.lyric_dialog != null && ht.lyric_dialog.isShowing()) {
                        ht.lyric_dialog.dismiss();
                    }
                    // Any click cancels the preview, and only btn_01 or btn_02 sends the chorus
                    // request for this mid.
                    HCLyricDialog d = new HCLyricDialog(fag.getActivity()){
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            this.cancel();
                            if(id == R.id.btn_01 || id == R.id.btn_02) {
                                SocketMessage msg = new ReqChorusMessage(mid).getSocketMessage();
                                st.sendMessage(msg, false);
                            }
                        }
                    };
                    if(ht != null) ht.lyric_dialog = d;
                    d.setSong(song);
                    // The style order follows which part the left singer holds, and one of the two
                    // confirm buttons is hidden, so exactly one remains.
                    if(info.left_part == RoomHCInfo.HCPart.A) {
                        d.lyric_view.setTxtStyle(R.style.lyric_text_red, R.style.lyric_left_text, R.style.lyric_all_text);
                        d.btn_01.setVisibility(View.GONE);
                    } else {
                        d.lyric_view.setTxtStyle(R.style.lyric_left_text, R.style.lyric_text_red, R.style.lyric_all_text);
                        d.btn_02.setVisibility(View.GONE);
                    }
                    d.show();
                }
            }
        };
        ss.setListener(listener);
        if(bz.isLocal()) {
            ss.hashc = 1;
            ss.isLocal = true;
            listener.onRequestFinished(ss);
        } else {
            ss.refresh();
        }
        return;
    }

    public void rightHeadClick() {
        // Routing: the right singer gets the leave-mic dialog. An audience member facing an empty
        // slot and an empty queue applies directly. Everyone else, the left singer included, goes
        // to showUserInfo.
        RoomHCInfo info = RoomHCInfo.get();
        fag.hideChatMsgDialog();
        if(info.isRight()) {
            if(fag.mController != null)
                fag.mController.showSecondDownloadMicDialog();
            return;
        }
        if(!info.isLeft()) {
            if(info.user_right == null && info.waitting_users.isEmpty()) {
                req2dnMic();
                return;
            }
            showUserInfo();
        } else {
            showUserInfo();
        }
        return;
    }

    // 等待合唱
    public void startWatting() {
        // Runs only in duet mode and is idempotent: once root_view exists, a second call only
        // repeats showMicUserContainer and returns.
        RoomHCInfo info = RoomHCInfo.get();
        if(!info.isHC()) return;
        showMicUserContainer(false);
        if(root_view != null) return;
        // Inflated with no parent and then added with MATCH_PARENT params, so the overlay covers
        // the whole container.
        root_view = (ViewGroup) LayoutInflater.from(act).inflate(R.layout.room_hc_view, null);
        you_turn_view = root_view.findViewById(R.id.you_turn_view);
        your_turn_icon = (RoundedImageView) you_turn_view.findViewById(R.id.iv_usericon);
        tv_your_turn = (TextView) you_turn_view.findViewById(R.id.tv_your_turn);

        full_live_secondary_mic_layout = root_view.findViewById(R.id.full_live_secondary_mic_layout);
        tv_timeleft = (TextView) root_view.findViewById(R.id.tv_timeleft);
        tv_song_name = (TextView) root_view.findViewById(R.id.tv_song_name);
        btn_start = (TextView) root_view.findViewById(R.id.btn_start);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        parent_container.addView(root_view, params);

        left = new ViewHolder(root_view.findViewById(R.id.left), true);
        right = new ViewHolder(root_view.findViewById(R.id.right), false);

        right.iv_back.setBackgroundColor(0xFF181B27);
        if(info.isWatting()) {
            tv_timeleft.setVisibility(View.VISIBLE);
            if (info.banzou != null) {
                String song_name = info.banzou.name;
                // Names longer than six characters are cut: "ABCDEFGH" becomes "ABCDEF...".
                if(song_name != null && song_name.length() > 6) {
                    song_name = song_name.substring(0, 6) + "...";
                }
                tv_song_name.setText(TextUtils.isEmpty(song_name) ? "等待合唱" : "《" + song_name + "》等待合唱");
            }
            tv_song_name.setVisibility(View.VISIBLE);

            btn_start.setVisibility(View.VISIBLE);
            // The left singer's button sends a ConfirmChorusMessage to start without waiting
            // further; other users' button applies through req2dnMic.
            if(info.isLeft()) {
                btn_start.setOnClickListener(v -> {
                    // Clicks re-check the waiting state, since it may have moved on, and hide a
                    // stale button instead of acting.
                    if(!info.isWatting()) {
                        btn_start.setVisibility(View.GONE);
                        return;
                    }
                    SocketMessage msg = new ConfirmChorusMessage("0", "accept").getSocketMessage();
                    sock_router.sendMessage(msg, false);
                });
                btn_start.setText("不等了立即开始");
            } else {
                btn_start.setOnClickListener(v -> {
                    if(!RoomHCInfo.get().isWatting()) {
                        btn_start.setVisibility(View.GONE);
                        return;
                    }
                    req2dnMic();
                });
                btn_start.setText(info.isAudio() ? "加入合唱" : "加入视频合唱");
            }
            // The countdown and the initial bind happen only while waiting; outside that state the
            // views are built but left unbound here.
            handler.post(count_down_task);
            bind();
        }

        right.head_content_ll.setOnClickListener(v -> rightHeadClick());
        right.tv_nickname.setOnClickListener(v -> rightHeadClick());

        // The left singer tapping their own avatar or name opens their down-mic dialog; anyone
        // else sees the left singer's profile.
        left.head_content_ll.setOnClickListener(v -> {
            fag.hideChatMsgDialog();
            if(info.isLeft() && fag.mController != null) {
                fag.mController.showFirstDownloadMicDialog();
                return;
            }
            LiveDialogUtil.showUserDialog(act, RoomHCInfo.get().user_left, fag.getRoom(), ThemeUtils.getInstance().isLightTheme());
        });

        left.tv_nickname.setOnClickListener(v -> {
            fag.hideChatMsgDialog();
            if(info.isLeft() && fag.mController != null) {
                fag.mController.showFirstDownloadMicDialog();
                return;
            }
            LiveDialogUtil.showUserDialog(act, RoomHCInfo.get().user_left, fag.getRoom(), ThemeUtils.getInstance().isLightTheme());
        });

        adjustPos();
        showLeft(false);
        fag.full_live_shade_bottom.setVisibility(View.GONE);
        fag.top_shadow.setVisibility(View.GONE);
    }

   /**
    * Sets bottom margins in dp, and needs the views created by startWatting. In audio, waiting
    * subtracts 40: the nickname sits at 125+40-40 = 125 dp while waiting and at 165 dp while
    * singing, and the song name at 229 dp and 249 dp. In video, a seated right singer adds 34: the
    * nickname moves from 165 to 199 dp and tv_timeleft from 211 to 245 dp.
    */
   private void adjustPos() {
        final RoomHCInfo info = RoomHCInfo.get();
        // 调整和唱的位置
        if(info.isAudio()) {
            int en = info.isWatting() ? -40 : 0;
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (left.nickname_container.getLayoutParams());
            params.bottomMargin = UIUtil.getInstance().dp2px(125 + 40 + en);
            left.nickname_container.setLayoutParams(params);

            final ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) (right.nickname_container.getLayoutParams());
            params1.bottomMargin = UIUtil.getInstance().dp2px(125 + 40 + en);
            right.nickname_container.setLayoutParams(params1);

            // 和唱歌曲信息 计时
            int song_s = info.isWatting() ? 0 : -20;

            final ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) (tv_song_name.getLayoutParams());
            params2.bottomMargin = UIUtil.getInstance().dp2px(229 + 40 + song_s + en);
            tv_song_name.setLayoutParams(params2);

            final ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) (tv_timeleft.getLayoutParams());
            params3.bottomMargin = UIUtil.getInstance().dp2px(174 + 40 + en);
            tv_timeleft.setLayoutParams(params3);

            final ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) (btn_start.getLayoutParams());
            params4.bottomMargin = UIUtil.getInstance().dp2px(74 + 32 + en);
            btn_start.setLayoutParams(params4);
        } else {
            int enlarge_mic_hight = RoomHCInfo.get().user_right == null ? 0 : 34;

            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (left.nickname_container.getLayoutParams());
            params.bottomMargin = UIUtil.getInstance().dp2px(125 + 40 + enlarge_mic_hight);
            left.nickname_container.setLayoutParams(params);

            final ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) (right.nickname_container.getLayoutParams());
            params1.bottomMargin = UIUtil.getInstance().dp2px(125 + 40 + enlarge_mic_hight);
            right.nickname_container.setLayoutParams(params1);

            final ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) (tv_song_name.getLayoutParams());
            params2.bottomMargin = UIUtil.getInstance().dp2px(229 + 40 + enlarge_mic_hight);
            tv_song_name.setLayoutParams(params2);

            final ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) (tv_timeleft.getLayoutParams());
            params3.bottomMargin = UIUtil.getInstance().dp2px(125 + 40 + 16 + 30 + enlarge_mic_hight);
            tv_timeleft.setLayoutParams(params3);

            final ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) (btn_start.getLayoutParams());
            params4.bottomMargin = UIUtil.getInstance().dp2px(74 + 32 + enlarge_mic_hight);
            btn_start.setLayoutParams(params4);
        }
    }

    /**
     * One half of the overlay. The left instance has isLeftLayout true, and bind branches on
     * whether this is the controller's left field.
     */
    private class ViewHolder
    {
        final ViewGroup root;
        final boolean isLeftLayout;
        final ImageView iv_back;
        final View nickname_container;
        final View head_content_ll;
        final RoundedImageView iv_usericon;
        final TextView tv_nickname;
        final View iv_add_small, iv_add_small_clickView;
        final TextView tv_hechang_number;

        ViewHolder(View root, boolean isLeftLayout)
        {
            this.root = (ViewGroup) root;
            this.isLeftLayout = isLeftLayout;
            this.iv_back = (ImageView)root.findViewById(R.id.iv_back);
            this.nickname_container = root.findViewById(R.id.nickname_container);
            this.head_content_ll = root.findViewById(R.id.head_content_ll);

            this.iv_usericon = (RoundedImageView)root.findViewById(R.id.iv_usericon);
            this.tv_nickname = (TextView)root.findViewById(R.id.tv_nickname);

            this.iv_add_small = root.findViewById(R.id.iv_add_small);
            this.tv_hechang_number = (TextView)root.findViewById(R.id.tv_hechang_number);

            this.iv_add_small_clickView = root.findViewById(R.id.iv_add_small_clickView);
        }

        /**
         * Used only while the right seat is empty. An empty queue shows the add icon; otherwise it
         * shows the applicant at waitting_user_idx and rotates every waitting_delay ms when two or
         * more are waiting.
         */
        void bindWaittingUser() {
            RoomHCInfo info = RoomHCInfo.get();
            if(info.user_right != null) return ; // 已有麦上用户

            boolean is_left = info.isLeft();
            boolean is_part_a = RoomHCInfo.get().left_part == RoomHCInfo.HCPart.A;
            int count = info .waitting_users.size();
            int part_color = is_part_a ? blue_color : red_color;

            if(count == 0) {
                tv_hechang_number.setVisibility(View.GONE);

                iv_usericon.setBorderWidth(0f);
                iv_usericon.setImageResource(R.drawable.hc_add);
                tv_nickname.setText(is_left ? "等待加入合唱" : "加入合唱");
                tv_nickname.setTextColor(0xFFFFFFFF);
                iv_back.setImageBitmap(null);
                handler.removeCallbacks(waitting_user_task);
                tv_nickname.setTextColor(0xFFFFFFFF);
            } else {
                tv_hechang_number.setVisibility(isLeftLayout ? View.GONE : View.VISIBLE);

                tv_hechang_number.setText("" + count);
                // Clamps a stale index: if the queue shrank from 3 to 2 while the index was 2, it
                // restarts at 0.
                if(waitting_user_idx < 0 || waitting_user_idx >= info.waitting_users.size()) waitting_user_idx = 0;
                User u= info.waitting_users.get(waitting_user_idx);

                iv_usericon.setBorderWidth(R.dimen.radio_button_height);
                iv_usericon.setBorderColor(part_color);
                GlideApp.with(iv_usericon)
                        .load(u.mFace)
                        .centerCrop()
                        .into(iv_usericon);
                if(is_left) {
                    tv_nickname.setText("查看合唱请求");
                } else {
                    tv_nickname.setText(isInWaittingList() ? act.getString(R.string.applyed) : "加入合唱");
                }
                tv_nickname.setTextColor(0xFFFFFFFF);

                GlideApp.with(iv_back)
                        .load(u.mFace)
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(mask_color)))
                        .into(iv_back);

                // The rotation continues only with two or more applicants; a single applicant
                // stays on screen and the timer is cancelled.
                if(count >= 2) {
                    handler.postDelayed(waitting_user_task, waitting_delay);
                } else {
                    handler.removeCallbacks(waitting_user_task);
                }
                tv_nickname.setTextColor(0xFFFBECB5);

            }

            // Also redraws the bottom panel, so every right-side bind refreshes both places.
            showBtmUserInfo();
        }

        void bind() {
            RoomHCInfo info = RoomHCInfo.get();
            // The left singer must be known; without one, neither half is drawn.
            if(info.user_left == null) {
                ULog.e(TAG, "cant bind withtou left user");
                return;
            }
            boolean is_audio = info.isAudio();
            boolean is_part_a = RoomHCInfo.get().left_part == RoomHCInfo.HCPart.A;
            // Part A rings the left avatar red, and the right half below uses blue; otherwise the
            // two colours swap.
            if(this == left) {
                iv_back.setVisibility(is_audio ? View.VISIBLE : View.GONE);
                iv_usericon.setBorderColor(is_part_a ? red_color : blue_color);
                if(!is_audio) {
                    head_content_ll.setVisibility(View.GONE);
                    nickname_container.setVisibility(View.GONE);
                } else {
                    head_content_ll.setVisibility(View.VISIBLE);
                    nickname_container.setVisibility(View.VISIBLE);

                    iv_usericon.setBorderWidth(R.dimen.radio_button_height);

                    User u = info.user_left;
                    GlideApp.with(iv_usericon)
                            .load(u.mFace)
                            .centerCrop()
                            .into(iv_usericon);

                    GlideApp.with(iv_back)
                            .load(u.mFace)
                            .centerCrop()
                            .apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(mask_color)))
                            .into(iv_back);

                    String username = u.mNickname;
                    // Nicknames longer than four characters are cut: "Nightingale" becomes
                    // "Nigh...".
                    if(username != null && username.length() > 4) username = username.substring(0, 4) + "...";
                    tv_nickname.setText(username);
                }
            } else {
                // The right backdrop shows in audio, or in video only while the seat is empty and
                // the queue backdrop is in use.
                iv_back.setVisibility(is_audio ? View.VISIBLE : info.user_right != null ? View.GONE : View.VISIBLE);

                if(info.user_right != null) { // 已有麦上用户
                    iv_usericon.setBorderColor(is_part_a ? blue_color : red_color);

                    tv_hechang_number.setVisibility(View.GONE);
                    if(!is_audio) {
                        head_content_ll.setVisibility(View.GONE);
                        nickname_container.setVisibility(View.GONE);
                    } else {
                        head_content_ll.setVisibility(View.VISIBLE);
                        nickname_container.setVisibility(View.VISIBLE);

                        User u = info.user_right;

                        iv_usericon.setBorderWidth(R.dimen.radio_button_height);
                        GlideApp.with(iv_usericon)
                                .load(u.mFace)
                                .centerCrop()
                                .into(iv_usericon);

                        if(is_audio) {
                            GlideApp.with(iv_back)
                                    .load(u.mFace)
                                    .centerCrop()
                                    .apply(RequestOptions.bitmapTransform(new ColorFilterTransformation(mask_color)))
                                    .into(iv_back);
                        } else {
                            iv_back.setImageBitmap(null);
                        }

                        String username = u.mNickname;
                        if(username != null && username.length() > 4) username = username.substring(0, 4) + "...";
                        tv_nickname.setText(username);
                    }
                    tv_nickname.setTextColor(0xFFFBECB5);
                } else {
                    head_content_ll.setVisibility(View.VISIBLE);
                    nickname_container.setVisibility(View.VISIBLE);
                    bindWaittingUser();
                }
            }
        }
    }
    // 检测变化的
    final static long waitting_delay = 3000;
    /**
     * -1 disables the rotation; wattingUserChanged sets it to 0 and destory puts it back to -1.
     */
    private int waitting_user_idx = -1;
    /**
     * Reposts itself every waitting_delay ms before any check, so once posted it loops until
     * destory or bindWaittingUser removes it. With three applicants the index goes 0, 1, 2 and
     * then wraps to 0 on the next pass.
     */
    final private Runnable waitting_user_task = new Runnable() {
        int last_idx = -1;
        @Override
        public void run() {
            handler.removeCallbacks(this);
            RoomHCInfo info = RoomHCInfo.get();
            handler.postDelayed(this, waitting_delay);
            if(waitting_user_idx < 0 || info.waitting_users.isEmpty() || info.user_right != null) return;
            List<User> users = info.waitting_users;
            // A lone applicant who is already shown (last_idx 0) is not bound again.
            if(users.size() == 1 && last_idx == 0) {
                return;
            }
            if(waitting_user_idx >= users.size()) waitting_user_idx = 0;

            right.bindWaittingUser();
            last_idx = waitting_user_idx;
            waitting_user_idx++;
        }
    };

    /**
     * While waiting, the first applicant with the cancelling uid is removed and the right half is
     * rebound. During singing, the message clears the right seat only if the uid belongs to the
     * right singer.
     */
    public void onCancelMic(MicMessage msg) {
        if(msg == null) return;

        String uid = msg.mUid;
        RoomHCInfo info = RoomHCInfo.get();

        if(info.isWatting()) {
            // 从等待列表中删除
            for (Iterator<User> i = RoomHCInfo.get().waitting_users.iterator(); i.hasNext();) {
                User u = i.next();
                if ( TextUtils.equals(u.mUid, uid)) {
                    // Removing through the iterator avoids a ConcurrentModificationException; only
                    // the first match is removed before returning.
                    i.remove();
                    if(right != null) right.bind();
                    return;
                }
            }

        } else if(info.isRight(uid)) {
            info.user_right = null;
            if(right != null) right.bind();
            showBtmUserInfo();
        }
    }

    public void onRightDown(boolean close_mic) {
        if(right == null) return;
        right.bind();
        // The turn indicator stays visible for the left singer, who still sings; for everyone else
        // it is hidden.
        if(!RoomHCInfo.get().isLeft()) {
            you_turn_view.setVisibility(View.GONE);
        }
        showBtmUserInfo();


        if(RoomHCInfo.get().isLeft()) {
            // The tag holds an enum constant, so == compares it directly: if the last announced
            // part was the left singer's, the icon goes back to the default image.
            if(your_turn_icon.getTag() == RoomHCInfo.get().left_part) {
                your_turn_icon.setImageResource(R.drawable.default_ovaled);
            }

            FullShowKalaOKLyricView fslv = fag.mController == null ? null : fag.mController.getFullLyricView();
            if(fslv != null) fslv.attachChrusDrawableOther(null);
        }

        // close_mic also stops the heartbeat (unless the user holds a host or guest mic), re-lays
        // out the seats and hides the right half's down-mic button.
        if(close_mic) {
            stopHeartbeatIfNeeded();
            if(fag.mController != null) {
                // 重新应用座次
                fag.mController.adjustHCBottom();
            }
            if(right != null) {
                View paoup = right.root.findViewById(R.id.btn_down_mic);
                paoup.setVisibility(View.GONE);
                paoup.setOnClickListener(null);
            }
        }
    }

    private void stopHeartbeatIfNeeded() {
        // The heartbeat is kept for accounts on the host or guest mic and stopped for anyone else.
        boolean is = fag == null ? false : fag.isHostOrGuestMic(Session.getCurrentAccount().uid);
        if(is) return;
        fag.stopHeartBeat();
    }

    /**
     * none hides the indicator, and any other part shows it and records the part in the icon's
     * tag. The right singer owns part B and the left singer part A; Z means both sing, with the
     * all_color styling.
     */
    public void onPrepareSentence(RoomHCInfo.HCPart type) {
        if(type == null) return;

        if(type == RoomHCInfo.HCPart.none) {
            if(you_turn_view.getVisibility() != View.GONE)
                you_turn_view.setVisibility(View.GONE);
            return;
        }

        if(you_turn_view.getVisibility() != View.VISIBLE)
            you_turn_view.setVisibility(View.VISIBLE);

        your_turn_icon.setTag(type);

        RoomHCInfo info = RoomHCInfo.get();
        RoomHCInfo.HCPart left_part = info.left_part;
        if(you_turn_view.getVisibility() != View.VISIBLE) you_turn_view.setVisibility(View.VISIBLE);
        if(info.isRight()) {
            boolean is_ours = type == RoomHCInfo.HCPart.B;
            if(type == RoomHCInfo.HCPart.Z) {
                tv_your_turn.setText("合唱演唱");
                tv_your_turn.setTextColor(all_color);

                your_turn_icon.setImageResource(R.drawable.hc_all);
                your_turn_icon.setBorderColor(all_color);
            } else {
                if(is_ours) {
                    tv_your_turn.setText("到你演唱");
                    // "Ours" takes the colour of the local half's avatar border, which bind set
                    // from the part assignment.
                    tv_your_turn.setTextColor(right.iv_usericon.getBorderColor());

                    your_turn_icon.setBorderColor(right.iv_usericon.getBorderColor());
                    if(info.user_right != null) {
                        GlideApp.with(your_turn_icon)
                                .load(info.user_right.mFace)
                                .into(your_turn_icon);
                    } else {
                        your_turn_icon.setImageResource(R.drawable.default_ovaled);
                    }
                } else {
                    tv_your_turn.setText("对方演唱");
                    // The other singer's colour: for the right singer with the left holding part
                    // A, this is red, matching the left avatar ring.
                    tv_your_turn.setTextColor( info.left_part == RoomHCInfo.HCPart.A ? red_color : blue_color);
                    your_turn_icon.setBorderColor(left.iv_usericon.getBorderColor());

                    if(info.user_left != null) {
                        GlideApp.with(your_turn_icon)
                                .load(info.user_left.mFace)
                                .into(your_turn_icon);
                    } else {
                        your_turn_icon.setImageResource(R.drawable.default_ovaled);
                    }
                }
            }
        } else if(info.isLeft()) {
            boolean is_ours = type == RoomHCInfo.HCPart.A;
            if(type == RoomHCInfo.HCPart.Z) {
                tv_your_turn.setText("合唱演唱");
                tv_your_turn.setTextColor(all_color);

                your_turn_icon.setImageResource(R.drawable.hc_all);
                your_turn_icon.setBorderColor(all_color);
            } else {
                if(is_ours) {
                    tv_your_turn.setText("到你演唱");
                    tv_your_turn.setTextColor(left.iv_usericon.getBorderColor());

                    your_turn_icon.setBorderColor(left.iv_usericon.getBorderColor());
                    if (info.user_left != null) {
                        GlideApp.with(your_turn_icon)
                                .load(info.user_left.mFace)
                                .into(your_turn_icon);
                    } else {
                        your_turn_icon.setImageResource(R.drawable.default_ovaled);
                    }
                } else {
                    tv_your_turn.setText("对方演唱");

                    tv_your_turn.setTextColor(info.left_part == RoomHCInfo.HCPart.A ? blue_color : red_color);
                    your_turn_icon.setBorderColor(right.iv_usericon.getBorderColor());;
                    if(info.user_right != null) {
                        GlideApp.with(your_turn_icon)
                                .load(info.user_right.mFace)
                                .into(your_turn_icon);
                    } else {
                        your_turn_icon.setImageResource(R.drawable.default_ovaled);
                    }
                }
            }
        } else {
            // Audience members never see the turn indicator.
            you_turn_view.setVisibility(View.GONE);
        }
    }

    public void onChourCloseMic() {
    }

    public void wattingUserChanged() {
        // Restarts the rotation at the first applicant and runs a tick immediately instead of
        // waiting waitting_delay.
        waitting_user_idx = 0;
        handler.post(waitting_user_task);
    }

    /**
     * Hides the names, heads and song labels while the score dialog shows. The bottom panel is
     * redrawn in a post so that it runs after the dialog reports isShowing, which makes the audio
     * branch show the left seat.
     */
    public void onResultScoreDialogShowd() {
        if(left != null) {
            left.nickname_container.setVisibility(View.GONE);
            left.head_content_ll.setVisibility(View.GONE);
        }
        if(right != null) {
            right.nickname_container.setVisibility(View.GONE);
            right.head_content_ll.setVisibility(View.GONE);
        }

        if(tv_timeleft != null) tv_timeleft.setVisibility(View.GONE);
        if(tv_song_name != null) tv_song_name.setVisibility(View.GONE);

        if(root_view != null) {
            root_view.post(() -> showBtmUserInfo());
        }
    }

    public void showLeft(boolean show) {
        // Does nothing when the controller or its first mic layout is missing.
        if(fag.mController == null) return;
        if(fag.mController.firstMicLayout == null) return;
        fag.mController.firstMicLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPlayerInfo() {
        RoomHCInfo info = RoomHCInfo.get();
        // Acts only while waiting in duet mode: the left singer gets a down-mic button on the left
        // half, and everyone else has it hidden.
        if(!info.isHC() || !info.isWatting()) return;
        View paoup = left.root.findViewById(R.id.btn_down_mic);
        paoup.setVisibility(View.GONE);
        if(info.isLeft()) {
            paoup.setVisibility(View.VISIBLE);
            paoup.setOnClickListener(v -> {
                if(fag.mController != null) fag.mController.showFirstDownloadMicDialog();
            });
        } else {
            paoup.setVisibility(View.GONE);
        }
    }

    // 去除挂麦按钮
    public void doUpmic() {
        // For anyone but the left singer, drops the click action of the secondary-mic button once
        // the user is on the mic.
        if(!RoomHCInfo.get().isLeft()) {
            final TextView secondary_mic_down_button = (TextView)(full_live_secondary_mic_layout.findViewById(R.id.secondary_mic_down_button));
            if(secondary_mic_down_button != null) {
                secondary_mic_down_button.setOnClickListener(null);
            }
        }
    }

    public void onReqSongPitchSucc(Object obj) {
    }

    // 音乐开始时间
    public void onSongTime(String str) {
        final RoomHCInfo info = RoomHCInfo.get();
        // Updates only during active singing, and is skipped when the left nickname is hidden
        // (video duets or the score dialog), so that a hidden overlay is not brought back.
        if(!info.isHC() || info.isWatting()) return;
        if(left != null && left.nickname_container.getVisibility() == View.GONE) return;

        // Only audio duets show the play time and song name; video duets hid them in startHC.
        if(info.isAudio()) {
            if(tv_timeleft != null) {
                tv_timeleft.setText(str);
            }
            if(tv_timeleft.getVisibility() != View.VISIBLE) {
                tv_timeleft.setVisibility(View.VISIBLE);
            }

            if(tv_song_name.getVisibility() != View.VISIBLE) {
                tv_song_name.setVisibility(View.VISIBLE);
            }
        }
    }
    private void showMicUserContainer(boolean show) {
    }

}
