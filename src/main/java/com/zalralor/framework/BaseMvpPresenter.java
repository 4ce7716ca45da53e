package com.zalralor.framework;

/**
 * Presenter of an MVP screen, typed by the view it drives.
 */
public interface BaseMvpPresenter<V extends BaseMvpView> {
}
