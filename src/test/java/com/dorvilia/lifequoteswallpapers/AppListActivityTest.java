package com.dorvilia.lifequoteswallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private static final ComponentName DEEP_QUOTES = new ComponentName("com.appthink.deeplifequotes", "com.appthink.deeplifequotes.Main");
    private ShadowPackageManager packages;
    private ListView list;

    @Before
    public void installDeepQuotes() {
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(DEEP_QUOTES);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(DEEP_QUOTES, launcher);
        list = Robolectric.setupActivity(AppListActivity.class).findViewById(R.id.mylistView);
    }

    private String row(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private Intent click(int position) {
        list.getChildAt(position).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rowsShowStatusAndOpenGalleryInstalledAppOrStore() {
        assertEquals(3, list.getChildCount());
        assertEquals("Life Quotes Wallpapers", row(0, R.id.textViewTitle));
        assertEquals("Deep Life Quotes", row(1, R.id.textViewTitle));
        assertEquals("Nature Wallpapers", row(2, R.id.textViewTitle));
        assertEquals("", row(0, R.id.textViewStatus));
        assertEquals("Installed on your Device", row(1, R.id.textViewStatus));
        assertEquals("Install from Google Play", row(2, R.id.textViewStatus));

        assertEquals(GalleryActivityNew.class.getName(), click(0).getComponent().getClassName());
        assertEquals(DEEP_QUOTES, click(1).getComponent());
        assertEquals(Uri.parse("market://details?id=com.dorvilia.naturewallpaper1"), click(2).getData());
    }

    @Test
    public void storeWebPageWhenNothingHandlesMarketLinks() {
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.dorvilia.naturewallpaper1"));
        ResolveInfo browser = ShadowResolveInfo.newResolveInfo("browser", "com.browser", "com.browser.Main");
        packages.addResolveInfoForIntent(web, browser);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.checkActivities(true);

        assertEquals(web.getData(), click(2).getData());
    }
}
