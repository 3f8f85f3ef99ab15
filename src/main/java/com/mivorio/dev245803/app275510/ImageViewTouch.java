/*
 * Feeds touches to a pinch tracker and, when no pinch is active, to a gesture detector, then pulls
 * the zoom back into range when a finger lifts. The tracker, detector and listeners that
 * onTouchEvent uses are built in init.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Image view that supports pinch zoom and gesture-driven zooming.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	protected GestureDetector gestureDetector;
	protected GestureListener gestureListener;
	protected TrackerCallback scaleCallback;
	protected float scale;
	MultiTouchTracker touchTracker;
	
	protected int touchSlop;
	protected int zoomDirection;
	protected float zoomStep;
	protected boolean dragStarted;

	public ImageViewTouch(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	/**
	 * Steps the zoom and wraps around: with zoomStep 1 and maxZoom 3, scale 1 gives 2, while scale
	 * 2 (2+2 > 3) flips direction and gives 3. The next call resets the direction and returns 1.
	 */
	protected final float nextZoom(float scale, float maxZoom) {
        if (zoomDirection != 1) {
            zoomDirection = 1;
            return 1;
        } else {
            if ((scale + zoomStep * 2) <= maxZoom) {
                return scale + zoomStep;
            } 
            zoomDirection = -1;
        }
        return maxZoom;
	}
	
	@Override
	protected final void init() {
		super.init();
		touchSlop = ViewConfiguration.getTouchSlop();
		this.gestureListener = new GestureListener(this);
		this.scaleCallback = new TrackerCallback(this);

		// Pinch tracking differs before and from API level 8 on
		final Context context = getContext();
		MultiTouchTracker tracker;
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
			tracker = new EclairTouchTracker(context);
		else
			tracker = new FroyoTouchTracker(context);
		tracker.listener = this.scaleCallback;
		this.touchTracker = tracker;

		// From API 8 on, the detector ignores multitouch, leaving pinches to the tracker.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
			this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
		else
			this.gestureDetector = new GestureDetector(getContext(), this.gestureListener, null, true);

		this.scale = 1;
		zoomDirection = 1;
	}

	@Override
	protected final void onZoom(float scale) {
		super.onZoom(scale);
		// Skipped during a pinch, so scale keeps the last settled zoom.
		if (!this.touchTracker.isInProgress())
			this.scale = scale;
	}

    @Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		this.touchTracker.onTouchEvent(motionEvent);

		if (!touchTracker.isInProgress()) {
			this.gestureDetector.onTouchEvent(motionEvent);
		}

		final int action = motionEvent.getAction();
		// Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				dragStarted = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// On lift, a zoom below 1 or above getMaxZoom() is pulled back to that bound.
				if (getScale() < 1f) {
					zoomTo(1f, 50);
				}

				if(getScale() > getMaxZoom()) {
					zoomTo(getMaxZoom(), 500);
				}
				break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving.
		return true;
	}
}
