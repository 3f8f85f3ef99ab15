/*
 * Audio focus states: no focus without ducking, no focus with ducking allowed, and focused.
 */
package com.mivorio.dev245803.app275510;

enum FocusState
{
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
