/*
 * Package-private enum with two constants, STREAM and DOWNLOAD_AND_PLAY.
 */
package com.mivorio.dev245803.app275510;

enum PlayerType {
	STREAM,
	DOWNLOAD_AND_PLAY
}
