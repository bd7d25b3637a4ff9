/*
 * Checks the main screen's skins grid, tab bar, skin screen, interstitial ad rhythm and back
 * navigation. Model's loading flag and its ACTION_LOADING_COMPLETE broadcast decide whether the
 * grid shows FakeSkinsAdapter placeholders or the real SkinsAdapter. The private static counter
 * and the mInterstitialAd field are reached by reflection so the test can count when ads show. The
 * last test recreates the activity on rotation to check that back still closes the skin screen
 * afterwards.
 */
package ua.taltelin.boys.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ua.taltelin.boys.Launch;
import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.view.adapters.FakeSkinsAdapter;
import ua.taltelin.boys.view.adapters.SkinsAdapter;
import ua.taltelin.boys.view.fragments.SkinFragment;
import ua.taltelin.boys.view.fragments.SkinsFragment;

@RunWith(RobolectricTestRunner.class)
public class SkinsTest {

    @Test
    public void skinsGridShowsPlaceholdersUntilLoadingCompletes() throws Exception {
        // Waiting first stops Model's own load from finishing later and undoing the flag set
        // below.
        Launch.waitFor(() -> !Model.getInstance().loading.get());
        // As while Model's thread is still listing the assets.
        Model.getInstance().loading.set(true);
        // Opened while the flag says loading, so the grid starts with placeholders.
        MainActivity activity = Launch.open();
        RecyclerView skins = Launch.page(activity, SkinsFragment.class).getView().findViewById(R.id.recycler);
        assertTrue(skins.getAdapter() instanceof FakeSkinsAdapter);

        // What the end of Model's load does.
        Model.getInstance().loading.set(false);
        // Clearing the flag and sending the broadcast repeat the end of Model's load, and the
        // activity swaps in the real adapter when it receives it.
        activity.sendBroadcast(new Intent(Model.ACTION_LOADING_COMPLETE));
        Launch.waitFor(() -> skins.getAdapter().getClass() == SkinsAdapter.class);
        // Six skins in the grid and two pages in the gallery slider.
        assertEquals(6, skins.getAdapter().getItemCount());
        assertEquals(2, activity.slider.getAdapter().getCount());
        // The first cell's preview must load once the real adapter is in place.
        Launch.waitFor(() -> skins.getChildCount() > 0 && ((ImageView) skins.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void tabMovesPagerAndHighlightsItAlone() throws Exception {
        MainActivity activity = Launch.start();
        ViewPager pages = activity.findViewById(R.id.viewPager);
        TextView favorites = activity.findViewById(R.id.favorites);
        TextView skins = activity.findViewById(R.id.skins);
        TextView collections = activity.findViewById(R.id.collections);

        // The collections tab is page 2, and only the selected tab gets a background.
        collections.performClick();
        assertEquals(2, pages.getCurrentItem());
        assertNotNull(collections.getBackground());
        assertNull(favorites.getBackground());
        assertNull(skins.getBackground());
    }

    @Test
    public void tappingSkinOpensItsScreenWithPreviewAdAndButtons() throws Exception {
        MainActivity activity = Launch.start();
        RecyclerView skins = Launch.page(activity, SkinsFragment.class).getView().findViewById(R.id.recycler);
        Launch.tap(skins, 2);

        SkinFragment skin = (SkinFragment) activity.getSupportFragmentManager().findFragmentByTag(SkinFragment.class.getSimpleName());
        assertEquals(MainActivity.FROM_SKINS, skin.getFrom());
        // The skin screen hides the gallery and shows the toolbar.
        assertEquals(View.GONE, activity.gallery.getVisibility());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        TextView ad = skin.getView().findViewById(R.id.my_template);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());
        // A skin that is not a favorite labels its button with the add text.
        assertEquals(activity.getString(R.string.fav_button),
                ((TextView) skin.getView().findViewById(R.id.addToFavorites)).getText().toString());

        ImageView image = skin.getView().findViewById(R.id.image);
        Launch.waitFor(() -> image.getDrawable() != null);
        String preview = "skins/" + Model.getInstance().getSkins().get(2).preview;
        // Compares the pixel at (32, 64) of the preview asset and of the shown bitmap, so the
        // screen must show skin 2's preview.
        assertEquals(BitmapFactory.decodeStream(activity.getAssets().open(preview)).getPixel(32, 64),
                ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(32, 64));
    }

    @Test
    public void interstitialShowsOnSecondAndEveryFourthLoadedChance() throws Exception {
        MainActivity activity = Launch.start();
        // counter is static and outlives a single test, so it is reset to 0 to start the count at
        // zero.
        Field counter = MainActivity.class.getDeclaredField("counter");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        List<Integer> shownAt = new ArrayList<>();
        int[] chance = {0};
        Field interstitial = MainActivity.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        // An interstitial that always reports itself loaded and records on which opening show()
        // was called.
        interstitial.set(activity, new InterstitialAd(activity) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shownAt.add(chance[0]);
            }
        });

        // Opens and closes a skin ten times, with chance[0] holding the number of the current
        // opening.
        for (chance[0] = 1; chance[0] <= 10; chance[0]++) {
            activity.showSkin(MainActivity.FROM_SKINS, 0);
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
        }
        // Ads show on openings 2, 6 and 10: the second opening, then every fourth after it.
        assertEquals(Arrays.asList(2, 6, 10), shownAt);
    }

    @Test
    public void toolbarBackAndSystemBackRestoreGalleryAndTabs() throws Exception {
        MainActivity activity = Launch.start();
        RecyclerView skins = Launch.page(activity, SkinsFragment.class).getView().findViewById(R.id.recycler);
        Launch.tap(skins, 0);
        activity.back.performClick();
        // The toolbar back button closes the skin screen and restores the gallery.
        Launch.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SkinFragment.class.getSimpleName()) == null);
        assertEquals(View.VISIBLE, activity.gallery.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());

        activity.showSkin(MainActivity.FROM_FAVORITES, Model.formatSkinKey(Model.getInstance().getSkins().get(1)));
        Launch.waitFor(() -> activity.toolbar.getVisibility() == View.VISIBLE);
        // A full down-and-up back key pair must act the same as the toolbar back button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Launch.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SkinFragment.class.getSimpleName()) == null);
        assertEquals(View.VISIBLE, activity.gallery.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        // The tab pager is shown again, not only the gallery.
        assertTrue(activity.findViewById(R.id.viewPager).isShown());
    }

    @Test
    public void backAfterRotationClosesTheSkinScreen() throws Exception {
        Launch.waitFor(() -> !Model.getInstance().loading.get());
        // Built through ActivityController so the test can apply a configuration change to it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().showSkin(MainActivity.FROM_SKINS, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, and the returned instance is the new one.
        MainActivity activity = controller.configurationChange(landscape).get();

        activity.onBackPressed();
        Launch.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SkinFragment.class.getSimpleName()) == null);
        // Back closes only the restored skin screen and does not finish the activity.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.gallery.getVisibility());
    }
}
