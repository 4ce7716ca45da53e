package com.zalralor.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base class of the MVP screens. init() runs in onCreate, before the subclass sets its layout and
 * builds its views; the layout's views are bound as soon as it is set.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the subclass's onCreate continues, so its layout and views do not exist yet.
		init();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Content first, so the views exist when ButterKnife binds them.
		super.setContentView(layoutResID);
		// Binds the @BindView fields of this class and its superclasses, e.g. the detail toolbar.
		ButterKnife.bind(this);
	}

	protected void init() {
	}
}
