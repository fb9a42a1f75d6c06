/*
 * Settings screen that shows a room game's current single-round duration and starts the game.
 * duration opens SaveMicDurationActivity with the same data. The choice made there returns as a
 * SaveMicEvent, which updates both the label and data, so a later launch shows that choice
 * checked. start calls start on a SaveMicData for the room and closes the activity on success. For
 * error 538 it offers a forced retry on the same request.
 */
package cn.symetix.gallavia.room.savemic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SaveMicSettingFragment extends BaseFragment {
    public TextView     head_title;
    public TextView     tv_savemic_time;
    public Button       btn_start;
    private LiveGame.DataBM data;
    private String          rid;

    public static SaveMicSettingFragment getInstance(String rid, LiveGame.DataBM data) {
        Bundle bundle = new Bundle();
        bundle.putString("rid", rid);
        bundle.putSerializable("data", data);

        return (SaveMicSettingFragment) Fragment.instantiate(KShareApplication.getInstance(), SaveMicSettingFragment.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.frag_savemic_setting, null);
        ButterKnife.bind(this, layoutView);
        // Registered here and unregistered in onDestroy, so events keep arriving while the
        // fragment lives even if its view is gone. A second onCreateView before onDestroy would
        // register twice, and EventBus would throw.
        EventBus.getDefault().register(this);
        return layoutView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        head_title.setText(R.string.save_mic_setting);
        tv_savemic_time.setText("");
        // The label stays empty when no data was supplied.
        if (null!=data) {
            tv_savemic_time.setText(data.duration_text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavaMicDuration(SaveMicEvent event) {
        tv_savemic_time.setText(event.duration_text);
        // Written back into data so the next duration() launch passes the new choice and the list
        // marks it.
        data.duration_text = event.duration_text;
    }

    public void duration() {
        SaveMicDurationActivity.launch(getActivity(), rid,data);
    }

    public void start() {
        final SaveMicData saveMicData = new SaveMicData();
        saveMicData.rid = rid;
        // The listener is set on the same object after start and stays attached for the forced
        // retry below.
        saveMicData.start();
        saveMicData.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj reqObj) {
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
            }

            @Override
            public void onRequestFailed(RequestObj reqObj) {
                // 538: ask the user whether to start by force
                if (reqObj!=null && reqObj.mErrobj!=null && reqObj.mErrobj.mError == 538) {

                    MyDialogFragment dialogFragment = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getFragmentManager())
                            .setTitle(getResources().getString(R.string.tip))
                            .setMessage(reqObj.mErrobj.mErrorMsg)
                            .setNegativeButtonText(R.string.cancel)
                            .setPositiveButtonText(R.string.ok)
                            .show();
                    dialogFragment.setISimpleDialogListener(new ISimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int which) {
                            // Retries with the same request object and listener, so a success
                            // still closes the screen and another 538 shows the dialog again.
                            saveMicData.force = "1";
                            saveMicData.start();
                        }

                        @Override
                        public void onNegativeButtonClicked(int which) {

                        }
                    });
                } else {
                    // Any other failure, including a null error object, only shows a toast with
                    // the status.
                    KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), reqObj);
                }
            }
        });
    }

    public void onBackClick() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
