package com.zalralor.framework;

/**
 * Marker for the views of the MVP screens.
 */
public interface BaseMvpView {
}
