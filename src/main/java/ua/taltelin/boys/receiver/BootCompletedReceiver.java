/*
 * Re-arms the AlarmReceiver alarm, DELTA_PUSH milliseconds ahead, on any broadcast this receiver
 * gets. It builds the same pending intent as AlarmReceiver, with request code 100 and the same
 * target, so it replaces an existing alarm instead of adding one. It also records the start time
 * in Prefs under startPushAlarm.
 */
package ua.taltelin.boys.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;

import ua.taltelin.boys.SApp;
import ua.taltelin.boys.utils.Prefs;
import ua.taltelin.boys.view.activities.MainActivity;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleNotify();
    }

    private void scheduleNotify(){
        AlarmManager am = (AlarmManager) SApp.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SApp.getContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SApp.getContext(), 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Prefs.getInstance().saveLong("startPushAlarm", (new Date()).getTime());
        am.cancel(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setExact is used from KitKat on, since plain set may be delayed there.
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MainActivity.DELTA_PUSH, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MainActivity.DELTA_PUSH, pendingIntent);
        }
    }
}
