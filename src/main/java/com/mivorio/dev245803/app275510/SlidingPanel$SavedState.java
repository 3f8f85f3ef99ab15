package com.mivorio.dev245803.app275510;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Carries the panel's open flag across state save and restore.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
    int openFlag;

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    private SlidingPanel$SavedState(Parcel parcel) {
        super(parcel);
        // The open flag must be read in the same order writeToParcel writes it, after the
        // superclass state.
        openFlag = parcel.readInt();
    }

    // Package-visible entry point for the creator; the extra argument is unused
    SlidingPanel$SavedState(Parcel parcel, byte marker) {
        this(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(openFlag);
    }

}
