/*
 * Shows a notice that cannot be cancelled and whose confirm button, button2, is locked for five
 * seconds. onViewCreated binds the views, disables button2 and starts a once-per-second interval
 * that counts down on its label. When the count reaches zero, the interval recolours and enables
 * button2 and then disposes itself. onClick finishes the host activity for button1 and dismisses
 * for button2. onDismiss disposes the interval in case the dialog closes before the count ends.
 */
package cn.symetix.gallavia.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TxWxAndPhoneAuthDialog extends DialogFragment {
    TextView button2;

    private Disposable disposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.MyDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tx_wx_phone_auth, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Disabled until the countdown finishes, so an early tap on button2 has no effect.
        button2.setEnabled(false);
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    // A counter kept inside the consumer, so each subscription counts down from 5
                    // on its own.
                    int time = 5;

                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Pre-decrements before formatting. The first tick shows "知道了4s", and the
                        // fifth tick reaches 0; its "知道了0s" label is replaced at once by the plain
                        // text below, about five seconds after the view appears.
                        button2.setText(String.format("知道了%ds", --time));
                        if (time == 0) {
                            button2.setText("知道了");
                            button2.setTextColor(getResources().getColor(R.color.bb_text_select));
                            button2.setEnabled(true);
                            // Disposing here stops the ticks once the button is unlocked.
                            disposable.dispose();
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // The activity may be null after the fragment detaches, or may already be closing,
                // so finish is called only on a live host.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
                break;
            case R.id.button2:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers a dismissal before the fifth tick, so the interval does not keep touching button2
        // after the dialog closes.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
