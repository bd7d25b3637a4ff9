/*
 * Exercises the collections page, which gates each collection behind a rewarded ad and a daily
 * unlock limit. Each test starts MainActivity through Launch.start. unlock walks from the
 * collections tab through ConfirmRewardDialog to CollectionSkinsFragment. The daily-limit test
 * writes the "begin" and "count" Prefs entries directly to put the limit window in each state. It
 * also reaches the private mRewardedVideoAd field by reflection to swap in an ad that never loads.
 */
package ua.taltelin.boys.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;
import java.util.function.IntConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.taltelin.boys.Launch;
import ua.taltelin.boys.R;
import ua.taltelin.boys.utils.Prefs;
import ua.taltelin.boys.view.dialogs.ConfirmRewardDialog;
import ua.taltelin.boys.view.fragments.CollectionSkinsFragment;
import ua.taltelin.boys.view.fragments.CollectionsFragment;
import ua.taltelin.boys.view.fragments.SkinFragment;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launch.start();
    }

    /**
     * Idles the main looper first so pending fragment transactions commit. It then finds the
     * fragment by the simple class name it is tagged with, giving null when that fragment is not
     * shown.
     */
    private Fragment top(Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * Taps collection position on the collections page and watches the ad that the dialog offers.
     */
    private CollectionSkinsFragment unlock(int position) throws Exception {
        RecyclerView collections = Launch.page(activity, CollectionsFragment.class).getView().findViewById(R.id.recycler);
        activity.findViewById(R.id.collections).performClick();
        Launch.tap(collections, position);
        // The dialog's positive button watches the ad, and once it is watched the collection
        // opens.
        ConfirmRewardDialog dialog = (ConfirmRewardDialog) top(ConfirmRewardDialog.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (CollectionSkinsFragment) top(CollectionSkinsFragment.class);
    }

    @Test
    public void collectionsPageTapUnlocksCollectionThroughRewardedAd() throws Exception {
        CollectionSkinsFragment collection = unlock(1);

        // One unlock counts toward the current window's limit.
        assertEquals(1, Prefs.getInstance().loadInt("count"));
        // Position 1 is the winter collection, which holds three skins.
        assertEquals("winter", activity.title.getText().toString());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.gallery.getVisibility());
        RecyclerView skins = collection.getView().findViewById(R.id.recycler);
        assertEquals(3, skins.getAdapter().getItemCount());
        // The private field is read by reflection to check that a rewarded ad is loaded again
        // after the unlock.
        Field rewardedAd = MainActivity.class.getDeclaredField("mRewardedVideoAd");
        rewardedAd.setAccessible(true);
        assertTrue(((RewardedAd) rewardedAd.get(activity)).isLoaded());
    }

    @Test
    public void collectionSkinOpensAndBackReturnsToCollectionThenMainScreen() throws Exception {
        CollectionSkinsFragment collection = unlock(0);
        Launch.tap(collection.getView().findViewById(R.id.recycler), 1);
        SkinFragment skin = (SkinFragment) top(SkinFragment.class);
        // A skin opened from a collection records FROM_COLLECTION, and back navigation depends on
        // that value.
        assertEquals(MainActivity.FROM_COLLECTION, skin.getFrom());
        // The skin screen clears the toolbar title.
        assertEquals("", activity.title.getText().toString());

        // The first back returns to the collection, and its name comes back as the title.
        activity.back.performClick();
        assertNull(top(SkinFragment.class));
        assertEquals("summer", activity.title.getText().toString());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());

        // The second back closes the collection, shows the gallery again and hides the toolbar.
        activity.back.performClick();
        assertNull(top(CollectionSkinsFragment.class));
        assertEquals(View.VISIBLE, activity.gallery.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
    }

    @Test
    public void dailyLimitOpensThreeUnlocksPerWindow() throws Exception {
        // Runs the same checks twice: once through showCollectionSkins directly and once by
        // tapping a child of the gallery slider.
        IntConsumer galleryTap = position -> activity.slider.getChildAt(position).performClick();
        for (IntConsumer tap : new IntConsumer[]{activity::showCollectionSkins, galleryTap}) {
            // The first tap starts the window.
            Prefs.getInstance().saveLong("begin", 0);
            // With begin at 0, the first tap starts a new window.
            Prefs.getInstance().saveInt("count", 0);
            assertConfirmOpens(tap);
            // The tap set begin to about now.
            assertTrue(System.currentTimeMillis() - Prefs.getInstance().loadLong("begin") < 1000);

            // With two unlocks used, one is left, so the dialog still opens.
            Prefs.getInstance().saveInt("count", 2);
            assertConfirmOpens(tap);

            // The window started a minute short of a day ago and three unlocks are used, so the
            // limit holds: begin = now − 86 340 000 ms.
            Prefs.getInstance().saveLong("begin", System.currentTimeMillis() - DAY + 60000);
            Prefs.getInstance().saveInt("count", 3);
            tap.accept(0);
            assertNull(top(ConfirmRewardDialog.class));
            // In place of the confirm dialog, a plain dialog shows the try-tomorrow message.
            Dialog tryTomorrow = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.try_tomorrow),
                    ((TextView) tryTomorrow.findViewById(android.R.id.message)).getText().toString());
            tryTomorrow.dismiss();

            // The window started a minute over a day ago, so a new window opens and the count
            // resets to 0.
            Prefs.getInstance().saveLong("begin", System.currentTimeMillis() - DAY - 60000);
            assertConfirmOpens(tap);
            assertEquals(0, Prefs.getInstance().loadInt("count"));
        }

        // No rewarded ad loaded: a tap opens nothing, and the dialog's button only tells so.
        Field rewardedAd = MainActivity.class.getDeclaredField("mRewardedVideoAd");
        rewardedAd.setAccessible(true);
        // An ad that never loads; with it, the unlock path opens no dialog.
        rewardedAd.set(activity, new RewardedAd(activity, "unloaded"));
        activity.showCollectionSkins(0);
        assertNull(top(ConfirmRewardDialog.class));
        // Calling the unblock handler directly shows the load-failure toast.
        activity.onUnblockClick();
        assertEquals(activity.getString(R.string.fail_load_rewarded), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps position 0 and expects the confirm dialog titled with collection 0's name, summer. It
     * dismisses the dialog so the next round starts with none shown.
     */
    private void assertConfirmOpens(IntConsumer tap) {
        tap.accept(0);
        ConfirmRewardDialog dialog = (ConfirmRewardDialog) top(ConfirmRewardDialog.class);
        assertEquals("summer", ((TextView) dialog.getDialog().findViewById(R.id.alertTitle)).getText().toString());
        dialog.dismiss();
        assertNull(top(ConfirmRewardDialog.class));
    }
}
