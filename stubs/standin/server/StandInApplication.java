/*
 * Stand-in host setting for runs under Robolectric (StartApp and tests): the app's Application
 * with one step before it starts, pointing it at the server stand-in. KShareApplication.onCreate
 * runs UrlConfig.initUrlConfig, which reads the cached config URL preference, so the preference
 * must be written before super.onCreate(). Name it as the run's application, e.g.
 * application=standin.server.StandInApplication in src/test/resources/robolectric.properties.
 */
package standin.server;

import com.garretra.kshare.KShareApplication;

public class StandInApplication extends KShareApplication {
    @Override
    public void onCreate() {
        StandInServer.pointApp(this);
        // The host has no folder of native libraries, which Fresco's SoLoader reads when the app starts it.
        if (getApplicationInfo().nativeLibraryDir == null)
            getApplicationInfo().nativeLibraryDir = new java.io.File(getApplicationInfo().dataDir, "lib").getPath();
        super.onCreate();
    }
}
