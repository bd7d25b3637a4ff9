/*
 * Test helpers that drive the app under Robolectric. open resolves the launcher intent to an
 * activity, sets it up, then builds whichever activity it asked to start and returns it as
 * MainActivity. start adds a wait for Model's loading flag to clear. page finds a pager page by
 * type, and tap and waitFor advance the main looper while polling.
 */
package ua.taltelin.boys;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.view.activities.MainActivity;
import ua.taltelin.boys.view.fragments.MainFragment;

/**
 * Does the host's part under Robolectric: the launcher's start of the app, and the waits for work
 * that runs on other threads.
 */
public final class Launch {

    /**
     * Starts the app as open does and waits until Model has loaded the assets.
     */
    public static MainActivity start() throws Exception {
        MainActivity activity = open();
        waitFor(() -> !Model.getInstance().loading.get());
        return activity;
    }

    /**
     * Starts the activity that answers the app's MAIN/LAUNCHER intent and follows the activity that
     * it starts.
     */
    public static MainActivity open() throws Exception {
        // Android creates the manifest's providers at start; Robolectric leaves that to the run.
        Robolectric.setupContentProvider(PicassoProvider.class, "ua.taltelin.boys.com.squareup.picasso");
        // Follows the manifest's launcher entry instead of naming the splash class, so the test
        // starts whatever activity is declared there.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        // setup takes the activity through create, start, postCreate, resume and visible.
        AppCompatActivity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class), launch).setup().get();
        // Under Robolectric, startActivity only records the intent and launches nothing, so the
        // next activity is built here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // asSubclass throws ClassCastException if the started activity is not a MainActivity.
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(MainActivity.class), next).setup().get();
    }

    /**
     * The page of MainFragment's pager that is of the given type.
     */
    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        // MainFragment must have been added with its simple class name as the tag; otherwise main
        // is null and the next line throws.
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Also reached when the pager has not yet created that page.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Taps the cell at position once the list is laid out.
     */
    public static void tap(RecyclerView recycler, int position) throws InterruptedException {
        // A holder exists only once the RecyclerView has laid out that position.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with short real waits for the other threads, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each advancing the looper clock 100 ms and sleeping 10 ms of real
        // time, so the wait gives up after about 5 s real and 50 s of looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Advancing looper time also lets delayed main-thread tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives background threads real time to post their results.
            Thread.sleep(10);
        }
        // A final drain runs tasks posted during the last sleep before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Checked again here because the loop may have ended on the round limit.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
