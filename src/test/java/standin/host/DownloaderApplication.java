/*
 * Host stand-in: the run's application (robolectric.properties) is the app's, pointed at the server stand-in
 * (StandInApplication), with the file downloader's service answering the app's binding, as on a phone the service's
 * own process does; Robolectric answers a binding it wasn't given with no service, and the downloader fails on that
 * (a live user's status animation, on a zone, a work's page or the featured feed, is downloaded). The downloader keeps
 * its binding in statics: the one an earlier test left is dropped first, so that each run binds its own.
 */
package standin.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInApplication;

public class DownloaderApplication extends StandInApplication {
    @Override
    public void onCreate() {
        if (FileDownloadHelper.getAppContext() != null) // an earlier run set the downloader up
            FileDownloader.getImpl().unBindService();
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).get();
        service.onCreate();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, FileDownloadService.SeparateProcessService.class),
                new ComponentName(this, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // an earlier run's download thread may have bound before the line above, with no service: a phone's new process
        // has no such thread, so its answer (queued before the app starts) is dropped
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        while (!main.isIdle())
            try {
                main.runOneTask();
            } catch (RuntimeException e) {
                // the earlier run's binding, answered with no service
            }
        super.onCreate();
    }
}
