/*
 * Swaps a view for a newly inflated layout at the same child index and returns it, or null without
 * an original or inflater.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
	public static View replaceWithLayout(View original, int resourceId) {
		View newView = null;
		if (original != null) {
			LayoutInflater inflater = (LayoutInflater)original.getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				ViewGroup parent = (ViewGroup) original.getParent(); 
				int index = parent.indexOfChild(original);
				parent.removeView(original);
				// Not attached yet, so addView can insert it at the old index.
				newView = inflater.inflate(resourceId, parent, false);
				parent.addView(newView, index);
			}
		}
		return newView;
	}
}
