/*
 * Posts a notification with a randomly chosen message and then sets the next alarm for itself, so
 * each firing schedules the following one. The chosen message always differs from the last one
 * shown, whose index is kept in Prefs under KEY_LAST_MESSAGE_ID. Tapping the notification opens
 * SplashActivity.
 */
package ua.taltelin.boys.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Date;
import java.util.Random;

import ua.taltelin.boys.R;
import ua.taltelin.boys.SApp;
import ua.taltelin.boys.model.Model;
import ua.taltelin.boys.utils.Prefs;
import ua.taltelin.boys.view.activities.MainActivity;
import ua.taltelin.boys.view.activities.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String KEY_LAST_MESSAGE_ID = "lastMessageId";
    public static final String[] messages = new String[]{"Added Skins: 15", "Added Skins: 8", "Added Skins: 14", "Added Skins: 3", "Added Skins: 23", "Added Skins: 12", "Added Skins: 18", "Added Skins: 4"};

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotify();
        scheduleNotify();
    }

    private void showNotify(){
        Intent destinationIntent = new Intent(SApp.getContext(), SplashActivity.class);
        destinationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(SApp.getContext(), 0, destinationIntent, PendingIntent.FLAG_ONE_SHOT);
        int lastId = Prefs.getInstance().loadInt(KEY_LAST_MESSAGE_ID);
        int id;
        // Redraws until the index differs from the last one, so the loop needs at least two
        // messages to end; with eight, each draw repeats the last with a chance of one in eight.
        do{
            id = new Random().nextInt(messages.length);
        }while (id == lastId);
        Prefs.getInstance().saveInt(KEY_LAST_MESSAGE_ID, id);
        // Posted on the channel that Model creates under CHANNEL_ID.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(SApp.getContext(), Model.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(SApp.getContext().getString(R.string.app_name))
                .setContentText(messages[id])
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) SApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 2 makes each notification replace the previous one instead of stacking.
        notificationManager.notify(2 , notificationBuilder.build());
    }

    private void scheduleNotify(){
        AlarmManager am = (AlarmManager) SApp.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SApp.getContext(), AlarmReceiver.class);
        // Request code 100 and this target match BootCompletedReceiver, so both refer to the same
        // alarm; FLAG_CANCEL_CURRENT replaces any earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SApp.getContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Records when the alarm was set, in milliseconds since the epoch.
        Prefs.getInstance().saveLong("startPushAlarm", (new Date()).getTime());
        // Drops any alarm set with a matching intent, leaving only the one set next.
        am.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // DELTA_PUSH is 48 hours. setExact is used because set is inexact from KitKat on.
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MainActivity.DELTA_PUSH, pendingIntent);
        } else {
            // Before KitKat, set already fires at the given time.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MainActivity.DELTA_PUSH, pendingIntent);
        }
    }
}
