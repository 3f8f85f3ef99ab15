/*
 * Contract for resources that report readiness and can be released.
 */
package com.mivorio.dev245803.app275510;

public interface Preparable {
	public boolean isReady();
	public void release();
}
