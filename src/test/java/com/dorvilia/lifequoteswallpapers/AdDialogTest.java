package com.dorvilia.lifequoteswallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void startWithAds() throws Exception {
        server = new AdServer(AppStartTest.KEYWORDS, AppStartTest.ADS);
        server.startApp();
        activity = Robolectric.setupActivity(AppListActivity.class);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static ListView showDialog(Activity activity) {
        MyApp.showDialog(activity);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mylistView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void dialogListsAdsWithoutInstalledOnesAndAdClickClosesIt() {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.d.exact", "com.d.exact.Main"));
        ListView list = showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Wallpaper HD Photo", text(list, 0, R.id.textViewTitle));
        assertEquals("Walls", text(list, 0, R.id.textViewDescription));
        assertEquals("Daily Quotes", text(list, 1, R.id.textViewTitle));
        assertTrue(AdServer.idleUntil(() -> server.requests.contains("GET /e.png"), 10000));

        list.getChildAt(1).performClick();
        assertEquals(Uri.parse("market://details?id=com.e.quote"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void plainAppRowOpensStoreAndCloseButtonCloses() {
        MyApp.App plain = new MyApp.App(false);
        plain.setTitle("Nature Wallpapers");
        plain.setAppPackageName("com.dorvilia.naturewallpaper1");
        MyApp.appList.add(0, plain);
        ListView list = showDialog(activity);
        assertEquals("Nature Wallpapers", text(list, 0, R.id.textViewTitle));
        list.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=com.dorvilia.naturewallpaper1"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonExit).performClick();
        assertFalse(dialog.isShowing());
    }
}
