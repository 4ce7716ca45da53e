/*
 * Binds a ToolbarButtonView: it looks up the icon and text views by id, either of which may be
 * missing from the inflated layout, and reads the two icon text sizes in pixels. The returned
 * unbinder clears only the two view fields, leaving the sizes set, and a second unbind throws
 * IllegalStateException.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_57379.R;

public class ToolbarButtonView$$ViewBinder<T extends ToolbarButtonView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // An optional lookup yields null rather than throwing when the id is absent, which lets one
    // binder serve both button layouts.
    view = finder.findOptionalView(source, R.id.icon_toolbar_button, null);
    target.mIconToolbarButton = finder.castView(view, R.id.icon_toolbar_button, "field 'mIconToolbarButton'");
    view = finder.findOptionalView(source, R.id.text_toolbar_button, null);
    target.mTextToolbarButton = finder.castView(view, R.id.text_toolbar_button, "field 'mTextToolbarButton'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mToolbarIconTextSize = res.getDimensionPixelSize(R.dimen.toolbarIconTextSize);
    target.mToolbarIconTextSizeLarge = res.getDimensionPixelSize(R.dimen.toolbarIconTextSizeLarge);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarButtonView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulling the target marks this unbinder as used, so the check above fires on any later
      // call.
      target = null;
    }

    protected void unbind(T target) {
      target.mIconToolbarButton = null;
      target.mTextToolbarButton = null;
    }
  }
}
