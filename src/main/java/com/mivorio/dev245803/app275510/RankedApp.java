package com.mivorio.dev245803.app275510;

import android.content.pm.ResolveInfo;

/**
 * An activity that handles the Ranker's intent, with the score its usage earns.
 */
final class RankedApp implements Comparable {
    final ResolveInfo resolveInfo;
    float score;

    RankedApp(Ranker owner, ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    // Higher scores come first, so index 0 is the default activity.
    @Override
    public int compareTo(Object another) {
        // Float.compare with its arguments swapped gives descending order, so a score of 2.5 sorts
        // before 1.0.
        return Float.compare(((RankedApp) another).score, score);
    }
}
