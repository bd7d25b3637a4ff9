/*
 * Covers adding and removing favorites from the skin screen and the favorites page, and reading
 * them back after a restart. Model's singleton holds the favorites map, and Prefs persists it
 * under "favorites". Setup clears the map so each test begins with no favorites. Adding or
 * removing shows a toast, and tapFavoritesButton waits for a new toast before the test goes on.
 */
package ua.taltelin.boys.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ua.taltelin.boys.Launch;
import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.model.SkinsCollection;
import ua.taltelin.boys.utils.Prefs;
import ua.taltelin.boys.view.fragments.FavoritesFragment;
import ua.taltelin.boys.view.fragments.SkinFragment;
import ua.taltelin.boys.view.fragments.SkinsFragment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launch.start();
        // A new process starts with the favorites that Prefs holds, and this run's Prefs are empty.
        Model.getInstance().getFavorites().clear();
    }

    /**
     * Returns the SkinFragment added under its simple class name, or null once that screen is
     * closed.
     */
    private SkinFragment skinScreen() {
        return (SkinFragment) activity.getSupportFragmentManager().findFragmentByTag(SkinFragment.class.getSimpleName());
    }

    private void tapFavoritesButton() throws InterruptedException {
        // Counts toasts before the click so the wait below can tell when a new one appears.
        int toasts = ShadowToast.shownToastCount();
        skinScreen().getView().findViewById(R.id.addToFavorites).performClick();
        Launch.waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void addingSkinAndCollectionSkinSavesThemAndRestartReadsThemBack() throws Exception {
        RecyclerView skins = Launch.page(activity, SkinsFragment.class).getView().findViewById(R.id.recycler);
        Launch.tap(skins, 0);
        tapFavoritesButton();
        // Key for skin 0 in the same form that Model stores.
        String skinKey = Model.formatSkinKey(Model.getInstance().getSkins().get(0));
        assertTrue(Model.getInstance().inFavorites(skinKey));
        // The add toast shows, and the button's label switches to the remove text.
        assertEquals(activity.getString(R.string.added_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.deletefrom),
                ((TextView) skinScreen().getView().findViewById(R.id.addToFavorites)).getText().toString());
        activity.onBackPressed();

        // Opens collection 1's skin 2 (winter's third skin) as if it came from a collection.
        activity.showSkin(MainActivity.FROM_COLLECTION, 1, 2);
        Launch.waitFor(() -> skinScreen() != null);
        tapFavoritesButton();
        SkinsCollection winter = Model.getInstance().getCollections().get(1);
        String collectionKey = Model.formatCollectionKey(winter, winter.skins.get(2));
        assertTrue(Model.getInstance().inFavorites(collectionKey));
        // The collection key must also be written to Prefs, which the restart below reads.
        assertTrue(Prefs.getInstance().loadString("favorites").contains(collectionKey));

        // A restart: a new Model loads the assets and the saved favorites.
        Constructor<Model> constructor = Model.class.getDeclaredConstructor();
        // Model's constructor is private, so it is called by reflection. That builds a second
        // Model that loads assets and saved favorites on its own thread, as a new process would.
        constructor.setAccessible(true);
        Model restarted = constructor.newInstance();
        Launch.waitFor(() -> !restarted.loading.get());
        // Only the key sets are compared: the restarted Model must know the same favorites.
        assertEquals(Model.getInstance().getFavorites().keySet(), restarted.getFavorites().keySet());
    }

    @Test
    public void favoritesPageOpensFavoriteAndRemovingItClosesAndUnlistsIt() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        // Adds a plain skin and a collection skin directly, and each one shows a toast.
        Model.getInstance().addToFavorites(Model.getInstance().getSkins().get(3));
        SkinsCollection summer = Model.getInstance().getCollections().get(0);
        Model.getInstance().addToFavorites(summer, summer.skins.get(1));
        Launch.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        RecyclerView favorites = Launch.page(activity, FavoritesFragment.class).getView().findViewById(R.id.recycler);
        assertEquals(2, favorites.getAdapter().getItemCount());
        // Switching to the favorites tab lays out the page's items so their previews load.
        activity.findViewById(R.id.favorites).performClick();
        Launch.waitFor(() -> favorites.getChildCount() == 2
                && ((ImageView) favorites.getChildAt(0)).getDrawable() != null
                && ((ImageView) favorites.getChildAt(1)).getDrawable() != null);

        Launch.tap(favorites, 0);
        // A skin opened from this page records FROM_FAVORITES.
        assertEquals(MainActivity.FROM_FAVORITES, skinScreen().getFrom());
        ImageView image = skinScreen().getView().findViewById(R.id.image);
        // Waits for the preview so the screen is fully bound before removing the favorite.
        Launch.waitFor(() -> image.getDrawable() != null);
        tapFavoritesButton();
        assertEquals(activity.getString(R.string.delete_fav), ShadowToast.getTextOfLatestToast());
        // Removing from a screen opened on the favorites page closes that screen. It also drops
        // the item from the page's list and from Model.
        assertNull(skinScreen());
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals(1, Model.getInstance().getFavorites().size());
    }
}
