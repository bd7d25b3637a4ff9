/*
 * Plain ViewPager subtype that has only the two-argument constructor used when it is inflated from
 * XML.
 */
package ua.taltelin.boys.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The collections slider at the top of the main screen.
 */
public class ViewPagerGallery extends ViewPager {

    public ViewPagerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
