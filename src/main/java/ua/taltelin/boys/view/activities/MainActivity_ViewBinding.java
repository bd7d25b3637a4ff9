/*
 * Fills MainActivity's seven view fields from a root view at construction and sets them to null
 * again on unbind. The binding holds the activity only between those two calls.
 */
package ua.taltelin.boys.view.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import ua.taltelin.boys.R;
import ua.taltelin.boys.view.widgets.ViewPagerGallery;

/**
 * Looks up the seven views by id. Each lookup throws if the id is absent or the view is of another
 * type.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the exception message when this lookup fails.
    target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", FrameLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    // slider and dots must be the custom pager and dots indicator types; a plain ViewPager under
    // this id makes construction throw.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", ViewPagerGallery.class);
    target.dots = Utils.findRequiredViewAsType(source, R.id.dots, "field 'dots'", SpringDotsIndicator.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // unbind may run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding stops referencing the activity even if a later step
    // fails.
    this.target = null;

    // After unbind, MainActivity code that reads any of these fields gets null.
    target.gallery = null;
    target.content = null;
    target.title = null;
    target.toolbar = null;
    target.back = null;
    target.slider = null;
    target.dots = null;
  }
}
