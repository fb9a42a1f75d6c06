// Stand-in for the native story engine of the MV maker (org.cocos2dx.cpp.Story): its scenes and renderer are not here.
package org.cocos2dx.cpp;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import org.cocos2dx.lib.Cocos2dxRenderer2;

/**
 * A story started with its JSON plays from its starttime to its duration (seconds): each frame the
 * renderer draws (ShadowCocos2dxRenderer2) reports its progress, and its end is reported once reached.
 * A high-speed story (a save) has the renderer draw frames without waiting.
 */
@Implements(Story.class)
public class ShadowStory {
    private static float time;
    private static float duration;
    private static boolean playing;

    @Implementation
    protected static void nativeStartStoryWithJSON(String json) throws Exception {
        JSONObject story = new JSONObject(json);
        time = (float) story.optDouble("starttime", 0);
        duration = (float) story.optDouble("duration", 0);
        playing = true;
        ReflectionHelpers.callStaticMethod(Cocos2dxRenderer2.class, "setHighSpeed",
                ClassParameter.from(boolean.class, story.optBoolean("high_speed")));
    }

    @Implementation
    protected static void nativeStopStory() {
        end();
    }

    /** A story that is over stops the renderer's high-speed drawing. */
    private static void end() {
        playing = false;
        ReflectionHelpers.callStaticMethod(Cocos2dxRenderer2.class, "setHighSpeed", ClassParameter.from(boolean.class, false));
    }

    /** One frame of intervalMillis drawn. */
    public static void frame(long intervalMillis) {
        if (!playing)
            return;
        if (time >= duration) {
            end();
            ReflectionHelpers.callStaticMethod(Story.class, "onStoryEnd", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
            return;
        }
        ReflectionHelpers.callStaticMethod(Story.class, "onStoryProgress", ClassParameter.from(float.class, time), ClassParameter.from(float.class, duration));
        time += intervalMillis / 1000f;
    }

    @Resetter
    public static void reset() {
        playing = false;
    }
}
