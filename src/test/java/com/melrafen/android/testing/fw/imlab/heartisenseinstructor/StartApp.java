/*
 * Launches the app as the launcher would and follows it screen by screen, for at most five
 * screens. Each screen gets simulated time, up to five seconds, to start its next activity. Every
 * screen reached is reported with report, which gathers visible texts through collectTexts and
 * draws the decor view into a PNG.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -Pstart test): starts the app under Robolectric as a tap on the
 * launcher icon does. The MAIN/LAUNCHER activity of the manifest goes through its lifecycle on a
 * landscape tablet with Bluetooth LE and the permissions granted (TestHost), time passes, and each
 * screen reached is reported: the activity, its visible texts, and a PNG under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TestHost.TABLET)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host must be set up before any activity is built, so that permission, BLE and
        // storage checks pass.
        TestHost.setUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first resolved launcher activity; if none resolves, get(0) throws and the run
        // fails.
        Class<? extends Activity> next = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Intent intent = launch.setClassName(RuntimeEnvironment.getApplication(), next.getName());
        File dir = new File("target/start");
        dir.mkdirs();
        // The cap of five screens ends the run even if activities keep starting one another.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            report(screen, activity, dir);
            intent = null;
            // Time passes one second at a time and stops as soon as an activity is started;
            // getNextStartedActivity also consumes that intent.
            for (int second = 0; second < 5 && intent == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent == null) {
                break;
            }
            // The previous activity is paused and stopped, but not destroyed, before the next one
            // is built.
            controller.pause().stop();
        }
    }

    /** Prints the activity and the texts on screen, and writes the screen to a PNG. */
    public static void report(int screen, Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        // The bitmap has the decor view's size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        System.out.println("  picture: " + png.getPath());
    }

    public static void collectTexts(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, and texts are collected depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
