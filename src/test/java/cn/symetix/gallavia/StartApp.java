/*
 * Launches the app's launcher activity under Robolectric and reports what it shows. Both tests go
 * through launch, which resolves the launcher intent, drives the activity through setup and then
 * drains the main looper so that work posted after it resumed, such as a dialog, is on screen.
 * Next, windows gathers the activity's decor view and every other root view the window manager
 * holds, and placed works out where each one sits. Then start prints each window's offset and view
 * tree, while screenshot paints every window, shifted by that offset, onto one bitmap and saves it
 * as a PNG.
 */
package cn.symetix.gallavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * "Starts the program" under Robolectric: launches the activity the manifest marks MAIN/LAUNCHER.
 *   mvn -B test -Dtest=StartApp#start        prints the view tree of each window it shows (any CPU)
 *   mvn -B test -Dtest=StartApp#screenshot   also writes target/screenshots/launch.png
 *                                            (native graphics)
 * Not picked up by a plain `mvn test` (surefire only runs *Test, Test*, *Tests, *TestCase).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    // The controller is closed when the block ends, so the activity does not outlive the test.
    try (ActivityController<? extends Activity> controller = launch()) {
      for (View window : windows(controller.get())) {
        // The decor view stands for the whole screen, so the offset is measured against it.
        Rect at = placed(window, controller.get().getWindow().getDecorView());
        System.out.println("window at " + at.left + "," + at.top);
        dump(window, "");
      }
    }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void screenshot() throws Exception {
    try (ActivityController<? extends Activity> controller = launch()) {
      View root = controller.get().getWindow().getDecorView();
      // The bitmap is the decor view's size; a window reaching past it is clipped there.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      for (View window : windows(controller.get())) { // the activity's window, then those over it (the consent dialog)
        Rect at = placed(window, root);
        // save, translate and restore keep each window's offset from carrying over to the windows
        // drawn after it.
        canvas.save();
        canvas.translate(at.left, at.top);
        window.draw(canvas);
        canvas.restore();
      }
      // The folder can be set with the screenshot.dir system property; otherwise it is
      // target/screenshots under the working directory.
      File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
      dir.mkdirs();
      File png = new File(dir, "launch.png");
      try (OutputStream out = new FileOutputStream(png)) {
        // PNG is lossless, so the quality of 100 is ignored by the compressor.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screenshot " + png.getAbsolutePath() + " (" + png.length() + " bytes)");
    }
  }

  private static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
    Context context = RuntimeEnvironment.getApplication();
    // This gives the intent for the activity declared MAIN/LAUNCHER, or null when the manifest has
    // none.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup takes the activity through create, start, post-create, resume and into view.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
    // Runs everything posted to the main looper so far, so windows opened by posted work exist
    // before anything is read.
    shadowOf(Looper.getMainLooper()).idle();
    View root = controller.get().getWindow().getDecorView();
    System.out.println("launched " + cls.getName() + ", window " + root.getWidth() + "x" + root.getHeight());
    return controller;
  }

  /** Every window the app shows: the activity's, then those over it (the host's window manager holds their root views). */
  private static java.util.List<View> windows(Activity activity) throws ReflectiveOperationException {
    // WindowManagerGlobal is hidden from the public API, so it is reached by reflection;
    // getInstance is static, hence invoke on null.
    Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
    java.util.List<View> views = new java.util.ArrayList<>();
    views.add(activity.getWindow().getDecorView());
    // The names cover every root view, the decor view included; the contains check stops it being
    // listed twice.
    for (String name : (String[]) global.getClass().getMethod("getViewRootNames").invoke(global)) {
      View v = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, name);
      if (!views.contains(v)) views.add(v);
    }
    return views;
  }

  /** Where a window sits on the screen (the activity's window fills it), by its gravity, as the window manager places it. */
  private static Rect placed(View window, View screen) {
    android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
    Rect at = new Rect();
    // For example, a 300x200 window with CENTER gravity and x = y = 0 on a 720x1280 screen lands
    // at left (720-300)/2 = 210 and top (1280-200)/2 = 540.
    Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, at);
    return at;
  }

  private static void dump(View v, String indent) {
    String id = "";
    if (v.getId() != View.NO_ID) {
      try {
        // Ids made at runtime have no resource entry; that lookup throws, and the raw number is
        // printed instead.
        id = " @" + v.getResources().getResourceEntryName(v.getId());
      } catch (RuntimeException e) {
        id = " #" + v.getId();
      }
    }
    // Any TextView subclass, a Button or EditText too, shows its text in quotes.
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    // The bounds are relative to the parent view, not the screen.
    System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + ","
        + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]"
        + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      // Each level of nesting adds two spaces of indent.
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
