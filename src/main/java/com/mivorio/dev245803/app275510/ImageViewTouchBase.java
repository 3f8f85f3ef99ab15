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
	static final float MAX_ZOOM = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private Runnable zoomAnimation;

	public ImageViewTouchBase(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init();
	}

	protected void init() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
			applyMatrix();
		}
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(zoomMatrix);
		setImageMatrix(displayMatrix);
	}

	public float getScale() {
		zoomMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/** Sets the zoom at once. */
	protected void zoomTo(float scale) {
		float factor = scale / getScale();
		zoomMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		applyMatrix();
		onZoom(scale);
	}

	/** Animates the zoom to scale over durationMs, easing out; a new zoom replaces a running one. */
	protected void zoomTo(float scale, int durationMs) {
		removeCallbacks(zoomAnimation);
		zoomAnimation = new ZoomRunnable(this, scale, durationMs);
		zoomAnimation.run();
	}

	/** Called with each new scale. */
	protected void onZoom(float scale) {
	}
}
