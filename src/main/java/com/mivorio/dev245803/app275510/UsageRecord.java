package com.mivorio.dev245803.app275510;

import android.content.ComponentName;

/**
 * One choice of an activity in the share history: which, when, and how much it counts.
 */
final class UsageRecord {
    /**
     * May be null when the history file's activity attribute cannot be unflattened.
     */
    final ComponentName component;
    final long time;
    /**
     * Read back from the history file as a float.
     */
    final float weight;

    UsageRecord(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }
}
