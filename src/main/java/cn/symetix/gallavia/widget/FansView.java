/*
 * Shows a fan-group mission line and a progress bar that animates toward the group's completion
 * ratio. updateProgress(FansGroup) keeps the group it is given, and
 * updateProgress(FansProgressMessage) later updates that stored group in place. The message
 * variant does nothing until a group has been set.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.room.game.fans.model.FansGroup;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.FansProgressMessage;
import cn.symetix.gallavia.utils.AnimatorHelper;

public class FansView extends LinearLayout {

    private FansGroup fansGroup;
    private AnimatorHelper pbHelper;

    public FansView(Context context) {
        super(context);
        inflate(context,R.layout.layout_fans_game,this);
        ButterKnife.bind(this,this);
        initView();
    }

    public FansView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context,R.layout.layout_fans_game,this);
        ButterKnife.bind(this,this);
        initView();
    }

    /**
     * ButterKnife.bind assigns this field in each constructor, which runs before initView uses it.
     */
    @BindView(R.id.pb)
    public ProgressBar pb;
    @BindView(R.id.tv_content)
    public TextView tv_content;

    private void initView(){
        // A max of 1000 turns a 0 to 1 ratio into per-mille steps, so a ratio of 0.375 becomes
        // 375.
        pb.setMax(1000);
        pb.setProgress(0);

        pbHelper = AnimatorHelper.obtain(pb,300);
    }

    public void updateProgress(FansGroup group){
        if(pb == null){
            return;
        }

        // A null group resets the bar to 0 but keeps the group that was stored before.
        if(group == null){
            pb.setProgress(0);
            return;
        }

        fansGroup = group;

        float ratio = group.getCompleted_ratio();
        tv_content.setText(String.format(getResources().getString(R.string.fans_zhuli),group.getCurrent_mission_name()));
        // The animation starts from the bar's present value rather than from 0, so each update
        // begins where the last one left the bar.
        pbHelper.updateProp(new AnimatorHelper.PropHolder("progress",pb.getProgress(),(int)(ratio * 1000f)));
    }

    public void updateProgress(FansProgressMessage msg){
        if(pb == null || fansGroup == null){
            return;
        }

        // The message's ratio is written into the stored group first and then read back for the
        // bar.
        fansGroup.setCompleted_ratio(msg.completed_ratio);
        float ratio = fansGroup.getCompleted_ratio();

        tv_content.setText(String.format(getResources().getString(R.string.fans_zhuli),msg.current_mission_name));
        pbHelper.updateProp(new AnimatorHelper.PropHolder("progress",pb.getProgress(),(int)(ratio * 1000f)));
    }
}
