/*
 * Shows the game's duration options as a selectable list and reports the chosen one. onViewCreated
 * inflates one row per entry in data.duration_options and checks the row whose text equals
 * data.duration_text. A row click runs onClick, which moves the check mark, builds a SaveMicData
 * request for the choice and posts a SaveMicEvent, so SaveMicSettingFragment can show the new
 * value. On request success the hosting activity closes; on failure a toast shows the status.
 */
package cn.symetix.gallavia.room.savemic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.EventBus;

public class SaveMicDurationFragment extends BaseFragment {
    public ViewGroup     ll_content;
    public TextView      head_title;
    private LiveGame.DataBM data;
    private String       rid;

    /**
     * Arguments go into a Bundle through Fragment.instantiate, so they are kept when the system
     * re-creates the fragment.
     */
    public static SaveMicDurationFragment getInstance(String rid, LiveGame.DataBM data) {
        Bundle  bundle = new Bundle();
        bundle.putString("rid", rid);
        bundle.putSerializable("data", data);

        return (SaveMicDurationFragment) Fragment.instantiate(KShareApplication.getInstance(), SaveMicDurationFragment.class.getName(), bundle);
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
                             Bundle paramBundle) {
        View layoutView = paramLayoutInflater.inflate(R.layout.frag_savemic_duration, null);
        ButterKnife.bind(this, layoutView);
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        head_title.setText("单局时间");
        ULog.out("data.duration_text:" + data.duration_text);
        if (null != data.duration_options && data.duration_options.size() > 0) {
            for (String text : data.duration_options) {
                View item = View.inflate(getContext(), R.layout.frag_selector_item, null);
                View rl_item = item.findViewById(R.id.rl_item);
                TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
                ImageView iv_select = (ImageView) item.findViewById(R.id.iv_select);
                tv_name.setText(text);

                // An exact string match against the current duration sets the initial check mark;
                // if nothing matches, no row is checked.
                if (text.equals(data.duration_text)) {
                    iv_select.setVisibility(View.VISIBLE);
                } else {
                    iv_select.setVisibility(View.INVISIBLE);
                }
                // Rows are added in option order, and onClick relies on that order to map a child
                // index back to an option.
                ll_content.addView(item);
                rl_item.setOnClickListener(v -> onClick(rl_item));
            }
        }
    }

    public void onClick(View v) {
        // Child index i equals the option index only while ll_content holds exactly these rows.
        // For example, clicking the third row selects duration_options.get(2).
        for (int i = 0; i < ll_content.getChildCount(); i++) {
            View item = ll_content.getChildAt(i);
            View view = item.findViewById(R.id.rl_item);
            ImageView iv_select = (ImageView) item.findViewById(R.id.iv_select);
            if (v == view) {
                iv_select.setVisibility(View.VISIBLE);
                setDuration(data.duration_options.get(i));
                EventBus.getDefault().post(new SaveMicEvent(2, data.duration_options.get(i)));
            } else {
                iv_select.setVisibility(View.GONE);
            }
        }
    }

    private void setDuration(String duration) {
        SaveMicData saveMicData = new SaveMicData();
        saveMicData.rid = rid;
        saveMicData.setDuration(duration);
        saveMicData.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj reqObj) {
                // The activity may already be gone or finishing when the response arrives, so it
                // is checked before finish is called.
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
            }

            @Override
            public void onRequestFailed(RequestObj reqObj) {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), reqObj);
            }
        });
    }

    public void onBackClick() {
        getActivity().finish();
    }
}
