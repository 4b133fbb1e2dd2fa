/*
 * Boots the app in Robolectric the way a device starts it and records what the second screen
 * shows. The launch intent comes from the package manager, and the first activity is run until it
 * starts another one. That activity is built from the started intent and given a fixed time for
 * its early replies. Then collect walks the visible view tree and prints the texts, and the decor
 * view is drawn into a PNG. AppTest.idleUntil drives the main looper during both waits.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity against the backend
 * replacement, follows it to the next screen, prints that screen's texts and writes
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads the component's class by name; asSubclass throws ClassCastException if it is not
        // an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        // A one-element array lets the lambda hand the intent out; getNextStartedActivity removes
        // what it returns, so the loop keeps the first start it sees.
        Intent[] started = new Intent[1];
        AppTest.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Built from the captured intent so the second screen gets the same extras the splash put
        // in.
        Activity main = Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
        // the screen's first replies (version, activity) arrive within a moment
        long end = System.currentTimeMillis() + 1500;
        // The condition only looks at wall-clock time, so the looper is idled for about 1.5 s,
        // well under idleUntil's ten-second limit.
        AppTest.idleUntil(() -> System.currentTimeMillis() > end);
        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen " + main.getClass().getSimpleName() + ":" + texts);
        // Uses the size the decor view got from layout during setup; createBitmap throws if either
        // side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so the target directory must already exist or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first in view order; a view that is INVISIBLE or GONE cuts off its whole subtree, and
     * each non-empty TextView (subclasses included) adds one indented line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
