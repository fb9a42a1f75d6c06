/*
 * When run, stores the recorded total time as a string in the mixed song's duration, opens the
 * works screen with that song, then finishes the activity.
 */
package cn.symetix.gallavia.mv;

import cn.symetix.gallavia.songstudio.WorksFragmentActivity;

class LaunchWorksRunnable implements Runnable{

    final MVMakeActivity mvMakeActivity;

    LaunchWorksRunnable(MVMakeActivity mvMakeActivity) {
        this.mvMakeActivity = mvMakeActivity;
    }
    @Override
    public void run() {
        mvMakeActivity.mMixedSong.mDuration = String.valueOf(mvMakeActivity.mRecordTotalTime);
        WorksFragmentActivity.launch(mvMakeActivity, mvMakeActivity.mMixedSong);
        mvMakeActivity.finish();
    }
}
