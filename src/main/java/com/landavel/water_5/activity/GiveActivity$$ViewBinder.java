/*
 * Binds and clears the two view fields of GiveActivity. give_cancel keeps the plain View type, so
 * only give_content is cast to its field type.
 */
package com.landavel.water_5.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.landavel.water_5.R;

public class GiveActivity$$ViewBinder<T extends GiveActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.give_cancel, "field 'give_cancel'");
    target.give_cancel = view;
    view = finder.findRequiredView(source, R.id.give_content, "field 'give_content'");
    target.give_content = finder.castView(view, R.id.give_content, "field 'give_content'");
  }

  @Override public void unbind(T target) {
    target.give_cancel = null;
    target.give_content = null;
  }
}
