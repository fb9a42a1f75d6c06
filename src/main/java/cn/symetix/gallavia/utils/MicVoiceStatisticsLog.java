/*
 * Collects microphone volume samples for a room session and reports them to the server log.
 * startStatistic builds an Event and, unless micLogBean disables it, starts two RxJava timers. One
 * samples the callback every getFrequency() milliseconds into the Event; the other, every
 * getInterval() seconds, sends the Event as Gson JSON through ServerLog.info and resets it. Both
 * timers and stopStatistic lock the Event, so a report never sees a half-added sample. setCallBack
 * must supply the tone source, or sampling ticks do nothing.
 */
package cn.symetix.gallavia.utils;

import cn.symetix.gallavia.room.bean.MicLogBean;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.google.gson.Gson;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.ServerLog;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MicVoiceStatisticsLog {
    private static final String TAG = MicVoiceStatisticsLog.class.getSimpleName();

    private Disposable samplingDispo;
    private Disposable reportDispo;
    private String mRole;
    public Event mEvent;

    private MicLogBean micLogBean;

    public void startStatistic(String rid, String uid, String role, Room.RoomClass type, int pos){
        ULog.out(TAG,"startStatistic");
        mRole = role;
        mEvent = new MicVoiceStatisticsLog.Event(rid,uid,role,getType(type),pos);

        // The config is read again on every start, so a changed frequency or interval applies from
        // the next session.
        micLogBean = LiveRoomShareObject.getInstance().getLiveConfig().micLogBean;
        ULog.d(TAG, "rid:" + rid + " uid:" + uid + " role:" + role + " type:" + type.name()+" pos:" + pos);
        ULog.d(TAG, "enable:" + micLogBean.getEnable()+ " interval:" + micLogBean.getInterval() + " frequency:" + micLogBean.getFrequency() + "  thread"+Thread.currentThread().getId() + "  name:"+Thread.currentThread().getName());
        // mEvent is already set at this point, so even with enable 0 stopStatistic still reports
        // this Event once.
        if (micLogBean.getEnable() == 0){
            return;
        }


        // Disposing any earlier timer lets startStatistic be called again without stacking two
        // samplers.
        if (samplingDispo != null && !samplingDispo.isDisposed()){
            samplingDispo.dispose();
        }
        // interval ticks on RxJava's computation scheduler; observeOn moves each tick onto an io
        // thread.
        samplingDispo = Observable.interval(micLogBean.getFrequency(), TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Copied to a local so that stopStatistic setting mEvent to null mid-tick
                        // does not change the object being locked and filled.
                        final Event event = mEvent;
                        if (mCallBack == null || event == null) {
                            return;
                        }

                        synchronized (event) {
                            int tone = mCallBack.onPullTone();
                            boolean isOpenOriginal = mCallBack.isOriginOpen();
                            // Only positive tones are stored; zero or negative readings are
                            // dropped, but the original-sound flag is still counted.
                            if (tone > 0){
                                event.addVolumeData(new MicVoiceStatisticsLog.VolumeData(tone));
                            }
                            event.setIsOriginalOpen(isOpenOriginal);
                        }
                    }
                });

        if (reportDispo != null && !reportDispo.isDisposed()){
            reportDispo.dispose();
        }
        reportDispo = Observable.interval(micLogBean.getInterval(), TimeUnit.SECONDS).observeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        ULog.d(TAG,"  along:" + aLong);

                        final Event event = mEvent;
                        if (event == null) {
                            return;
                        }
                        synchronized (event) {
                            // After reporting, the sample list and open-time counter restart and
                            // startTime moves to now in seconds, so each report covers one
                            // interval.
                            ServerLog.info(event.getContent());
                            event.clearVolumeData();
                            event.yuanchangTime = 0;
                            event.startTime = System.currentTimeMillis()/1000;
                        }
                    }
                });
    }

    private String getType(Room.RoomClass type){
        String room_type = "";
        // Room types not listed here give an empty string.
        switch (type) {
            case Normal:
            case Match:
                room_type = "user";
                break;
            case Show:
            case FullShow:
                room_type = "show";
                break;
            case Multi:
                room_type = "multi";
                break;
        }
        return room_type;
    }

    /**
     * Disposes both timers first so no tick runs during the final report; the Event is then
     * dropped.
     */
    public void stopStatistic(){
        ULog.out(TAG,"stopStatistic");
        if (samplingDispo != null && !samplingDispo.isDisposed()){
            samplingDispo.dispose();
        }

        if (reportDispo != null && !reportDispo.isDisposed()){
            reportDispo.dispose();
        }

        final Event event = mEvent;
        if(event != null){
            synchronized (event) {
                ServerLog.info(event.getContent());
            }
        }
        mEvent = null;
    }

    public String getRole(){
        return mRole;
    }

    public IMicVoiceStatisticsLog mCallBack;

    public void setCallBack(IMicVoiceStatisticsLog callBack){
        mCallBack = callBack;
    }

    public interface IMicVoiceStatisticsLog {
        public int onPullTone();
        public boolean isOriginOpen();
    }

    public class VolumeData{
        private int tone;
        private long ts;

        public VolumeData(int tone_){
            tone = tone_;
            // Timestamp in whole Unix seconds.
            ts = System.currentTimeMillis()/1000;
        }
    }

    /**
     * Gson serializes the whole object, so its field names (action, rid, uid, role, type, pos,
     * startTime, yuanchangTime, data) become the JSON keys; startTime is in Unix seconds.
     */
    public class Event {
        private String action = "mic_log";
        private String rid;
        private String uid;
        private String role;
        private String type;
        private int pos;
        private long startTime;
        private int yuanchangTime;
        private ArrayList<VolumeData> data = new ArrayList<VolumeData>();

        public Event(String rid_, String uid_, String role_, String type_, int pos_) {
            rid = rid_;
            uid = uid_;
            role = role_;
            type = type_;
            pos = pos_;
            startTime = System.currentTimeMillis()/1000;
        }

        public ArrayList<VolumeData> getData() {
            return data;
        }

        public void addVolumeData(VolumeData data){
            this.data.add(data);
        }

        public void clearVolumeData(){
            this.data.clear();
        }

        /**
         * Adds one sampling period for each sample taken while the original sound is on; for
         * example, frequency 200 ms with the flag on for 25 of 50 samples in a 10 s interval gives
         * yuanchangTime 5000.
         */
        public void setIsOriginalOpen(boolean isOpen ){
            if (isOpen){
                this.yuanchangTime += micLogBean.getFrequency();
            }
        }

        @Override
        public String toString() {
            return "rid:" + rid + " uid:" + uid + "  role:"
                    + role + "  type:" + type + " pos:" + pos ;
        }

        public String getContent() {
            Gson g = new Gson();
            String content = g.toJson(this);
            ULog.d(TAG, "content:" + content);
            return content;
        }

        public void setStartTime(int time){
            this.startTime = time;
        }
    }
}
