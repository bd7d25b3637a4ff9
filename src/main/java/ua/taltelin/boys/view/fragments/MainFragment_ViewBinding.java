/*
 * Connects MainFragment's four view fields to views found by id in the inflated layout, and clears
 * them again on unbind so the fragment keeps no view references.
 */
package ua.taltelin.boys.view.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.taltelin.boys.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout change surfaces here.
    target.favorites = Utils.findRequiredViewAsType(source, R.id.favorites, "field 'favorites'", TextView.class);
    target.skins = Utils.findRequiredViewAsType(source, R.id.skins, "field 'skins'", TextView.class);
    target.collections = Utils.findRequiredViewAsType(source, R.id.collections, "field 'collections'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favorites = null;
    target.skins = null;
    target.collections = null;
    target.viewPager = null;
  }
}
