package com.mivorio.dev245803.app275510;

/**
 * Follows a ViewModule that is shown.
 */
public interface ViewModuleListener {
}
