/*
 * Shows a seconds countdown that runs while the view is attached to a window. Attaching starts
 * from the value given to setCountDownBegin, and detaching stops it. An RxJava interval fires
 * every second and is observed on the main thread. Each tick lowers mBeginCount and rewrites the
 * text through the left_second string. Once the count is already zero, the next tick disposes the
 * interval and hides the view.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CountDownTextView extends AppCompatTextView {
    private static final String TAG = "CountDownTextView";
    private Disposable disposable;

    /**
     * Remaining seconds, shared by the tick callback and startCountDown; it defaults to 0, so
     * attaching without a begin value counts from zero.
     */
    private int mBeginCount = 0 ;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountDownBegin(int begin) {
        this.mBeginCount = begin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCountDown(this.mBeginCount);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountDown();
    }

    public void startCountDown(int countDownCount) {
        // Dispose any running interval first, so only one subscription ever decrements
        // mBeginCount.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        this.mBeginCount = countDownCount;

        disposable = Observable.interval(1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Trace from 3: the text shows 3 at once, then 2, 1 and 0 at 1 s, 2 s and
                        // 3 s; at 4 s the count is 0, so the interval stops and the text stays at
                        // 0.
                        if (mBeginCount <= 0) {
                            stopCountDown();
                            mBeginCount = 0;
                        } else {
                            mBeginCount--;
                        }
                        setText(getResources().getString(R.string.left_second, mBeginCount));
                    }
                });
        // Set the starting text now, because the interval's first tick comes only after 1000 ms.
        setText(getResources().getString(R.string.left_second, mBeginCount));
    }

    public void stopCountDown() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        ULog.d(TAG, "stop countDown");
        // Hides the view even when nothing was running, so every detach leaves it INVISIBLE.
        setVisibility(INVISIBLE);
    }
}
