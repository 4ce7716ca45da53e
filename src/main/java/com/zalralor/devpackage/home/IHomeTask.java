package com.zalralor.devpackage.home;

/**
 * A unit of home-screen work: run once with execute, then told about the activity's lifecycle.
 */
interface IHomeTask {

	void execute();

	void start();

	void stop();

	void resume();

	void pause();

	void destroy();
}
