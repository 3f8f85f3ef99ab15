package com.mivorio.dev245803.app275510;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, its host here (README: "Start"): builds the launcher
 * activity named by -Dactivity through its lifecycle, lets it run for -Dseconds, taps the list row
 * -Dtap (if given) as a user would and runs again, prints the texts the screen shows (and the last
 * toast) and writes
 * target/ACTIVITY.png. It does the host's part only; its media player plays any source for 10 min.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "Radio34096");
        // Every data source reports a 600000 ms (10 min) length and no preparation delay, so the
        // shadow player can prepare any URI or asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        AppHost host = new AppHost();
        // -Dactivity is a simple class name in this test's package. It must name an Activity
        // subclass, or asSubclass throws.
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup().visible();
        run(host);
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        Integer tap = Integer.getInteger("tap");
        if (tap != null) {
            ListView list = findList(root);
            // getChildAt counts only the rows on screen, so the first visible position is
            // subtracted. For example, tap 5 with row 3 first on screen is child 2.
            list.performItemClick(list.getChildAt(tap - list.getFirstVisiblePosition()), tap, list.getItemIdAtPosition(tap));
            run(host);
            // An activity the tap started comes to the front, as the host would show it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                // A short class name in the app's package starts with ".", so dropping the first
                // character names the screenshot after the activity.
                name = started.getComponent().getShortClassName().substring(1);
                controller = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().visible();
                run(host);
                activity = controller.get();
                root = activity.getWindow().getDecorView();
            }
        }
        System.out.println("title: " + activity.getTitle());
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the root's laid-out size. This needs visible() to have run, since
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/" + name + ".png");
        controller.pause().stop().destroy();
    }

    /** Runs the app for -Dseconds, the main looper's clock going on with the time that passes. */
    private static void run(AppHost host) throws InterruptedException {
        // There are 50 steps of 20 ms per second, so the default 3 seconds is 150 steps. The
        // looper's clock advances 20 ms each step.
        for (int i = 0; i < 50 * Integer.getInteger("seconds", 3); i++) {
            host.run(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none. A -Dtap
     * on a screen without a list then fails at the tap.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Gone or invisible views are skipped together with their children, and empty texts are not
     * printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
