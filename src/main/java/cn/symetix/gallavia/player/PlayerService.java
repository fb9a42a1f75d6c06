/*
 * Runs the player engine as a started service and relays the engine's events to a listener held by
 * the application, adding system side effects around them. onCreate builds a PlayerEngineImpl,
 * registers the local listener on it, publishes the engine to the application, and starts pausing
 * playback on phone calls. Intents sent to onStart drive the engine, and each action other than
 * stop and bind_listener first syncs the engine's playlist with the application's. Track start
 * holds a wifi lock and checks the wifi-only and roaming settings. Track change posts an ongoing
 * notification, and track stop releases the lock and cancels that notification.
 */
package cn.symetix.gallavia.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

public class PlayerService extends Service{

    /**
     * Intent actions read in onStart. play, next and prev each run after the playlist sync.
     */
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREV = "prev";
    public static final String ACTION_BIND_LISTENER = "bind_listener";

    private final static String TAG = "PlayerService";
    /**
     * One fixed id, so each track change replaces the same notification and onTrackStop can cancel
     * it.
     */
    public final static int PLAYING_NOTIFY_ID = 667667;

    private NotificationManager mNotificationManager = null;
    private WifiManager.WifiLock mWifiLock;

    private PlayerEngine mPlayerEngine;

    /**
     * Listener fetched from the application. It may be null, so each forwarding callback checks it
     * first, and ACTION_BIND_LISTENER fetches it again.
     */
    private PlayerEngineListener mRemoteEngineListener;

    private TelephonyManager mTelephonyManager;
    private WifiManager mWifiManager;

    private PhoneStateListener mPhoneStateListener;

    /**
     * Engine listener that applies the service's own side effects and then, when a remote listener
     * is set, forwards each event unchanged to it.
     */
    private PlayerEngineListener mLocalEngineListener = new PlayerEngineListener() {

        @Override
        public void onTrackBuffering(int percent) {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackBuffering(percent);
            }
        }

        @Override
        public void onTrackChanged(WeiBo song) {
            // The notification is posted before forwarding. Scrobbling runs only when the
            // scrobbling_enabled preference is true, and it defaults to false.
            displayNotifcation(song);

            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackChanged(song);
            }

            SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(PlayerService.this);
            if (sPreferences.getBoolean("scrobbling_enabled", false)) {
                scrobblerMetaChanged();
            }
        }

        @Override
        public void onTrackProgress(int progressInMs) {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackProgress(progressInMs);
            }

        }

        @Override
        public void onTrackStop() {
            // This cancels the notification posted by displayNotifcation under the same id.
            mWifiLock.release();
            mNotificationManager.cancel(PLAYING_NOTIFY_ID);

            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackStop();
            }

        }

        // Returning false refuses the start. The checks run in order: the remote listener may veto
        // first, then the wifi_only setting, then roaming protection.
        @Override
        public boolean onTrackStart() {
            mWifiLock.acquire();
            if(mRemoteEngineListener != null){
                if(!mRemoteEngineListener.onTrackStart()){
                    return false;
                }
            }

            // Refuse to stream when the user allows wifi only and wifi is off
            SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(PlayerService.this);
            if (sPreferences.getBoolean("wifi_only", false) && !mWifiManager.isWifiEnabled()) {
                return false;
            }
            // Check if users whishes blocking of data when roaming is enabled
            // If roaming protection is on,  we should reject the stream if we are roaming AND if wifi is off
            boolean roaming_protection = sPreferences.getBoolean("roaming_protection", true);
            // Example: with wifi on, the start passes whether or not the network is roaming. With
            // wifi off and roaming_protection false, it passes. With wifi off, protection at its
            // default true, and the network roaming, it fails.
            if (mWifiManager.isWifiEnabled() || !roaming_protection || (!mTelephonyManager.isNetworkRoaming())) {
                return true;
            }
            return false;
        }

        @Override
        public void onTrackPause() {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackPause();
            }

        }

        @Override
        public void onTrackStreamError() {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackStreamError();
            }

        }

        @Override
        public void onTrackPlay() {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onTrackPlay();
            }

        }

        @Override
        public void onVideoSizeChange(int width, int height) {
            if(mRemoteEngineListener != null){
                mRemoteEngineListener.onVideoSizeChange(width, height);
            }

        }

    };


    @Override
    public void onCreate() {

        ULog.i(TAG, "Player Service onCreate");

        // The engine reports only to mLocalEngineListener, which decides what reaches the remote
        // listener.
        mPlayerEngine = new PlayerEngineImpl();
        mPlayerEngine.setListener(mLocalEngineListener);

        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Pause playback whenever a call is ringing or active
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                ULog.d(TAG, "onCallStateChanged");
                // The null check covers a callback that arrives after onDestroy has nulled the
                // engine but before the listener is unregistered.
                if (state != TelephonyManager.CALL_STATE_IDLE && mPlayerEngine != null) {
                    mPlayerEngine.pause();
                }
            }
        };


        // A failure here is only printed, and the service then runs without pausing on calls.
        try {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock(TAG);
        // The lock is not reference counted, so repeated acquires in onTrackStart need only the
        // one release in onTrackStop.
        mWifiLock.setReferenceCounted(false);

        // Publishing the engine lets other code reach it through the application. The remote
        // listener read next may still be null; ACTION_BIND_LISTENER refreshes it later.
        KShareApplication.getInstance().setConcretePlayerEngine(mPlayerEngine);
        mRemoteEngineListener = KShareApplication.getInstance().fetchPlayerEngineListener();

    }

    /**
     * Uses the older onStart callback and ignores a null intent. stopSelfResult stops the service
     * only if startId is the most recent start request.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null)
            return;

        String action = intent.getAction();

        ULog.i(TAG, "Player Service onStart - " + action);

        if (action.equals(ACTION_STOP)) {
            stopSelfResult(startId);
        } else if(action.equals(ACTION_BIND_LISTENER)) {
            mRemoteEngineListener = KShareApplication.getInstance().fetchPlayerEngineListener();
        } else {
            updatePlaylist();
            if (action.equals(ACTION_PLAY)) {
                // The surface holder is read from the application on each play, so the engine
                // renders to whatever surface the application holds at that moment.
                mPlayerEngine.setPlayerSurfaceHolder(KShareApplication.getInstance().mSurfaceHolder);
                mPlayerEngine.play();
            } else if(action.equals(ACTION_NEXT)){
                mPlayerEngine.next();
            } else if(action.equals(ACTION_PREV)){
                mPlayerEngine.prev();
            }
        }
    }

    private void updatePlaylist(){
        // Compares by reference, so the engine reopens the playlist only when the application
        // holds a different playlist object. Changes inside the same object do not trigger a
        // reopen.
        if (mPlayerEngine.getPlaylist() != KShareApplication.getInstance().getPlaylist()) {
            mPlayerEngine.openPlaylist(KShareApplication.getInstance().getPlaylist());
        }
    }

    @Override
    public void onDestroy() {

        ULog.i(TAG, "Player Service onDestroy");

        // The application reference is cleared first, so no caller reaches the engine while it is
        // being stopped and released.
        KShareApplication.getInstance().setConcretePlayerEngine(null);

        mPlayerEngine.stop();
        mPlayerEngine.setListener(null);
        mRemoteEngineListener = null;
        mPlayerEngine = null;

        try {
            // Passing 0, which is LISTEN_NONE, unregisters the call-state listener registered in
            // onCreate.
            mTelephonyManager.listen(mPhoneStateListener, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Returning null means clients cannot bind; control goes through start intents only.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only logs the selected track's name and the scrobbler_app preference. It logs nothing when
     * no track is selected.
     */
    private void scrobblerMetaChanged() {
        WeiBo song = mPlayerEngine.getPlaylist().getSelectedTrack();
        if (song != null) {
            SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String scrobblingApp = sPreferences.getString("scrobbler_app", "");
            ULog.i(TAG, "Scrobbling track " + song.song_name
                    + " via " + scrobblingApp);
        }
    }

    @SuppressWarnings("deprecation")
	private void displayNotifcation(WeiBo song){
        // When the track is a reply, the notification shows the replied-to item instead.
        if(song.replyTo != null)
            song = song.replyTo;

        String text = song.getFullName();

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(song.song_name);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());

        // Tapping the notification opens PlayerFragmentActivity with launchByNotifaction set.
        // Request code 0 with an equal intent matches any PendingIntent already made for this
        // activity.
        Intent activity = new Intent(this, PlayerFragmentActivity.class);
        activity.putExtra("launchByNotifaction", true);
        // From API 31 a PendingIntent must declare its mutability, so it is created with
        // FLAG_MUTABLE there.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activity,
                android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        builder.setContentIntent(pendingIntent);

		// getNotification is the deprecated form of build, which is why the method suppresses
		// deprecation warnings.
		Notification notification = builder.getNotification();
        // FLAG_ONGOING_EVENT keeps the notification in place until playback stops and it is
        // cancelled.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(PLAYING_NOTIFY_ID, notification);
    }
}
