/*
 * Receives audio focus changes; onFocusLost tells whether playback may continue at lowered volume.
 */
package com.mivorio.dev245803.app275510;

public interface AudioFocusCallback
{
    void onFocusLost(boolean canDuck);
    void onFocusGained();
}
