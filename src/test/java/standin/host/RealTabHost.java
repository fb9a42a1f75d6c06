package standin.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost runs its own code. Robolectric's ShadowTabHost adds each tab's indicator to the
 * TabHost itself, not to its TabWidget, so the main screen's tab widget held no tab and its badges
 * (MainHostActivity.updateTabNotify) found none. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** A tab's spec keeps its own indicator and content, which the TabHost's own code reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
