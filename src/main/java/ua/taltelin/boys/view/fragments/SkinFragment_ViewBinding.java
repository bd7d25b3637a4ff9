/*
 * Connects SkinFragment's ad template, preview image, save and favorites views to views found by
 * id, and clears them on unbind so the fragment holds no view references.
 */
package ua.taltelin.boys.view.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.taltelin.boys.R;
import ua.taltelin.boys.view.TemplateView;

public class SkinFragment_ViewBinding implements Unbinder {
  private SkinFragment target;

  public SkinFragment_ViewBinding(SkinFragment target, View source) {
    this.target = target;

    // Each lookup throws with the field name if an id is missing or the view has another type, so
    // a layout that lacks my_template fails at bind time.
    target.templateView = Utils.findRequiredViewAsType(source, R.id.my_template, "field 'templateView'", TemplateView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", TextView.class);
    target.addToFavorites = Utils.findRequiredViewAsType(source, R.id.addToFavorites, "field 'addToFavorites'", TextView.class);
  }

  @Override
  public void unbind() {
    SkinFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.templateView = null;
    target.image = null;
    target.save = null;
    target.addToFavorites = null;
  }
}
