package com.dorvilia.lifequoteswallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Revenue order: wall 0.9, exact 0.7, game 0.5, quote 0.3, photo 0.2, maker 0.1. */
    static final String[] ADS = {
            "com.a.photo\tPhoto Editor\tEdit photos\tSERVER/a.png\t0.2",
            "com.b.wall\tWallpaper HD Photo\tWalls\tSERVER/b.png\t0.9",
            "com.c.game\tRacing Game\tRace\tSERVER/c.png\t0.5",
            "com.d.exact\tSome Tool\tTools\tSERVER/d.png\t0.7",
            "com.e.quote\tDaily Quotes\tQuotes\tSERVER/e.png\t0.3",
            "com.f.maker\tQuote Maker\tMake\tSERVER/f.png\t0.1"};
    /** A title keyword, a blank line, a keyword that only a package equals, and two more. */
    static final String KEYWORDS = "wallpaper\n\nCOM.D.EXACT\nphoto\nquote\n";

    private AdServer server;

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    private static List<String> packages() {
        List<String> packages = new ArrayList<>();
        for (MyApp.App app : MyApp.appList) packages.add(app.getAppNextAd().getAdPackage());
        return packages;
    }

    @Test
    public void appStartKeepsBestFourMatchingAdsOnceEachWithImpressions() throws Exception {
        server = new AdServer(KEYWORDS, ADS);
        server.startApp();

        // "wall" matches two keywords but stands once; "game" matches only the blank line.
        assertEquals(List.of("com.b.wall", "com.d.exact", "com.e.quote", "com.a.photo"), packages());
        assertTrue(MyApp.appList.get(0).getIsAd());
        assertEquals("Wallpaper HD Photo", MyApp.appList.get(0).getTitle());
        assertTrue(server.requests.contains("POST /filter"));
        List<String> impressions = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppnextAPI")) impressions.add(item.msg);
        assertEquals(List.of("impression com.b.wall", "impression com.d.exact", "impression com.e.quote",
                "impression com.a.photo"), impressions);
        List<String> wideImages = List.of("GET /img/com.b.wall.jpg", "GET /img/com.d.exact.jpg",
                "GET /img/com.e.quote.jpg", "GET /img/com.a.photo.jpg");
        assertTrue(AdServer.idleUntil(() -> server.requests.containsAll(wideImages), 10000));
    }

    @Test
    public void noConnectionFetchesNothingAndLeavesAppListEmpty() throws Exception {
        server = new AdServer(KEYWORDS, ADS);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertFalse(AdServer.idleUntil(() -> !server.requests.isEmpty(), 1000));
        assertTrue(MyApp.appList.isEmpty());
    }
}
