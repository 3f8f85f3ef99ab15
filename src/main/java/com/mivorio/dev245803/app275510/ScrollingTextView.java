/*
 * A TextView that always reports itself as focused and passes focus changes up only when focus is
 * gained, so TextView never handles a loss of view or window focus.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) 
	{
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean isFocused() 
	{
		// Force the reporting of focus so the marquee behaves the way we want
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) 
	{
		// Calls with focused false return without reaching the superclass, so TextView is told
		// only of focus gains.
		if (focused)
		{
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{
		// Window focus works the same way: a loss is dropped and only a gain is passed on.
		if (hasWindowFocus)
		{
			super.onWindowFocusChanged(hasWindowFocus);	
		}
	}

}
