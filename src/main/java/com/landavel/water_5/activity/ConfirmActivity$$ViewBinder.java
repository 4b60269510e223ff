/*
 * Binds and releases the four view fields of ConfirmActivity for ButterKnife. bind looks up each
 * required view by resource id in the given source, casts it to the field's declared type and
 * assigns it to the target. unbind sets the same four fields back to null.
 */
package com.landavel.water_5.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.landavel.water_5.R;

public class ConfirmActivity$$ViewBinder<T extends com.landavel.water_5.activity.ConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description only labels the error raised when a required view id is absent
    // from the layout.
    view = finder.findRequiredView(source, R.id.imageCC_List, "field 'picGrid'");
    target.picGrid = finder.castView(view, R.id.imageCC_List, "field 'picGrid'");
    view = finder.findRequiredView(source, R.id.confirm_backT1, "field 'confirm_backT1'");
    target.confirm_backT1 = finder.castView(view, R.id.confirm_backT1, "field 'confirm_backT1'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm_btn'");
    target.confirm_btn = finder.castView(view, R.id.confirm_btn, "field 'confirm_btn'");
    view = finder.findRequiredView(source, R.id.confirm_content, "field 'confirm_content'");
    target.confirm_content = finder.castView(view, R.id.confirm_content, "field 'confirm_content'");
  }

  @Override public void unbind(T target) {
    target.picGrid = null;
    target.confirm_backT1 = null;
    target.confirm_btn = null;
    target.confirm_content = null;
  }
}
