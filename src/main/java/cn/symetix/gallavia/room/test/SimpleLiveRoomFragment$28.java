/*
 * A song-studio finish listener for the fragment. onFinished logs, then posts a task through the
 * fragment's runOnUiThread that calls downMic(true, null, MicMessage.CannelMicAction.TIME_END).
 */
package cn.symetix.gallavia.room.test;

import cn.symetix.gallavia.room.message.MicMessage;

import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;

class SimpleLiveRoomFragment$28 implements BaseSongStudio.OnFinishListener {
    final SimpleLiveRoomFragment this$0;

    SimpleLiveRoomFragment$28(SimpleLiveRoomFragment this$0) {
        this.this$0 = this$0;
    }

    public void onFinished(BaseSongStudio studio) {
        ULog.d(SimpleLiveRoomFragment.TAG, "onFinished");
        // downMic is not called inline here; it runs through the Runnable handed to runOnUiThread,
        // so its timing depends on that method.
        this.this$0.runOnUiThread(SimpleLiveRoomFragment$28$$Lambda$1.lambdaFactory$(this));
    }

    final void _lambda$onFinished$0() {
        this.this$0.downMic(true, null, MicMessage.CannelMicAction.TIME_END);
    }
}
