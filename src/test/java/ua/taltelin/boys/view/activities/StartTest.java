/*
 * Launches the app's main screen under Robolectric through Launch.start() and checks the state it
 * opens in: the pager on its second page, six skins in the SkinsFragment list, two slider pages
 * and a visible gallery.
 */
package ua.taltelin.boys.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.taltelin.boys.Launch;
import ua.taltelin.boys.R;
import ua.taltelin.boys.view.fragments.SkinsFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithSkinsAndCollections() throws Exception {
        MainActivity activity = Launch.start();

        ViewPager pages = activity.findViewById(R.id.viewPager);
        assertEquals(1, pages.getCurrentItem());
        // getView() is null until the fragment has built its view, so the fragment from
        // Launch.page must already be created, or this line throws.
        RecyclerView skins = Launch.page(activity, SkinsFragment.class).getView().findViewById(R.id.recycler);
        assertEquals(6, skins.getAdapter().getItemCount());
        assertEquals(2, activity.slider.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.gallery.getVisibility());
    }
}
