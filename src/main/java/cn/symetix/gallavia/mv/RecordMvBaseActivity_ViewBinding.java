/*
 * Connects the recording activity's view fields to views in its layout and later releases them.
 * The constructor looks up each required id under the given root and assigns the typed view to the
 * matching activity field. Unbind clears every one of those fields and the stored target, and may
 * run only once. The activity must not use these fields before binding, since this is the only
 * place they are assigned.
 */
package cn.symetix.gallavia.mv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.GLScoreView2;

import com.garretra.kshare.widget.KalaOKLyricView;

public class RecordMvBaseActivity_ViewBinding implements Unbinder {
    /**
     * Held only so unbind knows which activity to clear; it is set to null as soon as unbinding
     * starts.
     */
    private RecordMvBaseActivity target;

    /**
     * Uses the window's decor view as the search root, so any view in the activity's whole window
     * hierarchy can be found.
     */
    public RecordMvBaseActivity_ViewBinding(RecordMvBaseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: Butter Knife's helper throws if the id is not found under the
     * source view or the view is not of the stated class, and the quoted text names the field in
     * that error. Lookups run in order, so a failure leaves the earlier fields already assigned.
     */
    public RecordMvBaseActivity_ViewBinding(RecordMvBaseActivity target, View source) {
        this.target = target;
        // The root must be a RecordRootView, a view class from this same package.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.container, "field 'mRootView'", RecordRootView.class);
        target.recordVideoParent = Utils.findRequiredViewAsType(source, R.id.record_video_parent, "field 'recordVideoParent'", FrameLayout.class);
        target.videoTopControlLayout = Utils.findRequiredViewAsType(source, R.id.video_top_control_layout, "field 'videoTopControlLayout'", ViewGroup.class);
        target.mFaceMatch = Utils.findRequiredViewAsType(source, R.id.ivFaceMatch, "field 'mFaceMatch'", ImageView.class);
        target.countDownView = Utils.findRequiredViewAsType(source, R.id.record_count_down, "field 'countDownView'", ImageView.class);
        target.mActionMore = Utils.findRequiredViewAsType(source, R.id.iv_right_action, "field 'mActionMore'", ImageView.class);
        target.recordTime = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'recordTime'", TextView.class);
        target.mStartLayout = Utils.findRequiredViewAsType(source, R.id.startLayout, "field 'mStartLayout'", FrameLayout.class);
        // The start-record background is bound as a progress view, not a plain image.
        target.mBgStartRecord = Utils.findRequiredViewAsType(source, R.id.video_record_bg, "field 'mBgStartRecord'", AcProgressView.class);
        target.mStartBtn = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'mStartBtn'", TextView.class);
        target.mLyricView = Utils.findRequiredViewAsType(source, R.id.lyricView, "field 'mLyricView'", KalaOKLyricView.class);
        target.mRecordStatusLayout = Utils.findRequiredViewAsType(source, R.id.record_status_layout, "field 'mRecordStatusLayout'", LinearLayout.class);
        target.mRecordHorizontalScrollview = Utils.findRequiredViewAsType(source, R.id.filter_parent_layout, "field 'mRecordHorizontalScrollview'", ViewGroup.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.action_bar_container, "field 'mToolBar'", ViewGroup.class);
        target.mControlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'mControlLayout'", ViewGroup.class);
        target.lyricLayout = Utils.findRequiredViewAsType(source, R.id.lyric_layout, "field 'lyricLayout'", ViewGroup.class);
        target.scoreViewLayout = Utils.findRequiredViewAsType(source, R.id.score_view_layout, "field 'scoreViewLayout'", ViewGroup.class);
        target.mScoreView = Utils.findRequiredViewAsType(source, R.id.scoreview, "field 'mScoreView'", GLScoreView2.class);
        target.rl_pb = Utils.findRequiredViewAsType(source, R.id.rl_pb, "field 'rl_pb'", ViewGroup.class);
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
        target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
        target.tv_score_mini = Utils.findRequiredViewAsType(source, R.id.tv_score_mini, "field 'tv_score_mini'", TextView.class);
        // Uses the untyped lookup, so ll_s receives a plain View and no class check is made.
        target.ll_s = Utils.findRequiredView(source, R.id.ll_s, "field 'll_s'");
        target.tv_achievement = Utils.findRequiredViewAsType(source, R.id.tv_achievement, "field 'tv_achievement'", TextView.class);
        target.tv_s = Utils.findRequiredViewAsType(source, R.id.tv_s, "field 'tv_s'", TextView.class);
        target.mBtnCameraSwitch = Utils.findRequiredViewAsType(source, R.id.btn_camera_switch, "field 'mBtnCameraSwitch'", ImageView.class);
        target.mBtnFilter = Utils.findRequiredViewAsType(source, R.id.record_btn_filter, "field 'mBtnFilter'", ImageView.class);
        target.mBtnChangeFace = Utils.findRequiredViewAsType(source, R.id.record_btn_change_face, "field 'mBtnChangeFace'", ImageView.class);
        target.mLLRecordControl = Utils.findRequiredViewAsType(source, R.id.record_control, "field 'mLLRecordControl'", LinearLayout.class);
        // The pause field is bound to the id record_btn_stop, so layout edits must keep that id.
        target.mBtnPause = Utils.findRequiredViewAsType(source, R.id.record_btn_stop, "field 'mBtnPause'", TextView.class);
        target.mBtnReRecord = Utils.findRequiredViewAsType(source, R.id.record_btn_rerecord, "field 'mBtnReRecord'", TextView.class);
        target.mBtnFinish = Utils.findRequiredViewAsType(source, R.id.record_btn_finish, "field 'mBtnFinish'", TextView.class);
        target.mBtnOriginal = Utils.findRequiredViewAsType(source, R.id.record_btn_original, "field 'mBtnOriginal'", TextView.class);
        target.mBtnTonging = Utils.findRequiredViewAsType(source, R.id.record_btn_tonging, "field 'mBtnTonging'", TextView.class);
    }

    @Override
    public void unbind() {
        RecordMvBaseActivity target = this.target;
        // A second call finds the target already null and throws, so unbind must run exactly once
        // per binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the stored target before the fields makes the check above fail on any later
        // call.
        this.target = null;
        // Nulling each field drops the activity's references to its views, so after this the
        // activity must not touch any of them.
        target.mRootView = null;
        target.recordVideoParent = null;
        target.videoTopControlLayout = null;
        target.mFaceMatch = null;
        target.countDownView = null;
        target.mActionMore = null;
        target.recordTime = null;
        target.mStartLayout = null;
        target.mBgStartRecord = null;
        target.mStartBtn = null;
        target.mLyricView = null;
        target.mRecordStatusLayout = null;
        target.mRecordHorizontalScrollview = null;
        target.mToolBar = null;
        target.mControlLayout = null;
        target.lyricLayout = null;
        target.scoreViewLayout = null;
        target.mScoreView = null;
        target.rl_pb = null;
        target.pb = null;
        target.tv_score = null;
        target.tv_score_mini = null;
        target.ll_s = null;
        target.tv_achievement = null;
        target.tv_s = null;
        target.mBtnCameraSwitch = null;
        target.mBtnFilter = null;
        target.mBtnChangeFace = null;
        target.mLLRecordControl = null;
        target.mBtnPause = null;
        target.mBtnReRecord = null;
        target.mBtnFinish = null;
        target.mBtnOriginal = null;
        target.mBtnTonging = null;
    }
}
