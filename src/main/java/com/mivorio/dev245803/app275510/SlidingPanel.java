package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int animationDuration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;

    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	
    	TypedArray a = context.obtainStyledAttributes(attrs,AppStyleables.SlidingPanel, 0, 0);
    	// Index 0 of the SlidingPanel styleable gives the duration; it defaults to 300 ms, the
    	// same as the field.
    	animationDuration = a.getInt(0, 300);
    	a.recycle();
    	
    	fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String messageText = "SlidingPanel construct isOpen: " + isOpen;
    }
}
