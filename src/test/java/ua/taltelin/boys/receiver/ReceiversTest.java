/*
 * Drives the app's broadcast receivers and MainActivity's reminder and connectivity handling under
 * Robolectric. The shared ShadowAlarmManager and the Prefs singleton record what the receivers
 * schedule and store. assertReminderScheduled checks the single alarm against the start time saved
 * under KEY_START_PUSH_ALARM plus DELTA_PUSH. Broadcasts reach receivers only when the main looper
 * is idled, so every send is followed by idle() before any assertion.
 */
package ua.taltelin.boys.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ua.taltelin.boys.Launch;
import ua.taltelin.boys.R;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.utils.Prefs;
import ua.taltelin.boys.view.activities.MainActivity;
import ua.taltelin.boys.view.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager; every test reads the scheduled alarms through it.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * The one reminder alarm: AlarmReceiver with request code 100, 48 h ahead.
     */
    private ShadowAlarmManager.ScheduledAlarm assertReminderScheduled() {
        // Exactly one alarm may exist at any check.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(100, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger time must fall within 1000 ms of the saved start time plus DELTA_PUSH.
        assertEquals(Prefs.getInstance().loadLong(MainActivity.KEY_START_PUSH_ALARM) + MainActivity.DELTA_PUSH, alarm.triggerAtTime, 1000);
        return alarm;
    }

    @Test
    public void firstStartSchedulesReminderOnce() throws Exception {
        // The first launch saves a start time and schedules the reminder.
        Launch.start();
        ShadowAlarmManager.ScheduledAlarm first = assertReminderScheduled();
        assertTrue(Prefs.getInstance().loadLong(MainActivity.KEY_START_PUSH_ALARM) > 0);

        // A second launch must leave the very same single alarm, so the reminder is scheduled only
        // once while a start time is saved.
        Launch.start();
        assertEquals(Arrays.asList(first), alarms.getScheduledAlarms());
    }

    @Test
    public void alarmPostsNewMessageOpeningSplashAndSchedulesNext() throws Exception {
        // Seeding the last message id as 3 lets the test check that the receiver picks a different
        // message.
        Prefs.getInstance().saveInt(AlarmReceiver.KEY_LAST_MESSAGE_ID, 3);
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        // Broadcasts are delivered on the main looper, so without idle() the receiver would not
        // have run yet.
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver posts its notification under id 2.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals(Model.CHANNEL_ID, notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        int shown = Prefs.getInstance().loadInt(AlarmReceiver.KEY_LAST_MESSAGE_ID);
        assertNotEquals(3, shown);
        // The text must be the message at the newly saved index, so the stored id and the shown
        // text agree.
        assertEquals(AlarmReceiver.messages[shown], notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Handling an alarm also schedules the next reminder.
        assertReminderScheduled();
    }

    @Test
    public void bootCompletedSchedulesReminderAgain() {
        // A boot-completed broadcast alone, with no launch, must schedule the reminder again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertReminderScheduled();
    }

    @Test
    public void lostConnectionShowsRetryAlertOnceAndRetryFollowsTheConnection() throws Exception {
        MainActivity activity = Launch.start();
        // Kept so the connection can be restored later in the test.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Sends a connectivity change and lets the main looper deliver it.
        Runnable connectivityChange = () -> {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        };
        // Baseline count, because the launch may already have shown dialogs.
        int dialogs = ShadowDialog.getShownDialogs().size();
        connectivityChange.run();
        // While online, a connectivity change shows no dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        connectivityChange.run();
        // Two changes while offline show only one alert, so retry alerts do not stack.
        connectivityChange.run();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Retry while still offline shows a fresh alert.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        // Retry once online closes the alert without showing another.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        connectivityChange.run();
        assertEquals(dialogs + 3, ShadowDialog.getShownDialogs().size());
        // The negative button finishes the activity.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks a button on the most recent dialog, which must be an AlertDialog. It then idles the
     * looper so the click handler runs.
     */
    private static void tap(int button) {
        Dialog alert = ShadowDialog.getLatestDialog();
        ((AlertDialog) alert).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
