package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view and zooms it by a matrix about the view's centre:
 * scale 1 shows the whole image.
 */
public class ImageViewTouchBase extends ImageView {
	/**
	 * The largest zoom, as a multiple of the fitted size: 4 shows the image at four times the size
	 * that fits the view.
	 */
	static final float MAX_ZOOM = 4f;

	/**
	 * baseMatrix fits the image to the view.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * zoomMatrix holds the user's zoom and pan, in view coordinates.
	 */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private Runnable zoomAnimation;

	public ImageViewTouchBase(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init();
	}

	protected void init() {
		// setImageMatrix only takes effect with ScaleType.MATRIX.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// A 1000x500 image in a 500x500 view scales by 0.5 and moves down 125 to sit centred.
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
			applyMatrix();
		}
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		// The zoom is applied after the base fit, so it acts in view coordinates about the view's
		// centre.
		displayMatrix.postConcat(zoomMatrix);
		setImageMatrix(displayMatrix);
	}

	public float getScale() {
		zoomMatrix.getValues(matrixValues);
		// Reads only zoomMatrix, so 1 means fitted whatever the image size. The x scale stands for
		// both axes because zooms always scale x and y alike.
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/** Sets the zoom at once, the image kept within its edges. */
	protected void zoomTo(float scale) {
		// The factor is relative: zooming from 2 to 3 applies 1.5.
		float factor = scale / getScale();
		zoomMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		// Scaling about the centre can pull an edge inside the view; a zero pan clamps it again.
		panBy(0, 0);
		onZoom(scale);
	}

	/**
	 * Moves the zoomed image by dx, dy, no further than its edges: a side larger than the view keeps
	 * covering it, a smaller side stays centred.
	 */
	protected void panBy(float dx, float dy) {
		zoomMatrix.postTranslate(dx, dy);
		applyMatrix();
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			displayMatrix.mapRect(image);
			// A 300-wide image from 50 to 350 in a 500 view shifts by 50 to centre it. An 800-wide
			// one from 20 to 820 shifts by -20 so its left edge meets the view's.
			float shiftX = image.width() <= getWidth() ? (getWidth() - image.left - image.right) / 2
					: Math.max(getWidth() - image.right, Math.min(0, -image.left));
			float shiftY = image.height() <= getHeight() ? (getHeight() - image.top - image.bottom) / 2
					: Math.max(getHeight() - image.bottom, Math.min(0, -image.top));
			// The correction goes into zoomMatrix so the next pan starts from the clamped
			// position.
			zoomMatrix.postTranslate(shiftX, shiftY);
			applyMatrix();
		}
	}

	/** Animates the zoom to scale over durationMs, easing out; a new zoom replaces a running one. */
	protected void zoomTo(float scale, int durationMs) {
		// Drops any pending step of the previous animation posted to this view, so two animations
		// never drive the matrix at once.
		removeCallbacks(zoomAnimation);
		zoomAnimation = new ZoomRunnable(this, scale, durationMs);
		// The first step runs now, not after a post.
		zoomAnimation.run();
	}

	/** Called with each new scale. */
	protected void onZoom(float scale) {
	}
}
