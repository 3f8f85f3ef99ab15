package com.mivorio.dev245803.app275510;

/**
 * What a ViewModule is placed in.
 */
public interface ModuleHost {
}
