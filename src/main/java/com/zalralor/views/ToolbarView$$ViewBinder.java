/*
 * Wires a ToolbarView to the views inside its inflated layout. bind looks up each required id in
 * source, casts the found view to the field's type and stores it on the target, then loads the
 * search hint string from the resources of the source's context. It returns an InnerUnbinder that
 * holds the target. Calling unbind once nulls the view fields again, and a second call throws
 * because the held target has been cleared.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_57379.R;

public class ToolbarView$$ViewBinder<T extends ToolbarView> implements ViewBinder<T> {
  /**
   * Lookups run in field order. The description passed with each id is what the finder reports if
   * the view is missing or has the wrong type, so the first failing field stops binding and the
   * fields after it stay unset.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    target.mLayoutToolbar = finder.castView(view, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    view = finder.findRequiredView(source, R.id.layout_title, "field 'mLayoutTitle'");
    target.mLayoutTitle = finder.castView(view, R.id.layout_title, "field 'mLayoutTitle'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.toolbar_title, "field 'mTextTitle'");
    view = finder.findRequiredView(source, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    target.mTextSubtitle = finder.castView(view, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_view, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.up_button_layout, "field 'mLayoutUpButton'");
    target.mLayoutUpButton = finder.castView(view, R.id.up_button_layout, "field 'mLayoutUpButton'");
    view = finder.findRequiredView(source, R.id.up_button, "field 'mIconUp'");
    target.mIconUp = finder.castView(view, R.id.up_button, "field 'mIconUp'");
    view = finder.findRequiredView(source, R.id.buttons_layout, "field 'mLayoutButtons'");
    target.mLayoutButtons = finder.castView(view, R.id.buttons_layout, "field 'mLayoutButtons'");
    view = finder.findRequiredView(source, R.id.layout_message_error, "field 'mLayoutMessage'");
    target.mLayoutMessage = finder.castView(view, R.id.layout_message_error, "field 'mLayoutMessage'");
    view = finder.findRequiredView(source, R.id.text_message_error, "field 'mTextMessage'");
    target.mTextMessage = finder.castView(view, R.id.text_message_error, "field 'mTextMessage'");
    // The string comes from the context of source rather than from a view lookup, so it needs no
    // id in the layout.
    target.searchValue = finder.getContext(source).getResources().getString(R.string.search);
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass binder can return its own InnerUnbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the once-only guard cannot be skipped; subclasses extend the per-field clearing in
     * unbind(T) instead.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the ten view references set in bind; searchValue is a String and keeps its value.
     */
    protected void unbind(T target) {
      target.mLayoutToolbar = null;
      target.mLayoutTitle = null;
      target.mTextTitle = null;
      target.mTextSubtitle = null;
      target.mSearchView = null;
      target.mLayoutUpButton = null;
      target.mIconUp = null;
      target.mLayoutButtons = null;
      target.mLayoutMessage = null;
      target.mTextMessage = null;
    }
  }
}
