/*
 * Three scroll states: none, downward and upward.
 */
package com.mivorio.dev245803.app275510;

public enum ScrollDirection {
	NONE,
	DOWN,
	UP
}
