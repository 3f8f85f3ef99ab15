/*
 * Playback states of the audio service: stopped, preparing, playing and paused.
 */
package com.mivorio.dev245803.app275510;

enum PlaybackState
{
	Stopped,
	Preparing,
	Playing,
	Paused
}
