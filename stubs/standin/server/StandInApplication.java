/*
 * Stand-in host setting for runs under Robolectric (StartApp and tests): the app's Application
 * with one step before it starts, pointing it at the server stand-in. KShareApplication.onCreate
 * runs UrlConfig.initUrlConfig, which reads the cached config URL preference, so the preference
 * must be written before super.onCreate(). Name it as the run's application, e.g.
 * application=standin.server.StandInApplication in src/test/resources/robolectric.properties.
 * A phone's ApplicationInfo names the app's native library folder; Robolectric's leaves it null,
 * and SoLoader (run by Fresco.initialize) reads it, so the host names one here.
 * Each run (each test) starts against the first data set.
 */
package standin.server;

import com.garretra.kshare.KShareApplication;

import java.io.File;

public class StandInApplication extends KShareApplication {
    @Override
    public void onCreate() {
        StandInData.reset();
        StandInServer.pointApp(this);
        com.chuanglan.sdk.face.net.NetClient.baseUrl = StandInServer.start(); // the liveness vendor's service
        if (getApplicationInfo().nativeLibraryDir == null)
            getApplicationInfo().nativeLibraryDir = new File(getApplicationInfo().dataDir, "lib").getPath();
        super.onCreate();
    }
}
