package dradetec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

/**
 * Fires on the repeating alarm and starts DradeTecService under a wake lock; the service
 * releases it by passing the received intent to completeWakefulIntent.
 */
public class ADAlarmReceiver extends WakefulBroadcastReceiver {

    private AlarmManager alarmMgr;
   private PendingIntent alarmIntent;


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, DradeTecService.class);
        startWakefulService(context, serviceIntent);
    }
    public void setAlarm(Context context){
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ADAlarmReceiver.class);
        // Request code 0 and an intent with no extras, so every call yields an equal PendingIntent
        // and setRepeating replaces the earlier alarm instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                // Build the first trigger time, 1:30 PM; AM_PM is set last
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR, 1);
                calendar.set(Calendar.MINUTE, 30);
                // Calendar resolves the hour from AM_PM and HOUR; seconds and milliseconds carry
                // over from now.
                calendar.set(Calendar.AM_PM, Calendar.PM);
                Calendar rightNow = Calendar.getInstance();
                long schTime = calendar.getTimeInMillis();
                long crntTime = rightNow.getTimeInMillis();

                // Repeat every half day; if the first trigger time has passed, start a day later.
                if(schTime >= crntTime)
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_HALF_DAY, alarmIntent);
                else{
                    // An RTC_WAKEUP alarm with a past time fires at once, so a passed time is
                    // pushed one day ahead.
                    calendar.add(Calendar.DATE,1);
                    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                            AlarmManager.INTERVAL_HALF_DAY, alarmIntent);
                }
        // Enable {@code ADBootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, ADBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
    /**
     * alarmMgr is only set by setAlarm on this same instance; otherwise nothing is cancelled,
     * though the boot receiver is still disabled.
     */
    public void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }

        // Disable {@code ADBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, ADBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
