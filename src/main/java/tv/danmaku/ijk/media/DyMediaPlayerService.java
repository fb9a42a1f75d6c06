/*
 * A media player service that gives bound clients a binder whose getService returns this instance.
 * Through it, clients can read the current play tid.
 */
package tv.danmaku.ijk.media;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DyMediaPlayerService extends MediaPlayerService {
    private String curPlayTid;

    private void setCurPlayTid(String curPlayTid) {
        this.curPlayTid = curPlayTid;
    }

    public String getCurPlayTid() {
        return this.curPlayTid;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return new DyMediaPlayerService.MediaBinder();
    }

    public class MediaBinder extends Binder {
        public DyMediaPlayerService getService() {
            return DyMediaPlayerService.this;
        }
    }

}
