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
    	
    	TypedArray styledAttrs = context.obtainStyledAttributes(attrs,AppStyleables.SlidingPanel, 0, 0);
    	// Index 0 of the SlidingPanel styleable gives the duration; it defaults to 300 ms, the
    	// same as the field.
    	animationDuration = styledAttrs.getInt(R.styleable.SlidingPanel_animationDuration, 300);
    	styledAttrs.recycle();
    	
    	fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
}
