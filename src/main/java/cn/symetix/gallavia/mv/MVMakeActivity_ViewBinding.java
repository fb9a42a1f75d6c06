/*
 * Connects nineteen MVMakeActivity view fields to views by id: the recording surface and its
 * layout, seek bar and timer texts, control and button layouts, the tab strip and pager, the
 * score, replace and segment texts, the line-score view and the one-line lyric view. unbind
 * releases them, and a second call throws.
 */
package cn.symetix.gallavia.mv;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.FixedTab;
import cn.symetix.gallavia.widget.LineScoreView;

import com.garretra.kshare.widget.OneLineLyricView;

import org.cocos2dx.lib.Cocos2dxSurfaceView;

public class MVMakeActivity_ViewBinding implements Unbinder {
    private MVMakeActivity target;

    @UiThread
    public MVMakeActivity_ViewBinding(MVMakeActivity target) {
        // Uses the window's decor view as the search root, so it must run after the activity's
        // content view has been set, or the lookups below find nothing and throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MVMakeActivity_ViewBinding(MVMakeActivity target, View source) {
        this.target = target;

        // Several field names differ from their ids: mSurfaceView is record_video_play, mSeekBar
        // is record_progressbar, mTimerTextLeft is seek_bar_text, mTimerTextEscaped is
        // record_time_escaped_text, reRecord is record_btn_rerecord, saveBtn is record_btn_save,
        // uploadBtn is record_btn_upload, tvScore is tv_score, replaceVideo is tv_replace_video,
        // tvSegment is btn_pianduan and mLyricView is recordmusic_lyricsview_lyric. A rename on
        // either side must be made here as well.
        target.recordVideoLayout = Utils.findRequiredViewAsType(source, R.id.recordVideoLayout, "field 'recordVideoLayout'", RelativeLayout.class);
        // The recording surface must be a Cocos2dxSurfaceView; a plain SurfaceView at this id
        // fails the type check and throws.
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.record_video_play, "field 'mSurfaceView'", Cocos2dxSurfaceView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.record_progressbar, "field 'mSeekBar'", SeekBar.class);
        target.mTimerTextLeft = Utils.findRequiredViewAsType(source, R.id.seek_bar_text, "field 'mTimerTextLeft'", TextView.class);
        target.mTimerTextEscaped = Utils.findRequiredViewAsType(source, R.id.record_time_escaped_text, "field 'mTimerTextEscaped'", TextView.class);
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", RelativeLayout.class);
        target.record_bottom_btn_layout = Utils.findRequiredViewAsType(source, R.id.record_bottom_btn_layout, "field 'record_bottom_btn_layout'", LinearLayout.class);
        target.themeFilterLayout = Utils.findRequiredViewAsType(source, R.id.themeFilterLayout, "field 'themeFilterLayout'", LinearLayout.class);
        target.reRecord = Utils.findRequiredViewAsType(source, R.id.record_btn_rerecord, "field 'reRecord'", TextView.class);
        target.pauseAndPlay = Utils.findRequiredViewAsType(source, R.id.pause_and_play, "field 'pauseAndPlay'", ImageView.class);
        target.saveBtn = Utils.findRequiredViewAsType(source, R.id.record_btn_save, "field 'saveBtn'", TextView.class);
        target.uploadBtn = Utils.findRequiredViewAsType(source, R.id.record_btn_upload, "field 'uploadBtn'", TextView.class);
        // The tab strip is the app's FixedTab widget, and the pager is the support-library
        // ViewPager.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", FixedTab.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
        target.replaceVideo = Utils.findRequiredViewAsType(source, R.id.tv_replace_video, "field 'replaceVideo'", TextView.class);
        target.tvSegment = Utils.findRequiredViewAsType(source, R.id.btn_pianduan, "field 'tvSegment'", TextView.class);
        target.lsv = Utils.findRequiredViewAsType(source, R.id.lsv, "field 'lsv'", LineScoreView.class);
        target.mLyricView = Utils.findRequiredViewAsType(source, R.id.recordmusic_lyricsview_lyric, "field 'mLyricView'", OneLineLyricView.class);
    }

    @Override
    public void unbind() {
        MVMakeActivity target = this.target;
        // The check for null target is what makes a repeated unbind fail instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here; a field added to one list must also
        // be added to the other.
        target.recordVideoLayout = null;
        target.mSurfaceView = null;
        target.mSeekBar = null;
        target.mTimerTextLeft = null;
        target.mTimerTextEscaped = null;
        target.controlLayout = null;
        target.record_bottom_btn_layout = null;
        target.themeFilterLayout = null;
        target.reRecord = null;
        target.pauseAndPlay = null;
        target.saveBtn = null;
        target.uploadBtn = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.tvScore = null;
        target.replaceVideo = null;
        target.tvSegment = null;
        target.lsv = null;
        target.mLyricView = null;
    }
}
