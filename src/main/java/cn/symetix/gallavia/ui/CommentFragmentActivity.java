/*
 * Hosts a single recording-edit fragment in a bare FrameLayout container, chosen by a class name
 * passed in the launch Intent. launchRecordMakeFragment2 packs the class name and a Song, and
 * onCreate resolves them through getFragment and getRecordMakeFragment2. Those methods look up the
 * uploaded song, build a StreamDescription from the device sample rate and read per-line pitch
 * JSON from the song's pitch file. The activity stays registered on EventBus from onCreate to
 * onDestroy so a CloseHostEvent can finish it, and finish stops ThemeManager playback when a
 * recording fragment is showing. Album picks returned through onActivityResult are forwarded to
 * the hosted RecordMakeFragment2.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.FrameLayout;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.event.CloseHostEvent;
import cn.symetix.gallavia.record.realtime.bean.PitchData1;
import cn.symetix.gallavia.record.realtime.bean.PitchData2;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.RecordVideoMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.room.utils.ThemeStatisticCenter;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.RecordUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.StreamDescription;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentFragmentActivity extends BaseFragmentActivity {

    private static final String TAG = CommentFragmentActivity.class.getSimpleName();
    /**
     * Intent extra key holding the fully qualified fragment class name that getFragment resolves.
     */
    private static final String Extra_Class_Name = "class_name";
    /**
     * Starts the host for RecordMakeFragment2; the Song travels as a Parcelable extra under "song"
     * and is read back in getRecordMakeFragment2.
     */
    public static void launchRecordMakeFragment2(Context context, Song presong) {
        Intent intent = new Intent(context, CommentFragmentActivity.class);
        intent.putExtra(Extra_Class_Name, RecordMakeFragment2.class.getName());
        intent.putExtra("song", (Parcelable) presong);
        context.startActivity(intent);
    }
    @Override
    public boolean supportThemeChange() {
        // Tells the base class this host does not support theme changes; the fragment's theme is
        // instead set explicitly in getFragment.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is created in code and given the resource id that the fragment push,
        // onActivityResult and finish all look up, so that id must stay the same across them.
        FrameLayout mTop = new FrameLayout(this);
        mTop.setId(R.id.coment_activity_container_id);
        setContentView(mTop);
        // Registration happens before the fragment check, so even the early finish path below is
        // balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);

        Fragment fragment = getFragment();
        // A null fragment (unrecognised class name, no sample-rate info) closes the host at once;
        // nothing has been pushed yet, so the finish override finds no fragment and skips
        // stopPlaying.
        if (fragment == null) {
            finish();
            return;
        }
        KShareUtil.push(getSupportFragmentManager(), fragment, R.id.coment_activity_container_id);
    }

    @Override
    protected void initImmersionBar() {
        // The status bar is transparent and drawn over the content, with no system-window fitting,
        // and its icons are dark only when the current theme is light.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.transparent);
        mImmersionBar.fitsSystemWindows(false);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    /**
     * Only RecordMakeFragment2 is recognised; any other class name, or one that fails to load,
     * yields null. The black theme is applied before the fragment is built, so it is in place
     * before the fragment's views are created.
     */
    private Fragment getFragment() {
        String className = getIntent().getStringExtra(Extra_Class_Name);
        try {
            Class<?> cl = Class.forName(className);
            if (cl == RecordMakeFragment2.class) {
                setTheme(ThemeUtils.getBlackThemeId());
                return getRecordMakeFragment2();
            }
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    public Fragment getRecordMakeFragment2() {
        Song presong = getIntent().getParcelableExtra("song");
        // Without sample-rate information from RecordUtils no fragment is built, which makes
        // onCreate finish the activity.
        RecordUtils.SampleRateBuf rateBuf = RecordUtils.getSampleRateBuf(this);
        if (rateBuf == null) return null;
        ULog.d(TAG, " find presong uid :" + presong.uid + "");
        // The Song from the Intent only supplies its uid; the fragment is built from the upload
        // record Channel returns for that uid.
        Song findsong = Channel.getUploadSong(presong.uid);
        String sampleRate = rateBuf.nativeSampleRate;

        StreamDescription mConfig = null;
        // An empty native sample rate falls back to 48000; otherwise the string is parsed, e.g.
        // "44100" gives 44100.
        mConfig = new StreamDescription( TextUtils.isEmpty(sampleRate) ? 48000 : Integer.parseInt(sampleRate), 2, 1);

        // This is null when the pitch file does not exist, and that null is passed straight to the
        // fragment.
        List<PitchDataBase> pitchData = getPichData(findsong);
        Fragment fragment = null;
        // The media type picks the fragment: audio gets RecordMakeFragment2, while video gets
        // RecordVideoMakeFragment2 with the song's recordDuration set as its total time.
        boolean isVideo = findsong.getMediaType().isVideo();
        if(!isVideo){
            fragment = new RecordMakeFragment2(findsong, findsong, mConfig,
                    0L, null, pitchData,"") ;
        } else {
            RecordVideoMakeFragment2 recordVideoFragment = new RecordVideoMakeFragment2(findsong, findsong, mConfig,
                    0,true, null,pitchData);
            recordVideoFragment.setTotalTime(findsong.recordDuration);
            fragment = recordVideoFragment;

        }

        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.d(TAG,"onActivityResult。。。。。");
        // Results reach only the fragment currently in the container, and only when it is a
        // RecordMakeFragment2; other request codes are ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.coment_activity_container_id);
        if (fragment instanceof RecordMakeFragment2) {
            RecordMakeFragment2 f = (RecordMakeFragment2) fragment;
            // ALBUM_PIC and ALBUM_VIDEO are handled the same way. A null file list resets the
            // local-theme statistic to NONE, and the list, even when null, is still passed to the
            // fragment.
            if (requestCode == CameraUtil.ALBUM_PIC) {
                List<String> fileNameList = CameraUtil.onActivityResult(requestCode, resultCode, data, this);
                if (fileNameList == null) {
                    ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
                }
                f.onSelectFiles(fileNameList);
            } else if (requestCode == CameraUtil.ALBUM_VIDEO) {
                List<String> fileNameList = CameraUtil.onActivityResult(requestCode, resultCode, data, this);
                if (fileNameList == null) {
                    ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
                }
                f.onSelectFiles(fileNameList);
            }
        }
    }

    //读取音高数据文件
    private List<PitchDataBase> getPichData(Song song) {
        String pitchData = song.getPreSaveSongPichName();
        ULog.d(TAG," pitchData:"+pitchData);//文件名
        File lyricFile = new File(pitchData);
        if(!lyricFile.exists()){
            return null;
        }
        String temp;
        List<PitchDataBase> pitchBase = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(lyricFile));
            pitchBase = new ArrayList<>();
            while((temp =br.readLine())!=null){
                PitchDataBase base = null;
                JSONObject json = JSON.parseObject(temp);
                if(json.containsKey("pitch")){
                    base = new Gson().fromJson(temp, PitchData1.class);
                    pitchBase.add(base);
                }else if(json.containsKey("grade")){
                    base = new Gson().fromJson(temp, PitchData2.class);
                    pitchBase.add(base);
                }
            }
        } catch (Exception e) {
        } finally {
            // The reader is closed on every path, and a failure while closing is ignored so it
            // cannot replace the result.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }
        return pitchBase;
    }

    /**
     * Delivered on the main thread; any CloseHostEvent posted while this host is registered closes
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseHostEvent(CloseHostEvent event){
        this.finish();
    }
    @Override
    public void finish() {
        // super.finish runs first, and the playback stop below applies whenever a recording
        // fragment, audio or video, is in the container at finish time.
        super.finish();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.coment_activity_container_id);
        ULog.d(TAG, "fragment:" + (fragment == null ? null : fragment.getClass().getSimpleName()));
        if(fragment instanceof RecordMakeFragment2 || fragment instanceof RecordVideoMakeFragment2){
            ULog.d(TAG, "stopPlaying ");
            ThemeManager.get().stopPlaying();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus drops this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

}
