/*
 * Drives the ad flow end to end under Robolectric: the alarm armed at app start, its cancel and
 * reboot paths, DradeTecService posting a chosen ad, and AdLauncherActivity opening its store page
 * on tap. runService carries the shared path: an AdServer built from ADS and a keyword body feeds
 * the service through adFilterURl, the alarm receiver queues the service start, and the test polls
 * for the notification. stopServer closes that server after each test that opened one.
 */
package dradetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorvilia.lifequoteswallpapers.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdNotificationTest {
    /**
     * Fields are package, title, description, image URL and revenue rate. With the keyword quote
     * the tests expect Best Quote App: it beats Quote Low on rate (0.8 over 0.1), while Racing's
     * higher 0.9 is passed over since none of its text holds the keyword.
     */
    private static final String[] ADS = {
            "com.x.low\tQuote Low\tLow pay\tSERVER/low.png\t0.1",
            "com.x.best\tBest Quote App\tPays best\tSERVER/best.png\t0.8",
            "com.x.race\tRacing\tNo match\tSERVER/race.png\t0.9"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName bootReceiver = new ComponentName(app, ADBootReceiver.class);
    private AdServer server;

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private Notification runService(String keywords, long millis) throws Exception {
        server = new AdServer(keywords, ADS);
        try (InputStream png = app.getAssets().open("images/3.png")) {
            // These bytes stand behind the ad image the service downloads.
            server.image = png.readAllBytes();
        }
        DradeTecService service = Robolectric.buildService(DradeTecService.class).create().get();
        service.adFilterURl = server.url("/filter");
        // In Robolectric the receiver only queues the service start, so the queued intent is taken
        // and handed to onHandleIntent on this thread.
        new ADAlarmReceiver().onReceive(app, new Intent());
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A collection while the image loads must not lose Picasso's target.
        AdServer.idleUntil(() -> {
            System.gc();
            return shadowOf(notifications).getNotification(DradeTecService.NOTIFICATION_ID) != null;
        }, millis);
        return shadowOf(notifications).getNotification(DradeTecService.NOTIFICATION_ID);
    }

    @Test
    public void appStartArmsHalfDailyAlarmAtNextHalfPastOnePm() {
        // Nothing in this test schedules the alarm, so it must already be set once the application
        // is created.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(13, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // The minute of slack admits a 13:30 trigger computed just before the clock passed it; the
        // upper bound keeps it within the next day.
        assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(bootReceiver));

        alarms().fireAlarm(alarm);
        // The fired broadcast is delivered on the main looper, so idling it runs the receiver that
        // starts the service.
        ShadowLooper.idleMainLooper();
        assertEquals(DradeTecService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cancelDisarmsAndBootRearms() {
        ADAlarmReceiver receiver = new ADAlarmReceiver();
        receiver.setAlarm(app);
        receiver.cancelAlarm(app);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(bootReceiver));

        new ADBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Exactly one: the boot receiver schedules the alarm once and turns itself back on.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    @Test
    public void servicePostsBestMatchingAdAndTapOpensItsStorePage() throws Exception {
        Notification notification = runService("quote\n", 15000);

        assertEquals("Best Quote App", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pays best", notification.extras.getString(Notification.EXTRA_TEXT));
        // The 90x160 image, scaled to 128x128, stays square when Notification shrinks it.
        Bitmap icon = notification.getLargeIcon().getBitmap();
        assertEquals(icon.getWidth(), icon.getHeight());
        assertTrue(server.requests.contains("GET /filter"));
        assertTrue(server.requests.contains("GET /best.png"));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Creating the activity with the tap's saved intent is enough; it must open the market
        // page for the ad's package and finish itself.
        AdLauncherActivity launcher = Robolectric.buildActivity(AdLauncherActivity.class, tap).create().get();
        assertEquals(Uri.parse("market://details?id=com.x.best"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void noMatchingAdPostsNoNotification() throws Exception {
        // With no ad matching nothing, a 3 second wait is taken as final for the missing
        // notification.
        assertNull(runService("nothing\n", 3000));
        assertTrue(server.requests.contains("GET /filter"));
        // The service's wake lock must be released even when nothing is posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tapAfterProcessDeathOnlyCloses() {
        // Clearing these static fields stands for a restarted process, where the activity has no
        // ad to open and must just finish.
        DradeTecService.api = null;
        DradeTecService.appNextAd = null;
        assertTrue(Robolectric.buildActivity(AdLauncherActivity.class).create().get().isFinishing());
    }
}
