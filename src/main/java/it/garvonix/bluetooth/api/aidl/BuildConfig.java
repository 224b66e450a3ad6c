package it.garvonix.bluetooth.api.aidl;

/**
 * Build configuration values of this library.
 */
public final class BuildConfig {
                  /**
                   * Determines if this is a debug version of the library.
                   */
        public static final boolean DEBUG = true;
}
