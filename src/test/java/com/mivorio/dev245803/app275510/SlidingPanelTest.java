/*
 * Checks SlidingPanel's private settings by reflection, and the round trip of its saved state
 * through a Parcel. An inflated panel and one built with no attributes must differ in animation
 * duration. A Parcel written by hand is read into SavedState, written again and read back to show
 * that the open flag survives.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    @Test
    public void readsItsDurationLoadsItsFadeAndKeepsItsState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingPanel inflated = (SlidingPanel) LayoutInflater.from(activity).inflate(R.layout.widget_sliding_panel, null);
        // The inflated layout gives 500, while a panel built with null attributes below falls back
        // to 300.
        assertEquals(500, field(inflated, "animationDuration"));
        assertTrue(field(inflated, "fadeAnimation") instanceof AlphaAnimation);
        assertEquals(300, field(new SlidingPanel(activity, null), "animationDuration"));

        Parcel parcel = Parcel.obtain();
        // The layout SavedState writes: the base state, then the open flag.
        new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeInt(1);
        // Rewinds the parcel so CREATOR reads from the start.
        parcel.setDataPosition(0);
        SlidingPanel.SavedState state = (SlidingPanel.SavedState) SlidingPanel.SavedState.CREATOR.createFromParcel(parcel);
        Parcel copy = Parcel.obtain();
        state.writeToParcel(copy, 0);
        copy.setDataPosition(0);
        // The flag written as 1 by hand must still be 1 after a second write and read.
        assertEquals(1, ((SlidingPanel.SavedState) SlidingPanel.SavedState.CREATOR.createFromParcel(copy)).openFlag);
    }

    private static Object field(SlidingPanel panel, String name) throws Exception {
        // getDeclaredField reads the field declared by SlidingPanel itself, private ones included.
        Field field = SlidingPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }
}
