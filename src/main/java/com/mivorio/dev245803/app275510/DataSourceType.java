/*
 * Records which kind of source the wrapper was last given.
 */
package com.mivorio.dev245803.app275510;

public enum DataSourceType {
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI
}
