/*
 * Robolectric tests feed synthetic touch events into an ImageViewTouch inflated from its layout
 * and showing a 200×100 bitmap, then read the scale and translation of its image matrix. Helpers
 * build double taps, one-finger drags and two-finger pinches; settle idles the main looper for a
 * second so animations finish before each assertion.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {

    private ImageViewTouch view;

    @Test
    public void doubleTapsStepTheZoomAndPinchesReturnIntoRange() {
        show();
        // Each double tap steps the scale up by one until 4, and the next tap returns to 1.
        float[] steps = {2f, 3f, 4f, 1f};
        for (float expected : steps) {
            doubleTap();
            assertEquals(expected, view.getScale(), 0.001f);
        }

        // Spreading the fingers from 350 to 1750 pixels apart zooms by 5, past the maximum of 4.
        pinch(300, 350, 1750);
        assertEquals(5f, view.getScale(), 0.01f);
        // Lifting the fingers animates the scale back to the maximum of 4.
        release();
        assertEquals(4f, view.getScale(), 0.001f);

        // From scale 4, spans 1500 to 300 zoom by 0.2, giving 0.8 below the minimum; releasing
        // returns to 1.
        pinch(1600, 1500, 300);
        assertTrue(view.getScale() < 1f);
        release();
        assertEquals(1f, view.getScale(), 0.001f);
    }

    @Test
    public void zoomedDragsMoveTheImageWithinItsEdges() {
        show();
        // The fitted translation at scale 1 is kept to check that zooming back out restores it.
        float fittedX = translation(Matrix.MTRANS_X);
        float fittedY = translation(Matrix.MTRANS_Y);
        doubleTap();
        float zoomedX = translation(Matrix.MTRANS_X);
        // At scale 2 a drag from 100 to 250 moves the image by the same 150 pixels.
        drag(100, 250);
        assertEquals(zoomedX + 150, translation(Matrix.MTRANS_X), 0.01f);
        // A drag two pixels shorter than the touch slop is not taken as a scroll, so the
        // translation stays.
        drag(100, 100 + ViewConfiguration.getTouchSlop() - 2);
        assertEquals(zoomedX + 150, translation(Matrix.MTRANS_X), 0.01f);
        // Dragged far right, the image's left edge stops at the view's.
        drag(10, 300);
        assertEquals(0f, translation(Matrix.MTRANS_X), 0.01f);

        // From scale 2, three taps go to 3, 4 and back to 1, which restores the fitted position;
        // at scale 1 a drag no longer moves the image.
        for (int i = 0; i < 3; i++) {
            doubleTap();
        }
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(fittedX, translation(Matrix.MTRANS_X), 0.01f);
        assertEquals(fittedY, translation(Matrix.MTRANS_Y), 0.01f);
        drag(100, 250);
        assertEquals(fittedX, translation(Matrix.MTRANS_X), 0.01f);
    }

    private void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.widget_image_view_touch);
        view = activity.findViewById(R.id.zoom_image);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        settle();
    }

    private void doubleTap() {
        // Two taps at x = 150, each 10 ms long and 60 ms apart, within the platform's double-tap
        // timeout.
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, 150);
        touch(t, t + 10, MotionEvent.ACTION_UP, 150);
        touch(t + 60, t + 60, MotionEvent.ACTION_DOWN, 150);
        touch(t + 60, t + 70, MotionEvent.ACTION_UP, 150);
        settle();
    }

    private float translation(int index) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    /** One finger from x = from to x = to, in two moves. */
    private void drag(float from, float to) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at from, moves halfway and then to to, and up at to; y stays 200.
        float[] xs = {from, (from + to) / 2, to, to};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 200, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private void pinch(float start, float begin, float end) {
        long t = SystemClock.uptimeMillis();
        // The first finger goes down where the left pointer of the pair will be: start 300 gives
        // 400 - 150 = 250, and the second pointer lands at 550.
        touch(t, t, MotionEvent.ACTION_DOWN, 400 - start / 2);
        // Pointer index 1 is shifted into the action, so the second finger goes down as pointer id
        // 1.
        touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), start);
        touch(t, t + 20, MotionEvent.ACTION_MOVE, begin);
        // No settle here, so the scale can be read mid-gesture before release.
        touch(t, t + 30, MotionEvent.ACTION_MOVE, end);
    }

    private void release() {
        long t = SystemClock.uptimeMillis();
        // Pointer 1 lifts first with both pointers at 400, then the last finger lifts alone at x =
        // 400.
        touch(t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0);
        touch(t, t + 50, MotionEvent.ACTION_UP, 400);
        settle();
    }

    /** One pointer at x, or for two-pointer actions two pointers span pixels apart about x = 400. */
    private void touch(long downTime, long time, int action, float xOrSpan) {
        // Masking strips the pointer index so the action can be classified.
        int masked = action & MotionEvent.ACTION_MASK;
        // ACTION_MOVE always gets two pointers here, which is why drag builds its own one-pointer
        // events.
        boolean two = masked == MotionEvent.ACTION_POINTER_DOWN || masked == MotionEvent.ACTION_POINTER_UP
                || masked == MotionEvent.ACTION_MOVE;
        int count = two ? 2 : 1;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Two pointers sit at 400 ∓ span/2: span 350 gives 225 and 575, span 1750 gives -475
            // and 1275.
            coords[i].x = two ? 400 + (i == 0 ? -xOrSpan : xOrSpan) / 2 : xOrSpan;
            coords[i].y = 200;
        }
        // Marked as a touchscreen source with pressure and size 1 so the view handles it as a
        // finger.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0,
                0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
