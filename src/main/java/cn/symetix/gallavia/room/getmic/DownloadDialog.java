/*
 * Shows a full-screen dialog while a song is fetched through CheckSong, then broadcasts a get-mic
 * request carrying a copy of the fetched song. The constructor saves the song's source and blanks
 * it on the passed Song; showDialog builds the view and starts the check, but the dialog only
 * becomes visible when CheckSong reports BeginDownload. Progress callbacks update the label and
 * bar until CheckOk sends the broadcast and closes, or CheckError marks the download as failed.
 * The close button dismisses the dialog and, half a second later, pauses the song's loading.
 */
package cn.symetix.gallavia.room.getmic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.CheckSong;
import cn.symetix.gallavia.utils.RoomUtil;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;

/**
 * 下载对话框
 */

public class DownloadDialog implements View.OnClickListener{

    /**
     * Created in initView, so onClick depends on showDialog having run first.
     */
    private Handler mHandler;
    private SeekBar record_download_progressbar;
    private Dialog dialog;
    private TextView downloadButton;
    private CheckSong mCheckSong = null;

    /**
     * Once CheckError sets this, Downloading stops touching the views; startDownloadSong resets it
     * for each new check.
     */
    private boolean isDownloadFail = false;
    private Activity activity;
    private Song song;
    /**
     * Kept aside because the constructor blanks it on the Song; CheckOk writes it back onto the
     * copy that is broadcast.
     */
    private String song_source;
    /**
     * Copied onto the broadcast song in CheckOk, so setActivityid must be called before that
     * callback fires to take effect.
     */
    private String activityid = null;

    public DownloadDialog(Activity activity, Song song){
        this.activity = activity;
        this.song = song;
        // Order matters: reading the source before blanking it is the only way the original value
        // survives.
        recordStateValue();
        cancelStateValue();
    }

    /**
     * Each call makes a new Dialog and a new CheckSong; the dialog is not shown here but in
     * BeginDownload.
     */
    public void showDialog(){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        View v = dialog.getLayoutInflater().inflate(R.layout.dialog_download, null);
        initView(v);
        dialog.setContentView(v);
        // Sized after setContentView so the transparent window fills the screen.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        startDownloadSong();
    }


    private void recordStateValue() {
        song_source= song.song_source;
    }

    private void cancelStateValue(){
        // Mutates the caller's Song object, so the caller sees an empty source from construction
        // on.
        song.song_source = "";
    }


    private void cancelDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.cancel();
            // Nulling the field makes a repeated cancelDialog a no-op.
            dialog = null;
        }
    }

    private void initView(View v) {

        downloadButton = (TextView) v.findViewById(R.id.download_button);
        record_download_progressbar = (SeekBar) v.findViewById(R.id.download_progressbar);
        v.findViewById(R.id.download_close_button).setOnClickListener(this);

        ((TextView)v.findViewById(R.id.download_song_name)).setText(song.name);
        ((TextView)v.findViewById(R.id.singer_name)).setText(song.singer);

        mHandler = new Handler();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_close_button:
                cancelDialog();
                // The 500 ms delay lets the dialog close before the song's loading is paused and
                // the reference dropped.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        song.pauseLoad();
                        song = null;
                    }
                }, 500);
                break;
            default:
                break;

        }
    }



    private void startDownloadSong(){
        if(activity !=null)
        {
            // Starts the label at 0 percent before any progress callback arrives.
            downloadButton.setText(activity.getResources().getString(R.string.downloading_progress, 0));
        }
        mCheckSong = new CheckSong(song);

        isDownloadFail = false;
        mCheckSong.Check(new CheckSong.CheckSongListener() {
            @Override
            public void preCheck() {
                // Add local song
                SyncSongManager manager = new SyncSongManager();
                // Registers the song with SyncSongManager before the check proceeds.
                manager.addSong(song);
            }

            @Override
            public void CheckOk(int progress) {
                if(activity != null && !activity.isFinishing())
                {
                    Song dest_s = null;
                    try {
                        // Works on a clone so the edits below do not touch CheckSong's record
                        // song; if cloning throws, the record song itself is used and gets edited.
                        dest_s = (Song)mCheckSong.getRecordSong().clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dest_s = mCheckSong.getRecordSong();
                    }

                    downloadEigenFile(dest_s);

                    // Restores the values held outside the Song: the activity id set by the caller
                    // and the source saved in the constructor.
                    dest_s.activityid = activityid;
                    dest_s.song_source = song_source;

                    RoomUtil.sendGetMicBroadcast(activity, dest_s);
                    cancelDialog();

                }
            }

            @Override
            public void BeginDownload() {
                // Cancels first so a dialog already on screen is shown fresh after the keyboard is
                // hidden.
                if(dialog.isShowing()){
                    dialog.cancel();
                }
                if(activity != null && !activity.isFinishing())
                {
                    KShareUtil.hideSoftInputFromActivity(activity);
                    dialog.show();
                }
            }

            @Override
            public void Downloading(int progress) {
                // For example, with progress 42 the label shows the downloading_progress string
                // formatted with 42 and the bar moves to 42.
                if(!isDownloadFail && activity  != null && !activity.isFinishing())
                {
                    if(activity != null)
                        downloadButton.setText(activity.getResources().getString(R.string.downloading_progress, progress));
                    record_download_progressbar.setProgress(progress);
                }
            }

            @Override
            public void CheckError(CheckSong.Error error) {
                if(activity  != null && !activity.isFinishing())
                {
                    ToastUtils.show(activity, activity.getResources().getString(R.string.net_error_download_fail));
                    isDownloadFail = true;
                }
            }

            @Override
            public void ShouldUpdate() {

            }
        });
    }



    public String getActivityid() {
        return activityid;
    }

    public DownloadDialog setActivityid(String activityid) {
        this.activityid = activityid;
        return this;
    }

    /**
     * Builds a fresh Song carrying only uid, userId and fcid from the given song.
     */
    private Song initEigenFile(Song song){
        Song dest_song = new Song();
        dest_song.uid = song.uid;
        dest_song.userId = song.userId;
        dest_song.fcid = song.fcid;
        return dest_song;
    }

    /**
     * Chooses the eigen file URL in order: an existing eigenFileUrl, then uploadEigenFile,
     * otherwise calls downloadEigen on the new copy. For example, with an empty eigenFileUrl and
     * uploadEigenFile "a.dat", the copy gets "a.dat" and nothing is downloaded; all writes go to
     * the copy, not to the song passed in.
     */
    private void downloadEigenFile(Song song){
        if(song == null) return;

        Song dest_song = initEigenFile(song);
        if(!TextUtils.isEmpty(song.eigenFileUrl)){
            dest_song.eigenFileUrl = song.eigenFileUrl;
            return;

        }
        if(!TextUtils.isEmpty(song.uploadEigenFile)){
            dest_song.eigenFileUrl = song.uploadEigenFile;
            return;
        }

        dest_song.downloadEigen();
        ULog.d("SongStudio", "downloadEigenFile: "+dest_song.eigenFileUrl);

    }


}
