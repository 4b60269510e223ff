/*
 * Fills the four view fields of a Geometry activity from its layout and clears them again. bind
 * looks up each id as a required view and casts it to the field's type, and unbind sets the same
 * fields back to null.
 */
package com.landavel.water_5.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.landavel.water_5.R;

public class Geometry$$ViewBinder<T extends Geometry> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of the four ids fails here rather than
   * leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.push, "field 'push'");
    target.push = finder.castView(view, R.id.push, "field 'push'");
    view = finder.findRequiredView(source, R.id.goon, "field 'goon'");
    target.goon = finder.castView(view, R.id.goon, "field 'goon'");
    view = finder.findRequiredView(source, R.id.give, "field 'give'");
    target.give = finder.castView(view, R.id.give, "field 'give'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
  }

  @Override public void unbind(T target) {
    target.push = null;
    target.goon = null;
    target.give = null;
    target.summary = null;
  }
}
