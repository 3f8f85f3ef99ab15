/*
 * Checks that the no-op panel and ad modules stay out of the screen: each panel inflates no view
 * and refuses to attach or show, each ad refuses to attach and can still be destroyed, and the
 * activity's empty root gains no children.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Test
    public void disabledModulesStayOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        for (ViewModule module : new ViewModule[] {new NoOpFloatingPanel(), new NoOpInlinePanel()}) {
            assertNull(module.inflateView(activity.getLayoutInflater()));
            assertFalse(module.attachToStub(activity));
            // An empty listener is enough, since showAnimated is expected to refuse before using
            // it.
            assertFalse(module.showAnimated(activity, root, new ViewModuleListener() {}));
            assertEquals(0, root.getChildCount());
        }
        for (AdModule ad : new AdModule[] {new NoOpBanner(), new NoOpInterstitial(), new NoOpNativeAd()}) {
            assertFalse(ad.attach(activity));
            // destroy is called after a refused attach and must not throw.
            ad.destroy();
        }
        assertEquals(0, root.getChildCount());
    }
}
