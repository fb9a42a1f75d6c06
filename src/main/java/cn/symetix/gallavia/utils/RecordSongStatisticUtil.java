/*
 * Samples recording state on a fixed 500 ms interval and turns the samples into JSON for
 * statistics. startStatistic resets state and starts polling the ICallBack. Each sample is stored,
 * and while the camera is on, its effect levels are copied into the public fields. stopStatistic
 * ends polling but keeps the samples, so getParamRecordStatistic can later turn them into
 * per-condition durations. getParamRecordBeauty reports effect use in one of two JSON shapes
 * chosen by RecordParams. Access goes through one lazily created instance, which onDestory
 * discards.
 */
package cn.symetix.gallavia.utils;

import android.text.TextUtils;

import cn.symetix.gallavia.record.RecordParams;

import com.gallavia.douyin.presenter.EffectPresenter;
import com.google.gson.Gson;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RecordSongStatisticUtil {
    private final static String TAG = RecordSongStatisticUtil.class.getSimpleName();
    /**
     * Sets the sampling period in milliseconds. It is also the duration credited to each sample in
     * the totals.
     */
    private final int time = 500;
    private boolean isOpenCamera;//是否开启摄像头
    private ArrayList<SamplingEvent> events = new ArrayList<>();
    private Disposable disposable;
    private String mHeadStyle;//头像框
    public ICallBack iCallBack;
    /**
     * Effect levels from the latest sample, updated only when sampling started with the camera on.
     * The old-recorder beauty JSON reports each as true when it is above 0.
     */
    public int filter = 0;
    public int nenfu = 0;
    public int dayan = 0;
    public int shoulian = 0;

    /**
     * startBeauty sets these to -1 or -2, or to 2 when beauty is off. getParamRecordBeauty reports
     * true only for an absolute value of 1, so -1 reads as true while -2 and 2 read as false.
     */
    public int open_filter = -1;//是否开启滤镜
    public int open_meiyan = -1;//美颜
    public int open_meizhuang = -1;//美妆

    private static RecordSongStatisticUtil statisticUtil;

    /**
     * Created on first call and reused until onDestory clears it.
     */
    public static RecordSongStatisticUtil getInstance() {

        if (statisticUtil != null) {
            return statisticUtil;
        } else {
            statisticUtil = new RecordSongStatisticUtil();
            return statisticUtil;
        }

    }

    //美妆以及美颜
    public void startBeauty(boolean isBeauty) {

        // Reads the last-used effect settings. The filter counts as on when a saved filter path
        // exists, and the two other states come from the presenter's saved enable flags.
        if (isBeauty) {
            EffectPresenter presenter = new EffectPresenter();
            String path = presenter.getLastTimeFilterPath(KShareApplication.getInstance());
            open_filter = TextUtils.isEmpty(path) ? -2 : -1;

            open_meiyan = presenter.getLastTimeEnable(KShareApplication.getInstance(), 65536) ? -1 : -2;

            open_meizhuang = presenter.getLastTimeEnable(KShareApplication.getInstance(), 131072) ? -1 : -2;
        } else {
            // Beauty off sets all three to 2, which getParamRecordBeauty reports as false.
            open_filter = 2;
            open_meiyan = 2;
            open_meizhuang = 2;
        }

    }

    //开始统计
    public void startStatistic(ICallBack iCallBack, boolean isOpenCamera) {
        ULog.d(TAG, "isOpenCamera===" + isOpenCamera);
        // Disposes of any running interval first, so only one sampler feeds events at a time.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        this.isOpenCamera = isOpenCamera;
        filter = 0;
        nenfu = 0;
        dayan = 0;
        shoulian = 0;
        events.clear();
        this.iCallBack = iCallBack;
        // Observable.interval with no scheduler argument emits on RxJava's computation scheduler.
        // The first sample comes one period, 500 ms, after the start.
        disposable = Observable.interval(time, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long along) throws Exception {
                        // Reads the field on every tick, so setCallBack or stopStatistic take
                        // effect at the next sample. A null callback or a null event skips the
                        // tick.
                        ICallBack callBack = RecordSongStatisticUtil.this.iCallBack;
                        if (callBack != null) {
                            SamplingEvent event = callBack.call();
                            if (event != null) {
                                if (RecordSongStatisticUtil.this.isOpenCamera) {
                                    RecordSongStatisticUtil.this.filter = event.filter;
                                    RecordSongStatisticUtil.this.nenfu = event.nenfu;
                                    RecordSongStatisticUtil.this.dayan = event.dayan;
                                    RecordSongStatisticUtil.this.shoulian = event.shoulian;

                                }
                                ULog.d(TAG, "Sampling:" + event.toString());
                                // Every non-null sample is kept, about two per second, until the
                                // next startStatistic clears the list.
                                events.add(event);
                            }

                        }
                    }
                });
    }

    /**
     * Keeps the collected events, so the statistic getters still work after recording stops.
     */
    public void stopStatistic() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        iCallBack = null;
    }

    /**
     * After this call, getInstance builds a fresh object with default values.
     */
    public void onDestory() {

        stopStatistic();

        statisticUtil = null;

    }

    public String getParamRecordBeauty() {
        String paramRecordBeauty = "";
        // The old recorder reports the sampled effect levels, gated on the camera. The other
        // recorder reports the open_* states set by startBeauty.
        if (RecordParams.getInstance().isOldRecorder()) {
            paramRecordBeauty = String.format("{\"filter\":%s,\"nenfu\":%s,\"dayan\":%s,\"shoulian\":%s}",
                    filter > 0 && isOpenCamera ? "true" : "false",
                    nenfu > 0 && isOpenCamera ? "true" : "false",
                    dayan > 0 && isOpenCamera ? "true" : "false",
                    shoulian > 0 && isOpenCamera ? "true" : "false");

        } else {

            paramRecordBeauty = String.format("{\"isOpenFilter\":%s,\"isOpenMeiYan\":%s,\"isOpenMeiZhuan\":%s}",
                    Math.abs(open_filter) == 1 ? "true" : "false",
                    Math.abs(open_meiyan) == 1 ? "true" : "false",
                    Math.abs(open_meizhuang) == 1 ? "true" : "false");

        }
        return paramRecordBeauty;
    }

    /**
     * Rates arrive as percentage strings. "80%" splits to "80" and gives 0.8. A missing "%" or a
     * non-integer part such as "80.5" leaves the rate at 0. No samples returns an empty string.
     */
    public String getParamRecordStatistic(String renShengRate, String varBanShengRate) {
        ULog.d(TAG, "renshengRate:" + renShengRate + " banzhouRate:" + varBanShengRate + " size:" + events.size());
        if (events.size() == 0) {
            return "";
        }

        float varRenShengRate = 0f;
        if (!TextUtils.isEmpty(renShengRate) && renShengRate.contains("%")) {
            String[] renShengRates = renShengRate.split("%");
            try {
                float rate = Integer.valueOf(renShengRates[0]) / 100f;
                varRenShengRate = rate;
            } catch (Exception e) {

            }
        }
        float varBanZhouRate = 0f;
        if (!TextUtils.isEmpty(varBanShengRate) && varBanShengRate.contains("%")) {
            String[] banZhouRates = varBanShengRate.split("%");
            try {
                float rate = Integer.valueOf(banZhouRates[0]) / 100f;
                varBanZhouRate = rate;
            } catch (Exception e) {

            }
        }

        ULog.d(TAG, "varRenShengRate:" + varRenShengRate + " varBanZhouRate:" + varBanZhouRate);

        // A zero rate copies the measured value. Otherwise the vocal value is tone times rate, so
        // tone 50 at 0.8 gives 40. The accompaniment value becomes rate times 100, which is 80 for
        // every sample.
        for (SamplingEvent event : events) {
            if (varRenShengRate == 0) {
                event.renshenga = event.renshengb;
            } else {
                event.renshenga = (int) (event.tone * varRenShengRate);
            }
            if (varBanZhouRate == 0) {
                event.banzoua = event.banzoub;
            } else {
                event.banzoua = (int) (varBanZhouRate * 100);
            }
        }


        // Starts true and becomes false at the first sample without a headset, staying false from
        // then on.
        boolean isHeadSet = true;//是否用耳机以及摄像头状态
        Statistic statistic = new Statistic();
        int all = 0;
        // Each sample adds 500 ms to every condition it meets. For example, 10 samples with vocal
        // above 3 in 4 of them give renshengbTime 2000. Vocal thresholds are above 3 and
        // accompaniment thresholds above 30.
        for (SamplingEvent event : events) {
            all += time;
            if (event.renshengb > 3) {
                statistic.renshengbTime += time;
            }

            if (event.renshenga > 3) {
                statistic.renshengaTime += time;
            }
            if (event.banzoub > 30) {
                statistic.banzhoubTime += time;
            }
            if (event.banzoua > 30) {
                statistic.banzhouaTime += time;
            }
            if (event.yuanchang) {
                statistic.yuanchangtime += time;
            }
            if (event.isOnCamera) {
                statistic.onCameraTime += time;
            }

            if (event.hasheadset) {
                statistic.headSetTime += time;
            } else {
                isHeadSet = false;
            }
            // These three are rewritten on each pass, so only the values after the last sample
            // reach the JSON.
            statistic.isOpenCamera = isOpenCamera;
            statistic.hasheadset = isHeadSet;
            statistic.headStyle = mHeadStyle;
        }
        ULog.d(TAG, "upstatistic:" + new Gson().toJson(statistic) + "  all time:" + all);
        // Gson serialises Statistic's package-private fields by reflection, so their names are the
        // JSON keys.
        return new Gson().toJson(statistic);
    }

    //后期统计摄像头状态
    public String getParamRecordStatistic(String data) {
        // Takes JSON from the earlier getter and recomputes only onCameraTime and isOpenCamera
        // from the current samples. Gson throws on malformed input, and it is not caught here.
        if (TextUtils.isEmpty(data))
            return "";
        Statistic statistic = new Gson().fromJson(data, Statistic.class);
        statistic.onCameraTime = 0;
        for (SamplingEvent event : events) {
            if (event.isOnCamera) {
                statistic.onCameraTime += time;
            }
        }
        statistic.isOpenCamera = isOpenCamera;
        ULog.d(TAG, "upstatistic:" + new Gson().toJson(statistic));
        return new Gson().toJson(statistic);
    }

    public void setHeadStyle(String headStyle) {
        this.mHeadStyle = headStyle;
    }

    public void setCallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    /**
     * One 500 ms sample from the callback. Its "a" fields are overwritten when the statistic is
     * built.
     */
    public static class SamplingEvent {

        public int renshengb;//跟唱真实人声分贝
        public int renshenga;//合成之后的分贝

        public int banzoub;//跟唱真实伴唱分贝
        public int banzoua;//合成之后的伴唱分贝

        public boolean isOnCamera;//摄像头是否开启
        public boolean hasheadset;//是否有耳机

        public boolean yuanchang;//是否原唱

        //将滤镜、美颜、美妆都设置为0
        public int filter = 0;  //滤镜
        public int nenfu = 0;
        public int dayan = 0;
        public int shoulian = 0;//瘦脸

        /**
         * The base that the vocal rate is multiplied by when a vocal rate is given.
         */
        public int tone;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Holds the totals that are serialised to JSON. Time fields are milliseconds, in steps of 500.
     */
    public class Statistic {

        int renshengbTime = 0;//跟唱人声时间
        int renshengaTime = 0;//演唱人声时间

        int banzhoubTime = 0;//跟唱伴唱时间
        int banzhouaTime = 0;//演唱伴唱时间

        int yuanchangtime = 0;//原唱时间

        int headSetTime = 0;
        int onCameraTime = 0;//摄像头开启时间
        boolean isOpenCamera;//是否开始摄像头
        boolean hasheadset;//是否佩戴耳机
        String headStyle;//头像框
    }

    /**
     * Supplies a sample on each tick. Returning null skips that tick.
     */
    public interface ICallBack {
        SamplingEvent call();
    }
}
