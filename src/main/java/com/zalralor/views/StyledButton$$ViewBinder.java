/*
 * Fills the StyledButton text size field from a dimension resource, already converted to whole
 * pixels; no views are bound, so there is nothing to release and the empty unbinder is returned.
 */
package com.zalralor.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_57379.R;

public class StyledButton$$ViewBinder<T extends StyledButton> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    target.mTextSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.buttonTextSize);
    return Unbinder.EMPTY;
  }
}
