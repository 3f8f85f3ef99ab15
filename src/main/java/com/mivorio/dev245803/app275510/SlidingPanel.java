/*
 * A LinearLayout that reads an animation duration from its XML attributes, loads a fade animation,
 * and builds an animation listener around itself. A nested BaseSavedState carries one int flag
 * through a Parcel after the base view state.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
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
    	// The attribute falls back to 300 when absent, the same as the field's default, so a panel
    	// declared without it keeps 300.
    	animationDuration = styledAttrs.getInt(R.styleable.SlidingPanel_animationDuration, 300);
    	// The TypedArray is released only after the one value it supplies has been read.
    	styledAttrs.recycle();
    	
    	fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    static class SavedState extends View.BaseSavedState {
        int openFlag;

        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        private SavedState(Parcel parcel) {
            super(parcel);
            // The flag is read after the base state, in the same order writeToParcel writes it;
            // changing one order without the other would misread the parcel.
            openFlag = parcel.readInt();
        }

        // Package-visible entry point for the creator; the extra argument is unused
        SavedState(Parcel parcel, byte marker) {
            this(parcel);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(openFlag);
        }

    }
}
