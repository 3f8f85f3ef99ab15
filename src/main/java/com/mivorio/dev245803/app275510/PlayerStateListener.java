/*
 * Declares no methods; MediaPlayerWrapper keeps one in a private field.
 */
package com.mivorio.dev245803.app275510;

public interface PlayerStateListener {
}
