/*
 * Sets the StyledEditText text size field from a dimension resource in whole pixels and returns
 * the empty unbinder, as nothing bound needs clearing.
 */
package com.zalralor.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_57379.R;

public class StyledEditText$$ViewBinder<T extends StyledEditText> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    target.mTextSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.editTextTextSize);
    return Unbinder.EMPTY;
  }
}
