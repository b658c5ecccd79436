package dradetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by ADAlarmReceiver.setAlarm; re-arms the alarm after a reboot.
 */
public class ADBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new ADAlarmReceiver().setAlarm(context);
        }
    }
}
