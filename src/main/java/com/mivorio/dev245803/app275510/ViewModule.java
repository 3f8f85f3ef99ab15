/*
 * Base for optional UI pieces that subclasses describe through a layout id, a stub id, an enabled
 * flag and a setupView step. A module can inflate its layout directly or replace a ViewStub in the
 * activity. It can also be added to a container and, when animations are enabled, slide off after
 * 20 seconds. The lifecycle hooks do nothing here, and subclasses may override them.
 */
package com.mivorio.dev245803.app275510;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class ViewModule
{
	ModuleHost host;
	boolean dismissed = false;

	protected abstract int getLayoutId();
	protected abstract boolean setupView(View view);
	protected abstract int getStubId();
	protected abstract boolean isEnabled();

	protected void onResume(Activity activity)
	{
	}

	protected void onPause(Activity activity)
	{
	}

	protected void onDestroy(Activity activity)
	{
	}

	/**
	 * Returns null when the module is disabled or the inflater is null. setupView's result is
	 * ignored, so a view is returned even if setup fails.
	 */
	public View inflateView(LayoutInflater inflater)
	{
		View view = null;
		int layoutId = getLayoutId();

		if (isEnabled() && inflater != null)
		{
			// The view is inflated with no parent, so the layout params of its XML root are not
			// applied.
			view = inflater.inflate(layoutId, null);

			if (view != null)
				setupView(view);
		}

		return view;
	}

	/**
	 * Returns true only when the stub inflated and setupView succeeded. Any found stub that fails
	 * either step is hidden with GONE so it takes no space.
	 */
	public boolean attachToStub(Activity activity)
	{
		boolean success = false;

		if (isEnabled() && activity != null)
		{
			ViewStub stubView = (ViewStub)activity.findViewById(getStubId());

			if (activity != null && stubView != null)
			{
				if (LayoutSupport.canInflate(activity))
				{
					int minHeight = 1;
					if (activity != null)
						minHeight = (int)((activity.getResources().getDisplayMetrics().density * 50) + 0.5f);
					
					stubView.setLayoutResource(getLayoutId());
					// NO_ID keeps the inflated view's own id from its layout instead of replacing
					// it.
					stubView.setInflatedId(View.NO_ID);
					View inflatedView = stubView.inflate();

					if (inflatedView != null)
					{
						if (minHeight > 0)
							inflatedView.setMinimumHeight(minHeight);

						success = setupView(inflatedView);
					}
				}

				if (!success)
					stubView.setVisibility(View.GONE);
			}
		}

		return success;
	}

	/**
	 * Returns false when the activity or container is null or inflateView gives null. Otherwise it
	 * adds the view and returns true, whether or not an animation is scheduled.
	 */
	public boolean showAnimated(Activity activity, ViewGroup mainView, ScrollDirection direction)
	{
		if (activity == null || mainView == null)
			return false;

		View inflatedView = inflateView(activity.getLayoutInflater());

		if (inflatedView == null)
			return false;

		mainView.addView(inflatedView);
		TranslateAnimation anim;
		
		// Slide the view out after a delay
		switch (direction)
		{
			case DOWN:
				if (AnimationSupport.isEnabled(activity))
				{
					Handler bannerTimer = new Handler();
					// Moves the view from its place down by one full height of its own over 500 ms
					// with acceleration. ViewAnimationListener gets the view, and the start is
					// posted 20 seconds later.
					anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f );
					anim.setDuration(500);
					anim.setInterpolator(new AccelerateInterpolator(1.0f));
					anim.setAnimationListener(new ViewAnimationListener(inflatedView));				
					bannerTimer.postDelayed(new StartAnimationRunnable(inflatedView, anim), 20000);
				}
				break;
			case UP:
				if (AnimationSupport.isEnabled(activity))
				{
					Handler bannerTimer = new Handler();
					// Same as DOWN but moves the view one height upward.
					anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f );
					anim.setDuration(500);
					anim.setInterpolator(new AccelerateInterpolator(1.0f));
					anim.setAnimationListener(new ViewAnimationListener(inflatedView));				
					bannerTimer.postDelayed(new StartAnimationRunnable(inflatedView, anim), 20000);
				}
				break;
			// Other directions leave the view in place with no animation.
			default:
				break;
		}
		
		return true;
	}

	public abstract boolean showAnimated(Activity activity, ViewGroup animationRoot, ViewModuleListener listener);
}
