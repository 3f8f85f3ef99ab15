/*
 * Builds a ShareActionProvider on a plain Robolectric activity with two registered SEND handlers,
 * opens its chooser and picks the popup entry. The pick must start that handler, make it the
 * default and be written to the history file, which a fresh Ranker reads back. The shared SHARE
 * intent ties together registration, the provider and the Ranker, so all three resolve the same
 * handlers.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    /**
     * One instance serves both to register handlers and as the provider's share intent, so
     * resolution finds the handlers added here.
     */
    static final Intent SHARE = new Intent(Intent.ACTION_SEND).setType("text/plain");

    /** Registers an activity of its own package that handles SHARE. */
    static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        // Both the activity and its application carry the package name, for example
        // "org.example.mail" for "mail".
        info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "org.example." + name;
        info.activityInfo.name = "org.example." + name + ".Send";
        // The label comes from nonLocalizedLabel, so no resources are needed.
        info.nonLocalizedLabel = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(SHARE, info);
        return info;
    }

    @Test
    public void choosingAnActivityStartsItRanksItFirstAndPersistsIt() throws Exception {
        handler("mail");
        handler("chat");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(SHARE);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // Runs work queued on the main looper so the view is ready before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // The default button stands for mail, the popup lists chat.
        view.expandButton.performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // The default activity has its own button, so the popup holds only the other handler.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("org.example.mail", view.adapter.getDefaultActivity().activityInfo.packageName);
        // Position 0 is the only entry, chat.
        list.performItemClick(null, 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.chat", "org.example.chat.Send"), started.getComponent());
        assertEquals("org.example.chat", view.adapter.getDefaultActivity().activityInfo.packageName);

        // Another name for the same file gives a new model, which reads the history back.
        Ranker reread = Ranker.getInstance(activity, "share_history");
        reread.setIntent(SHARE);
        // The history is read back asynchronously, so this polls up to 100 times, 20 ms apart,
        // idling the main looper each round.
        for (int i = 0; i < 100 && !"org.example.chat".equals(reread.getDefaultActivity().activityInfo.packageName); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("org.example.chat", reread.getDefaultActivity().activityInfo.packageName);
        String file = new String(Files.readAllBytes(new File(activity.getFilesDir(), "share_history.xml").toPath()),
                StandardCharsets.UTF_8);
        // The component is stored in "package/class" form; the file's text serves as the assertion
        // message.
        assertTrue(file, file.contains("org.example.chat/org.example.chat.Send"));
    }
}
