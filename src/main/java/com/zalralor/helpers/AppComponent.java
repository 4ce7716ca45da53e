package com.zalralor.helpers;

import com.zalralor.views.MessageDialogFragment;

import dagger.Component;

/**
 * The app's Dagger component; App.getComponent() hands out the generated DaggerAppComponent.
 */
@Component
public interface AppComponent {

	void inject(MessageDialogFragment fragment);
}
